package text;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds a text that may have highlighted (coloured) ranges. toString() gives the plain text,
 * build() the text with its highlight spans.
 */
public class ColoredTextBuilder {

    private final SpannableStringBuilder text;
    /**
     * A new colour applies only to highlights added after it is set. Existing spans keep their
     * colour.
     */
    private int highlightColor = Color.RED;

    public ColoredTextBuilder() {
        text = new SpannableStringBuilder();
    }

    public ColoredTextBuilder(CharSequence start) {
        text = new SpannableStringBuilder(start);
    }

    public ColoredTextBuilder append(Object value) {
        // A null value is appended as the text "null".
        text.append(String.valueOf(value));
        return this;
    }

    public ColoredTextBuilder append(String value) {
        text.append(String.valueOf(value));
        return this;
    }

    public ColoredTextBuilder append(char value) {
        text.append(value);
        return this;
    }

    public int length() {
        return text.length();
    }

    /**
     * Searches the plain text and builds a new String on each call.
     */
    public int indexOf(char c) {
        return toString().indexOf(c);
    }

    public int indexOf(String s) {
        return toString().indexOf(s);
    }

    public void setLength(int length) {
        // A length at or beyond the current one leaves the text unchanged. The text is never
        // padded.
        if (length < text.length()) {
            text.delete(length, text.length());
        }
    }

    /** Empties the builder so it can be reused. */
    public ColoredTextBuilder reset() {
        text.clear();
        // Spans are cleared too, so no highlight outlives the text it was set on.
        text.clearSpans();
        return this;
    }

    public ColoredTextBuilder setHighlightColor(int color) {
        this.highlightColor = color;
        return this;
    }

    /** Colours the characters from start (inclusive) to end (exclusive). */
    public ColoredTextBuilder highlight(int start, int end) {
        // EXCLUSIVE_EXCLUSIVE means text inserted right at either edge of the range is not
        // coloured.
        text.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // Returns a copy, so later appends or reset() do not change text already handed out.
        return new SpannableStringBuilder(text);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
