// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.reportgenerator;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The values of a report's parameters by tag (made by ReportParameterValuesCreator). */
public class ReportParameterValues {

    private final Map<ReportParameter<?, ?>, Object> values;

    ReportParameterValues(Map<ReportParameter<?, ?>, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<ReportParameter<?, ?>, Object>(values));
    }

    /** The value of the tag, or null when it has none. */
    @SuppressWarnings("unchecked")
    public <V> V get(ReportParameter<V, ?> tag) {
        return (V) values.get(tag);
    }

    public boolean containsTag(ReportParameter<?, ?> tag) {
        return values.containsKey(tag);
    }

    public Map<ReportParameter<?, ?>, Object> asMap() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
