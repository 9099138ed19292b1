// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.types;

/** Which points in time a report parameter accepts. */
public final class PointInTimeCapability {

    /** Any point in time. */
    public static final PointInTimeCapability ALL_TIMES = new PointInTimeCapability("ALL_TIMES");

    private final String name;

    private PointInTimeCapability(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
