/*
 * Declares the parameters a supply lifecycle details report accepts: marker supplies type, event
 * type, report columns, and begin and end points in time. It differs from the lifecycle capability
 * only by taking an event type where that one takes a status type. The constructor registers all
 * five tags once, and createCapability captures them.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.report.types;

import net.xoaframework.reportgenerator.ReportParameterValuesCapability;
import net.xoaframework.reportgenerator.ReportParameterValuesCapabilityCreator;
import net.xoaframework.solutionplatform.reportgenerator.CommonReportParameters;
import net.xoaframework.types.PointInTimeCapability;

public class SupplyLifecycleDetailsCapabilityCreator {
	
	private final ReportParameterValuesCapabilityCreator creator;
	
    public SupplyLifecycleDetailsCapabilityCreator() {
        this.creator = new ReportParameterValuesCapabilityCreator();
        
        if (!creator.containsTag(MarkerSuppliesReportParameters.MARKER_SUPPLIES_TYPE)) {
        	creator.putSafe(MarkerSuppliesReportParameters.MARKER_SUPPLIES_TYPE, MarkerSuppliesReportParameters.reportMarkerSuppliesTypeCapability);
        }
        // As with the other tags, this one is checked before it is put, so it is added at most
        // once.
        if (!creator.containsTag(MarkerSuppliesReportParameters.EVENT_TYPE)) {
        	creator.putSafe(MarkerSuppliesReportParameters.EVENT_TYPE, MarkerSuppliesReportParameters.reportEventTypeCapability);
        }
        if (!creator.containsTag(CommonReportParameters.REPORT_COLUMNS)) {
        	creator.putSafe(CommonReportParameters.REPORT_COLUMNS, CommonReportParameters.reportColumnsCapability);
        }
        // The begin and end bounds both use ALL_TIMES, the same as in the lifecycle capability.
        if(!creator.containsTag(CommonReportParameters.BEGIN_POINT_IN_TIME)){
            creator.putSafe(CommonReportParameters.BEGIN_POINT_IN_TIME, PointInTimeCapability.ALL_TIMES);
        }
        if(!creator.containsTag(CommonReportParameters.END_POINT_IN_TIME)){
            creator.putSafe(CommonReportParameters.END_POINT_IN_TIME, PointInTimeCapability.ALL_TIMES);
        }
}

    public ReportParameterValuesCapability createCapability() {
    	return creator.capture();
    }
}
