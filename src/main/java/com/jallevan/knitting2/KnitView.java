/*
 * Custom view that builds a grid of stitch rows from touch drags and draws them with two animated
 * needles. Move events accumulate drag distance, and each reversal of vertical direction after
 * more than PROG pixels appends the chosen WColor from cbtns to the last row, starting a new row
 * when the current one is full. Mode 0 is timed: a handler ticks once per second, and reaching 11
 * rows calls OnTimeModeComplete. Other modes show the row count and end through finalizeKnit. load
 * and save convert the rows to and from JSON arrays of drawable ids. The owner must set callback
 * and fill cbtns before stitches are made.
 */
package com.jallevan.knitting2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnitView extends View implements View.OnTouchListener{

    public interface KnitViewCallback {
        void OnTimeModeComplete(int time);
        void OnLongModeComplete(int length);
    }

    /**
     * A stitch colour: button ids, the stitch drawable id, a panel id, and that drawable scaled to
     * W by H; with sId 0 there is no image and onDraw skips the cell.
     */
    public static class WColor {
        int btnId;
        int btnIdS;
        int sId;                //Drawable resource of the stitch image
        int panel;

        Bitmap img;

        public WColor(Context context, int btnId, int btnIdS, int sId, int panel) {
            this.btnId = btnId;
            this.btnIdS = btnIdS;
            this.sId = sId;
            this.panel = panel;
            if (sId != 0) {
                Bitmap b = BitmapFactory.decodeResource(context.getResources(), sId);
                img = Bitmap.createScaledBitmap(b, W, H, false);
            } else {
                img = null;
            }
        }
    }

    private Paint paint;

    /**
     * Cell size in pixels; rows step by H, while columns step by only W*kx, so neighbouring stitch
     * bitmaps overlap.
     */
    private static int W = 64;
    private static int H = 36;
    /**
     * Fraction of the view height used as the knitting area; the newest row and the needle pivot
     * sit at its bottom edge.
     */
    private float MARBOT = 0.7f;

    private int PROG = 100;

    public KnitViewCallback callback;

    /**
     * Rows of stitches, with the last row being the one being knitted; reset and load always leave
     * at least one row.
     */
    private ArrayList<ArrayList<WColor>> result = new ArrayList<ArrayList<WColor>>();

    private float ox;
    private float oy;
    private float dx = 0;
    private float dy = 0;
    private float width = 0;
    private float height = 0;
    private float progress = 0;
    /**
     * Y of row 0, chosen so the newest row ends at height; with height 700, H 36, 5 rows and
     * scroll 0 it is 700-180=520, putting row 4 at 664 to 700.
     */
    private float offsetY = 0;
    private float offsetX = 0;
    public int choosed = 0;

    private boolean active = true;
    private boolean showstick = true;

    private int mode = 0;

    public TextView stat_text = null;

    public View btn_up = null, btn_down = null;

    private Bitmap stick;

    private int s1a = 0;
    private int s2a = 0;

    private int s1p = 0;
    private int s2p = 0;

    private int scroll = 0;

    /**
     * With W 64, each stitch advances 64*0.4=25.6 pixels horizontally.
     */
    private float kx = 0.4f;


    public KnitView(Context context) {
        super(context);
        init(null, 0);
    }

    public KnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public KnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setOnTouchListener(this);

        paint = new Paint();
        paint.setAntiAlias(true);

        reset();
    }

    Matrix matrix = new Matrix();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // getWidth is 0 before layout, so sizes are taken on the first draw; the needle is scaled
        // to half the width at a 7.21 width-to-height ratio.
        if (width == 0) {
            width = getWidth();
            height = getHeight() * MARBOT;
            offsetX = width * 0.25f;
            Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.stick);
            stick = Bitmap.createScaledBitmap(b, (int)(width/2), (int)(width/2/7.21), false);
        }

            // x ends just past the last drawn stitch, normally the end of the last row, so the
            // needles cross where the next stitch goes; with no images it stays at offsetX.
            float x = offsetX;
            for (int i = 0; i < result.size(); i++) {
                for (int j = 0; j < result.get(i).size(); j++) {
                    if (result.get(i).get(j).img != null) {
                        canvas.drawBitmap(result.get(i).get(j).img, (j - 1) * W * kx + offsetX, i * H + offsetY, paint);
                        x = j * W * kx + offsetX;
                    }
                }
            }

        if (active && showstick) {
            matrix.reset();
            // Moves the pivot to 90% along the needle at its vertical centre, rotates, then places
            // the pivot on the newest row; the second needle uses 180-sangle so the two mirror and
            // cross.
            matrix.postTranslate(-stick.getWidth() * 0.9f, -stick.getHeight()/2);
            matrix.postRotate(sangle, 0, 0);
            matrix.postTranslate(x, height - H / 2);
            canvas.drawBitmap(stick, matrix, paint);

            matrix.reset();
            matrix.postTranslate(-stick.getWidth() * 0.9f, -stick.getHeight()/2);
            matrix.postRotate(180-sangle, 0, 0);
            matrix.postTranslate(x, height - H / 2);
            canvas.drawBitmap(stick, matrix, paint);
        }



    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        if (active) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showstick = true;
                    ox = dx = event.getX();
                    oy = dy = event.getY();
                    progress = 0;

                    scroll = 0;
                    // A new touch clears scrolling, so the view jumps back to the newest rows.
                    offsetY = height - (result.size() + scroll) * H;

                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    ox = dx = event.getX();
                    oy = dy = event.getY();
                    progress = 0;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move swings sangle by sstep, reversing direction beyond 15 or below
                    // -45, which animates the needles.
                    sangle += sstep;
                    if (sangle > 15) sstep *= -1;
                    if (sangle < -45) sstep *= -1;


                    // The product is negative when vertical motion reversed since the previous
                    // move; a stitch counts only if the finished stroke was longer than PROG.
                    if (dy * (oy - event.getY()) < 0) {
                        if (progress > PROG) addResult();
                        progress = 0;
                    }
                    dx = ox - event.getX();
                    dy = oy - event.getY();
                    ox = event.getX();
                    oy = event.getY();
                    progress += Math.sqrt(dx * dx + dy * dy);
                    invalidate();

                break;
            }
        }
        return true;
    }

    /**
     * Expects {"result":[[id,...],...]}; after a JSONException the rows parsed before the error
     * are kept, and an empty array still leaves one empty row.
     */
    public void load(String json) {
        Log.d("knot",json);
        try {
            JSONObject object = new JSONObject(json);
            JSONArray rows = object.getJSONArray("result");
            result.clear();
            result.add(new ArrayList());
            for (int i=0;i<rows.length();i++) {
                // Row 0 was already added before the loop.
                if (i > 0) result.add(new ArrayList());
                JSONArray row = (JSONArray)rows.get(i);
                for (int j=0;j<row.length();j++) {
                    result.get(result.size()-1).add(new WColor(getContext(), 0, 0, row.getInt(j),0));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        offsetY = height - (result.size() + scroll) * H;
        if (stat_text != null) stat_text.setText(result.size() + " " + getContext().getString(R.string.sm));
        setBtns();

        invalidate();
    }

    /**
     * Inverse of load: one array of stitch drawable ids per row, in order.
     */
    public String save() {
        JSONObject object = new JSONObject();
        JSONArray rows = new JSONArray();

        for (int i=0;i<result.size();i++) {
            JSONArray row = new JSONArray();
            for (int j=0;j<result.get(i).size();j++) {
                row.put(result.get(i).get(j).sId);
            }
            rows.put(row);
        }

        try {
            object.put("result", rows);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String r = object.toString();
        Log.d("knot",r);

        return r;
    }

    public void reset() {
        result.clear();
        result.add(new ArrayList());

        if (stat_text != null) stat_text.setText(result.size() + " " + getContext().getString(R.string.sm));

        invalidate();
        active = true;

        // Removing the pending tick first keeps a single tRun chain; the immediate post raises
        // timer from -1 to 0.
        tHdl.removeCallbacks(tRun);
        timer = -1;
        tHdl.post(tRun);

        setBtns();
    }

    /**
     * Removes the last stitch and drops the emptied row unless it is the only one; does nothing
     * when the last row is already empty.
     */
    public void undo() {
        if (result.size() > 0) {
            if (result.get(result.size() - 1).size() > 0) {
                result.get(result.size()-1).remove(result.get(result.size()-1).size()-1);
                if (result.get(result.size()-1).size()==0) {
                    // keep at least one row so addResult always has a row to append to
                    if (result.size() > 1) result.remove(result.size()-1);
                    offsetY = height - (result.size() + scroll) * H;
                }
            } else {
                return;
            }
            invalidate();
        }
    }

    private void addResult() {
        if (result.size() > 0) {
            // The row is full once its span exceeds the width minus both margins; with width 1000
            // and offsetX 250 the limit is 500, and 20 stitches span 512, so rows hold 20
            // stitches.
            if (result.get(result.size()-1).size()*W*kx>(width-offsetX*2)) {
                result.add(new ArrayList());
                if (mode == 0) {
                    // In timed mode, starting the 11th row (after ten full rows) ends the session
                    // without adding the stitch; callback must be set here.
                    if (result.size() >= 11) {
                        active = false;
                        sangle = -45;
                        invalidate();
                        callback.OnTimeModeComplete(timer);
                        return;
                    }
                } else {
                    // This line requires stat_text to be set in non-timed modes.
                    stat_text.setText(result.size()+" "+getContext().getString(R.string.sm));
                }

            }
        }
        // The same WColor instance is shared by every stitch of that colour, so save writes its
        // sId for each.
        result.get(result.size()-1).add(cbtns.get(choosed));

        offsetY = height - (result.size() + scroll) * H;

        setBtns();
    }

    /**
     * Both scroll buttons appear only when there are more rows than fit in height/H; with height
     * 700 and H 36 about 19.4 fit, so they appear from 20 rows.
     */
    private void setBtns() {
        if (btn_up != null) {
            if (result.size()-height/H>0) {
                btn_up.setVisibility(VISIBLE);
            } else {
                btn_up.setVisibility(INVISIBLE);
            }
        }
        if (btn_down != null) {
            if (result.size()-height/H>0) {
                btn_down.setVisibility(VISIBLE);
            } else {
                btn_down.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Seconds elapsed in timed mode; tRun reposts itself every 1000 ms and counts only while
     * active.
     */
    private int timer = 0;
    private Handler tHdl = new Handler();
    private Runnable tRun = new Runnable() {
        @Override
        public void run() {
            if (mode == 0) {
                if (stat_text != null) {
                    if (active) {
                        timer++;
                        stat_text.setText(String.format("%02d:%02d", timer / 60, timer % 60));
                    }
                }
            }
            tHdl.postDelayed(tRun, 1000);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting tick once the view leaves the window.
        tHdl.removeCallbacks(tRun);
    }

    /**
     * Freezes input and reports the row count; definalize re-enables touch without clearing rows.
     */
    public void finalizeKnit() {
        active = false;
        sangle = -45;
        invalidate();
        callback.OnLongModeComplete(result.size());
    }

    public void definalize() {
        active = true;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (stat_text != null) stat_text.setText(result.size()+" "+getContext().getString(R.string.sm));

        offsetY = height - (result.size() - scroll) * H;

        invalidate();
    }

    public int getMode() {
        return mode;
    }

    public ArrayList<WColor> cbtns = new ArrayList<WColor>();

    private int sstep = 2;
    private int sangle = -30;
    /**
     * scroll is capped at the whole number of rows that do not fit: with 25 rows and 19.44
     * fitting, at most 5. Needles stay hidden until the next touch down.
     */
    public void scrollUp() {
        if (result.size()-height/H>0) {
            if (scroll < (int) (result.size()-height/H)) scroll ++;
        } else {
            scroll = 0;
        }
        // A larger scroll raises offsetY, moving the grid down so earlier rows come into view.
        offsetY = height - (result.size() - scroll) * H;
        showstick = false;
        invalidate();
    }

    public void scrollDown() {
        if (result.size()-height/H>0) {
            if (scroll > 0) scroll--;
        } else {
            scroll = 0;
        }
        showstick = false;
        offsetY = height - (result.size() - scroll) * H;
        invalidate();
    }
}
