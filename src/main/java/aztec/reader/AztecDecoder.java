package aztec.reader;

import androidx.appcompat.app.b0_2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;

import decoder.AztecDataDecoder;
import detector.AztecDetector;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecDecoder implements Reader {

	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
			throws NotFoundException, FormatException {
		AztecDetector detector = new AztecDetector(image.a());
		NotFoundException readerException = null;
		FormatException formatException = null;
		DecoderResult decoderResult = null;
		ResultPoint[] points = null;
		try {
			 // The first pass uses detect(false), and its exception is kept so the second pass can
			 // still run.
			 AztecDetectorResult detectorResult = detector.detect(false);
			 // Points are set before decoding, so the returned points come from the last pass that
			 // got that far.
			 points = detectorResult.b();
		     decoderResult = new AztecDataDecoder().decode(detectorResult);
		} catch (NotFoundException e) {
			readerException = e;
		} catch (FormatException e) {
			formatException = e;
		}
		// A second pass with detect(true) runs only when the first produced no decoder result.
		if (decoderResult == null) {
			try { 
				AztecDetectorResult detectorResult = detector.detect(true);
				points = detectorResult.b();
		        decoderResult = new AztecDataDecoder().decode(detectorResult);
			} catch (NotFoundException | FormatException e) {
				// When both passes fail, the first pass's exception wins, NotFoundException before
				// FormatException; the second's surfaces only if the first threw none.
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
			b0_2.a(hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK));
		}

		Result result = new Result(decoderResult.g(),
				decoderResult.d(), points, BarcodeFormat.AZTEC);

		// Metadata entries are added only when the decoder supplied them.
		List<byte[]> byteSegments = decoderResult.a();
		if (byteSegments != null) {
			result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
		}
		String ecLevel = decoderResult.b();
		if (ecLevel != null) {
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}
		return result;
	}

	/**
	 * Nothing to clear, because decode keeps no state between calls.
	 */
	@Override
	public void reset() {
	}

}
