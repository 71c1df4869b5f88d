package com.telnotor.psdcamera.interfaces;

/**
 * 选择照片 回调
 * 
 * 
 */
public interface SlectPhotoCallBack {
	/**
	 * 打开该选择模式
	 */
	void openSelectMode();

	/**
	 * 选择
	 * 
	 * @param path
	 */
	void select(String path);

	/**
	 * 开始activity
	 * 
	 * @param path
	 */
	void startActivity(String path);
}
