/*
 * Result handler for API calls, with one hook for a typed response and one for error text.
 */
package com.jalvitro.sussmileandroid.model;

public abstract class ApiCallBack<T>{
	protected abstract void onResponse(T response);
	protected abstract void onError(String error);
}
