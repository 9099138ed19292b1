// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.spi.scheduler;

import net.xoaframework.scheduler.ITask;
import net.xoaframework.scheduler.TaskFactoryException;
import net.xoaframework.spi.types.IDeserializerSpi;
import net.xoaframework.spi.types.ISerializableSpi;

/**
 * Makes a task from its parameters; the host's scheduler finds it by provider and service id and
 * deserializes a scheduled task's stored parameters with it when the task is due.
 */
public interface ITaskFactorySpiService<T extends ISerializableSpi> extends IDeserializerSpi<ITask> {

    ITask createRunnableTask(T taskProperties);

    T getTaskPropertiesFromBinary(byte[] binaryValue) throws TaskFactoryException;

    void validateParams(T taskProperties) throws TaskFactoryException;

    String getId();

    String getProviderId();
}
