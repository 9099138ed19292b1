/*
 * Declares which report parameters a supply info report accepts: the marker supplies type, the
 * status type and the report column list. The constructor fills one capability creator, and
 * createCapability captures it each time it is called.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.report.types;

import net.xoaframework.reportgenerator.ReportParameterValuesCapability;
import net.xoaframework.reportgenerator.ReportParameterValuesCapabilityCreator;
import net.xoaframework.solutionplatform.reportgenerator.CommonReportParameters;

public class SupplyInfoCapabilityCreator {
	
	private final ReportParameterValuesCapabilityCreator creator;
	
    public SupplyInfoCapabilityCreator() {
        this.creator = new ReportParameterValuesCapabilityCreator();
        
        // Each tag is put only if the creator does not already hold it, so no block adds a tag
        // twice.
        if (!creator.containsTag(MarkerSuppliesReportParameters.MARKER_SUPPLIES_TYPE)) {
        	creator.putSafe(MarkerSuppliesReportParameters.MARKER_SUPPLIES_TYPE, MarkerSuppliesReportParameters.reportMarkerSuppliesTypeCapability);
        }
        if (!creator.containsTag(MarkerSuppliesReportParameters.STATUS_TYPE)) {
        	creator.putSafe(MarkerSuppliesReportParameters.STATUS_TYPE, MarkerSuppliesReportParameters.reportStatusTypeCapability);
        }
        if (!creator.containsTag(CommonReportParameters.REPORT_COLUMNS)) {
        	creator.putSafe(CommonReportParameters.REPORT_COLUMNS, CommonReportParameters.reportColumnsCapability);
        }
 }

    public ReportParameterValuesCapability createCapability() {
    	return creator.capture();
    }
}
