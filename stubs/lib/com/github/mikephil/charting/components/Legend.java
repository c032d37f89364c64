// Stand-in for the MPAndroidChart 2.x class Legend (not served by any registry here): the
// stand-in chart draws no legend, so the setting is only accepted.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
