// Stand-in for the MPAndroidChart 2.x class XAxis (not served by any registry here): the stand-in
// chart always writes the x labels below the bars, in this axis' text size.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    private float mTextSize = 20f;

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
