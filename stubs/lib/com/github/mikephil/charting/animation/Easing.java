// Stand-in for the MPAndroidChart 2.x class Easing (not served by any registry here): only the
// option names the app passes; the stand-in chart does not animate.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInCubic
    }
}
