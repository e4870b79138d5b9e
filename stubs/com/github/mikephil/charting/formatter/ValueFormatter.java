// Stand-in for MPAndroidChart's ValueFormatter (v2 API), which Maven Central does not serve: turns
// a slice value (a percentage when the chart uses percent values) into the text drawn on it.
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
