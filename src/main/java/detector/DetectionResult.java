/*
 * Pairs the bit matrix that was searched with the list of point arrays found in it, as returned by
 * PatternDetector.decode.
 */
package detector;

import com.google.zxing.common.BitMatrix;

import java.util.List;

public final class DetectionResult {
    private final BitMatrix bits;
    private final List points;

    public DetectionResult(BitMatrix bits, List points) {
        this.bits = bits;
        this.points = points;
    }

    public final BitMatrix getBits() {
        return this.bits;
    }

    public final List getPoints() {
        return this.points;
    }
}
