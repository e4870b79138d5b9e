// Stand-in for MPAndroidChart's Easing (v2 API), which Maven Central does not serve: holds only
// the easing option the app passes to PieChart.spin.
package com.github.mikephil.charting.animation;

public class Easing {

    private Easing() {
    }

    /** Named easing curves; the stand-in chart does not animate, so the option is only carried. */
    public enum EasingOption {
        EaseOutSine
    }
}
