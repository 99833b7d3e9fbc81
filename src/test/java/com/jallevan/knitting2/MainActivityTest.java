/*
 * Drives the knitting game's main activity through Robolectric as a user would: it taps buttons,
 * picks palette colours, and swipes zigzags across the window to knit stitches. Each check reads
 * back the knitting as JSON from KnitView.save(), which holds one array of stitch drawable ids per
 * row, or checks visible views, drawn pixels and started intents. The fixture rebuilds a resumed,
 * focused activity before every test and lets the main looper run one more second after it.
 * Sharing tests install fake apps in the shadow package manager so intents resolve differently.
 */
package com.jallevan.knitting2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.vk.sdk.dialogs.VKShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Ten full rows, or 160 stitches, end speed mode. Eighteen stitches make two rows, which
     * length mode shows as "2 cm".
     */
    private static final int ROW = 16;  // stitches in a row of the 800 px wide knitting

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private KnitView kv;

    @Before
    public void start() {
        // setup() runs create, start, resume and visible in that order. Window focus is given
        // separately so the activity sees itself focused as on a device.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        kv = (KnitView) activity.findViewById(R.id.kview);
        // Drawing once here lets views that size themselves on their first draw have their
        // dimensions before any test reads them.
        knitting();  // the first frame on the screen, which Robolectric does not draw by itself
    }

    // nineoldandroids keeps running animations in static lists that outlive a test's looper: let them end
    @After
    public void finishAnimations() {
        // Idling advances the main looper's clock, so pending animations reach their end before
        // Robolectric tears the test down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Clicks often post work, such as screen switches and animations, so the looper is drained
        // before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float y) {
        // All touches sit at x = 300, which lies on the knitting area; only y changes between
        // strokes.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 300, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    // A zigzag on the window: every turn after the first stroke knits one stitch.
    private void knit(int stitches) {
        touch(MotionEvent.ACTION_DOWN, 100);
        // There are stitches + 1 moves alternating between y 300 and y 100, which gives exactly
        // `stitches` reversals after the first stroke. For example, knit(1) goes down at 100, then
        // to 300, then back to 100: one turn, one stitch.
        for (int i = 0; i <= stitches; i++) touch(MotionEvent.ACTION_MOVE, i % 2 == 0 ? 300 : 100);
        touch(MotionEvent.ACTION_UP, 100);
    }

    private JSONArray rows() throws Exception {
        // save() returns a JSON object whose "result" array has one inner array per row, with
        // entries that are drawable ids.
        return new JSONObject(kv.save()).getJSONArray("result");
    }

    private void pickColour(int panel, int index) {
        ((LinearLayout) activity.findViewById(panel)).getChildAt(index).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int resId(View imageView) {
        // Reports which drawable resource the image view's drawable was inflated from, so selected
        // and unselected palette buttons can be told apart.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    private Bitmap picture() {
        // This is the bitmap that the result screen's image shows; the tests read its pixels to
        // check the colours knitted.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.res)).getDrawable()).getBitmap();
    }

    private Bitmap knitting() {
        // Renders the knit view off-screen at its laid-out size, so colours at given pixels show
        // what the view currently displays, including its scroll position.
        Bitmap b = Bitmap.createBitmap(kv.getWidth(), kv.getHeight(), Bitmap.Config.ARGB_8888);
        kv.draw(new Canvas(b));
        return b;
    }

    private void installApp(String pkg, String scheme, String type) throws Exception {
        // Registers a fake activity with the shadow package manager, so intents aimed at `pkg` now
        // resolve to it.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        // A null scheme makes the filter match ACTION_SEND shares of the given MIME type; a scheme
        // makes it match ACTION_VIEW links with that scheme.
        IntentFilter filter = new IntentFilter(scheme == null ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private void lengthResult() {
        // Reaches the result screen with three red stitches, which is the common start for every
        // sharing test.
        click(R.id.btn_length);
        pickColour(R.id.colors2, 2);
        knit(3);
        click(R.id.btn_ok);
    }

    private Intent started() {
        // Each call takes the next intent the activity started, so consecutive calls read
        // successive launches in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String caption() {
        return "Knitting 2 Look what I have knitted! #knitting2 http://play.google.com/store/apps/details?id=com.jallevan.knitting2";
    }

    @Test
    public void startShowsMenuBannerAndPalette() {
        assertTrue(shown(R.id.screen_menu));
        assertFalse(shown(R.id.screen_result));
        AdView banner = (AdView) activity.findViewById(R.id.adViewLayout);
        // Expects the banner's ad request to carry exactly the test device ids listed in
        // resources, in the same order.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.testersId)), banner.request.testDevices);
        LinearLayout colors1 = (LinearLayout) activity.findViewById(R.id.colors1);
        LinearLayout colors2 = (LinearLayout) activity.findViewById(R.id.colors2);
        assertEquals(5, colors1.getChildCount());
        assertEquals(5, colors2.getChildCount());
        assertEquals(R.drawable.white_but_01, resId(colors1.getChildAt(0)));
        assertEquals(R.drawable.grey_but, resId(colors1.getChildAt(1)));
        assertEquals(R.drawable.yelow_but, resId(colors2.getChildAt(0)));
        // Palette buttons are sized to a tenth of the knitting screen's height.
        assertEquals(activity.findViewById(R.id.screen_knit).getHeight() / 10, colors1.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void speedModeEndsAfterTenFullRowsWithTheTime() throws Exception {
        click(R.id.btn_speed);
        assertEquals("00:00", text(R.id.stat_text));
        // One second per idle step, 65 steps: the clock should read 01:05.
        for (int i = 0; i < 65; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:05", text(R.id.stat_text));
        pickColour(R.id.colors2, 2);
        knit(10 * ROW);
        // 160 stitches fill exactly ten rows, and the result screen must still be hidden at that
        // point.
        assertEquals(10, rows().length());
        assertFalse(shown(R.id.screen_result));
        // The next stitch after ten full rows ends the round and shows the time taken.
        knit(1);
        assertTrue(shown(R.id.screen_result));
        assertEquals("01:05", text(R.id.res_text));
        // Row index 9, stitch ROW - 1, is the last stitch of the tenth row; it should carry the
        // red chosen before knitting.
        assertEquals(R.drawable.red, rows().getJSONArray(9).getInt(ROW - 1));
        assertEquals(Color.RED, picture().getPixel(210, 100));
        assertEquals(Color.TRANSPARENT, picture().getPixel(5, 5));
        // Right after the result appears, the share area is still scaled down by its entry
        // animation; one more second brings the scale to 1.
        assertTrue(activity.findViewById(R.id.share_res).getScaleX() < 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, activity.findViewById(R.id.share_res).getScaleX(), 0.01);
    }

    @Test
    public void lengthModeShowsRowsAndKeepsTheKnitting() throws Exception {
        click(R.id.btn_length);
        // 18 stitches: 16 fill row one and 2 start row two, which reads as "2 cm".
        knit(ROW + 2);
        assertEquals("2 cm", text(R.id.stat_text));
        click(R.id.btn_ok);
        assertTrue(shown(R.id.screen_result));
        assertEquals("2 cm", text(R.id.res_text));
        click(R.id.btn_back2);
        assertFalse(shown(R.id.screen_result));
        assertTrue(shown(R.id.stat_text));
        knit(1);
        String knitted = kv.save();
        // Row two now has 2 + 1 = 3 stitches, proving that knitting continued on the same piece
        // after returning from the result screen.
        assertEquals(3, rows().getJSONArray(1).length());
        click(R.id.btn_back);
        // A round of speed mode in between must not change the length-mode knitting or its
        // counter.
        click(R.id.btn_speed);
        click(R.id.btn_back);
        click(R.id.btn_length);
        assertEquals(knitted, kv.save());
        assertEquals("2 cm", text(R.id.stat_text));
    }

    @Test
    public void knittingSavedOnDestroyComesBack() throws Exception {
        click(R.id.btn_length);
        knit(5);
        String knitted = kv.save();
        // Tearing down the activity should persist the length knitting, and start() then builds a
        // new activity that must restore it.
        controller.pause().stop().destroy();
        start();
        click(R.id.btn_length);
        assertEquals(knitted, kv.save());
        click(R.id.btn_back);
        click(R.id.btn_speed);
        knit(2);
        TextView clock = (TextView) activity.findViewById(R.id.stat_text);
        controller.pause().stop().destroy();
        // After destroy, the speed clock must not keep ticking: three idle seconds later it should
        // still read 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00", clock.getText().toString());
        start();
        click(R.id.btn_length);
        // Speed-mode stitches made before the second teardown must not replace the saved length
        // knitting.
        assertEquals(knitted, kv.save());
    }

    @Test
    public void paletteSelectsTheColour() throws Exception {
        click(R.id.btn_length);
        pickColour(R.id.colors2, 2);
        LinearLayout colors1 = (LinearLayout) activity.findViewById(R.id.colors1);
        View red = ((LinearLayout) activity.findViewById(R.id.colors2)).getChildAt(2);
        assertEquals(R.drawable.red_but_01, resId(red));
        // The selected button shows its highlighted drawable with no padding, while the unselected
        // white one keeps 5 px of padding.
        assertEquals(0, red.getPaddingLeft());
        assertEquals(R.drawable.white_but, resId(colors1.getChildAt(0)));
        assertEquals(5, colors1.getChildAt(0).getPaddingLeft());
        knit(1);
        assertEquals(R.drawable.red, rows().getJSONArray(0).getInt(0));
    }

    @Test
    public void undoTakesTheLastStitchAndKeepsTheFirstRow() throws Exception {
        click(R.id.btn_length);
        // 17 stitches give a full row plus one; a single undo removes the lone stitch and with it
        // the second row.
        knit(ROW + 1);
        click(R.id.btn_undo);
        assertEquals(1, rows().length());
        assertEquals(ROW, rows().getJSONArray(0).length());
        // This loop undoes 17 times on 16 stitches, one more than remain. The extra undo must
        // leave one empty row rather than no rows at all.
        for (int i = 0; i <= ROW; i++) click(R.id.btn_undo);
        assertEquals("{\"result\":[[]]}", kv.save());
        knit(1);
        assertEquals(1, rows().getJSONArray(0).length());
    }

    @Test
    public void scrollShowsOnceRowsPassTheViewAndStaysWithinThem() {
        click(R.id.btn_length);
        pickColour(R.id.colors2, 2);
        // One red row is followed by eight white rows, so nine rows still fit the view without
        // scrolling.
        knit(ROW);
        pickColour(R.id.colors1, 0);
        knit(8 * ROW);
        assertFalse(shown(R.id.btn_up));
        // 17 more stitches bring the total to 161, or eleven rows, which passes the view's height
        // and shows both scroll buttons.
        knit(ROW + 1);
        assertTrue(shown(R.id.btn_up));
        assertTrue(shown(R.id.btn_down));
        assertEquals(Color.WHITE, knitting().getPixel(300, 5));
        click(R.id.btn_up);
        click(R.id.btn_up);
        // Two steps up bring the red first row to the top of the view; two steps down return it to
        // the white rows.
        assertEquals(Color.RED, knitting().getPixel(300, 5));
        assertEquals(Color.WHITE, knitting().getPixel(300, 20));
        click(R.id.btn_down);
        click(R.id.btn_down);
        assertEquals(Color.WHITE, knitting().getPixel(300, 5));
        click(R.id.btn_back);
        click(R.id.btn_length);
        // The scroll buttons must still be shown after leaving length mode and coming back.
        assertTrue(shown(R.id.btn_up));
    }

    @Test
    public void goingBack() throws Exception {
        // Touches on the menu screen must not knit anything.
        knit(3);
        assertEquals("{\"result\":[[]]}", kv.save());
        click(R.id.btn_speed);
        knit(1);
        assertEquals(1, rows().getJSONArray(0).length());
        // The menu key is expected to be consumed and to hide the menu screen while a round is in
        // progress.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(shown(R.id.screen_menu));
        activity.onBackPressed();
        assertTrue(shown(R.id.screen_menu));
        assertFalse(activity.isFinishing());
        click(R.id.btn_speed);
        // 161 stitches end the speed round, so the three further stitches below must leave the
        // knitting unchanged.
        knit(10 * ROW + 1);
        String knitted = kv.save();
        knit(3);
        assertEquals(knitted, kv.save());
        click(R.id.btn_back2);
        assertTrue(shown(R.id.screen_menu));
        assertFalse(shown(R.id.screen_result));
        click(R.id.btn_length);
        click(R.id.btn_back);
        assertTrue(shown(R.id.screen_menu));
        // Back on the menu itself is the only back press expected to finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareWritesTheJpegAndSendsIt() throws Exception {
        lengthResult();
        click(R.id.btn_share);
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(caption(), send.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream is a file URI whose path should lie in a Knitting2 folder under
        // Pictures.
        File jpeg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("Knitting2", jpeg.getParentFile().getName());
        assertEquals("Pictures", jpeg.getParentFile().getParentFile().getName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(jpeg), null, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(activity.findViewById(R.id.share_res).getWidth(), saved.getWidth());
        // JPEG is lossy, so the red stitch is checked with thresholds rather than an exact colour.
        assertTrue(Color.red(saved.getPixel(129, 159)) > 200 && Color.green(saved.getPixel(129, 159)) < 60);
        boolean textUnderPicture = false;
        for (int x = 0; x < saved.getWidth(); x++) {
            // Any pixel with low red from y = 240 down counts as dark caption text drawn under the
            // picture.
            for (int y = 240; y < saved.getHeight(); y++) textUnderPicture |= Color.red(saved.getPixel(x, y)) < 100;
        }
        assertTrue(textUnderPicture);
    }

    @Test
    public void instagramAppElseChooser() throws Exception {
        lengthResult();
        click(R.id.btn_insta);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(caption(), send.getStringExtra(Intent.EXTRA_TEXT));
        // Without the app installed, the plain send goes through a chooser and names no package.
        assertNull(send.getPackage());
        installApp("com.instagram.android", null, "image/*");
        click(R.id.btn_insta);
        send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void twitterAppElseTweetPage() throws Exception {
        lengthResult();
        click(R.id.btn_tw);
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The tweet page carries the caption in its query, with the '#' written as %23.
        assertEquals("https://twitter.com/intent/tweet?text=" + caption().replace("#", "%23"), web.getDataString());
        installApp("com.twitter.android", null, "image/*");
        click(R.id.btn_tw);
        Intent send = started();
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("image/*", send.getType());
        // The test expects this fresh Sharer, called directly with the caption's parts, to open
        // the same tweet page URL as the first click did, even with the app now installed.
        new Sharer(activity, "1", "Knitting2").shareTwitter("Knitting 2", "Look what I have knitted!", "#knitting2",
                "http://play.google.com/store/apps/details?id=com.jallevan.knitting2");
        assertEquals(web.getDataString(), started().getDataString());
    }

    @Test
    public void vkSharesAfterSignIn() {
        lengthResult();
        click(R.id.btn_vk);
        // Sign-in is started for a result, and no share dialog may exist before the sign-in
        // answers.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"));
        // An OK result carrying an access_token extra completes sign-in; the 200 ms idle lets the
        // dialog fragment be added.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("access_token", "token"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        VKShareDialog dialog = (VKShareDialog) activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        assertEquals(Color.RED, dialog.images[0].image.getPixel(129, 159));
        assertEquals("Look what I have knitted! #knitting2 http://play.google.com/store/apps/details?id=com.jallevan.knitting2\n"
                + "Knitting 2 http://play.google.com/store/apps/details?id=com.jallevan.knitting2",
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        dialog.dismiss();
        // A direct shareVk call should attach the given drawable and join the text, hashtag and
        // link with single spaces.
        new Sharer(activity, "1", "Knitting2").shareVk("Knitting 2", "text", "#knitting2", "url", R.drawable.red);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (VKShareDialog) activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        assertEquals(Color.RED, dialog.images[0].image.getPixel(32, 18));
        assertEquals("text #knitting2 url", dialog.text);
    }

    @Test
    public void refusedVkSignInOpensNoDialog() {
        lengthResult();
        click(R.id.btn_vk);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled sign-in result with no data must leave no share dialog, even after the
        // looper runs for a second.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"));
    }

    @Test
    public void moreAppsOpensTheStoreElseTheWebStore() throws Exception {
        // With activity checking on, starting an intent that nothing resolves fails. So with only
        // a browser installed, the web store link is used, and once a market-scheme app exists the
        // market link is used.
        shadowOf(activity.getApplication()).checkActivities(true);
        installApp("com.android.browser", "http", null);
        click(R.id.btn_more);
        assertEquals("http://play.google.com/store/search?q=pub:samplestudio", started().getDataString());
        installApp("com.android.vending", "market", null);
        click(R.id.btn_more);
        assertEquals("market://search?q=pub:samplestudio", started().getDataString());
    }

    @Test
    public void backToMenuShowsTheInterstitial() throws Exception {
        // Reflection reads the activity's private admobLoader field, so the test can see which
        // interstitial it holds.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("admobLoader");
        field.setAccessible(true);
        AdmobLoader ads = (AdmobLoader) field.get(activity);
        Object shown = ads.interstitial;
        click(R.id.btn_speed);
        click(R.id.btn_back);
        assertNotNull(ads.interstitial);
        // Returning to the menu should use up the interstitial and load a different one in its
        // place.
        assertTrue(shown != ads.interstitial);
    }
}
