package com.telnotor.psdcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera list screen. Its state lives in static fields, so it is shared by every instance; g_map
 * (names) and g_mappass (passwords) use the same 0-based index as the list position.
 */
public class MainTopMenu extends Activity {


    static String g_ret;
    private static ListView mListView = null;
    private static MySimpleAdapter simpleAdapter = null;
    static int g_index = 0;
    public static Map<Integer, String> g_map = new HashMap<Integer, String>();
    public static Map<Integer, String> g_mappass = new HashMap<Integer, String>();
    public static ArrayList<HashMap<String, Object>> g_listItem = new ArrayList<HashMap<String, Object>>();
    private String pw = "";
    private TextView tv1 = null;
    private TextView tv2 = null;
    private TextView tv3 = null;
    private TextView tvn = null;

    /**
     * Only two arg1 values are acted on: 0 attaches the adapter, and 2 applies pw to the selected
     * camera, then opens LiveviewActivity and finishes this screen. Other values are ignored.
     */
    public Handler staticHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int command = msg.arg1;
            switch (command) {
                case 0:
                    mListView.setAdapter(simpleAdapter);
                    break;
                case 2: {
                    if(APList.selectedCamera!=null){
                        APList.selectedCamera.setPassword(pw);
                    }
                    Intent mainIntent = new Intent(MainTopMenu.this,
                            LiveviewActivity.class);
                    MainTopMenu.this.startActivity(mainIntent);
                    MainTopMenu.this.finish();
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_top_menu);

        tv1 = (TextView) findViewById(R.id.txt1);
        tv1.setText("");
        tv2 = (TextView) findViewById(R.id.txt2);
        tv2.setText("");
        tv3 = (TextView) findViewById(R.id.txt3);
        tv3.setText("");

        getItem();
    }

    /**
     * Rebuilds all three static collections from scratch, so repeated calls never add duplicates.
     * A null file leaves them empty.
     */
    public void getItem() {
        g_listItem.clear();
        g_map.clear();
        g_mappass.clear();


        String data = DataControler.ReadDataFile(0);
        int i = 0;
        if (data != null) {
            // Stored as uid/password/settings triples separated by "/", as APList.savepass writes them
            String[] items = data.split("/");
            int iField = 0;
            String uid = null;
            // Items go uid, password, settings. For example, "a/1/2-x-0-/b/2/2-y-0-" gives g_map
            // {0:a, 1:b} and g_mappass {0:1, 1:2}. A trailing uid without a password is dropped.
            for (String val : items) {
                if (iField == 1) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("itemSummary",
                            getText(R.string.aplist_camera).toString() + uid
                                    + "      在线");
                    g_listItem.add(map);
                    // Using size() as the key gives consecutive indexes in file order, matching
                    // the entry added to g_mappass just after.
                    g_map.put(g_map.size(), uid);
                    // The placeholder onActivityResult stores for a new camera, or the one
                    // APList.savepass writes for an empty password. Read back here as empty, it
                    // makes a tap prompt for a password.
                    if(val.equals("\ufffd\ufffd") || val.equals("无")){
                        val = "";
                    }
                    g_mappass.put(g_mappass.size(), val);
                    // Only the first three cameras appear in the text views; later ones go only
                    // into the maps.
                    if (i == 0) {
                        tv1.setText(getText(R.string.aplist_camera).toString() + uid);
                    } else if (i == 1) {
                        tv2.setText(getText(R.string.aplist_camera).toString() + uid);
                    } else if (i == 2) {
                        tv3.setText(getText(R.string.aplist_camera).toString() + uid);
                    }
                    i++;
                } else if (iField == 0) {
                    uid = val;
                }
                iField = (iField + 1) % 3;
            }
        }
    }

    @SuppressLint("ShowToast")
    public void onConAP(View v) {
        // The tag is the row position set in MySimpleAdapter.getView. parseInt throws if the tag
        // is not an integer.
        ck(Integer.parseInt(v.getTag().toString()));
    }

    /**
     * Any touch not consumed by a child view closes the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    public void onBack(View view) {
        Toast.makeText(getApplicationContext(), getText(R.string.MainTopMenu_close_hint).toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Rows 1 to 3 open the camera stored at index 0 to 2, as onConAP does.
     */
    public void ck1(View view) {
        ck(0);
    }

    public void ck2(View view) {
        ck(1);
    }

    public void ck3(View view) {
        ck(2);
    }

    private void ck(int index) {
        g_index = index;
        // The index must be valid in g_mappass; a missing password entry makes the equals call
        // below throw. A camera not (yet) in APList.CameraList selects none, so the password is
        // not applied to another camera.
        if(g_index<APList.CameraList.size())
            APList.selectedCamera = APList.CameraList.get(g_index);
        else
            APList.selectedCamera = null;
        String pass = g_mappass.get(g_index);
        if(pass.equals("") || pass.equals("\ufffd\ufffd")){
            Intent intent = new Intent(MainTopMenu.this, Inputpass.class);
            startActivityForResult(intent, 0);
        }else{
            pw = pass;
            // Goes through the handler, so the screen switch runs on a later pass of the main
            // loop, after this click returns.
            Message msgMessage = staticHandler.obtainMessage();
            msgMessage.arg1 = 2;
            staticHandler.sendMessage(msgMessage);
        }
    }

    public void ckn(View view) {
        // APList2 opens only when QueryAP.addroot() returns true. g_add_status is set before the
        // launch.
        if (QueryAP.addroot()) {
            APList.g_add_status = 1;
            Intent intent = new Intent(MainTopMenu.this, APList2.class);
            startActivityForResult(intent, 0);
        }

    }

    /**
     * Inputpass and APList2 both use request code 0, so the STEP1RESULT extra tells them apart.
     * resultCode is not checked, and a null intent or empty value does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        HashMap<String, Object> map = new HashMap<String, Object>();
        String sret = data == null ? null : data.getStringExtra("STEP1RESULT");
        if (sret != null && sret.length() > 0) {
            if (sret.equals("inputpass.java")) {
                pw = Inputpass.password;
                // Kept at the tapped index, so later taps on the same entry in this process skip
                // the prompt.
                g_mappass.put(g_index, pw);
                    Message msgMessage = staticHandler.obtainMessage();
                    msgMessage.arg1 = 2;
                    staticHandler.sendMessage(msgMessage);

            } else {
                // Any other value is taken as a new camera name. Its password slot gets the
                // placeholder, which a tap takes as empty and so prompts for a password.
                map.put("itemSummary", getText(R.string.aplist_camera).toString() + sret + "      在线");
                g_listItem.add(map);
                g_map.put(g_map.size(), sret);
                g_mappass.put(g_mappass.size(), "\ufffd\ufffd");
            }
        }
    }

    /**
     * Tags each row's btn1 with its position, which is what onConAP reads back.
     */
    private class MySimpleAdapter extends SimpleAdapter {
        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            RelativeLayout btn = (RelativeLayout) v.findViewById(R.id.btn1);
            btn.setTag(position);
            return v;
        }
    }
}
