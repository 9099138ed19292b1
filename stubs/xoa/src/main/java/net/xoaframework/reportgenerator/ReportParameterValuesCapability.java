// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.reportgenerator;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a report type accepts: per parameter tag, its capability (made by the creator). */
public class ReportParameterValuesCapability {

    private final Map<ReportParameter<?, ?>, Object> capabilities;

    ReportParameterValuesCapability(Map<ReportParameter<?, ?>, Object> capabilities) {
        this.capabilities = Collections.unmodifiableMap(new LinkedHashMap<ReportParameter<?, ?>, Object>(capabilities));
    }

    @SuppressWarnings("unchecked")
    public <C> C get(ReportParameter<?, C> tag) {
        return (C) capabilities.get(tag);
    }

    public boolean containsTag(ReportParameter<?, ?> tag) {
        return capabilities.containsKey(tag);
    }

    @Override
    public String toString() {
        return capabilities.toString();
    }
}
