package pdf417;

import barcode.BarcodeFormat;
import barcode.BarcodeImage;
import barcode.BarcodePoint;
import barcode.BarcodeReader;
import barcode.BarcodeResult;
import barcode.DecodeException;
import barcode.FormatException;
import barcode.ReaderException;
import barcode.ResultMetadataKey;
import common.DecoderResult;
import decoder.ScanningDecoder;
import detector.DetectionResult;
import detector.PatternDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pdf417Reader implements BarcodeReader {


    @Override
    public void reset() {
        // do nothing
    }

    /**
     * Produces one result per symbol the detector reports. Corner points 4 to 7 and the width
     * bounds are passed to the decoder, and the multiple flag goes only to the detector.
     */
    private static BarcodeResult[] decodeAll(BarcodeImage image,
                                                 Map hints,
                                                 boolean multiple)
            throws DecodeException, FormatException, ReaderException {
        List results = new ArrayList();
        DetectionResult detectorResult = PatternDetector.decode(image, hints, multiple);
        for (BarcodePoint[] points : (List<BarcodePoint[]>) detectorResult.getPoints()) {
            DecoderResult decoderResult = ScanningDecoder.decode(detectorResult.getBits(),
                    points[4],
                    points[5],
                    points[6],
                    points[7],
                    getMinWidth(points),
                    getMaxWidth(points));
            BarcodeResult result = new BarcodeResult(decoderResult.getText(),
                    decoderResult.getRawBytes(),
                    points,
                    BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataKey.ERROR_CORRECTION_LEVEL, decoderResult.getErrorCorrectionLevel());
            // Extra metadata is attached only when the decoder supplied one.
            ChatViewModel pdf417ResultMetadata = (ChatViewModel) decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataKey.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return (BarcodeResult[]) results.toArray(new BarcodeResult[results.size()]);
    }

    /**
     * Points 0/4 and 1/5 count at full distance, while 6/2 and 7/3 are scaled by 17/18 (180
     * becomes 170). A missing point gives 0, so it cannot raise the maximum.
     */
    private static int getMaxWidth(BarcodePoint[] points) {
        return Math.max(
                Math.max(
                        getXDistance(points[0], points[4]),
                        getXDistance(points[6], points[2]) * 17 / 18),
                Math.max(
                        getXDistance(points[1], points[5]),
                        getXDistance(points[7], points[3]) * 17 / 18));
    }

    private static int getMinWidth(BarcodePoint[] points) {
        return Math.min(
                Math.min(
                        getXDistanceOrMax(points[0], points[4]),
                        getXDistanceOrMax(points[6], points[2]) * 17 / 18),
                Math.min(
                        getXDistanceOrMax(points[1], points[5]),
                        getXDistanceOrMax(points[7], points[3]) * 17 / 18));
    }

    private static int getXDistance(BarcodePoint p1, BarcodePoint p2) {
        // The cast truncates, so a distance of 12.7 becomes 12.
        return p1 == null || p2 == null ? 0 : (int) Math.abs(p1.getX() - p2.getX());
    }

    /**
     * Used for minimum searches: a missing point gives Integer.MAX_VALUE rather than 0.
     */
    private static int getXDistanceOrMax(BarcodePoint p1, BarcodePoint p2) {
        return p1 == null || p2 == null ? Integer.MAX_VALUE : (int) Math.abs(p1.getX() - p2.getX());
    }

    @Override
    public BarcodeResult decode(BarcodeImage image, Map hints)
            throws DecodeException, FormatException, ReaderException {
        BarcodeResult[] result = decodeAll(image, hints, false);
        // Only the first symbol is returned. No result at all throws ReaderException.
        if (result == null || result.length == 0 || result[0] == null) {
            throw ReaderException.getInstance();
        }
        return result[0];
    }

}
