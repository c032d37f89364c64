// Stand-in for the MPAndroidChart 2.x class YAxis (not served by any registry here): the stand-in
// chart draws no y axis and always puts negative values below a zero line, so the settings are
// only accepted.
package com.github.mikephil.charting.components;

public class YAxis {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public void setEnabled(boolean enabled) {
    }

    public void setStartAtZero(boolean startAtZero) {
    }
}
