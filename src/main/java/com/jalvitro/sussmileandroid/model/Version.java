/*
 * Holds one app version record: a numeric code, a display name and a description, with id starting
 * at 0.
 */
package com.jalvitro.sussmileandroid.model;

public class Version {
    public int id = 0;
    public int verCd;
    public String verName;
    public String description;

    public Version(int verCd, String verName, String description) {
        this.verCd = verCd;
        this.verName = verName;
        this.description = description;
    }

    /**
     * Fallback version with code 1 and name 1.00.
     */
    public static Version getDefaultVersion() {
        return new Version(1, "1.00", "リリース");
    }
}
