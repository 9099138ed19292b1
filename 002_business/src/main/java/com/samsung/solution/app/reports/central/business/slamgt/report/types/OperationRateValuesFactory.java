/*
 * Supplies default parameter values for the operation-rate report. The only value is a fixed list
 * of eight report columns, each pairing a property id with an English display label, stored under
 * the report-columns tag.
 */
package com.samsung.solution.app.reports.central.business.slamgt.report.types;

import com.samsung.solution.app.reports.central.localapi.slamgt.SlaProperties;

import java.util.Arrays;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.reportgenerator.ReportParameterValues;
import net.xoaframework.reportgenerator.ReportParameterValuesCreator;
import net.xoaframework.solutionplatform.reportgenerator.CommonReportParameters;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithIdList;

public class OperationRateValuesFactory {
    /**
     * The list is shared and static. The first four ids come from generic device properties
     * (model, serial, host, location), and the last four come from SLA properties (operation time,
     * trouble count, fix time, operation rate).
     */
    public static final StringWithIdList COLUMNS = new StringWithIdList(Arrays.asList(
            new StringWithId(IDeviceProperties.ModelName.getId(), "Model Name"), 
            new StringWithId(IDeviceProperties.SerialNumber.getId(), "Serial Number"), 
            new StringWithId(IDeviceProperties.HostName.getId(), "Host Name"), 
            new StringWithId(IDeviceProperties.Location.getId(), "Location"), 
            new StringWithId(SlaProperties.OperationTime.getId(), "Operation Time"), 
            new StringWithId(SlaProperties.NumberOfTroubles.getId(), "Number Of Troubles"), 
            new StringWithId(SlaProperties.TroubleFixTime.getId(), "Trouble Fix Time"), 
            new StringWithId(SlaProperties.OperationRate.getId(), "Operation Rate")
            ));
    
    /**
     * A new creator is built on every call, so each returned value set holds only the
     * report-columns entry, set to COLUMNS.
     */
    public ReportParameterValues newValues() {
        ReportParameterValuesCreator creator = new ReportParameterValuesCreator();
        creator.putSafe(CommonReportParameters.REPORT_COLUMNS, COLUMNS);
        return creator.capture();
    }
}
