/*
 * Runs a waiting screen while the device applies an access-point setting, polling the shared
 * status QueryAP.m_iApSetStatus from a Handler timer on the UI thread. The first check is at 5 s
 * and later ones every 2 s. A status of -1 or a timeout opens the Fexit hint screen, and its
 * return reports failure. A status of 1 reconnects, waits 15 more ticks, then reports "wifiok".
 * Every exit path sets result code 100, and callers read the STEP1RESULT extra ("wifiok" or "no")
 * to tell the outcome.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class APList3 extends Activity {
    private ImageView iv_frame;
    private AnimationDrawable frameAnim;
    /**
     * Counts the polls made before success; it stops counting once bsuccess is set.
     */
    private int itimes = 0;
    /**
     * Ticks left after success before the screen closes; it is set only once, because bsuccess
     * guards the set.
     */
    private int successtimes = 0;
    private boolean bsuccess = false;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aplist3);
        //动画
        iv_frame = (ImageView) findViewById(R.id.iv_frame);
        iv_frame.setImageResource(R.drawable.loadanim);
        frameAnim = (AnimationDrawable) iv_frame.getDrawable();
        frameAnim.start();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // -1 means the setting failed; the runnable does not repost here, so polling stops
                // and onActivityResult finishes the screen when Fexit returns.
                if (QueryAP.m_iApSetStatus == -1) {
                    DataControler.logfile("aplist3 QueryAP.m_iApSetStatus == -1");
                    Intent it2 = new Intent(APList3.this, Fexit.class);
                    it2.putExtra("ex_hint", getText(R.string.ap3_seterror).toString());
                    it2.putExtra("ex_change_bg", true);
                    it2.putExtra("ex_btn1", "onlyhint");
                    startActivityForResult(it2, 0);
                } else {
                    // Any status other than -1 and 1 just keeps waiting.
                    if ((QueryAP.m_iApSetStatus == 1) && (bsuccess == false)) {
                        successtimes = 15;
                        bsuccess = true;
                        QueryAP.reConnected();
                        DataControler.ShowHint(APList3.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00f3\u0279\ufffd");
                    }
                    if (bsuccess == true) {
                        // The check uses the post-decrement value: the success tick sees 15, later
                        // ticks see 14 down to 1, and the tick that sees 0 exits. That is 15 more
                        // 2 s ticks, about 30 s after success.
                        if (successtimes-- < 1) {
                            if (!QueryAP.isConnected()) {
                                // SDK_INT above 10 means API 11 or newer, which opens the general
                                // settings screen; older devices get the wireless settings screen.
                                if (Build.VERSION.SDK_INT > 10)  //3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
                                {
                                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                } else {
                                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                }
                                DataControler.ShowHint(APList3.this, "\ufffd\u05bb\ufffd\u03b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdwifi\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b6\ufffd\ufffd\ufffd\ufffd\ufffd");
                            }
                            // The screen still reports "wifiok" after sending the user to settings
                            // when no connection is seen.
                            Intent it = new Intent();
                            it.putExtra("STEP1RESULT", "wifiok");
                            APList3.this.setResult(100, it);
                            finish();
                            return;
                        }
                    } else {
                        // Checks run at 5 + 2k seconds with itimes equal to k. Values 0 to 30 pass
                        // and 31 trips, so the timeout fires about 67 s after the screen opens.
                        if (itimes++ > 30) {
                            DataControler.logfile("aplist3 itimes++ > 30");
                            Intent it2 = new Intent(APList3.this, Fexit.class);
                            it2.putExtra("ex_hint", getText(R.string.ap3_wifitimeout).toString());
                            it2.putExtra("ex_change_bg", true);
                            it2.putExtra("ex_btn1", "onlyhint");
                            startActivityForResult(it2, 0);
                            return;
                        }
                    }
                    // handler自带方法实现定时器
                    handler.postDelayed(this, 2000);
                }
            }
        };
        handler.postDelayed(runnable, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending runnable; otherwise it would keep polling and starting activities
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent it = new Intent();
        it.putExtra("STEP1RESULT", "no");
        setResult(100, it);

        finish();
    }

    public void onBack(View v) {
        Intent it = new Intent();
        it.putExtra("STEP1RESULT", "no");
        setResult(100, it);
        finish();
    }

    /**
     * The back key reports "no" in the same way as the onBack button.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent();
            it.putExtra("STEP1RESULT", "no");
            setResult(100, it);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
