/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API; not served by any registry
 * here): only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A plain view that draws the given line data sets over their x labels. */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description = "";
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(String desc) {
        this.description = desc == null ? "" : desc;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /**
     * Only axes, grid, labels, description, points and lines are drawn. There is no legend and no
     * touch handling, so no pan or zoom, although the library gives both by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null)
            return;
        float density = getResources().getDisplayMetrics().density;
        float pad = 24 * density;
        float textSize = 10 * density;
        float left = pad, right = getWidth() - pad, top = pad, bottom = getHeight() - pad - textSize;
        if (right <= left || bottom <= top)
            return;
        List<String> labels = data.getXVals();
        int count = labels.size();
        for (ILineDataSet set : data.getDataSets())
            for (Entry e : set.getEntries())
                count = Math.max(count, e.getXIndex() + 1);
        float min = Math.min(0f, data.getYMin()), max = data.getYMax();
        if (max <= min)
            max = min + 1;
        float stepX = count > 1 ? (right - left) / (count - 1) : 0;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.GRAY);
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top - textSize / 2 : bottom + textSize + 2 * density;
        canvas.drawLine(left, bottom, right, bottom, paint);
        if (axisLeft.isEnabled())
            canvas.drawLine(left, top, left, bottom, paint);
        if (axisRight.isEnabled())
            canvas.drawLine(right, top, right, bottom, paint);
        if (xAxis.isDrawGridLinesEnabled())
            for (int i = 0; i < count; i++)
                canvas.drawLine(left + i * stepX, top, left + i * stepX, bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.size(); i++)
            canvas.drawText(labels.get(i), left + i * stepX, labelY, paint);
        if (description.length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, getHeight() - 2 * density, paint);
        }

        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            paint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : set.getEntries()) {
                float x = left + e.getXIndex() * stepX;
                float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
                if (first)
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
                first = false;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, 3 * density, paint);
                if (set.isDrawValuesEnabled())
                    canvas.drawText(String.valueOf(e.getVal()), x, y - 4 * density, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }
    }
}
