/*
 * Integer codes choosing which sound to play: read, registered, completed or error.
 */
package com.jalvitro.sussmileandroid.constants;

public class SoundType {
	public static final int READ = 1;
	public static final int REGISTERED = 2;
	public static final int COMPLETED = 3;
	public static final int ERROR = 99;
}
