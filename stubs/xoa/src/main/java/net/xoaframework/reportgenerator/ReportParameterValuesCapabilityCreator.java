// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.reportgenerator;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the capability of each parameter tag; capture() gives a ReportParameterValuesCapability. */
public class ReportParameterValuesCapabilityCreator {

    private final Map<ReportParameter<?, ?>, Object> capabilities = new LinkedHashMap<ReportParameter<?, ?>, Object>();

    /** Sets the tag's capability, checked against the tag's capability class. */
    public <C> ReportParameterValuesCapabilityCreator putSafe(ReportParameter<?, C> tag, C capability) {
        if (capability != null && tag.getCapabilityClass() != null && !tag.getCapabilityClass().isInstance(capability)) {
            throw new IllegalArgumentException(tag + " takes " + tag.getCapabilityClass().getName() + ", not " + capability.getClass().getName());
        }
        capabilities.put(tag, capability);
        return this;
    }

    public boolean containsTag(ReportParameter<?, ?> tag) {
        return capabilities.containsKey(tag);
    }

    public ReportParameterValuesCapability capture() {
        return new ReportParameterValuesCapability(capabilities);
    }
}
