/*
 * Integer codes for allocation, movement and delivery, numbered from zero.
 */
package com.jalvitro.sussmileandroid.constants;

public class MovementType {
	public static final int ALLOCATION = 0;
	public static final int MOVEMENT = 1;
	public static final int DELIVERY = 2;
}
