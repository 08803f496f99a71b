/*
 * Sets up the receipt builder with a default capacity of 255, a stored paper width of 58 and a
 * line length of 16, so dashed lines are 32 characters.
 */
package printer;

import java.io.IOException;

public class ThermalReceipt58Builder extends ThermalReceiptBuilder {
    public int paperWidth;

    public ThermalReceipt58Builder() throws IOException {
        this(255, 58);
    }

    public ThermalReceipt58Builder(int lineCapacity, int paperWidth) throws IOException {
        super(lineCapacity);
        this.paperWidth = paperWidth;
    }

    @Override
    protected int getLineLength() {
        return 16;
    }
}
