/*
 * Declares which report parameters an operation-rate report accepts. The constructor fills one
 * capability creator with a report-columns capability and open-ended begin and end time
 * capabilities. createCapability captures those entries on demand.
 */
package com.samsung.solution.app.reports.central.business.slamgt.report.types;

import net.xoaframework.reportgenerator.ReportParameterValuesCapability;
import net.xoaframework.reportgenerator.ReportParameterValuesCapabilityCreator;
import net.xoaframework.solutionplatform.reportgenerator.CommonReportParameters;
import net.xoaframework.types.PointInTimeCapability;

public class OperationRateCapabilityCreator {
    
    private final ReportParameterValuesCapabilityCreator creator = new ReportParameterValuesCapabilityCreator();
    
    public OperationRateCapabilityCreator() {
        // Each put is guarded by containsTag, so a tag that is already present keeps its existing
        // capability instead of being replaced.
        if (!creator.containsTag(CommonReportParameters.REPORT_COLUMNS)) {
            creator.putSafe(CommonReportParameters.REPORT_COLUMNS, CommonReportParameters.reportColumnsCapability);
        }
        if (!creator.containsTag(CommonReportParameters.BEGIN_POINT_IN_TIME)) {
            creator.putSafe(CommonReportParameters.BEGIN_POINT_IN_TIME, PointInTimeCapability.ALL_TIMES);
        }
        if (!creator.containsTag(CommonReportParameters.END_POINT_IN_TIME)) {
            creator.putSafe(CommonReportParameters.END_POINT_IN_TIME, PointInTimeCapability.ALL_TIMES);
        }
    }
    
    
    public ReportParameterValuesCapability createCapability() {
        // No method other than the constructor adds entries, so every call captures the same three
        // tags.
        return creator.capture();
    }
}
