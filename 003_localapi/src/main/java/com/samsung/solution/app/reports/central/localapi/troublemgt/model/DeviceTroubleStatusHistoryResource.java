package com.samsung.solution.app.reports.central.localapi.troublemgt.model;

import java.util.Calendar;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * Troubles opened on a device by severity: the rows the trouble-status facts leave per device,
 * group and time (entity DeviceTroubleStatusHistoryResource, hbm/aggregator.hbm.xml), joinable to
 * a device listing. The ids are the rows' property names.
 */
public interface DeviceTroubleStatusHistoryResource {

    IProperty<Long> DeviceGroupId = new PropertyImpl<Long>("troubleStatusDeviceGroupId");
    IProperty<Calendar> Time = new PropertyImpl<Calendar>("troubleStatusTime");
    IProperty<Long> CriticalCount = new PropertyImpl<Long>("troubleStatusCriticalCount");
    IProperty<Long> WarningCount = new PropertyImpl<Long>("troubleStatusWarningCount");
    IProperty<Long> InformationCount = new PropertyImpl<Long>("troubleStatusInformationCount");
}
