/*
 * Collects a feedback text, a contact string and a category chosen with radio buttons, then posts
 * them as query parameters to the feedback endpoint. A click on commit runs checkInput, which
 * copies the two fields into content and information only when both are non-empty. commitFeedBack
 * then sends those stored values with the type last set by the radio group. Every HTTP outcome
 * goes through hideProgressBar, which hides the overlay, shows a toast and closes the screen only
 * on success. A text watcher keeps the remaining-character counter in step with the input.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telnotor.psdcamera.constant.HttpConstant;
import com.telnotor.psdcamera.utils.StringUtil;
import com.telnotor.psdcamera.utils.SystemUtil;

import org.json.JSONObject;

public class FeedBack extends Activity implements android.view.View.OnClickListener, TextWatcher, RadioGroup.OnCheckedChangeListener {
	 
	private LinearLayout progressBar;
	
	private TextView txtCommit;
	private TextView txtNumToast;
	
	private EditText edtInputContent;
	private EditText edtPhone;
	
	private RadioGroup rdoGroup;
	
	/**
	 * Used only by the counter, which shows max minus the input length; 480 typed characters show
	 * "(20/500)".
	 */
	private final int max = 500;
	
	/**
	 * content and information hold the values accepted by checkInput and stay empty until a commit
	 * passes validation.
	 */
	private String content = "";
	
	private String information = "";
	
	/**
	 * Category sent as "type": 0 by default, and set to 0–3 by onCheckedChanged.
	 */
	private int type = 0;
	
	/**
	 * Created with the activity, so delayed result handling posted to it runs on the activity's
	 * thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
        
		initView();
	}
	
	private void initView() {
		progressBar 	= (LinearLayout)findViewById(R.id.feedback_progressbar);
		txtCommit 		= (TextView)findViewById(R.id.feedback_commit);
		txtNumToast 	= (TextView)findViewById(R.id.feedback_input_numChange);
		edtInputContent = (EditText)findViewById(R.id.feedback_inputContent);
		edtPhone 		= (EditText)findViewById(R.id.feedback_edttellormail);
		// The counter starts full, as "(500/500)", before any text is typed.
		txtNumToast.setText("("+max+"/"+max+")");
		// The commit label is white normally and red while pressed, selected or checked.
		txtCommit.setTextColor(getStateListColorDrawable(Color.WHITE, Color.RED));
		rdoGroup = (RadioGroup)findViewById(R.id.feedback_radioGroup);
		
		txtCommit.setOnClickListener(this);
		edtInputContent.addTextChangedListener(this);
		rdoGroup.setOnCheckedChangeListener(this);
		
	}
	
	public void onBack(View v)
	{
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		// Only the commit view is handled; other clicks are ignored.
		if(v == txtCommit){
			
			if(checkInput()){
				
				commitFeedBack(type,content,information);
			}
			
		}	
	}
	
	@SuppressWarnings("deprecation")
	private void commitFeedBack(int type,String content,String information){
		
		// The overlay is shown before sending; both callbacks and the parse-error path hide it
		// again.
		showProgressBar();
		RequestParams params = new RequestParams(); 
		params.addQueryStringParameter("uname", information);  
		params.addQueryStringParameter("content", content);
		params.addQueryStringParameter("type", type+"");
		
		System.out.println("type="+type+" content="+content+" uname="+information);
		
		HttpUtils http 			= new HttpUtils();
		String url = HttpConstant.FEED_BACK_URL;
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {  

            @Override  
            public void onSuccess(ResponseInfo<String> responseInfo) {  
            	try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Going through String.valueOf accepts "code" as either a number or a string;
					// a non-numeric value throws into the catch, which reports failure with no
					// message.
					int code = Integer.valueOf(String.valueOf(jsonObject.get("code")));
					
					String msg = String.valueOf(jsonObject.get("msg"));
					
					// Code 0 means accepted; any other code appends the server's msg to the
					// failure text.
					if(code == 0){
						hideProgressBar(true, "");
					}else{
						hideProgressBar(false, msg);
					}
				} catch (Exception e) {
					hideProgressBar(false, "");
				}
            }  
            @Override  
            public void onFailure(HttpException error, String msg) { 
            	hideProgressBar(false, "");
            	DataControler.logfile("feedback fail "+error.getExceptionCode()+":"+msg);
            }  
        });  
		
	}
	
	
	
	private void showProgressBar(){
		
		if(progressBar!=null){
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideProgressBar(final boolean isSuccess,final String msg){
		
		// After a 200 ms delay the overlay is hidden and the toast is shown from the handler,
		// never directly from the HTTP callback.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				
				if(isSuccess){
					showToast(getText(R.string.feedback_success).toString());
					// The screen closes only on success, so a failed send keeps the typed text for
					// another try.
					finish();
				}else{
					showToast(getText(R.string.feedback_fail).toString()+msg);
				}
			}
		}, 200);
	}
	
	
	private boolean checkInput(){
		
		// Content is checked before contact, and only the first missing one is toasted; the result
		// is false if either view is missing.
		boolean succ = false;
		
		if(edtInputContent!=null && edtPhone != null){
			
			String contents = edtInputContent.getText().toString();
			
			if(StringUtil.isEmpty(contents)){
				
				showToast(getText(R.string.feedback_content).toString());
				
			}else{
				
				String information = edtPhone.getText().toString();
				
				if(StringUtil.isEmpty(information)){
					
					showToast(getText(R.string.feedback_pleaseinput).toString());
					
				}else{
					
					succ = true;
					
					content = contents;
					
					this.information = information;
					
					// The keyboard is hidden only once both fields pass.
					SystemUtil.hideSoftInputMethod(this);
				}
			}
		}
		
		return succ;
	}
	
	private void setInputNum(){
		
    	try {
    		
    		if(edtInputContent!=null){
    			String contents = edtInputContent.getText().toString();
    			
    			int length = 0;
    			
    			if(contents!=null && !StringUtil.isEmpty(contents)){
    				
    				length = contents.length();
    			}
    			
    			// Example: 37 characters give "(463/500)".
    			txtNumToast.setText("("+(max - length)+"/"+max+")");
    		}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		setInputNum();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unknown ids leave type unchanged.
		switch (checkedId) {
		case R.id.feedback_rdoPropose:
			type = 0;
			break;
		case R.id.feedback_rdoErr:
			type = 1;
			break;
		case R.id.feedback_rdoNotUse:
			type = 2;
			break;
		case R.id.feedback_rdoOther:
			type = 3;
			break;

		default:
			break;
		}
	}
	
	public ColorStateList getStateListColorDrawable(int colorNormal,int colorPressed) {  
		// ColorStateList uses the first state set that matches, and the empty set matches
		// anything, so it must come last as the normal-color fallback; if it were first, the label
		// would always be white.
		int [] colors = new int[] {colorPressed,colorPressed,colorPressed,colorNormal};  
	    int [][] states = new int [][] {{android.R.attr.state_pressed},{android.R.attr.state_selected},{android.R.attr.state_checked},{}};  
	    return new ColorStateList (states,colors);  
	}
}
