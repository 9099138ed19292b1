/*
 * Builds the default parameter values for a supply forecast report, whose only preset parameter is
 * the report column list. The static column list pairs each property id with a display label, and
 * newValues puts it into a fresh values creator and returns the captured result.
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

public class SupplyForecastValuesFactory {

	/**
	 * Three columns, kept in the order given to Arrays.asList: the device model name, then the
	 * toner type and the number to buy, each keyed by its property id.
	 */
	public static final StringWithIdList COLUMNS = new StringWithIdList(
	        Arrays.asList(
	                new StringWithId(IDeviceProperties.ModelName.getId(), "Model Name"),
	                new StringWithId(MarkerSuppliesProperties.TonerType.getId(), "Toner Type"),
	                new StringWithId(MarkerSuppliesProperties.NumberToBuy.getId(), "Number To Buy")
	        )
	);
	
    public ReportParameterValues newValues() {
        ReportParameterValuesCreator creator = new ReportParameterValuesCreator();
        creator.putSafe(CommonReportParameters.REPORT_COLUMNS, COLUMNS);
        return creator.capture();
    }
}
