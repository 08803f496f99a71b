/*
 * Draws a camera overlay for VIN scanning. It dims everything outside a wide, short scan band set
 * at 2.5%–97.5% of the width and 40%–48% of the height, outlines the band with a green frame, and
 * centres a hint line in it. Each onDraw stores the canvas size and then calls scheduleRedraw, so
 * once the view is first drawn it keeps repainting itself every 25 ms.
 */
package com.draveto.auto.recog.vin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.kernal.lisence.WintoneLSCXMLInformation;

/**
 * Full-screen overlay view that stays static; it has no input and no public state besides the
 * license field.
 */
public final class NewVinIndicator extends View {

    private int mode;
    private Paint borderPaint;
    private Paint textPaint;
    private float scale = 1.0f;
    private String hintText;
    private Context context;
    private boolean running = true;
    public WintoneLSCXMLInformation license;

    private static final int[] GRADIENT_ALPHAS = {0, 0x40};

    public NewVinIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.license = license;
        borderPaint = new Paint();
        this.context = context;
        this.mode = 0;
        this.scale = 1.0f;
        this.running = true;
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        hintText = "此面向上靠近车架号铭牌";
    }

    /**
     * Posts a redraw 25 ms later for the rectangle from (0,0) to (80% of the last width, last
     * height); with a 1000×2000 canvas that is (0,0,800,2000), and before the first onDraw both
     * sizes are 0.
     */
    public void scheduleRedraw() {
        int left = (int) (viewWidth * 0.8);
        postInvalidateDelayed(25, 0, 0, left, viewHeight);
    }

    /**
     * Recomputed on every draw from the current canvas size.
     */
    private Rect scanRect;

    private int viewWidth;
    private int viewHeight;

    @Override
    public void onDraw(Canvas canvas) {
        // The canvas size is read on every pass, so a resized view gets a matching band without
        // further code.
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        viewWidth = width;
        viewHeight = height;
        borderPaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        int fontSize = 40;
        borderPaint.setTextSize(fontSize);
        // With a 1000×2000 canvas the band is (25,800,975,960).
        scanRect = new Rect((int) (width * 0.025), (int) (height * 0.40), (int) (width * 0.975), (int) (height * 0.48000000000000004));
        // The four translucent black strips cover above, left of, right of and below the band, so
        // the band itself stays undimmed.
        borderPaint.setColor(Color.argb(0x30, 0, 0, 0));
        canvas.drawRect(0, 0, width, scanRect.top, borderPaint);
        canvas.drawRect(0, scanRect.top, scanRect.left, scanRect.bottom + 1, borderPaint);
        canvas.drawRect(scanRect.right + 1, scanRect.top, width, scanRect.bottom + 1, borderPaint);
        canvas.drawRect(0, scanRect.bottom + 1, width, viewHeight, borderPaint);

        borderPaint.setColor(Color.argb(0xFF, 159, 242, 74));
        int off = 2;
        // The top, left, right and bottom bars are each 4 px thick and inset 2 px horizontally;
        // the bottom and side bars reach 4 px below the band.
        canvas.drawRect(scanRect.left + off, scanRect.top, scanRect.right - off, scanRect.top + 4, borderPaint);
        canvas.drawRect(scanRect.left + off, scanRect.top, scanRect.left + off + 4, scanRect.bottom + 4, borderPaint);
        canvas.drawRect(scanRect.right - off - 4, scanRect.top, scanRect.right - off, scanRect.bottom + 4, borderPaint);
        canvas.drawRect(scanRect.left + off, scanRect.bottom, scanRect.right - off, scanRect.bottom + 4, borderPaint);
        // Text is centred on the band's middle x; the +20 moves the baseline down to centre 40 px
        // text roughly on the band's middle y.
        canvas.drawText(hintText, scanRect.left + scanRect.width() / 2, scanRect.top + scanRect.height() / 2 + 20, textPaint);
        // Drawing schedules the next invalidate, which makes the overlay repaint continuously.
        scheduleRedraw();
    }

}
