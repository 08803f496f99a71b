/*
 * Gives each new record a serial from a shared static counter. It writes and reads the serial and
 * name on object streams.
 */
package com.draveto.auto.main.data.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableRecord {
    public static long nextSerial = 1000000000L;

    public long serial;
    public String name;

    public SerializableRecord() {
        serial = nextSerial++;
    }

    /**
     * writeUTF needs a non-null name. readFromStream must read the long and then the string, in
     * this same order.
     */
    public void writeToStream(ObjectOutputStream out) throws IOException {
        out.writeLong(serial);
        out.writeUTF(name);
    }

    public void readFromStream(ObjectInputStream in) throws IOException {
        serial = in.readLong();
        name = in.readUTF();
    }
}
