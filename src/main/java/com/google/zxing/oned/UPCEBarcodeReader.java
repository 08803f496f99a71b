package com.google.zxing.oned;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

public final class UPCEBarcodeReader extends UPCEANReader {

    private static final int[] MIDDLE_END_PATTERN = {1, 1, 1, 1, 1, 1};
    private final int[] decodeMiddleCounters;

    // For an UPC-E barcode, the final digit is represented by the
    // parities used to encode the middle six digits, according to the
    // table below.
    private static final int[][] NUMSYS_AND_CHECK_DIGIT_PATTERNS = {
            {'8', '4', '2', '1', ',', '&', '#', '*', ')', '%'},  // number system 0
            {'\u0007','\u000b','\r', '\u000e','\u0013','\u0019','\u001c','\u0015','\u0016','\u001a'}
    };

    public UPCEBarcodeReader() {
        decodeMiddleCounters = new int[4];
    }

    // Expands a UPC-E code to its full UPC-A form
    public static String convertUPCEtoUPCA(String upce) {
        char[] datas = new char[6];
        upce.getChars(1, 7, datas, 0);
        StringBuilder stringbuilder = new StringBuilder(12);
        stringbuilder.append(upce.charAt(0));
        char c = datas[5];
        switch (c) {
            case '0':
            case '1':
            case '2':
                stringbuilder.append(datas, 0, 2);
                stringbuilder.append(c);
                stringbuilder.append("0000");
                stringbuilder.append(datas, 2, 3);
                break;

            case '3':
                stringbuilder.append(datas, 0, 3);
                stringbuilder.append("00000");
                stringbuilder.append(datas, 3, 2);
                break;

            case '4':
                stringbuilder.append(datas, 0, 4);
                stringbuilder.append("00000");
                stringbuilder.append(datas[4]);
                break;

            default:
                stringbuilder.append(datas, 0, 5);
                stringbuilder.append("0000");
                stringbuilder.append(c);
                break;
        }

        stringbuilder.append(upce.charAt(7));
        return stringbuilder.toString();
    }

    @Override
    boolean checkChecksum(String upce) throws FormatException {
        return super.checkChecksum(convertUPCEtoUPCA(upce));
    }

    @Override
    int[] decodeEnd(BitArray bitarray, int i) throws NotFoundException {
        return findGuardPattern(bitarray, i, true, MIDDLE_END_PATTERN);
    }

    @Override
    protected int decodeMiddle(BitArray bitarray, int[] ai, StringBuilder stringbuilder) throws NotFoundException {
        int[] counters = this.decodeMiddleCounters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = bitarray.getSize();
        int rowOffset = ai[1];
        int lgPatternFound = 0;
        for (int x = 0; x < 6 && rowOffset < end; x++) {
            int bestMatch = decodeDigit(bitarray, counters, rowOffset, L_AND_G_PATTERNS);
            stringbuilder.append((char) ((int) (bestMatch % 10) + 48));
            for (int m : counters) {
                rowOffset += m;
            }
            if (bestMatch >= 10) {
                lgPatternFound |= 1 << 5 - x;
            }
        }
        determineNumSysAndCheckDigit(stringbuilder, lgPatternFound);
        return rowOffset;
    }

    @Override
    BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.UPC_E;
    }

    // Derives the number system and check digit from the parity pattern
    private static void determineNumSysAndCheckDigit(StringBuilder result, int lgPatternFound) throws NotFoundException {
        for (int k = 0; k <= 1; k++) {
            for (int i = 0; i < 10; i++) {
                if (lgPatternFound == NUMSYS_AND_CHECK_DIGIT_PATTERNS[k][i]) {
                    result.insert(0, (char) ('0' + k));
                    result.append((char) ('0' + i));
                    return;
                }
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

}
