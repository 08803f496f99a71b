package app.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class SubscriptSpan extends MetricAffectingSpan {

    //缩小字体至0.75,基线下移ascent的一半
    private void applySubscript(TextPaint paint) {
        float fTextSize = paint.getTextSize();
        paint.setTextSize(fTextSize * 0.75f);
        // ascent is negative, so this adds half its magnitude. An ascent of -12 gives +6,
        // which moves the text down.
        paint.baselineShift -= (int)(paint.ascent() / 2.0f);
    }
    
    @Override
    public void updateDrawState(TextPaint paint) {
        applySubscript(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applySubscript(paint);
    }
}
