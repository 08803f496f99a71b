package com.draveto.auto;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.maxicode.decoder.ReedSolomonDecoder;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.oned.UPCEBarcodeReader;
import com.google.zxing.pdf417.PDF417Writer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import app.barcode.DataMatrixReader;
import app.symbol.SymbolInfo;
import barcode.decoder.Combinatorics;
import aztec.reader.AztecDecoder;
import pdf417.Pdf417Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** The project's barcode readers decode symbols written by ZXing's writers back to the text. */
public class BarcodeReadersTest {

    private static final String TEXT = "DRAVETO car wash 2026";

    /** A black-on-white image of the matrix with a white border, as a camera frame would give it. */
    private static BinaryBitmap image(BitMatrix m) {
        int margin = 10, w = m.getWidth() + 2 * margin, h = m.getHeight() + 2 * margin;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    pixels[(y + margin) * w + x + margin] = 0xFF000000;
                }
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    private static String read(Reader reader, BitMatrix m) throws Exception {
        return reader.decode(image(m)).getText();
    }

    /** Pdf417Reader finds the start/stop patterns with PatternDetector, also in an upside-down image. */
    @Test
    public void pdf417ReaderDecodesUprightAndUpsideDown() throws Exception {
        BitMatrix symbol = new PDF417Writer().encode(TEXT, BarcodeFormat.PDF_417, 400, 150);
        Result result = new Pdf417Reader().decode(image(symbol));
        assertEquals(TEXT, result.getText());
        assertEquals(BarcodeFormat.PDF_417, result.getBarcodeFormat());
        symbol.rotate180();
        assertEquals(TEXT, read(new Pdf417Reader(), symbol));
    }

    @Test
    public void aztecReaderDecodes() throws Exception {
        BitMatrix symbol = new AztecWriter().encode(TEXT, BarcodeFormat.AZTEC, 200, 200);
        assertEquals(TEXT, read(new AztecDecoder(), symbol));
    }

    /**
     * DataMatrixReader decodes a scene (detector) and a pure image (PURE_BARCODE); SymbolInfo gives
     * the symbol the reader sampled the size and codeword count the writer used (rows first, as the
     * Data Matrix bit-matrix parser asks).
     */
    @Test
    public void dataMatrixReaderAndSymbolTable() throws Exception {
        BitMatrix symbol = new DataMatrixWriter().encode(TEXT, BarcodeFormat.DATA_MATRIX, 200, 200);
        assertEquals(TEXT, read(new DataMatrixReader(), symbol));
        assertEquals(TEXT, new DataMatrixReader().decode(image(symbol),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        // 10x10 (1 block), 8x32 (rectangular), 52x52 (2 blocks), 144x144 (two block specs)
        for (String text : new String[]{"12", "1234567890123456789", "1".repeat(400), "1".repeat(3000)}) {
            BitMatrix bare = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0);
            String data = HighLevelEncoder.encodeHighLevel(text);
            String all = ErrorCorrection.encodeECC200(data,
                    com.google.zxing.datamatrix.encoder.SymbolInfo.lookup(data.length()));
            SymbolInfo info = SymbolInfo.forSize(bare.getHeight(), bare.getWidth());
            assertEquals(text, all.length(), info.getTotalCodewords());
        }
        assertThrows(FormatException.class, () -> SymbolInfo.forSize(11, 11));
        assertThrows(FormatException.class, () -> SymbolInfo.forSize(30, 30));
    }

    /** The UPC-E reader checks the digit through the UPC-A expansion and rebuilds the 8 digits. */
    @Test
    public void upcEReaderDecodesAndExpands() throws Exception {
        BitMatrix symbol = new UPCEWriter().encode("01234565", BarcodeFormat.UPC_E, 200, 60);
        Result result = new UPCEBarcodeReader().decode(image(symbol));
        assertEquals("01234565", result.getText());
        assertEquals(BarcodeFormat.UPC_E, result.getBarcodeFormat());
        for (char last = '0'; last <= '9'; last++) { // every expansion rule of the sixth digit
            String upce = "012345" + last + "7";
            assertEquals(UPCEReader.convertUPCEtoUPCA(upce), UPCEBarcodeReader.convertUPCEtoUPCA(upce));
        }
    }

    /**
     * MaxiCode's 33x30 grid: the primary and the two interleaved secondary channels each correct
     * their errors before the message is read; modes other than 2-5 are refused.
     */
    @Test
    public void maxiCodeDecoderCorrectsEachChannel() throws Exception {
        for (int mode : new int[]{4, 5}) {
            int dataLen = mode == 5 ? 68 : 84, eccLen = mode == 5 ? 56 : 40;
            int[] codewords = new int[144];
            String setA = "\rABCDEFGHIJKLMNOPQRSTUVWXYZ\u0000\u0000\u0000\u0000\u0000 \u0000\"#$%&'()*+,-./0123456789:";
            String text = "PLATE A12345 WASH";
            int[] message = new int[10 + dataLen];
            Arrays.fill(message, 33); // PAD
            message[0] = mode;
            for (int i = 0; i < text.length(); i++) {
                message[1 + i] = setA.indexOf(text.charAt(i));
            }
            int[] primary = Arrays.copyOf(message, 20);
            new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64).encode(primary, 10);
            System.arraycopy(primary, 0, codewords, 0, 20);
            for (int half = 0; half < 2; half++) {
                int[] channel = new int[(dataLen + eccLen) / 2];
                for (int j = 0; j < dataLen / 2; j++) {
                    channel[j] = message[10 + 2 * j + half];
                }
                new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64).encode(channel, eccLen / 2);
                for (int j = 0; j < channel.length; j++) {
                    codewords[20 + 2 * j + half] = channel[j];
                }
            }
            codewords[3] ^= 0x15;  // primary
            codewords[24] ^= 0x2A; // even half
            codewords[31] ^= 0x07; // odd half
            assertEquals(text, new ReedSolomonDecoder().decode(maxiGrid(codewords), null).getText());
        }
        int[] codewords = new int[144];
        codewords[0] = 6;
        int[] primary = Arrays.copyOf(codewords, 20);
        new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64).encode(primary, 10);
        System.arraycopy(primary, 0, codewords, 0, 20);
        assertThrows(FormatException.class, () -> new ReedSolomonDecoder().decode(maxiGrid(codewords), null));
    }

    /**
     * The RSS character value of barcode/decoder is a rank: over every 4-element width pattern of 12
     * modules that the limits allow (widest 8, with noNarrow at least one width 1), the values are
     * exactly 0..count-1.
     */
    @Test
    public void rssValueRanksEveryAllowedWidthPattern() {
        for (boolean noNarrow : new boolean[]{false, true}) {
            java.util.TreeSet<Integer> values = new java.util.TreeSet<>();
            int count = 0;
            for (int a = 1; a <= 8; a++) for (int b = 1; b <= 8; b++) for (int c = 1; c <= 8; c++) {
                int d = 12 - a - b - c;
                if (d < 1 || d > 8 || noNarrow && a > 1 && b > 1 && c > 1 && d > 1) continue;
                count++;
                values.add(Combinatorics.countCombinations(new int[]{a, b, c, d}, 8, noNarrow));
            }
            assertEquals(count, values.size());
            assertEquals(0, (int) values.first());
            assertEquals(count - 1, (int) values.last());
        }
    }

    /** Places the 6-bit codewords in the 30x33 module grid by ZXing's MaxiCode bit-position table. */
    private static BitMatrix maxiGrid(int[] codewords) throws Exception {
        Field f = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
        f.setAccessible(true);
        int[][] bitnr = (int[][]) f.get(null);
        BitMatrix grid = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = bitnr[y][x];
                if (bit >= 0 && (codewords[bit / 6] & 1 << (5 - bit % 6)) != 0) {
                    grid.set(x, y);
                }
            }
        }
        return grid;
    }
}
