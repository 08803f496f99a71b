/*
 * Draws a camera viewfinder overlay. A half-transparent dark mask covers everything outside a
 * centered frame three times as wide as it is tall. Green brackets mark the frame's corners, and a
 * hint text sits at the center. Each onDraw recomputes the frame from the canvas size and the
 * orientation read at construction, then stores the bounds in public fields that other code can
 * read after a draw. setText swaps the hint and requests a redraw.
 */
package com.draveto.auto.recog.plate;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Show a plate indicator mask at the center of the planned region.
 */
public final class PlateIndicator extends View {
    private Paint maskPaint;
    private Paint borderPaint;
    private Paint textPaint;
    private String hintText = "请将车牌对准此取景框";
    /**
     * Read only in the constructor, so onDraw keeps using the orientation from when the view was
     * created.
     */
    private int orientation;

    /**
     * Frame bounds in canvas pixels, written by each onDraw; they stay 0 until the first draw.
     */
    public int rectLeft;
    public int rectTop;
    public int rectRight;
    public int rectBottom;

    /**
     * Public and mutable, so a new value affects the next draw and both scale helpers.
     */
    public static double SCALE_RATIO = 0.75;

    public static int scale(int value) {
        return (int) (value * SCALE_RATIO);
    }

    /**
     * Example: 1080 gives 1080 * 0.75 / 3.0 = 270.
     */
    public static int scaleThird(int value) {
        return (int) (value * SCALE_RATIO / 3.0);
    }

    private void initPaints() {
        Configuration configuration = getResources().getConfiguration();
        orientation = configuration.orientation;
        maskPaint = new Paint();
        maskPaint.setColor(Color.argb(128, 0, 0, 0));
        borderPaint = new Paint();
        borderPaint.setColor(Color.rgb(0, 255, 0));
        borderPaint.setStrokeWidth(4);
        borderPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setColor(Color.rgb(255, 255, 255));
        textPaint.setTextSize(40);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getRectHeight() {
        return rectBottom - rectTop;
    }

    public int getRectWidth() {
        return rectRight - rectLeft;
    }

    /**
     * Two-argument form, used when the view is inflated from a layout.
     */
    public PlateIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        // In portrait the canvas width is used, otherwise its height. A 1080x1920 portrait canvas
        // gives 810, so the frame spans x 135..945 and, at 810 / 3 = 270 tall, y 825..1095.
        int minHeight = (int) (SCALE_RATIO * ((orientation == Configuration.ORIENTATION_PORTRAIT) ? width : height));
        rectLeft = (width - minHeight) / 2;
        rectRight = rectLeft + minHeight;
        int minWidth = minHeight / 3;
        rectTop = (height - minWidth) / 2;
        rectBottom = rectTop + minWidth;

        // The top and bottom bands span the full width and the side bands only the frame's rows.
        // The +1 offsets keep the mask off the frame's right and bottom edges.
        canvas.drawRect(0, 0, width, rectTop, maskPaint);
        canvas.drawRect(0, rectTop, rectLeft, rectBottom + 1, maskPaint);
        canvas.drawRect(rectRight + 1, rectTop, width, rectBottom + 1, maskPaint);
        canvas.drawRect(0, rectBottom + 1, width, height, maskPaint);

        // Each corner gets two 50-pixel strokes running inward along the frame edges, 4 pixels
        // thick from borderPaint.
        int length = 50;

        canvas.drawLine(rectLeft, rectTop, rectLeft + length, rectTop, borderPaint);
        canvas.drawLine(rectLeft, rectTop, rectLeft, rectTop + length, borderPaint);
        canvas.drawLine(rectRight, rectTop, rectRight - length, rectTop, borderPaint);
        canvas.drawLine(rectRight, rectTop, rectRight, rectTop + length, borderPaint);
        canvas.drawLine(rectLeft, rectBottom, rectLeft + length, rectBottom, borderPaint);
        canvas.drawLine(rectLeft, rectBottom, rectLeft, rectBottom - length, borderPaint);
        canvas.drawLine(rectRight, rectBottom, rectRight - length, rectBottom, borderPaint);
        canvas.drawLine(rectRight, rectBottom, rectRight, rectBottom - length, borderPaint);

        // CENTER alignment centers the text horizontally. The y value is the baseline, so the text
        // sits just above the vertical middle.
        canvas.drawText(hintText, width / 2, height / 2, textPaint);
    }

    public void setText(final String text) {
        hintText = text;
        invalidate();
    }
}
