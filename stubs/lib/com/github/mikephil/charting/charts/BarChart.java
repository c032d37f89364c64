// Stand-in for the MPAndroidChart 2.x class BarChart (not served by any registry here): keeps the
// data and draws plain bars, one per entry (stack parts above or below a zero line), each part
// labelled by its set's ValueFormatter, with the x labels below. No touch, zoom or animation:
// all bars always fit the view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Holds the data and draws every bar scaled to fit the view, with value labels and x labels.
 * Unlike the MPAndroidChart BarChart, it draws no legend, y axes, grid or description, and it has
 * no touch, drag, zoom or animation.
 */
public class BarChart extends View {
    private BarData mData;
    private String mNoDataText = "";
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    /** True when there is no data or no set holds an entry. */
    public boolean isEmpty() {
        if (mData == null) {
            return true;
        }
        for (BarDataSet set : mData.getDataSets()) {
            if (!set.getEntries().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * This stub ignores the text, while the library draws it on the chart.
     */
    public void setDescription(String description) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void fitScreen() {
    }

    /**
     * This does nothing here, while the library zooms the view by these factors around the given
     * point.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
    }

    public void moveViewToX(float xIndex) {
    }

    /**
     * This only redraws at once, while the library animates the bars growing over the given
     * duration.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /**
     * The easing option is ignored too, and the chart is only redrawn.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setTextAlign(Paint.Align.CENTER);
        if (isEmpty()) {
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(mXAxis.getTextSize());
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        List<String> xVals = mData.getXVals();
        float valueSize = mData.getValueTextSize();
        float xSize = mXAxis.getTextSize();
        // Highest stack top and lowest stack bottom set the scale; zero lies between them.
        float max = 0f, min = 0f;
        int count = xVals.size();
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                float pos = 0f, neg = 0f;
                for (float v : parts(e)) {
                    if (v >= 0) pos += v; else neg += v;
                }
                max = Math.max(max, pos);
                min = Math.min(min, neg);
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        float top = valueSize * 1.5f;
        float bottom = getHeight() - xSize * 1.5f - (min < 0 ? valueSize * 1.5f : 0f);
        float unit = (bottom - top) / (max - min == 0 ? 1f : max - min);
        float zeroY = top + max * unit;
        float slot = (float) getWidth() / count;

        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            float gap = slot * Math.min(set.getBarSpacePercent(), 90f) / 200f;
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float left = e.getXIndex() * slot + gap;
                float right = (e.getXIndex() + 1) * slot - gap;
                float pos = 0f, neg = 0f;
                float[] parts = parts(e);
                for (int k = 0; k < parts.length; k++) {
                    float v = parts[k];
                    float from = v >= 0 ? pos : neg;
                    float to = from + v;
                    if (v >= 0) pos = to; else neg = to;
                    mPaint.setColor(set.getColor(e.getVals() != null ? k : i));
                    canvas.drawRect(left, zeroY - Math.max(from, to) * unit, right, zeroY - Math.min(from, to) * unit, mPaint);

                    String label = set.getValueFormatter().getFormattedValue(v, e, s, mViewPortHandler);
                    mPaint.setColor(mData.getValueTextColor());
                    mPaint.setTextSize(valueSize);
                    float labelY = v >= 0 ? zeroY - to * unit - valueSize / 3f : zeroY - to * unit + valueSize;
                    canvas.drawText(label, (left + right) / 2f, labelY, mPaint);
                }
            }
        }
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(xSize);
        for (int x = 0; x < xVals.size(); x++) {
            canvas.drawText(xVals.get(x), (x + 0.5f) * slot, getHeight() - xSize / 2f, mPaint);
        }
    }

    private static float[] parts(BarEntry e) {
        return e.getVals() != null ? e.getVals() : new float[]{e.getVal()};
    }
}
