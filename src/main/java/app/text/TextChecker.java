package app.text;

/**
 * Text checks shared by the UI helpers.
 */
public final class TextChecker {
    private TextChecker() {
    }

    /** True for null or a zero-length text. */
    public static boolean isEmpty(CharSequence text) {
        // Whitespace-only text counts as not empty.
        return text == null || text.length() == 0;
    }
}
