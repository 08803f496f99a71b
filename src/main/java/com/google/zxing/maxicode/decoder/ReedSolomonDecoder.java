/*
 * Error-corrects the codewords read from a MaxiCode bit matrix over the GF(64) field, then passes
 * only the data codewords to DecodedBitStreamParser. The primary block is corrected first because
 * its first codeword gives the mode, and the mode fixes the size of the secondary block. The
 * secondary block is split into two interleaved channels that are corrected separately.
 */
package com.google.zxing.maxicode.decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

public final class ReedSolomonDecoder {
    private final com.google.zxing.common.reedsolomon.ReedSolomonDecoder decoder;

    public ReedSolomonDecoder() {
        this.decoder = new com.google.zxing.common.reedsolomon.ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
    }

    private void decodeChannel(byte[] rawData, int i, int dataLen, int eccLen, int channelIndex) throws ChecksumException {
        // Channel 0 uses every codeword, while channels 1 and 2 take the even and odd offsets,
        // halving each size. For 84 data and 40 ECC codewords, a channel holds 62 values, 20 of
        // them ECC.
        int[] buffer = new int[(dataLen + eccLen) / (channelIndex == 0 ? 1 : 2)];
        for (int j = 0; j < dataLen + eccLen; j++) {
            if (channelIndex == 0 || j % 2 == channelIndex - 1) {
                buffer[j / (channelIndex == 0 ? 1 : 2)] = rawData[i + j] & 0xFF;
            }
        }
        try {
            decoder.decode(buffer, eccLen / (channelIndex == 0 ? 1 : 2));
            // Only data positions are written back, so the corrected ECC codewords stay in the
            // buffer.
            for (int j = 0; j < dataLen; j++) {
                if (channelIndex == 0 || j % 2 == channelIndex - 1) {
                    rawData[i + j] = (byte) buffer[j / (channelIndex == 0 ? 1 : 2)];
                }
            }
        } catch (ReedSolomonException e) {
            // Any block that cannot be corrected is reported as a checksum failure.
            throw ChecksumException.getChecksumInstance();
        }
    }

    public DecoderResult decode(BitMatrix source, Map hints) throws ChecksumException, FormatException {
        byte[] parity2;
        BitMatrixParser bitSourceReader = new BitMatrixParser(source);
        byte[] rawData = bitSourceReader.readCodewords();
        decodeChannel(rawData, 0, 10, 10, 0);
        // The low four bits of the corrected first codeword give the mode. Modes 2 to 4 and mode 5
        // use different secondary data and ECC sizes, and any other value is rejected.
        int mode = rawData[0] & 15;
        switch (mode) {
            case 2:
            case 3:
            case 4:
                decodeChannel(rawData, 20, 84, 40, 1);
                decodeChannel(rawData, 20, 84, 40, 2);
                parity2 = new byte[94];
                break;
            case 5:
                decodeChannel(rawData, 20, 68, 56, 1);
                decodeChannel(rawData, 20, 68, 56, 2);
                parity2 = new byte[78];
                break;
            default:
                throw FormatException.getFormatInstance();
        }
        // The primary ECC at offsets 10 to 19 is dropped. Ten primary data codewords plus 84
        // secondary ones give 94, and ten plus 68 give 78.
        System.arraycopy(rawData, 0, parity2, 0, 10);
        System.arraycopy(rawData, 20, parity2, 10, parity2.length - 10);
        return DecodedBitStreamParser.decode(parity2, mode);
    }
}
