// Stand-in for MPAndroidChart's PieData (v2 API), which Maven Central does not serve: the x values
// (legend labels, at least one per slice, in slice order), the one data set of slices and how slice
// values are written (text colours, text size, formatter).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieData {

    private final List<String> xVals;
    private final PieDataSet dataSet;
    private List<Integer> valueTextColors = new ArrayList<>();
    private float valueTextSize = 13f;
    private ValueFormatter valueFormatter;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
        // As in the library, every slice needs an x value.
        if (dataSet != null && dataSet.getYVals().size() > this.xVals.size()) {
            throw new IllegalArgumentException("more slices than x values");
        }
    }

    public void setValueTextColors(List<Integer> colors) {
        this.valueTextColors = colors;
    }

    /** Size in dp of the value text drawn on the slices. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** The value text colour of slice {@code index}, reusing the colours in turn; black if none. */
    public int getValueTextColor(int index) {
        if (valueTextColors == null || valueTextColors.isEmpty()) {
            return Color.BLACK;
        }
        return valueTextColors.get(index % valueTextColors.size());
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /** The formatter set on this data, or null for plain numbers. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
