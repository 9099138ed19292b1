// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.reportgenerator;

/**
 * A report parameter's tag: its name, the class of its values (V) and the class of what it
 * accepts (C). Tags are equal by name.
 */
public class ReportParameter<V, C> {

    private final String name;
    private final Class<V> valueClass;
    private final Class<C> capabilityClass;

    public ReportParameter(String name, Class<V> valueClass, Class<C> capabilityClass) {
        this.name = name;
        this.valueClass = valueClass;
        this.capabilityClass = capabilityClass;
    }

    public String getName() {
        return name;
    }

    public Class<V> getValueClass() {
        return valueClass;
    }

    public Class<C> getCapabilityClass() {
        return capabilityClass;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ReportParameter && name.equals(((ReportParameter<?, ?>) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
