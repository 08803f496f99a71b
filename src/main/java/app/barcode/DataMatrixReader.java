package app.barcode;

import j7.c_2;
import j7.g_2;
import j7.j_2;
import j7.l_2;
import j7.n_2;
import j7.o_2;
import j7.p_2;

import java.util.List;
import java.util.Map;

import n7.b_2;
import n7.e_2;

import r7.d_2;

public final class DataMatrixReader implements l_2 {

  private static final p_2[] NO_POINTS = new p_2[0];

  private final d_2 decoder = new d_2();

  /**
   * Locates and decodes a Data Matrix code in an image.
   */
  @Override
  public n_2 b(c_2 image, Map hints)
      throws j7.d_2, g_2, j_2 {
    e_2 decoderResult;
    p_2[] points;
    // Only the presence of the PURE_BARCODE key matters, not its value; the pure path reports no
    // corner points.
    if (hints != null && hints.containsKey(j7.e_2.PURE_BARCODE)) {
      b_2 bits = extractPureBitMatrix(image.a());
      decoderResult = decoder.b(bits); // data matrix decoding
      points = NO_POINTS;
    } else {
      n7.g_2 detectorResult =
          new s7.a_2(image.a()).c(); // data matrix detection
      decoderResult = decoder.b(detectorResult.a()); // data matrix decoding
      points = detectorResult.b();
    }
    n_2 result = new n_2(decoderResult.g(), decoderResult.d(), points,
        j7.a_2.DATA_MATRIX);
    List byteSegments = decoderResult.a();
    if (byteSegments != null) {
      result.h(o_2.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.h(o_2.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void a() {}

  /**
   * This method detects a code in a "pure" image -- that is, pure monochrome image which contains
   * only an unrotated, unskewed, image of a code, with some white border around it.
   */
  private static b_2 extractPureBitMatrix(b_2 image) throws j_2 {
    int[] leftTopBlack = image.i();
    int[] rightBottomBlack = image.d();
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw j_2.a();
    }

    // Module size is measured from the top-left black pixel, so that pixel must start a dark
    // module run.
    int moduleSize = findModuleSize(leftTopBlack, image);

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];

    // Integer division drops partial modules; for example a 40-pixel span with 4-pixel modules
    // gives 10 columns.
    int matrixWidth = (right - left + 1) / moduleSize;
    int matrixHeight = (bottom - top + 1) / moduleSize;
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw j_2.a();
    }

    // Push in the "border" by half the module width so that we start
    // sampling in the middle of the module.
    int nudge = moduleSize / 2;
    // With 4-pixel modules the nudge is 2, so sampling lands on pixel 2 of each module instead of
    // its edge.
    top += nudge;
    left += nudge;

    // Now just read off the bits
    b_2 bits = new b_2(matrixWidth, matrixHeight);
    for (int y = 0; y < matrixHeight; y++) {
      int iOffset = top + y * moduleSize;
      for (int x = 0; x < matrixWidth; x++) {
        if (image.c(left + x * moduleSize, iOffset)) {
          bits.l(x, y);
        }
      }
    }
    return bits;
  }

  private static int findModuleSize(int[] leftTopBlack, b_2 image)
      throws j_2 {
    int width = image.j();
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    // Walks right along the top black row until the first white pixel; the run length is taken as
    // one module.
    while (x < width && image.c(x, y)) {
      x++;
    }
    // A row black to the image edge has no measurable module, so decoding fails.
    if (x == width) {
      throw j_2.a();
    }

    int moduleSize = x - leftTopBlack[0];
    if (moduleSize == 0) {
      throw j_2.a();
    }
    return moduleSize;
  }

}
