// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportgenerator;

import java.util.List;
import java.util.Map;

import net.xoaframework.reportgenerator.ReportParameterValues;
import net.xoaframework.reportgenerator.ReportParameterValuesCapability;
import net.xoaframework.reportgenerator.ReportType;

/**
 * Gives the content of the reports of one type: the entries (title, parameters, chart, grid),
 * each entry's rows, its total, and the grid's rows page by page. The bundle registers each
 * provider as a service with its report type's name in the "reportType" service property.
 */
public interface IReportDataProvider {

    ReportType getReportType();

    List<ReportContentEntry> getReportContentEntries(ReportParameterValues parameters);

    List<Map<String, String>> getReportContentEntryData(ReportContentEntry entry, ReportParameterValues parameters);

    Long getReportContentEntryDataTotal(ReportContentEntry entry, ReportParameterValues parameters);

    List<Map<String, String>> getReportContentEntryData(ReportContentEntry entry, ReportParameterValues parameters,
            Integer start, Integer limit);

    /** What the report type accepts; by default what its ReportType says. */
    default ReportParameterValuesCapability instanceReportCapabilities() {
        return getReportType() == null ? null : getReportType().getCapability();
    }

    /** The report type's default parameter values; by default what its ReportType says. */
    default ReportParameterValues instanceReportParameterValues() {
        return getReportType() == null ? null : getReportType().getDefaultValues();
    }
}
