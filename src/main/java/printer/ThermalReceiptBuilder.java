/*
 * Accumulates ESC/POS command and text bytes in memory for one receipt, starting each buffer with
 * the printer reset command. Formatting methods append bytes from EscPosCommands, text is encoded
 * as GB2312, and subclasses supply the line length for the dashed separator. finish returns the
 * bytes and drops the buffer, after which the next write starts a new receipt.
 */
package printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class ThermalReceiptBuilder {
    private int lineCapacity;
    private ByteArrayOutputStream buffer;

    public ThermalReceiptBuilder(int lineCapacity) throws IOException {
        if (lineCapacity > 0 && lineCapacity <= 255) {
            this.lineCapacity = lineCapacity;
        } else {
            this.lineCapacity = 255;
        }

        this.initialize();
    }

    protected abstract int getLineLength();

    public void resetFontMode() throws IOException {
        this.write(EscPosCommands.setNormalFont());
    }

    public byte[] finish() throws IOException {
        this.buffer.flush();
        byte[] result = this.buffer.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, so setting the field to null is what
        // makes the next write start a fresh buffer.
        this.buffer.close();
        this.buffer = null;
        return result;
    }

    public void initialize() throws IOException {
        this.buffer = new ByteArrayOutputStream();
        this.write(EscPosCommands.initializePrinter());
    }

    public void print(String text) throws IOException {
        this.writeText(text, "gb2312");
    }

    public void writeText(String text, String charset) throws IOException {
        if (text != null) {
            // An unsupported charset name raises UnsupportedEncodingException, which is an
            // IOException. Null text writes nothing.
            this.write(text.getBytes(charset));
        }
    }

    public void printDashedLine() throws IOException {
        String line = "";
        int n = this.getLineLength();

        // Each pass adds "- ", so a line length of 16 yields 32 characters.
        for(int i = n; i > 0; --i) {
            line = line + "- ";
        }

        this.print(line);
    }

    public void lineFeed() throws IOException {
        this.write(EscPosCommands.lineFeed());
    }

    public void restart() throws IOException {
        this.initialize();
    }

    public void alignCenter() throws IOException {
        this.write(EscPosCommands.alignCenter());
    }

    public void alignLeft() throws IOException {
        this.write(EscPosCommands.alignLeft());
    }

    public void setDefaultFont() throws IOException {
        this.write(EscPosCommands.setDefaultFont());
    }

    public void setUnderline() throws IOException {
        this.write(EscPosCommands.setUnderline());
    }

    public void setCharacterSize(int mutiple) throws IOException {
        this.write(EscPosCommands.setCharacterSize(mutiple));
    }

    public void write(byte[] data) throws IOException {
        // A write after finish restarts, so the new buffer begins with the reset command before
        // these bytes.
        if (this.buffer == null) {
            this.restart();
        }

        this.buffer.write(data);
    }

}
