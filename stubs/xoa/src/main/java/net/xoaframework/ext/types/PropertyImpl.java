// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.ext.types;

/** A property named by its id; equal to any property with the same id. */
public class PropertyImpl<T> implements IProperty<T> {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final T value;

    public PropertyImpl(String id) {
        this(id, null);
    }

    public PropertyImpl(String id, T value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public IProperty<T> createPropertyWithValue(T newValue) {
        return new PropertyImpl<T>(id, newValue);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IProperty && id != null && id.equals(((IProperty<?>) o).getId());
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return value == null ? id : id + "=" + value;
    }
}
