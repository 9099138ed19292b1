/*
 * Supplies default parameter values for a supply info report: the column list, plus the all value
 * for both the marker supplies type and the status type. Unlike the forecast and lifecycle details
 * factories, it presets these two filters as well as the columns. Each newValues call builds its
 * own creator, so separate calls do not share one.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.report.types;

import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesProperties;

import java.util.Arrays;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.reportgenerator.ReportParameterValues;
import net.xoaframework.reportgenerator.ReportParameterValuesCreator;
import net.xoaframework.solutionplatform.reportgenerator.CommonReportParameters;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithIdList;

public class SupplyInfoValuesFactory {

	/**
	 * Nine columns, kept in the order given to Arrays.asList: four device identity properties
	 * (model name, serial number, host name, location) followed by five supply properties, each
	 * paired with its display label.
	 */
	public static final StringWithIdList COLUMNS = new StringWithIdList(
	        Arrays.asList(
	                new StringWithId(IDeviceProperties.ModelName.getId(), "Model Name"),
	                new StringWithId(IDeviceProperties.SerialNumber.getId(), "Serial Number"),
	                new StringWithId(IDeviceProperties.HostName.getId(), "Host Name"),
	                new StringWithId(IDeviceProperties.Location.getId(), "Location"),
	                new StringWithId(MarkerSuppliesProperties.Info.getId(), "Info"),
	                new StringWithId(MarkerSuppliesProperties.Description.getId(), "Description"),
	                new StringWithId(MarkerSuppliesProperties.MaximumCapacity.getId(), "Maximum Capacity"),
	                new StringWithId(MarkerSuppliesProperties.CurrentLevel.getId(), "Current Level"),
	                new StringWithId(MarkerSuppliesProperties.SupplyUnit.getId(), "Supply Unit")
	        )
	);
	
    public ReportParameterValues newValues() {
        ReportParameterValuesCreator creator = new ReportParameterValuesCreator();
        
        creator.putSafe(CommonReportParameters.REPORT_COLUMNS, COLUMNS);
        // Both filters start at their all value, and the column list is put before them.
        creator.putSafe(MarkerSuppliesReportParameters.MARKER_SUPPLIES_TYPE, MarkerSuppliesReportParameters.reportMarkerSuppliesTypeAll);
        creator.putSafe(MarkerSuppliesReportParameters.STATUS_TYPE, MarkerSuppliesReportParameters.reportStatusTypeAll);
        
        return creator.capture();
    }
}
