/*
 * Settings screen for one camera, built around the shared APList.selectedCamera. A drop-down
 * PopupWindow anchored to the top-right button lists APList.CameraList, and picking a camera makes
 * it the selected one and reloads every control from it. Four image/text pairs act as a
 * single-choice group: onfresh mirrors the camera's mEventNotification value (0 to 3) onto them,
 * and the onimg handlers move the highlight and pass the chosen index to APList.setTX. A seek bar
 * and an on/off image both reflect ydzc_sensitivity, where any value above zero counts as on, and
 * both write changes through APList.set_ydzc.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telnotor.psdcamera.adapter.VideoListAdapter;

public class Ftx extends Activity implements OnItemClickListener, SeekBar.OnSeekBarChangeListener{
    private ListView listView;
    private VideoListAdapter adapter;
    private ImageButton imgBtn;
    private ImageView img1=null,img2=null,img3=null,img4=null;
    private TextView tv1,tv2,tv3,tv4,tv_old;
    private PopupWindow popupWindow=null;
    private SeekBar seek1=null,seek2=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /**Hide the title bar*/
        setContentView(R.layout.activity_ftx);
        /**Initialize the top title bar control**/
        imgBtn = (ImageButton)findViewById(R.id.fhz_btn_top_right);
        /**Inflate the pop-up menu layout**/
        View contentView = View.inflate(this, R.layout.activity_main_top_menu, null);
        //=====ListView element===
        listView = (ListView)contentView.findViewById(R.id.videoList_listview);
        //=====camera data===
        adapter = new VideoListAdapter(this, APList.CameraList);
        //=====configure the ListView adapter===
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        /**The implementation of the pop-up window*/
        popupWindow = new PopupWindow(contentView, 300, WindowManager.LayoutParams.WRAP_CONTENT);
        /**Set the background of the popup window*/
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // PopupWindow relies on a background drawable for outside-touch dismissal on older Android
        // releases, so a transparent one is set; the width is a fixed 300 pixels.
        popupWindow.setBackgroundDrawable(dw);
        /**Set the popup window can click*/
        popupWindow.setFocusable(true);
        /**Dismiss the popup when touching outside of it*/
        popupWindow.setOutsideTouchable(true);
        img1=(ImageView)findViewById(R.id.img1);
        img2=(ImageView)findViewById(R.id.img2);
        img3=(ImageView)findViewById(R.id.img3);
        img4=(ImageView)findViewById(R.id.img4);
        tv1=(TextView)findViewById(R.id.textView1);
        tv2=(TextView)findViewById(R.id.textView2);
        tv3=(TextView)findViewById(R.id.textView3);
        tv4=(TextView)findViewById(R.id.textView4);
        seek2=(SeekBar)findViewById(R.id.seekBar2);
        // Setting the progress here also fires onProgressChanged, which is empty, so nothing is
        // written back to the camera.
        seek2.setProgress(APList.selectedCamera.ydzc_sensitivity);
        seek2.setOnSeekBarChangeListener(this);
        iv_hm = (ImageView)findViewById(R.id.more2);
        // The toggle image and its flag are derived from sensitivity rather than stored
        // separately: above zero shows toggle1 and sets iv_hm_b true, zero or less shows toggle2.
        if(APList.selectedCamera.ydzc_sensitivity > 0)
        {
            iv_hm.setImageResource(R.drawable.toggle1);
            iv_hm_b = true;
        }
        else
        {
            iv_hm.setImageResource(R.drawable.toggle2);
            iv_hm_b = false;
        }
        onfresh();
    }
    /**
     * Moves the highlight: the previous TextView (tv_old) goes back to the R.color.text list, tv
     * gets R.color.tabtext and becomes tv_old. Passing null only clears the old highlight; passing
     * the current one leaves it highlighted, because the reset comes first.
     */
    private void setTextColor(TextView tv)
    {
        if(tv_old!=null)
        {
            ColorStateList csl=getBaseContext().getResources().getColorStateList(R.color.text);
            if (csl != null) {
                tv_old.setTextColor(csl);
            }
        }
        if(tv!=null)
        {
            ColorStateList csl=getBaseContext().getResources().getColorStateList(R.color.tabtext);
            if (csl != null) {
                tv.setTextColor(csl);
            }
            tv_old=tv;
        }
    }
    /**
     * Hides all four marks, then shows only the one whose index equals mEventNotification; for
     * example 2 shows img3 and highlights tv3. A value outside 0 to 3, or no selected camera,
     * leaves all four hidden and the text highlight unchanged.
     */
    public void onfresh()
    {
        img1.setVisibility(View.INVISIBLE);
        img2.setVisibility(View.INVISIBLE);
        img3.setVisibility(View.INVISIBLE);
        img4.setVisibility(View.INVISIBLE);
        if (APList.selectedCamera != null)
        {
            if(APList.selectedCamera.mEventNotification == 0)
            {
                img1.setVisibility(View.VISIBLE);
                setTextColor(tv1);

            }
            else if(APList.selectedCamera.mEventNotification == 1)
            {
                img2.setVisibility(View.VISIBLE);
                setTextColor(tv2);
            }
            else if(APList.selectedCamera.mEventNotification == 2)
            {
                img3.setVisibility(View.VISIBLE);
                setTextColor(tv3);
            }
            else if(APList.selectedCamera.mEventNotification == 3)
            {
                img4.setVisibility(View.VISIBLE);
                setTextColor(tv4);
            }
        }
    }
    /**Toggles the camera list pop-up*/
    public void onList(View v)
    {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                /**Show the popup window as a drop-down menu*/
                popupWindow.showAsDropDown(imgBtn);
            } else {
                popupWindow.dismiss();
            }
        }
    }
    /**Click event of each ListView option*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        if (item != null) {
            if(!(item instanceof String)){// String items are placeholder entries, not cameras
                // Replacing the shared selection changes what later APList calls act on, so the
                // marks, seek bar and toggle are all reloaded from the new camera right away.
                APList.selectedCamera = (MyCamera)item;
                onfresh();
                seek2.setProgress(APList.selectedCamera.ydzc_sensitivity);
                iv_hm_b = APList.selectedCamera.ydzc_sensitivity > 0;
                iv_hm.setImageResource(iv_hm_b ? R.drawable.toggle1 : R.drawable.toggle2);
            }
            // The popup closes after any non-null row click, placeholder rows included.
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    }
    public void onBack(View view)
    {
        finish();
    }

    /**
     * Each onimg handler does nothing without a selected camera; otherwise it sets the marks
     * directly instead of through onfresh, so the screen changes without reading
     * mEventNotification back, then passes its index (0 to 3) to APList.setTX.
     */
    public void onimg1(View view)
    {
        if (APList.selectedCamera != null)
        {
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.INVISIBLE);
            img3.setVisibility(View.INVISIBLE);
            img4.setVisibility(View.INVISIBLE);
            setTextColor(tv1);
            APList.setTX(0);
        }
    }

    public void onimg2(View view)
    {
        if (APList.selectedCamera != null)
        {
            img1.setVisibility(View.INVISIBLE);
            img2.setVisibility(View.VISIBLE);
            img3.setVisibility(View.INVISIBLE);
            img4.setVisibility(View.INVISIBLE);
            setTextColor(tv2);
            APList.setTX(1);
        }
    }

    public void onimg3(View view)
    {
        if (APList.selectedCamera != null)
        {
            img1.setVisibility(View.INVISIBLE);
            img2.setVisibility(View.INVISIBLE);
            img3.setVisibility(View.VISIBLE);
            img4.setVisibility(View.INVISIBLE);
            setTextColor(tv3);
            APList.setTX(2);
        }
    }

    public void onimg4(View view)
    {
        if (APList.selectedCamera != null)
        {
            img1.setVisibility(View.INVISIBLE);
            img2.setVisibility(View.INVISIBLE);
            img3.setVisibility(View.INVISIBLE);
            img4.setVisibility(View.VISIBLE);
            setTextColor(tv4);
            APList.setTX(3);
        }
    }
    //===     sensitivity seek bar     ===
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only the end of a drag is committed, so set_ydzc runs once per gesture rather than once per
     * step; the toggle then follows, on when the final value is above zero.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        APList.set_ydzc(seekBar.getProgress());
        iv_hm_b = seekBar.getProgress() > 0;
        iv_hm.setImageResource(iv_hm_b ? R.drawable.toggle1 : R.drawable.toggle2);
    }

    /**
     * iv_hm_b is true exactly while iv_hm shows toggle1, meaning sensitivity above zero.
     */
    ImageView iv_hm;
    boolean iv_hm_b=false;
    /**
     * Switching off writes 0 and switching on writes a fixed 50; the seek bar is then reloaded
     * from the camera's ydzc_sensitivity and the flag flipped last. It reads APList.selectedCamera
     * directly, so a camera must be selected.
     */
    public void onhmbhlx(View view)
    {
        if(iv_hm_b == true)
        {
            APList.set_ydzc(0);
            iv_hm.setImageResource(R.drawable.toggle2);
        }
        else
        {
            APList.set_ydzc(50);
            iv_hm.setImageResource(R.drawable.toggle1);
        }
        seek2.setProgress(APList.selectedCamera.ydzc_sensitivity);
        iv_hm_b = !iv_hm_b;
    }
}
