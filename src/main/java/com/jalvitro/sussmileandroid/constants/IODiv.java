/*
 * Integer codes for stock movement kinds: arrival, shipment, in, out and adjustment.
 */
package com.jalvitro.sussmileandroid.constants;

public class IODiv {
	public static final int ARRIVAL = 1;
	public static final int SHIPMENT = 2;
	public static final int IN = 3;
	public static final int OUT = 4;
	public static final int ADJUSTMENT = 5;
}
