// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.spi.types;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** An ISerializableSpi whose bytes are the Java serialization of the object. */
public abstract class AbstractSerializableSpi implements ISerializableSpi, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public byte[] getBinaryValue() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
