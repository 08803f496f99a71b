package printer;

import java.io.IOException;

/**
 * Minimal ESC/POS print job: text lines collected into the bytes sent to the printer.
 */
public interface PrinterCommands {

    /**
     * printText adds text and newLine ends the line. The calls come out in toByteArray() in the
     * order they were made.
     */
    void printText(String text) throws IOException;

    void newLine() throws IOException;

    /** The collected bytes; the job starts over on the next write. */
    byte[] toByteArray() throws IOException;
}
