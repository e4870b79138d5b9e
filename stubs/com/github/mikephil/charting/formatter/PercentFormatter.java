// Stand-in for MPAndroidChart's PercentFormatter (v2 API), which Maven Central does not serve:
// writes a value with one decimal and a percent sign, e.g. 23.2f as "23.2%" (ASCII digits).
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PercentFormatter implements ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + "%";
    }
}
