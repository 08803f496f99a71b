/*
 * Finds PDF417 symbols with PatternDetector and decodes each one with the ZXing scanning decoder
 * behind the ZXing Reader interface. The detector returns one bit matrix plus a list of
 * eight-point arrays. For each array, points 4 to 7 bound the symbol for the decoder, and the
 * pairs 0–4, 6–2, 1–5 and 7–3 give its width range. Each decoded symbol becomes a Result carrying
 * the points, the error-correction level and any PDF417 extra metadata. decode asks for a single
 * symbol and returns the first result.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import detector.DetectionResult;
import detector.PatternDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pdf417Reader implements Reader {


    /**
     * The reader keeps no state between calls, so there is nothing to clear.
     */
    @Override
    public void reset() {
        // do nothing
    }

    private static Result[] decodeAll(BinaryBitmap image,
                                                 Map hints,
                                                 boolean multiple)
            throws NotFoundException, FormatException, ChecksumException {
        List results = new ArrayList();
        // Exceptions from detection and from the scanning decoder propagate out of the loop, so
        // one failing symbol aborts the whole call.
        DetectionResult detectorResult = PatternDetector.decode(image, hints, multiple);
        for (ResultPoint[] points : (List<ResultPoint[]>) detectorResult.getPoints()) {
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(),
                    points[4],
                    points[5],
                    points[6],
                    points[7],
                    getMinWidth(points),
                    getMaxWidth(points));
            Result result = new Result(decoderResult.getText(),
                    decoderResult.getRawBytes(),
                    points,
                    BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return (Result[]) results.toArray(new Result[results.size()]);
    }

    private static int getMaxWidth(ResultPoint[] points) {
        // The outer pairs are scaled by 17/18 in integer arithmetic, so a 36-pixel gap counts as
        // 34. A missing point gives 0, which cannot raise the maximum.
        return Math.max(
                Math.max(
                        getXDistance(points[0], points[4]),
                        getXDistance(points[6], points[2]) * 17 / 18),
                Math.max(
                        getXDistance(points[1], points[5]),
                        getXDistance(points[7], points[3]) * 17 / 18));
    }

    private static int getMinWidth(ResultPoint[] points) {
        return Math.min(
                Math.min(
                        getXDistanceOrMax(points[0], points[4]),
                        getXDistanceOrMax(points[6], points[2]) * 17 / 18),
                Math.min(
                        getXDistanceOrMax(points[1], points[5]),
                        getXDistanceOrMax(points[7], points[3]) * 17 / 18));
    }

    private static int getXDistance(ResultPoint p1, ResultPoint p2) {
        // The int cast truncates fractional distances, so 12.7 pixels becomes 12.
        return p1 == null || p2 == null ? 0 : (int) Math.abs(p1.getX() - p2.getX());
    }

    private static int getXDistanceOrMax(ResultPoint p1, ResultPoint p2) {
        return p1 == null || p2 == null ? Integer.MAX_VALUE : (int) Math.abs(p1.getX() - p2.getX());
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException, ChecksumException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map hints)
            throws NotFoundException, FormatException, ChecksumException {
        Result[] result = decodeAll(image, hints, false);
        // An empty detection list ends in NotFoundException rather than a null result.
        if (result == null || result.length == 0 || result[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return result[0];
    }

}
