package com.samsung.solution.app.reports.central.localapi.troublemgt.model;

import java.util.Calendar;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * Outages of a device (Status Down until back): the rows the availability facts leave per device,
 * group and time (entity DeviceAvailabilityResource, hbm/aggregator.hbm.xml), joinable to a device
 * listing. The ids are the rows' property names.
 */
public interface DeviceAvailabilityResource {

    IProperty<Long> DeviceGroupId = new PropertyImpl<Long>("availabilityDeviceGroupId");
    IProperty<Calendar> Time = new PropertyImpl<Calendar>("availabilityTime");
    IProperty<Long> Count = new PropertyImpl<Long>("availabilityCount");
    /** The total of the outages' milliseconds (divided by Count for the mean). */
    IProperty<Long> AverageTime = new PropertyImpl<Long>("availabilityAverageTime");
    IProperty<Long> MaximumTime = new PropertyImpl<Long>("availabilityMaximumTime");
}
