// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.devicemanagement;

import java.util.Collection;

import net.xoaframework.ext.types.AbstractBaseException;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.scheduler.ITask;

/** Collects device properties from the devices. */
public interface IDeviceDataCollectionService {

    /** A task that, run by the task manager, collects the properties of the devices. */
    ITask createRunnableTask(Collection<Long> deviceIds, Collection<IProperty<?>> properties) throws AbstractBaseException;
}
