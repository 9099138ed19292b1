package com.samsung.solution.app.reports.central.localapi.slamgt.model;

import java.util.Calendar;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * Operation rate of a device: the rows the operation-rate facts leave per device, group and time
 * (entity OperationRateResource, hbm/aggregator.hbm.xml), joinable to a device listing. The ids are
 * the rows' property names; OperationTime and OperationRate are computed by the report, not kept.
 */
public interface OperationRateResource {

    IProperty<Long> DeviceGroupId = new PropertyImpl<Long>("operationRateDeviceGroupId");
    IProperty<Calendar> Time = new PropertyImpl<Calendar>("operationRateTime");
    /** Critical troubles of the outages that closed. */
    IProperty<Long> TroubleCount = new PropertyImpl<Long>("operationRateTroubleCount");
    /** Milliseconds the device was out of work with those troubles. */
    IProperty<Long> TroubleFixTime = new PropertyImpl<Long>("operationRateTroubleFixTime");
    IProperty<Long> OperationTime = new PropertyImpl<Long>("operationRateOperationTime");
    IProperty<Long> OperationRate = new PropertyImpl<Long>("operationRate");
}
