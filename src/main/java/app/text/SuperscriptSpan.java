package app.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class SuperscriptSpan extends MetricAffectingSpan {

    //缩小字体至0.75,基线上移ascent的一半
    private void applySuperscript(TextPaint paint) {
        float fTextSize = paint.getTextSize();
        paint.setTextSize(fTextSize * 0.75f);
        // ascent is negative, so this subtracts half its magnitude. An ascent of -12 gives -6, which
        // moves the text up. It is measured after the size change.
        paint.baselineShift += (int)(paint.ascent() / 2.0f);
    }
    
    @Override
    public void updateDrawState(TextPaint paint) {
        applySuperscript(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applySuperscript(paint);
    }
}
