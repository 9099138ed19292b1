// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.spi.types;

/** Turns stored bytes back into an object. */
public interface IDeserializerSpi<T> {

    T deserialize(byte[] binaryValue) throws DeserializerException;
}
