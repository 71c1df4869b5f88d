/*
 * Album grid cell built in code: an image cropped to fill a fixed-height frame, with a checkbox
 * overlaid in the top-right corner. Callers reach the two children through the getters to bind a
 * picture and its selection state.
 */
package com.telnotor.psdcamera.item;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 相册 item view: 图片, 右上角选择框
 * 
 * 
 */
public class CameraAlbumItem extends FrameLayout {

	private ImageView imageView;

	private CheckBox checkBox;

	public CameraAlbumItem(Context context) {
		super(context);

		// 100 dp converted to pixels, so a density of 2.0 gives a 200-pixel-high image.
		int height = (int) (100 * getResources().getDisplayMetrics().density);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		checkBox = new CheckBox(context);
		addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public ImageView getImageView() {
		return imageView;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}
}
