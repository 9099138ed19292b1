package com.samsung.solution.app.reports.central.localapi.troublemgt;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

/**
 * The values of the trouble reports' aggregates (recovery times by alert and by severity, trouble
 * status of a group, most frequent troubles): the keys of the repositories' rows and the grids'
 * column ids.
 */
public interface TroubleProperties {

    IProperty<Integer> TroubleCode = new PropertyImpl<Integer>("troubleReportTroubleCode");
    IProperty<String> AlertName = new PropertyImpl<String>("troubleReportAlertName");
    IProperty<TroubleDescriptorSeverity> TroubleSeverityLevel =
            new PropertyImpl<TroubleDescriptorSeverity>("troubleReportSeverityLevel");
    /** Troubles recovered. */
    IProperty<Long> Count = new PropertyImpl<Long>("troubleReportCount");
    /** Devices they were recovered on. */
    IProperty<Long> NumberOfDevices = new PropertyImpl<Long>("troubleReportNumberOfDevices");
    /** Mean recovery time in milliseconds (Double). */
    IProperty<Double> AverageTime = new PropertyImpl<Double>("troubleReportAverageTime");
    /** Longest recovery time in milliseconds. */
    IProperty<Long> MaximumTime = new PropertyImpl<Long>("troubleReportMaximumTime");
    /** Troubles opened, per severity. */
    IProperty<Long> Critical = new PropertyImpl<Long>("troubleReportCritical");
    IProperty<Long> Warning = new PropertyImpl<Long>("troubleReportWarning");
    IProperty<Long> Information = new PropertyImpl<Long>("troubleReportInformation");
    /** Times a trouble opened. */
    IProperty<Long> MaxCount = new PropertyImpl<Long>("troubleReportMaxCount");
}
