// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.ext.types;

import java.io.Serializable;

/** A property of a resource: its id and, for parameter bags, a value. */
public interface IProperty<T> extends Serializable {

    String getId();

    T getValue();

    /** A copy of this property (same id) holding the given value. */
    IProperty<T> createPropertyWithValue(T value);
}
