// Stand-in for the MPAndroidChart 2.x class BarDataSet (not served by any registry here): keeps
// the entries, the value formatter that labels them, the colours and the bar gap.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class BarDataSet {
    private List<BarEntry> mEntries;
    private ValueFormatter mValueFormatter;
    private int[] mColors = {Color.GRAY};
    private float mBarSpacePercent;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
    }

    public List<BarEntry> getEntries() {
        return mEntries;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** Stacked bars take colour k for stack part k, single bars colour i for entry i (both wrap). */
    public void setColors(int[] colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    /** Gap between bars, in percent of each bar's slot. */
    public void setBarSpacePercent(float percent) {
        mBarSpacePercent = percent;
    }

    public float getBarSpacePercent() {
        return mBarSpacePercent;
    }

    public void setBarShadowColor(int color) {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }
}
