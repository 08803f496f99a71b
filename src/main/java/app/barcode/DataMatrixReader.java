/*
 * Decodes a Data Matrix symbol from a binarized image into a ZXing Result. With the PURE_BARCODE
 * hint, it assumes an upright symbol inside a white border and samples the module grid directly
 * from the black matrix. Otherwise a Detector locates the symbol and its corner points. Either way
 * the Decoder turns the bit grid into text and raw bytes. Byte segments and the error-correction
 * level are attached as metadata only when the decoder reports them.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.List;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.datamatrix.decoder.Decoder;
import com.google.zxing.datamatrix.detector.Detector;

public final class DataMatrixReader implements Reader {

  /**
   * Shared empty array used as the result points on the pure path, where no corners are located.
   */
  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  private final Decoder decoder = new Decoder();

  @Override
  public Result decode(BinaryBitmap image)
      throws NotFoundException, ChecksumException, FormatException {
    return decode(image, null);
  }

  /**
   * Locates and decodes a Data Matrix code in an image.
   */
  @Override
  public Result decode(BinaryBitmap image, Map hints)
      throws NotFoundException, ChecksumException, FormatException {
    DecoderResult decoderResult;
    ResultPoint[] points;
    // Only the presence of the PURE_BARCODE key matters, and its value is never read. A null map,
    // as passed by the one-argument decode, takes the detector path.
    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      BitMatrix bits = extractPureBitMatrix(image.getBlackMatrix());
      decoderResult = decoder.decode(bits); // data matrix decoding
      points = NO_POINTS;
    } else {
      DetectorResult detectorResult =
          new Detector(image.getBlackMatrix()).detect(); // data matrix detection
      decoderResult = decoder.decode(detectorResult.getBits()); // data matrix decoding
      points = detectorResult.getPoints();
    }
    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points,
        BarcodeFormat.DATA_MATRIX);
    // Each metadata entry is added only when non-null, so callers must expect either key to be
    // absent.
    List byteSegments = decoderResult.getByteSegments();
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
   * Nothing to clear: the only field is the decoder, and each decode builds its own detector and
   * matrices.
   */
  @Override
  public void reset() {}

  /**
   * This method detects a code in a "pure" image -- that is, pure monochrome image which contains
   * only an unrotated, unskewed, image of a code, with some white border around it.
   */
  private static BitMatrix extractPureBitMatrix(BitMatrix image) throws NotFoundException {
    // The first and last set bits bound the symbol; a null from either means the image has no
    // black pixel, so there is nothing to sample.
    int[] leftTopBlack = image.getTopLeftOnBit();
    int[] rightBottomBlack = image.getBottomRightOnBit();
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    // Module size is the width of the black run that starts at the top-left set bit.
    int moduleSize = findModuleSize(leftTopBlack, image);

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];

    // Integer division truncates, so a 100-pixel span with 10-pixel modules gives 10 modules, and
    // a 105-pixel span still gives 10.
    int matrixWidth = (right - left + 1) / moduleSize;
    int matrixHeight = (bottom - top + 1) / moduleSize;
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw NotFoundException.getNotFoundInstance();
    }

    // Push in the "border" by half the module width so that we start
    // sampling in the middle of the module.
    int nudge = moduleSize / 2;
    // With 10-pixel modules the nudge is 5, so the samples fall at left+5, left+15, left+25 and so
    // on, each near a module's centre.
    top += nudge;
    left += nudge;

    // Now just read off the bits
    BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
    for (int y = 0; y < matrixHeight; y++) {
      int iOffset = top + y * moduleSize;
      for (int x = 0; x < matrixWidth; x++) {
        // BitMatrix.get takes column then row, so x walks across and iOffset is the sampled row.
        if (image.get(left + x * moduleSize, iOffset)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

  private static int findModuleSize(int[] leftTopBlack, BitMatrix image)
      throws NotFoundException {
    int width = image.getWidth();
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    // Walks right along the top-left pixel's row while pixels stay set; the run's length is taken
    // as one module.
    while (x < width && image.get(x, y)) {
      x++;
    }
    // Reaching the image edge means the run never ended, so no module width can be measured.
    if (x == width) {
      throw NotFoundException.getNotFoundInstance();
    }

    int moduleSize = x - leftTopBlack[0];
    // Zero happens only when the starting pixel itself is not set.
    if (moduleSize == 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    return moduleSize;
  }

}
