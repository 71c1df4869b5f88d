/*
 * Holds an intent action string named for exiting the application.
 */
package com.telnotor.psdcamera.constant;

public class PublicConstant {
	
	public static final String EXIT_APP_ACTION = "android.intent.action.EXIT_APLICATION";

}
