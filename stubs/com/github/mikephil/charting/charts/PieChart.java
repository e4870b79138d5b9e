// Stand-in for MPAndroidChart's PieChart (v2 API), which Maven Central does not serve: a plain
// View that draws its PieData's slices in their colours (Canvas.drawArc), the value of each slice
// on it (as a percentage of the slice sum when percent values are on, written through the data's
// formatter when one is set), optionally the x value on each slice, a legend below the pie (one
// colour box and x value per slice) and a description at the bottom right. There is no touch
// handling and spin() does not animate: it leaves the chart at the end angle and redraws.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final DecimalFormat plainFormat =
            new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));

    private PieData data;
    private boolean usePercentValues;
    private boolean drawSliceText = true;
    private String description;
    /** Degrees clockwise from 12 o'clock at which the first slice starts. */
    private float rotationAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    /** The stand-in has no touch rotation, so there is nothing to switch on or off. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** The chart reads its data afresh on every draw, so a redraw is all a change needs. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Leaves the chart turned to {@code toAngle} and redraws; there is no animation. */
    public void spin(int durationMillis, float fromAngle, float toAngle, Easing.EasingOption easing) {
        rotationAngle = toAngle % 360f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }

        PieData pieData = getData();
        PieDataSet dataSet = pieData == null ? null : pieData.getDataSet();
        if (dataSet == null || dataSet.getYVals().isEmpty()) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(12f * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data", left + width / 2f, top + height / 2f, textPaint);
            return;
        }
        List<Entry> entries = dataSet.getYVals();
        List<String> xVals = pieData.getXVals();

        // Space at the bottom for the legend rows and the description line.
        float legendTextSize = 12f * density;
        float legendLine = legendTextSize * 1.5f;
        float box = 9f * density;
        float boxGap = 5f * density;
        float itemGap = 10f * density;
        textPaint.setTextSize(legendTextSize);
        int legendRows = 0;
        boolean drawLegend = legend.isEnabled() && !xVals.isEmpty();
        if (drawLegend) {
            legendRows = 1;
            float x = 0;
            for (String label : xVals) {
                float item = box + boxGap + textPaint.measureText(label == null ? "" : label);
                if (x > 0 && x + item > width) {
                    legendRows++;
                    x = 0;
                }
                x += item + itemGap;
            }
        }
        boolean drawDescription = description != null && !description.isEmpty();
        float bottomSpace = legendRows * legendLine + (drawDescription ? legendLine : 0);
        float pieHeight = height - bottomSpace;

        // The pie: slices clockwise from 12 o'clock (plus the spin angle), each the share of its
        // value in the sum of the positive values.
        float radius = Math.min(width, pieHeight) / 2f - 4f * density;
        float sum = 0;
        for (Entry entry : entries) {
            if (entry.getVal() > 0) {
                sum += entry.getVal();
            }
        }
        if (radius > 0 && sum > 0) {
            float cx = left + width / 2f;
            float cy = top + pieHeight / 2f;
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            ValueFormatter formatter = pieData.getValueFormatter();
            float valueTextSize = pieData.getValueTextSize() * density;
            float start = -90f + rotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                float value = entries.get(i).getVal();
                if (value <= 0) {
                    continue;
                }
                float sweep = value / sum * 360f;
                slicePaint.setColor(colorAt(dataSet, i));
                canvas.drawArc(oval, start, sweep, true, slicePaint);

                double mid = Math.toRadians(start + sweep / 2f);
                float tx = cx + (float) Math.cos(mid) * radius * 0.65f;
                float ty = cy + (float) Math.sin(mid) * radius * 0.65f;
                float shown = usePercentValues ? value / sum * 100f : value;
                String text = formatter != null ? formatter.getFormattedValue(shown) : plainFormat.format(shown);
                textPaint.setColor(pieData.getValueTextColor(i));
                textPaint.setTextSize(valueTextSize);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, tx, ty + valueTextSize / 3f, textPaint);
                if (drawSliceText && i < xVals.size() && xVals.get(i) != null) {
                    canvas.drawText(xVals.get(i).trim(), tx, ty + valueTextSize * 1.4f, textPaint);
                }
                start += sweep;
            }
        }

        // The legend: a box in the slice colour and the x value, flowing left to right in rows.
        textPaint.setTextSize(legendTextSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        if (drawLegend) {
            float x = 0;
            float rowTop = top + pieHeight;
            for (int i = 0; i < xVals.size(); i++) {
                String label = xVals.get(i) == null ? "" : xVals.get(i);
                float item = box + boxGap + textPaint.measureText(label);
                if (x > 0 && x + item > width) {
                    rowTop += legendLine;
                    x = 0;
                }
                float boxTop = rowTop + (legendLine - box) / 2f;
                slicePaint.setColor(colorAt(dataSet, i));
                canvas.drawRect(left + x, boxTop, left + x + box, boxTop + box, slicePaint);
                textPaint.setColor(Color.BLACK);
                canvas.drawText(label, left + x + box + boxGap,
                        rowTop + (legendLine + legendTextSize) / 2f - 2f * density, textPaint);
                x += item + itemGap;
            }
        }

        if (drawDescription) {
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, left + width, top + height - legendLine / 4f, textPaint);
        }
    }

    private static int colorAt(PieDataSet dataSet, int index) {
        List<Integer> colors = dataSet.getColors();
        if (colors == null || colors.isEmpty()) {
            return Color.GRAY;
        }
        return colors.get(index % colors.size());
    }
}
