/*
 * Declares the parameters a supply lifecycle report accepts: marker supplies type, status type,
 * report columns, and a begin and an end point in time. It matches the supply info capability but
 * adds the two time bounds. The constructor registers the five tags once, and createCapability
 * captures the creator whenever it is called.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.report.types;

import net.xoaframework.reportgenerator.ReportParameterValuesCapability;
import net.xoaframework.reportgenerator.ReportParameterValuesCapabilityCreator;
import net.xoaframework.solutionplatform.reportgenerator.CommonReportParameters;
import net.xoaframework.types.PointInTimeCapability;

public class SupplyLifecycleCapabilityCreator {
	
	/**
	 * Written only in the constructor and read only by createCapability, so each capture reflects
	 * the five tags registered there.
	 */
	private final ReportParameterValuesCapabilityCreator creator;
	
    public SupplyLifecycleCapabilityCreator() {
    	
        this.creator = new ReportParameterValuesCapabilityCreator();
        
        if (!creator.containsTag(MarkerSuppliesReportParameters.MARKER_SUPPLIES_TYPE)) {
        	creator.putSafe(MarkerSuppliesReportParameters.MARKER_SUPPLIES_TYPE, MarkerSuppliesReportParameters.reportMarkerSuppliesTypeCapability);
        }
        if (!creator.containsTag(MarkerSuppliesReportParameters.STATUS_TYPE)) {
        	creator.putSafe(MarkerSuppliesReportParameters.STATUS_TYPE, MarkerSuppliesReportParameters.reportStatusTypeCapability);
        }
        if (!creator.containsTag(CommonReportParameters.REPORT_COLUMNS)) {
        	creator.putSafe(CommonReportParameters.REPORT_COLUMNS, CommonReportParameters.reportColumnsCapability);
        }
        // The begin and end bounds get the same ALL_TIMES capability, and each is put only if its
        // tag is not already present.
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
