package printer;

/**
 * Returns raw ESC/POS command bytes: print mode through ESC !, character size through GS !, reset
 * through ESC @, justification through ESC a, and a line feed.
 */
public abstract class EscPosCommands {
    private static String[] binaryTable = new String[]{"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"};
    public static byte[] setDefaultFont() {
        // Print mode 0 clears every mode bit, the same bytes setNormalFont returns.
        return new byte[]{27, 33, 0};
    }

    public static byte[] setNormalFont() {
        return new byte[]{27, 33, 0};
    }

    public static byte[] setCharacterSize(int multiple) {
        // The size byte is 17 times the multiple. For example, 2 gives 34 (0x22), which GS ! reads
        // as three times normal width and height. Any value outside 1 to 7 leaves 0, normal size.
        byte realSize = 0;
        switch (multiple) {
            case 1:
                realSize = 17;
                break;
            case 2:
                realSize = 34;
                break;
            case 3:
                realSize = 51;
                break;
            case 4:
                realSize = 68;
                break;
            case 5:
                realSize = 85;
                break;
            case 6:
                realSize = 102;
                break;
            case 7:
                realSize = 119;
        }

        return new byte[]{29, 33, realSize};
    }

    public static byte[] initializePrinter() {
        return new byte[]{27, 64};
    }

    public static byte[] setUnderline() {
        // Sets print mode to just bit value 8, which also clears any mode bits set earlier.
        return new byte[]{27, 33, 8};
    }

    public static byte[] alignLeft() {
        return new byte[]{27, 97, 0};
    }

    public static byte[] alignCenter() {
        return new byte[]{27, 97, 1};
    }

    public static byte[] lineFeed() {
        return new byte[]{10};
    }
}
