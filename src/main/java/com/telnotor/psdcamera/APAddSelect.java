/*
 * Lets the user pick one of two add types and then move on. Tapping btn1 or btn2 stores 0 or 1 in
 * the shared static APList.gAddType and swaps both buttons' drawables so only the chosen one shows
 * its highlighted version. The next button reads that value back: -1 shows a hint, 0 opens
 * APAddSelect2 for a result, and any other value closes this screen.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

public class APAddSelect extends Activity implements View.OnClickListener{
	
	public Button btn1;
	public Button btn2;
    public Button btnnext;
    public ImageButton btn_back;
	
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//无title
		setContentView(R.layout.activity_apadd_select);


        btn1 = (Button) this.findViewById(R.id.btn1);
        btn2 = (Button) this.findViewById(R.id.btn2);
        btnnext = (Button)this.findViewById((R.id.btnnext));

        btnnext.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);

        btn_back = (ImageButton)this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
    }

    
    /**
     * Any result from the second step closes this screen too, whatever the request or result code.
     */
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	finish();
    }
    
	@Override
	public void onClick(View v) {
		if(v==btnnext)
		{
			// -1 means neither button has been tapped yet, so the user is asked to choose first.
			if( APList.gAddType==-1)
			{
				DataControler.ShowHint( getText(R.string.myself_AddSelectSelect).toString() );
			}
			else if( APList.gAddType==0)
			{
				Intent mainIntent = new Intent(this,APAddSelect2.class );
            	startActivityForResult(mainIntent,100);
			}
			else
			{
				finish();
			}
		}
		else if( v==btn1)
		{
			// The drawables whose names end in "a" mark the selected button; the other button is
			// reset so only one looks chosen.
			APList.gAddType = 0;
			btn1.setBackgroundResource(R.drawable.add1a);
			btn2.setBackgroundResource(R.drawable.add2);
		}
		else if( v==btn2)
		{
			APList.gAddType = 1;
			btn1.setBackgroundResource(R.drawable.add1);
			btn2.setBackgroundResource(R.drawable.add2a);
			
		}
		else if (v == btn_back)
        {
            finish();
        }
	}

	
}
