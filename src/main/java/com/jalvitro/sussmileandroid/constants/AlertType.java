/*
 * Integer codes for alert kinds, from transition and logging up to error.
 */
package com.jalvitro.sussmileandroid.constants;

public class AlertType {
	public static final int TRANSITION = 1;
	public static final int LOGGING = 9;
	public static final int INFO = 96;
	public static final int QUESTION = 97;
	public static final int WARNING = 98;
	public static final int ERROR = 99;
}
