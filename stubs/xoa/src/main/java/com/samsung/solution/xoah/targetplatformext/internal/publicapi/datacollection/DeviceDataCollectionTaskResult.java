// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.datacollection;

import java.util.Collection;
import java.util.Map;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.Result;

/** What a data collection task left: per device, the outcome of collecting each property. */
public class DeviceDataCollectionTaskResult {

    private final Map<Long, Collection<Result<Result.ResultEnum, IProperty<?>>>> results;

    public DeviceDataCollectionTaskResult(Map<Long, Collection<Result<Result.ResultEnum, IProperty<?>>>> results) {
        this.results = results;
    }

    /** The device's outcomes, or null if the task did not collect it. */
    public Collection<Result<Result.ResultEnum, IProperty<?>>> getResultForDevice(Long deviceId) {
        return results.get(deviceId);
    }
}
