package com.samsung.solution.app.reports.central.localapi.troublemgt.model;

import java.util.Calendar;

import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * Troubles opened and closed on a device: the rows the trouble-history facts leave per device,
 * group, time, trouble code and severity (entity DeviceTroubleHistoryResource,
 * hbm/aggregator.hbm.xml), joinable to a device listing. The ids are the rows' property names;
 * MostFrequentTrouble1..5 are report columns, not kept.
 */
public interface DeviceTroubleHistoryResource {

    IProperty<Long> DeviceGroupId = new PropertyImpl<Long>("troubleHistoryDeviceGroupId");
    IProperty<Calendar> Time = new PropertyImpl<Calendar>("troubleHistoryTime");
    IProperty<Integer> TroubleCode = new PropertyImpl<Integer>("troubleHistoryTroubleCode");
    IProperty<TroubleDescriptorSeverity> SeverityLevel =
            new PropertyImpl<TroubleDescriptorSeverity>("troubleHistorySeverityLevel");
    IProperty<Long> OpenedCount = new PropertyImpl<Long>("troubleHistoryOpenedCount");
    IProperty<Long> ClosedCount = new PropertyImpl<Long>("troubleHistoryClosedCount");
    /** The total of the closed troubles' milliseconds. */
    IProperty<Long> AverageTime = new PropertyImpl<Long>("troubleHistoryAverageTime");
    IProperty<Long> MaximumTime = new PropertyImpl<Long>("troubleHistoryMaximumTime");

    IProperty<String> MostFrequentTrouble1 = new PropertyImpl<String>("mostFrequentTrouble1");
    IProperty<String> MostFrequentTrouble2 = new PropertyImpl<String>("mostFrequentTrouble2");
    IProperty<String> MostFrequentTrouble3 = new PropertyImpl<String>("mostFrequentTrouble3");
    IProperty<String> MostFrequentTrouble4 = new PropertyImpl<String>("mostFrequentTrouble4");
    IProperty<String> MostFrequentTrouble5 = new PropertyImpl<String>("mostFrequentTrouble5");
}
