/*
 * Interns severity choices so that each value string maps to one shared instance, and compares
 * instances by that string.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.report.types;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** A trouble report's severity choice ("all", "critical", "warning", "information"): one instance per value. */
public final class SeverityLevelType {

    /**
     * Shared by all threads. Entries are added and never removed.
     */
    private static final ConcurrentMap<String, SeverityLevelType> VALUES = new ConcurrentHashMap<String, SeverityLevelType>();

    private final String value;

    private SeverityLevelType(String value) {
        this.value = value;
    }

    /** The instance of the value. */
    public static SeverityLevelType findOrCreate(String value) {
        // computeIfAbsent is atomic on ConcurrentHashMap, so two threads asking for the same
        // string get the same instance. A null value throws NullPointerException.
        return VALUES.computeIfAbsent(value, SeverityLevelType::new);
    }

    @Override
    public boolean equals(Object other) {
        // Equality by string agrees with interning even for instances made another way.
        return other instanceof SeverityLevelType && value.equals(((SeverityLevelType) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
