// Stand-in for MPAndroidChart's Legend (v2 API), which Maven Central does not serve: a switch
// the chart reads to decide whether to draw its legend (one colour box and x value per slice).
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
