// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.reportgenerator;

/**
 * A kind of report the host can generate. A report data provider returns the one it was given;
 * the host finds the provider of a report type by the "reportType" service property that equals
 * the type's name.
 */
public class ReportType {

    private final String name;
    private final ReportParameterValuesCapability capability;
    private final ReportParameterValues defaultValues;

    public ReportType(String name) {
        this(name, null, null);
    }

    /** A report type with the parameters it accepts and their default values. */
    public ReportType(String name, ReportParameterValuesCapability capability, ReportParameterValues defaultValues) {
        this.name = name;
        this.capability = capability;
        this.defaultValues = defaultValues;
    }

    public String getName() {
        return name;
    }

    public ReportParameterValuesCapability getCapability() {
        return capability;
    }

    public ReportParameterValues getDefaultValues() {
        return defaultValues;
    }

    @Override
    public String toString() {
        return name;
    }
}
