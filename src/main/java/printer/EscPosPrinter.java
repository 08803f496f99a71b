package printer;

import java.io.IOException;

/**
 * ESC/POS job for a 58 mm receipt printer (32 characters a line, GB2312 text), with the styling
 * the print slips use: alignment, bold, double size and a dashed divider line.
 */
public class EscPosPrinter extends ThermalReceipt58Builder implements PrinterCommands {

    /**
     * Declares IOException so that construction failures in the base builder reach the caller.
     */
    public EscPosPrinter() throws IOException {
        super();
    }

    @Override
    public void printText(String text) throws IOException {
        print(text);
    }

    @Override
    public void newLine() throws IOException {
        lineFeed();
    }

    @Override
    public byte[] toByteArray() throws IOException {
        // finish() hands back the collected job. The next write starts a new job, so keep one
        // instance per slip.
        return finish();
    }

    /** A full-width dashed line, then a line feed. */
    public void printDivider() throws IOException {
        // The divider ends with its own line feed, so the next text always starts on a fresh line.
        printDashedLine();
        lineFeed();
    }

    /** ESC E 1 */
    public void boldOn() throws IOException {
        write(new byte[]{27, 69, 1});
    }

    /** ESC E 0 */
    public void boldOff() throws IOException {
        write(new byte[]{27, 69, 0});
    }

    /** 1 = double width and height, 0 = normal size. */
    public void setDoubleSize(int on) throws IOException {
        setCharacterSize(on);
    }

    /** Normal font, normal size, bold off. */
    public void resetStyle() throws IOException {
        // Size and bold are cleared one by one after the font mode, so the next line starts in
        // normal style whatever came before.
        resetFontMode();
        setCharacterSize(0);
        boldOff();
    }
}
