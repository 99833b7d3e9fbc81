package com.jallevan.knitting2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * The app's start: runs MainActivity under Robolectric as Android would (create, start, resume,
 * visible, window focus) and saves a picture of its window as target/knitting2.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() stops once the activity is visible, so window focus is given separately to
        // finish the start.
        controller.windowFocusChanged(true);
        View window = controller.get().getWindow().getDecorView();
        // The decor view must be laid out by now, since a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/knitting2.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Knitting 2 started; its window is in target/knitting2.png");
    }
}
