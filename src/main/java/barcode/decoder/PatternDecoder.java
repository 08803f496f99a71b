/*
 * Base for one-dimensional readers built on ZXing's OneDReader. It holds per-instance scratch
 * arrays that subclasses reach through getters. Its static helpers sum counts, move the count with
 * the smallest or largest error by one, check the proportions of a four-element group, and pick
 * the first pattern close enough to measured counters.
 */
package barcode.decoder;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

public abstract class PatternDecoder extends OneDReader {
    private final int[] counts = new int[4];
    private final int[] pattern = new int[8];
    private final float[] scores = new float[4];
    private final float[] errors = new float[4];
    /**
     * Both arrays are sized to half of pattern, 4 entries each.
     */
    private final int[] evenCounts = new int[pattern.length / 2];
    private final int[] oddCounts = new int[pattern.length / 2];

    protected PatternDecoder() {
    }

    protected final int[] getPattern() {
        return pattern;
    }

    protected final int[] getCounts() {
        return counts;
    }

    protected final float[] getScores() {
        return scores;
    }

    protected final int[] getEvenCounts() {
        return evenCounts;
    }

    protected final int[] getOddCounts() {
        return oddCounts;
    }

    protected final float[] getErrors() {
        return errors;
    }

    protected static int sum(final int[] arr) {
        var sum = 0;

        for (var i : arr) {
            sum += i;
        }

        return sum;
    }

    /**
     * errors must hold at least array.length entries. On a tie the earliest index wins, since only
     * a strictly smaller error replaces the minimum.
     */
    protected static void decrementMinIndex(int[] array, float[] errors) {
        var minimum = errors[0];
        var index = 0;

        // Scans as many entries as the count array holds
        for (var i = 1; i < array.length; i++) {
            if (errors[i] < minimum) {
                minimum = errors[i];
                index = i;
            }
        }

        array[index]--;
    }

    /**
     * Mirror of decrementMinIndex: raises the entry with the largest error, and the earliest index
     * wins on ties.
     */
    protected static void incrementMaxIndex(int[] array, float[] errors) {
        var maximum = errors[0];
        var index = 0;

        for (var i = 1; i < array.length; i++) {
            if (errors[i] > maximum) {
                maximum = errors[i];
                index = i;
            }
        }

        array[index]++;
    }

    protected static boolean isValidRatio(final int[] array) {
        var firstTwoSum = array[0] + array[1];
        var total = firstTwoSum + array[2] + array[3];
        // Only the first four entries enter the ratio, while the max/min check scans the whole
        // array. For {10, 9, 2, 2} the ratio is 19/23 ≈ 0.826, inside the band, and max 10 < 10·2,
        // so it passes. An all-zero group gives NaN, which fails both bounds.
        var ratio = (float) firstTwoSum / total;

        if (ratio >= 0.7916667f && ratio <= 0.89285713f) {
            var min = Integer.MAX_VALUE;
            var max = Integer.MIN_VALUE;

            for (var i : array) {
                if (i > max) {
                    max = i;
                }

                if (i < min) {
                    min = i;
                }
            }

            return max < 10 * min;

        } else {
            return false;
        }
    }

    protected static int findBestPattern(final int[] counters, final int[][] patterns)
            throws NotFoundException {
        // Returns the first pattern under the limit, not the closest one, so the order of patterns
        // decides between several matches; 0.45 caps the variance of any single counter.
        for (var x = 0; x < patterns.length; x++) {
            if (OneDReader.patternMatchVariance(counters, patterns[x], 0.45f) < 0.20f) {
                return x;
            }
        }

        throw NotFoundException.getNotFoundInstance();
    }

}
