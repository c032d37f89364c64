// Stand-in for the MPAndroidChart 2.x interface YAxisValueFormatter (not served by any registry
// here): the stand-in chart draws no y axis labels, so nothing calls it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
