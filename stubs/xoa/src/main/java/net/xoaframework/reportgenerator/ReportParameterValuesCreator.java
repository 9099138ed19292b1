// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.reportgenerator;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects parameter values by tag; capture() gives them as ReportParameterValues. */
public class ReportParameterValuesCreator {

    private final Map<ReportParameter<?, ?>, Object> values = new LinkedHashMap<ReportParameter<?, ?>, Object>();

    public ReportParameterValuesCreator() {
    }

    /** Starts from the given values (null: none). */
    public ReportParameterValuesCreator(ReportParameterValues initial) {
        if (initial != null) {
            values.putAll(initial.asMap());
        }
    }

    /** Sets the tag's value, checked against the tag's value class. */
    public <V> ReportParameterValuesCreator putSafe(ReportParameter<V, ?> tag, V value) {
        if (value != null && tag.getValueClass() != null && !tag.getValueClass().isInstance(value)) {
            throw new IllegalArgumentException(tag + " takes " + tag.getValueClass().getName() + ", not " + value.getClass().getName());
        }
        values.put(tag, value);
        return this;
    }

    public boolean containsTag(ReportParameter<?, ?> tag) {
        return values.containsKey(tag);
    }

    public ReportParameterValues capture() {
        return new ReportParameterValues(values);
    }
}
