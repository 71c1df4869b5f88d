/*
 * Inflates R.layout.item_video into this row and keeps its text label, check box and check-box
 * container so that callers can fill and toggle them through the getters.
 */
package com.telnotor.psdcamera.item;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotor.psdcamera.R;

/**
 * 精彩视频 item view
 * 
 * 
 */
public class VideoHighlightsItem extends LinearLayout {

	private TextView txtView;

	private CheckBox checkBox;
	private LinearLayout cbLayout;

	public VideoHighlightsItem(Context context) {
		super(context);

		// Because this view is passed as the root, the layout is attached here and the returned
		// view is this row. Both lookups below therefore search the same children.
		View view = inflate(context, R.layout.item_video, this);
		cbLayout = (LinearLayout) findViewById(R.id.video_checkBox_layout);
		txtView = (TextView) view.findViewById(R.id.video_txtView);
		checkBox = (CheckBox) view.findViewById(R.id.video_checkBox);
	}

	public TextView getTxtView() {
		return txtView;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public LinearLayout getCbLayout() {
		return cbLayout;
	}
}
