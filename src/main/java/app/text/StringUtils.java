package app.text;

/**
 * String checks for the hashing helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        // A string of only spaces counts as not empty.
        return text == null || text.length() == 0;
    }
}
