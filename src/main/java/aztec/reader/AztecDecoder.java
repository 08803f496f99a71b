/*
 * Locates and decodes an Aztec symbol in a binarized image in up to two passes. The first pass
 * calls detect(false), and the second calls detect(true) only if the first produced no decoded
 * result. When both fail, errors from the first pass are the ones thrown. A success becomes a
 * Result carrying the winning pass's corner points, plus byte segments and error-correction level
 * as metadata when present.
 */
package aztec.reader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecDecoder implements Reader {

	@Override
	public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
		// Delegates with no hints, so no point callback is invoked.
		return decode(image, null);
	}

	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
			throws NotFoundException, FormatException {
		Detector detector = new Detector(image.getBlackMatrix());
		NotFoundException readerException = null;
		FormatException formatException = null;
		DecoderResult decoderResult = null;
		ResultPoint[] points = null;
		try {
			 AztecDetectorResult detectorResult = detector.detect(false);
			 points = detectorResult.getPoints();
		     decoderResult = new Decoder().decode(detectorResult);
		} catch (NotFoundException e) {
			readerException = e;
		} catch (FormatException e) {
			formatException = e;
		}
		// Null here means the first pass threw in detect or in decode, and either way a second
		// pass is tried.
		if (decoderResult == null) {
			try { 
				AztecDetectorResult detectorResult = detector.detect(true);
				points = detectorResult.getPoints();
		        decoderResult = new Decoder().decode(detectorResult);
			} catch (NotFoundException | FormatException e) {
				// A first-pass NotFoundException wins over a first-pass FormatException, and the
				// second pass's own exception is rethrown only if neither was recorded.
				if (readerException != null) {
					throw readerException;
				} else if (formatException != null) {
					throw formatException;
				} else {
					throw e;
				}
			}

		}

		if (hints != null) {
			ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
			if (rpcb != null) {
				// The points come from whichever pass produced decoderResult, so the callback sees
				// the corners of the successful detection.
				for (ResultPoint point : points) {
					rpcb.foundPossibleResultPoint(point);
				}
			}
		}

		Result result = new Result(decoderResult.getText(),
				decoderResult.getRawBytes(), points, BarcodeFormat.AZTEC);

		List<byte[]> byteSegments = decoderResult.getByteSegments();
		if (byteSegments != null) {
			result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
		}
		String ecLevel = decoderResult.getECLevel();
		if (ecLevel != null) {
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}
		return result;
	}

	/**
	 * The class holds no state between calls, so there is nothing to clear.
	 */
	@Override
	public void reset() {
	}

}
