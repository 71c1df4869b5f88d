/*
 * Password entry screen that hands its result over through the static password field rather than
 * the result intent. Submit (ontj) stores the trimmed text and the on-screen back (onBack) stores
 * the fixed value "-1a-1"; both return RESULT_OK with the same STEP1RESULT extra, so a caller can
 * tell them apart only by password.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class Inputpass extends Activity {
    public static String password="";
    private EditText edt=null;
    private boolean isChecked=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inputpass);
        // Reset on each creation so a value from an earlier run is not read back.
        password="";
        edt = (EditText) findViewById(R.id.edit_pass);
    }
    public void ontj(View v)
    {
        password=edt.getText().toString().trim();
        Intent it = new Intent();
        it.putExtra("STEP1RESULT", "inputpass.java");
        setResult(RESULT_OK, it);
        finish();
    }
    public void onBack(View v)
    {
        password="-1a-1";
        Intent it = new Intent();
        it.putExtra("STEP1RESULT", "inputpass.java");
        setResult(RESULT_OK, it);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Finishes without setResult, so the caller gets RESULT_CANCELED while password stays
            // empty.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void oncz(View v)
    {
        password="";
        edt.setText("");
    }
    /**
     * Flips between visible text and masked input; isChecked true means the text is currently
     * shown.
     */
    public void onck(View v)
    {
        if(!isChecked)
            edt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        else
            edt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        isChecked=!isChecked;
    }
}
