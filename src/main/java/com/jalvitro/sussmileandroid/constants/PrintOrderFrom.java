/*
 * Integer codes telling whether a print request comes from arrival, picking or reprint.
 */
package com.jalvitro.sussmileandroid.constants;

public class PrintOrderFrom {
	public static final int ARRIVAL = 1;
	public static final int PICKING = 2;
	public static final int REPRINT = 3;
}
