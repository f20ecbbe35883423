/*
 * Generic response wrapper: a payload of type T, a count and an error message, read from data,
 * count and error_msg.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class Result<T> {

    @SerializedName("data")
    public T data;

    @SerializedName("count")
    public int count;

    @SerializedName("error_msg")
    public String errorMsg;
}
