/*
 * Interns trouble-period choices so that each value string maps to one shared instance, and
 * compares instances by that string.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.report.types;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** A trouble report's period choice ("all", "less than 1 week", ...): one instance per value. */
public final class TroublePeriodType {

    /**
     * Filled lazily by findOrCreate, shared by all threads, and never cleared.
     */
    private static final ConcurrentMap<String, TroublePeriodType> VALUES = new ConcurrentHashMap<String, TroublePeriodType>();

    private final String value;

    private TroublePeriodType(String value) {
        this.value = value;
    }

    /** The instance of the value. */
    public static TroublePeriodType findOrCreate(String value) {
        // computeIfAbsent is atomic, so the same string always yields the same instance. A null
        // value throws NullPointerException.
        return VALUES.computeIfAbsent(value, TroublePeriodType::new);
    }

    @Override
    public boolean equals(Object other) {
        // Compares by the value string, which keeps equals and hashCode consistent with each
        // other.
        return other instanceof TroublePeriodType && value.equals(((TroublePeriodType) other).value);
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
