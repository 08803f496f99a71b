/*
 * Detects two vertical guard patterns in a binarized image, the second searched to the right of
 * the first, and returns their corner points. collectPatterns sweeps the matrix and locatePatterns
 * runs findPatternSet once for each pattern. findPatternSet scans rows with findGuardPattern,
 * whose run windows are graded by scoreRun, then follows a match downward to find its top and
 * bottom edges.
 */
package detector;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class PatternDetector {

    /**
     * Slots 0, 4, 1 and 5 of the eight-point array receive the first pattern's top start, top end,
     * bottom start and bottom end.
     */
    private static final int[] PATTERN_OFFSETS = {0, 4, 1, 5};
    /**
     * These are the matching slots for the second pattern's corners.
     */
    private static final int[] PATTERN_TWIN_OFFSETS = {6, 2, 7, 3};
    /**
     * Module widths of consecutive runs, with a set run first: eight runs totalling 17 modules.
     */
    private static final int[] PATTERNS_CLOCK = {8, 1, 1, 1, 1, 1, 1, 3};
    /**
     * Nine runs totalling 18 modules, with a set run first and last.
     */
    private static final int[] PATTERNS_ANTI = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    private static void scatterInto(final ResultPoint[] dest, final ResultPoint[] src, final int[] offsets) {
        for (int i = 0; i < offsets.length; ++i) {
            dest[offsets[i]] = src[i];
        }
    }

    public static DetectionResult decode(BinaryBitmap image, Map hints, boolean multiple) throws NotFoundException {
        BitMatrix matrix = image.getBlackMatrix();
        List patterns = collectPatterns(multiple, matrix);
        // When nothing is found, the search is repeated on a copy after rotate180(), so the matrix from
        // getBlackMatrix is not changed; the result carries whichever matrix was searched last.
        if (patterns.isEmpty()) {//没找到点
            matrix = matrix.clone();
            matrix.rotate180();
            patterns = collectPatterns(multiple, matrix);
        }
        return new DetectionResult(matrix, patterns);
    }

    /**
     * Returns an empty list if the first scan from the left edge finds nothing. A miss after hits
     * moves the scan below them, and a second miss in a row ends the search.
     */
    private static List collectPatterns(boolean multiple, BitMatrix matrix) {
        List patterns = new ArrayList<>();
        int i = 0;
        int searchWidth = 0;
        boolean foundPatternSet = false;
        while (i < matrix.getHeight()) {
            ResultPoint[] pattern = locatePatterns(matrix, i, searchWidth);
            if (pattern[0] != null || pattern[3] != null) {
                patterns.add(pattern);
                if (!multiple) {
                    break;
                }
                // continue searching to the right of this pattern set
                if (pattern[2] != null) {
                    searchWidth = (int) pattern[2].getX();
                    i = (int) pattern[2].getY();
                } else {
                    searchWidth = (int) pattern[4].getX();
                    i = (int) pattern[4].getY();
                }
                foundPatternSet = true;
            } else if (foundPatternSet) {
                // move below every pattern set found so far and restart at the left edge
                for (ResultPoint[] patternSet : (List<ResultPoint[]>) patterns) {
                    if (patternSet[1] != null) {
                        i = (int) Math.max(i, patternSet[1].getY());
                    }
                    if (patternSet[3] != null) {
                        i = Math.max(i, (int) patternSet[3].getY());
                    }
                }
                // Restarting 5 rows below the lowest bottom edge keeps sets already collected from
                // being matched again.
                i += 5;
                searchWidth = 0;
                foundPatternSet = false;
            } else {
                break;
            }
        }
        return patterns;
    }


    /**
     * Returns the start and end x of the first window of runs on this row that fits pattern, or
     * null if none does. counters is scratch space owned by the caller and is cleared first.
     */
    private static int[] findGuardPattern(final BitMatrix matrix,
                                          int column,
                                          int row,
                                          int width,
                                          boolean whiteFirst,
                                          int[] pattern, int[] counters) {
        Arrays.fill(counters, 0, counters.length, 0);

        final int patternLength = pattern.length;
        boolean isWhite = whiteFirst;
        int counterPosition = 0;

        // step back over at most three set modules
        int i = 0;
        // Backing up over at most three set modules lets a match start just left of column.
        while (matrix.get(column, row) && column > 0 && i++ < 3) {
            column--;
        }
        int patternStart = column;

        int x = column;
        while (x < width) {
            if (matrix.get(x, row) ^ isWhite) {
                counters[counterPosition]++;
            } else {
                // On a failed score the window slides forward two runs, one set and one clear, so
                // it still starts on a set run.
                if (counterPosition == patternLength - 1) {
                    // Each run may deviate by up to 0.8 of a module, and the resulting score must
                    // stay under 0.42.
                    if (scoreRun(counters, pattern, 0.8F) < 0.42F) {
                        return new int[]{patternStart, x};
                    }
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, patternLength - 2);
                    counters[patternLength - 2] = 0;
                    counters[patternLength - 1] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
            x++;
        }
        // A pattern that touches the right edge sees no final colour change, so its last window is
        // scored here.
        if (counterPosition == patternLength - 1) {
            if (scoreRun(counters, pattern, 0.8F) < 0.42F) {
                return new int[]{patternStart, x - 1};
            }
        }
        return null;
    }


    /**
     * Returns the top start, top end, bottom start and bottom end of one guard pattern. It returns
     * four nulls if no pattern is found or the pattern spans fewer than 10 rows.
     */
    private static ResultPoint[] findPatternSet(final BitMatrix matrix, int height, int width, int rowStart,
                                                int column, int[] vararg) {
        ResultPoint[] centers = new ResultPoint[4];
        boolean foundPattern = false;
        int x = rowStart;
        int[] counters = new int[vararg.length];
        // Probing every fifth row can land up to 4 rows below the real top edge, which the upward
        // loop recovers.
        for (; x < height; x += 5) {
            int[] range = findGuardPattern(matrix, column, x, width, false, vararg, counters);
            if (range != null) {
                // move up while the pattern is still found on the row above
                while (x > 0) {
                    final int[] previousRange = findGuardPattern(matrix, column, x - 1, width, false, vararg, counters);
                    if (previousRange == null) {
                        break;
                    }
                    range = previousRange;
                    x--;
                }
                centers[0] = new ResultPoint(range[0], x);
                centers[1] = new ResultPoint(range[1], x);
                foundPattern = true;
                break;
            }
        }
        int lastY = x + 1;
        if (foundPattern) {
            int nextXOffset = 0;
            int lastRange_0 = (int) centers[0].getX();
            int lastRange_1 = (int) centers[1].getX();
            for (; lastY < height; lastY++) {
                final int[] range = findGuardPattern(matrix, lastRange_0, lastY, width, false, vararg, counters);
                // Both edges must stay within 4 pixels of the last matching row. The tracked edges
                // update on each match, so gradual drift is followed.
                if (range != null &&
                        Math.abs(lastRange_0 - range[0]) < 5 &&
                        Math.abs(lastRange_1 - range[1]) < 5) {
                    lastRange_0 = range[0];
                    lastRange_1 = range[1];
                    nextXOffset = 0;
                } else {
                    // Up to 26 consecutive misses are tolerated, and the 27th ends the scan.
                    if (nextXOffset > 25) {
                        break;
                    }
                    nextXOffset++;
                }
            }
            // Steps back to the last matching row. Breaking at row 80 after 26 misses gives 80 -
            // 27 = 53.
            lastY -= nextXOffset + 1;
            centers[2] = new ResultPoint(lastRange_0, lastY);
            centers[3] = new ResultPoint(lastRange_1, lastY);
        }
        // Also clears the not-found case, where lastY is x + 1. A pattern with top row 40 and
        // bottom row 48 is dropped.
        if (lastY - x < 10) {
            for (int i = 0; i < 4; i++) {
                centers[i] = null;
            }
        }
        return centers;
    }

    /**
     * Scales pattern to the measured width and returns the mean absolute deviation per pixel. It
     * returns infinity if there is less than one pixel per module or any run strays beyond
     * variance times the module width. For example, counts {16,2,3,2,2,2,2,5} against 17 modules
     * give 2 pixels per module and two deviations of 1, within the 1.6 limit, so the score is 2/34
     * ≈ 0.059.
     */
    private static float scoreRun(final int[] runCounts, final int[] pattern, final float variance) {
        float average;
        int patternLength = 0;
        int length;
        final int score = runCounts.length;
        length = 0;
        for (int i = 0; i < score; i++) {
            length += runCounts[i];
            patternLength += pattern[i];
        }
        if (length < patternLength) {
            return Float.POSITIVE_INFINITY;
        }
        average = (float) length / patternLength;
        final float totalPatternLength = average * variance;

        float totalVariance = 0.0f;
        for (int i = 0; i < score; i++) {
            final int counter = runCounts[i];
            final float scaledPatternLength = pattern[i] * average;
            final float abs = counter > scaledPatternLength ? counter - scaledPatternLength : scaledPatternLength - counter;
            if (abs > totalPatternLength) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += abs;
        }
        return totalVariance / length;
    }

    /**
     * The parameters are row first, then column. The second pattern is searched from the first
     * one's top-end corner, or from the original point if the first was not found.
     */
    private static ResultPoint[] locatePatterns(BitMatrix matrix, int y, int x) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        ResultPoint[] patterns = new ResultPoint[8];
        ResultPoint[] patternSetA = findPatternSet(matrix, height, width, y, x, PATTERNS_CLOCK);
        PatternDetector.scatterInto(patterns, patternSetA, PATTERN_OFFSETS);
        if (patterns[4] != null) {
            x = (int) patterns[4].getX();
            y = (int) patterns[4].getY();
        }
        ResultPoint[] patternSetB = findPatternSet(matrix, height, width, y, x, PATTERNS_ANTI);
        PatternDetector.scatterInto(patterns, patternSetB, PATTERN_TWIN_OFFSETS);
        return patterns;
    }

}
