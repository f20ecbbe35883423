/*
 * Fixed location codes for the arrival area and the shipment area.
 */
package com.jalvitro.sussmileandroid.constants;

public class Location {
	public static final String ARRIVAL = "ARR-000";
	public static final String SHIPMENT = "SHP-999";
}
