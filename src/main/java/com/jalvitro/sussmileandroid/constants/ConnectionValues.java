/*
 * Base address of the server API, plus connection and socket timeout values.
 */
package com.jalvitro.sussmileandroid.constants;

public class ConnectionValues {
	public static final String BASE_URL = "http://192.168.1.23:8080/apis/";
	public static final int CONNECTION_TIMEOUT = 360000;
	public static final int SOCKET_TIMEOUT = 5000;
}
