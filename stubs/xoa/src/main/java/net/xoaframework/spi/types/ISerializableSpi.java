// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.spi.types;

/** Something the host stores as bytes (e.g. a task's parameters). */
public interface ISerializableSpi {

    byte[] getBinaryValue();
}
