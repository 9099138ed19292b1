// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator;

/** One value of a chart: its label (a pie slice, a bar) and its value. */
public class ChartEntry {

    private final String name;
    private final Long value;

    public ChartEntry(String name, Long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
