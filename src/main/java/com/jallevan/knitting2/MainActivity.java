/*
 * Runs the whole knitting game on one landscape screen: a menu, the knitting view and a result
 * overlay, switched by setGameState and the back button. initApp wires the KnitView to its stat
 * text, scroll buttons and this activity as callback, then fills its palette, whose buttons
 * onWindowFocusChanged lays out once the layout has a height. In length mode (mode 1) the knit is
 * saved as a string in private preferences on leaving, pausing and destroying, and loaded again
 * when that mode starts. When the KnitView reports a finished run, the activity snapshots the
 * result into share_pic for the share buttons, which hand it to Sharer. An interstitial ad is
 * shown only when going back to the menu.
 */
package com.jallevan.knitting2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;

public class MainActivity extends ActionBarActivity implements WazzTrackedActivity, View.OnClickListener, View.OnTouchListener, KnitView.KnitViewCallback {
    /**
     * Filled from a string resource in initApp, so it is null until onCreate has run.
     */
    private String TAG;

    private Sharer sharer;
    /**
     * Fetched again on every getVar and setVar call, so this field only holds the last handle
     * used.
     */
    private SharedPreferences sPref;
    private final int AD_CNT = 2;
    private int adcnt = 0;
    private int selfAdCnt = 1;
    private AdmobLoader admobLoader;
    /**
     * Holds the last result snapshot, made in OnTimeModeComplete or OnLongModeComplete; until one
     * of them runs it stays null, and each Sharer share method that takes a bitmap does nothing
     * when given null.
     */
    private Bitmap share_pic;
    private WazzAdvertising wazzAd;

    /**
     * 0 is the menu and 1 the knitting screen; onBackPressed steps this down by one, and 2 changes
     * no views at all.
     */
    private int gameState = 0;
    private int prevGameState = 0;
    private KnitView kv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is inflated in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_main);
        initApp();
    }

    private void initApp() {
        TAG = getString(R.string.tag);

        sharer = new Sharer(this, getString(R.string.vk), getString(R.string.folder));

        admobLoader = new AdmobLoader(this, R.id.adViewLayout);
        wazzAd = new WazzAdvertising(this);
        wazzAd.loadAd();

        kv = (KnitView) findViewById(R.id.kview);
        kv.stat_text = (TextView)findViewById(R.id.stat_text);
        kv.callback = this;
        kv.btn_down = findViewById(R.id.btn_down);
        kv.btn_up = findViewById(R.id.btn_up);
        kv.reset();
        // Both overlays get a listener whose onTouch returns true, so touches on them are consumed
        // and do not reach views behind them.
        findViewById(R.id.screen_menu).setOnTouchListener(this);
        findViewById(R.id.screen_result).setOnTouchListener(this);

        // Цвета палитры

        kv.cbtns.add(new KnitView.WColor(this, R.drawable.white_but, R.drawable.white_but_01, R.drawable.white, R.id.colors1));
        kv.cbtns.add(new KnitView.WColor(this, R.drawable.grey_but, R.drawable.grey_but_01, R.drawable.grey, R.id.colors1));
        kv.cbtns.add(new KnitView.WColor(this, R.drawable.black_but, R.drawable.black_but_01, R.drawable.black, R.id.colors1));
        kv.cbtns.add(new KnitView.WColor(this, R.drawable.green_but, R.drawable.green_but_01, R.drawable.green, R.id.colors1));
        kv.cbtns.add(new KnitView.WColor(this, R.drawable.light_blue_but, R.drawable.light_blue_but_01, R.drawable.light_blue, R.id.colors1));

        // Entries 5 to 9 go to the colors2 row; the palette click handler finds a colors2 child at
        // index colors1 child count plus its position, so every colors1 entry must be added before
        // these.
        kv.cbtns.add(new KnitView.WColor(this, R.drawable.yelow_but, R.drawable.yelow_but_01, R.drawable.yellow, R.id.colors2));
        kv.cbtns.add(new KnitView.WColor(this, R.drawable.orange_but, R.drawable.orange_but_01, R.drawable.orange, R.id.colors2));
        kv.cbtns.add(new KnitView.WColor(this, R.drawable.red_but, R.drawable.red_but_01, R.drawable.red, R.id.colors2));
        kv.cbtns.add(new KnitView.WColor(this, R.drawable.violet_but, R.drawable.violet_but_01, R.drawable.violet, R.id.colors2));
        kv.cbtns.add(new KnitView.WColor(this, R.drawable.blue_but, R.drawable.blue_but_01, R.drawable.blue, R.id.colors2));
        // Plain setGameState passes inverse = false, so starting at the menu shows no ad.
        setGameState(0);
    }
    /**
     * Reads a string from the preferences file "var_" plus the package name; a missing key or any
     * exception gives the empty string, which is what kv.load then receives.
     */
    private String getVar(String key){
        String s = "";
        try {
            sPref = this.getSharedPreferences("var_"+this.getPackageName(), MODE_PRIVATE);
            s = sPref.getString(key,"");
        }catch(Exception e){

        }
        return s;
    }
    /**
     * commit writes synchronously; any failure is swallowed and the value is simply not stored.
     */
    private void setVar(String key, String val) {
        try {
            sPref = this.getSharedPreferences("var_" + this.getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString(key, val);
            ed.commit();
        } catch (Exception e) {

        }
    }
    private void setGameState(int newGameState){
        setGameState(newGameState, false);
    }
    /**
     * inverse is true only on the way back to the menu (back buttons and onBackPressed), and only
     * then is the ad shown.
     */
    private void setGameState(int newGameState, boolean inverse){
        switch(newGameState){
            case 2:
                break;
            case 1:
                findViewById(R.id.screen_menu).setVisibility(View.INVISIBLE);
                findViewById(R.id.screen_result).setVisibility(View.INVISIBLE);
                findViewById(R.id.screen_knit).setVisibility(View.VISIBLE);
                kv.reset();
                // In speed mode the OK button is hidden; in length mode the knit is reset first
                // and then the saved string is loaded over it, so work from an earlier session
                // continues.
                if(kv.getMode()==0) findViewById(R.id.btn_ok).setVisibility(View.INVISIBLE);
                else{
                    findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
                    kv.load(getVar("knit"));
                }
                break;
            default:
                if(inverse) {
                    //интерстициальная реклама
                    showAd();
                }
                // The knit screen is not hidden here; only the result overlay is hidden and the
                // menu shown.
                findViewById(R.id.screen_result).setVisibility(View.INVISIBLE);
                findViewById(R.id.screen_menu).setVisibility(View.VISIBLE);
                break;
        }
        gameState = newGameState;
    }

    private boolean paletteCreated = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs once, on the first focus change, because view heights are only known after layout;
        // with a knit screen 720 px high each palette square is 72 px.
        if (!paletteCreated) {
            paletteCreated = true;
            View rootView = findViewById(R.id.screen_knit);
            int size = rootView.getHeight() / 10;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            for (int i = 0; i < kv.cbtns.size(); i++) {
                final int ii = i;
                ImageView iv = new ImageView(this);
                // At creation only the image marks the selected colour; padding is 5 for every
                // button.
                if (i == kv.choosed) iv.setImageResource(kv.cbtns.get(i).btnIdS);
                else iv.setImageResource(kv.cbtns.get(i).btnId);
                iv.setPadding(5, 5, 5, 5);
                iv.setLayoutParams(lp);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the choice, redraws every button in both rows as unselected, then
                        // marks the clicked one.
                        kv.choosed = ii;
                        LinearLayout colors1 = (LinearLayout) findViewById(R.id.colors1);
                        int i;
                        for (i = 0; i < colors1.getChildCount(); i++) {
                            colors1.getChildAt(i).setPadding(5, 5, 5, 5);
                            ((ImageView) colors1.getChildAt(i)).setImageResource(kv.cbtns.get(i).btnId);
                        }
                        LinearLayout colors2 = (LinearLayout) findViewById(R.id.colors2);
                        for (i = 0; i < colors2.getChildCount(); i++) {
                            // colors2 children map past colors1: with 5 buttons in colors1, the
                            // third colors2 child uses cbtns[7].
                            colors2.getChildAt(i).setPadding(5, 5, 5, 5);
                            ((ImageView) colors2.getChildAt(i)).setImageResource(kv.cbtns.get(colors1.getChildCount() + i).btnId);
                        }
                        // Zero padding makes the selected button fill its whole square, so it
                        // looks larger than the others.
                        v.setPadding(0, 0, 0, 0);
                        ((ImageView) v).setImageResource(kv.cbtns.get(ii).btnIdS);
                    }
                });
                ((LinearLayout) findViewById(kv.cbtns.get(i).panel)).addView(iv);
            }
        }
    }
    public void showAd(){
        Log.d("Knit2", "Show Ad");
        // The Wazz ad is used when it has loaded; otherwise the Admob interstitial is asked for.
        if(wazzAd.isAdReady()) wazzAd.showAd();
        else admobLoader.showInterstitial();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                // Only length mode keeps its knit, so it is saved before returning to the menu.
                if(kv.getMode()==1) setVar("knit", kv.save());
                setGameState(0, true);
                break;
            case R.id.btn_up:
                kv.scrollUp();
                break;
            case R.id.btn_down:
                kv.scrollDown();
                break;
            case R.id.btn_undo:
                kv.undo();
                break;
            case R.id.btn_ok:
                kv.finalizeKnit();
                break;
            case R.id.btn_share:
                // share_pic is null until a run has finished, and then the share does nothing.
                sharer.shareImage(getString(R.string.share_title), getString(R.string.share_text), getString(R.string.hash), getString(R.string.url), share_pic);
                break;
            case R.id.btn_insta:
                sharer.shareInstagram(getString(R.string.share_title), getString(R.string.share_text), getString(R.string.hash), getString(R.string.url), share_pic);
                break;
            case R.id.btn_tw:
                sharer.shareTwitter(getString(R.string.share_title), getString(R.string.share_text), getString(R.string.hash), getString(R.string.url), share_pic);
                break;
            case R.id.btn_vk:
                sharer.shareVk(getString(R.string.share_title), getString(R.string.share_text), getString(R.string.hash), getString(R.string.url), share_pic);
                break;
            case R.id.btn_back2:
                // In speed mode this returns to the menu with an ad; in length mode it closes the
                // result overlay and calls definalize so knitting can go on.
                if(kv.getMode()==0) setGameState(0, true);
                else{
                    findViewById(R.id.screen_result).setVisibility(View.INVISIBLE);
                    findViewById(R.id.stat_text).setVisibility(View.VISIBLE);
                    kv.definalize();
                }
                break;
            case R.id.btn_speed:
                // setMode comes before reset so the reset applies to speed mode; setGameState(1)
                // resets once more.
                kv.setMode(0);
                kv.reset();
                findViewById(R.id.stat_text).setVisibility(View.VISIBLE);
                setGameState(1);
                break;
            case R.id.btn_length:
                // No reset here: setGameState(1) resets and then loads the saved length-mode knit.
                kv.setMode(1);
                findViewById(R.id.stat_text).setVisibility(View.VISIBLE);
                setGameState(1);
                break;
            case R.id.btn_more:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:samplestudio")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:samplestudio")));
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch on the menu and result overlays.
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed; every other key goes to the default handling.
        return (keyCode == KeyEvent.KEYCODE_MENU) ? true : super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed(){
        // From the knitting screen this goes to the menu and shows the ad; at the menu the
        // activity closes as usual.
        if(gameState>0) setGameState(gameState-1, true);
        else super.onBackPressed();
    }
    @Override
    public void onPause(){
        super.onPause();
        if(sharer!=null) sharer.onPause();
        // Length-mode progress is saved on each pause as well, so it is not lost if the process is
        // killed.
        if(kv!=null && kv.getMode()==1){
            setVar("knit", kv.save());
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        if(sharer!=null) sharer.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(sharer!=null) sharer.onDestroy();
        if(kv!=null && kv.getMode()==1){
            setVar("knit", kv.save());
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded so the VK login flow started by Sharer can finish.
        if(sharer!=null) sharer.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnTimeModeComplete(int time) {
        // The stat text is hidden first so it does not appear in the captured image.
        findViewById(R.id.stat_text).setVisibility(View.INVISIBLE);
        kv.setDrawingCacheEnabled(true);
        // createBitmap copies the drawing cache, which is released when the cache is disabled on
        // the next line.
        share_pic = Bitmap.createBitmap(kv.getDrawingCache());
        kv.setDrawingCacheEnabled(false);
        ((ImageView)findViewById(R.id.res)).setImageBitmap(share_pic);
        ((TextView)findViewById(R.id.res_text)).setText(String.format("%02d:%02d", time/60, time%60));
        // The text set above shows minutes and seconds: 125 seconds becomes "02:05". The second
        // capture of share_res replaces share_pic, so the shared image is that view rather than
        // the bare knit.
        findViewById(R.id.share_res).setDrawingCacheEnabled(true);
        share_pic = Bitmap.createBitmap(findViewById(R.id.share_res).getDrawingCache());
        findViewById(R.id.share_res).setDrawingCacheEnabled(false);

        // The overlay is shown only after both captures and bounces in over 500 ms.
        findViewById(R.id.screen_result).setVisibility(View.VISIBLE);
        YoYo.with(Techniques.BounceIn)
                .duration(500)
                .playOn(findViewById(R.id.share_res));
    }

    @Override
    public void OnLongModeComplete(int length) {
        findViewById(R.id.stat_text).setVisibility(View.INVISIBLE);
        kv.setDrawingCacheEnabled(true);
        share_pic = Bitmap.createBitmap(kv.getDrawingCache());
        kv.setDrawingCacheEnabled(false);
        ((ImageView)findViewById(R.id.res)).setImageBitmap(share_pic);
        ((TextView)findViewById(R.id.res_text)).setText(length+" "+getString(R.string.sm));

        findViewById(R.id.share_res).setDrawingCacheEnabled(true);
        share_pic = Bitmap.createBitmap(findViewById(R.id.share_res).getDrawingCache());
        findViewById(R.id.share_res).setDrawingCacheEnabled(false);

        findViewById(R.id.screen_result).setVisibility(View.VISIBLE);
        YoYo.with(Techniques.BounceIn)
                .duration(500)
                .playOn(findViewById(R.id.share_res));
    }

    @Override
    public String getActivityName() {
        // Fixed name returned for the Wazz tracked-activity interface.
        return "MainActivity";
    }
}
