// Stand-in for MPAndroidChart's Entry (v2 API), which Maven Central does not serve: one slice
// value. The x index is accepted as the app passes it; slices pair with the x values by their
// position in the data set.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;

    public Entry(float val, int xIndex) {
        this.val = val;
    }

    public float getVal() {
        return val;
    }
}
