/*
 * Serves the whole numbers from minValue to maxValue, both included, to a wheel as strings: index
 * i stands for minValue + i, optionally passed through a String.format pattern, then followed by
 * the label.
 */
package com.bravavan.threetree.wheeltime.adapter;

import android.content.Context;

import com.bravavan.threetree.wheeltime.WheelAdapter;

/**
 * The numbers min..max, each formatted and followed by the label.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;
    private String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so min 1 and max 12 give 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        int value = minValue + index;
        // With format "%02d", min 0 and index 5 this yields "05" plus the label; a null format
        // falls back to plain decimal digits.
        return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
    }

    @Override
    public int getMaximumLength() {
        // Only the last item is measured: min 0, max 59, format "%02d" and label "m" give "59m",
        // length 3.
        return getItem(getItemsCount() - 1).length();
    }
}
