/*
 * Holds one scanned candidate: an integer score, the width array stored as passed, and two result
 * points marking where it starts and ends on a single row.
 */
package barcode.decoder;

import com.google.zxing.ResultPoint;

public final class BarcodeCandidate {
    private final int score;

    private final int[] widths;

    private final ResultPoint[] points;

    public BarcodeCandidate(int score, int[] widths, int startPos, int endPos, int middle) {
        this.score = score;
        this.widths = widths;

        float fMiddle;

        // Both points share the y value middle, converted once to float, so the candidate spans a
        // horizontal segment from startPos to endPos.
        this.points = new ResultPoint[]{new ResultPoint(startPos, fMiddle = middle), new ResultPoint(endPos, fMiddle)};
    }

    public ResultPoint[] getPoints() {
        return points;
    }

    public int[] getWidths() {
        return widths;
    }

    public int getScore() {
        return score;
    }

    @Override
    public boolean equals(Object o) {
        var candidate = o instanceof BarcodeCandidate;

        // Only the score is compared, so candidates with equal scores are equal even when widths
        // or points differ; hashCode returns the score to match.
        return candidate && (score == ((BarcodeCandidate) o).score);
    }

    @Override
    public int hashCode() {
        return score;
    }
}
