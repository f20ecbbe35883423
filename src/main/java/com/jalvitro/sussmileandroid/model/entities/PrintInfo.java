/*
 * Groups the labels to print with a list of label patterns.
 */
package com.jalvitro.sussmileandroid.model.entities;

import java.util.List;

public class PrintInfo {
    public List<ItemLabel> labels;
    public List<LabelPattern> pattern;
}
