/*
 * Gson target holding a version string and a folder name.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class AndroidVersion {
    @SerializedName("version")
    public String version;

    @SerializedName("folder")
    public String folder;
}
