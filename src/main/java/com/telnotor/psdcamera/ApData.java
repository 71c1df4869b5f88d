/*
 * Package-private holder with six String fields. They stay null until a caller fills them, and
 * there is no validation.
 */
package com.telnotor.psdcamera;

//设置界面查询出的AP数据
class ApData {
	String wessid;
	String wchannel;
	String wauth;
	String wenc;
	String wrssi;
	String wnet;
}
