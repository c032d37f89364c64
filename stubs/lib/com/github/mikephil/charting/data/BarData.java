// Stand-in for the MPAndroidChart 2.x class BarData (not served by any registry here): the x
// labels, the data sets and the value text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarData {
    private List<String> mXVals;
    private List<BarDataSet> mDataSets;
    private float mValueTextSize = 20f;
    private int mValueTextColor = Color.BLACK;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    /** Size in pixels. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }
}
