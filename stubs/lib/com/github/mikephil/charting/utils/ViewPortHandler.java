// Stand-in for the MPAndroidChart 2.x class ViewPortHandler (not served by any registry here):
// the stand-in chart has no view port, it only hands this to value formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
