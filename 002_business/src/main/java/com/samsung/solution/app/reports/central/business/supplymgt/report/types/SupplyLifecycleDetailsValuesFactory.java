/*
 * Provides default parameter values for a supply lifecycle details report, presetting only its
 * twelve columns. Device identity columns come first, then the toner type, the dates at which a
 * supply was installed, ran low and ran empty, and four page counts between those stages and
 * replacement. The marker supplies type and event type filters declared by the matching capability
 * are not set here.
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

public class SupplyLifecycleDetailsValuesFactory {

	/**
	 * Twelve columns: four device identity fields, then toner type and three dates, then four page
	 * counts covering install to low, low to empty, empty to replace, and the whole span from
	 * install to replace.
	 */
	public static final StringWithIdList COLUMNS = new StringWithIdList(
	        Arrays.asList(
	                new StringWithId(IDeviceProperties.ModelName.getId(), "Model Name"),
	                new StringWithId(IDeviceProperties.SerialNumber.getId(), "Serial Number"),
	                new StringWithId(IDeviceProperties.HostName.getId(), "Host Name"),
	                new StringWithId(IDeviceProperties.Location.getId(), "Location"),
	                new StringWithId(MarkerSuppliesProperties.TonerType.getId(), "Toner Type"),
	                new StringWithId(MarkerSuppliesProperties.InstallDate.getId(), "Install Date"),
	                new StringWithId(MarkerSuppliesProperties.LowDate.getId(), "Low Date"),
	                new StringWithId(MarkerSuppliesProperties.EmptyDate.getId(), "Empty Date"),
	                new StringWithId(MarkerSuppliesProperties.PageCountFromInstallToLow.getId(), "Page Count From Install To Low"),
	                new StringWithId(MarkerSuppliesProperties.PageCountFromLowToEmpty.getId(), "Page Count From Low To Empty"),
	                new StringWithId(MarkerSuppliesProperties.PageCountFromEmptyToReplace.getId(), "Page Count From Empty To Replace"),
	                new StringWithId(MarkerSuppliesProperties.PageCountFromInstallToReplace.getId(), "Page Count From Install To Replace")
	        )
	);
	
    /**
     * Each call creates a new creator holding only REPORT_COLUMNS, then returns its capture.
     */
    public ReportParameterValues newValues() {
        ReportParameterValuesCreator creator = new ReportParameterValuesCreator();
        creator.putSafe(CommonReportParameters.REPORT_COLUMNS, COLUMNS);
        return creator.capture();
    }
}
