package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.samsung.solution.xoah.targetplatformext.internal.publicapi.configuration.IConfigurationManagement;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.datacollection.DeviceDataCollectionTaskResult;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.instance.InstanceSettingsService;

import net.xoaframework.context.IXoaContext;
import net.xoaframework.devicemanagement.IDeviceDataCollectionService;
import net.xoaframework.ext.event.XoaPropertyChangedEvent;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.Result;
import net.xoaframework.ext.ui.remote.portal.IRemoteUiPortalService;
import net.xoaframework.scheduler.CompletedTaskStateEnum;
import net.xoaframework.scheduler.ITask;
import net.xoaframework.scheduler.ITaskManagerService;
import net.xoaframework.scheduler.TaskManagerException;
import net.xoaframework.spi.context.IXoaContextHolderSpiService;

/** Stand-ins for the host's platform services: settings, tasks, data collection, instance, context. */
class HostPlatform {

    /**
     * The host's settings: register gives a default unless a value is set; set (from the script:
     * call IConfigurationManagement set ID VALUE, or set APP_ID ID VALUE) changes one.
     */
    public static class Configuration implements IConfigurationManagement {
        private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

        public void set(String id, Object value) {
            values.put(id, value);
        }

        public void set(String applicationId, String id, Object value) {
            values.put(applicationId + "/" + id, value);
        }

        @Override
        public void register(String id, boolean defaultValue) {
            values.putIfAbsent(id, defaultValue);
        }

        @Override
        public void register(String id, long defaultValue) {
            values.putIfAbsent(id, defaultValue);
        }

        @Override
        public <E extends Enum<E>> void register(String id, E defaultValue, Class<E> type) {
            values.putIfAbsent(id, defaultValue);
        }

        @Override
        public boolean getBoolConfigurationProperty(String id) {
            return Boolean.parseBoolean(String.valueOf(values.get(id)));
        }

        @Override
        public boolean getBoolConfigurationProperty(String applicationId, String id) {
            return getBoolConfigurationProperty(applicationId + "/" + id);
        }

        @Override
        public long getLongConfigurationProperty(String id) {
            Object value = values.get(id);
            return value == null ? 0 : Long.parseLong(String.valueOf(value));
        }

        @Override
        public <E extends Enum<E>> E getEnumConfigurationProperty(String id, Class<E> type) {
            Object value = values.get(id);
            return value == null ? null : Enum.valueOf(type, value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value));
        }
    }

    /** Runs each task in a thread of its own; lastTask (from the script) shows how the last one ended. */
    static class TaskManager implements ITaskManagerService {
        private final Map<ITask, Thread> running = new ConcurrentHashMap<ITask, Thread>();
        private volatile ITask last;

        public Map<String, Object> lastTask() {
            return last == null ? null : describe(last);
        }

        static Map<String, Object> describe(ITask task) {
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            result.put("task", task.getTaskName());
            result.put("state", task.getCompletedTaskState());
            result.put("description", task.getCompletedTaskStateDescription());
            return result;
        }

        @Override
        public void start(ITask task) {
            last = task;
            Thread thread = new Thread(task, "task " + task.getTaskName());
            running.put(task, thread);
            thread.start();
        }

        @Override
        public void waitForComplete(ITask task) throws TaskManagerException {
            waitForComplete(0, task);
        }

        @Override
        public void waitForComplete(long timeoutMillis, ITask task) throws TaskManagerException {
            Thread thread = running.get(task);
            try {
                if (thread != null) {
                    thread.join(timeoutMillis);
                    if (!thread.isAlive()) {
                        running.remove(task);
                    }
                }
            } catch (InterruptedException e) {
                throw new TaskManagerException(null, "interrupted waiting for " + task.getTaskName(), e);
            }
        }
    }

    /**
     * Collects device properties: the host's data is the devices' own, so collecting a device reads
     * its current values and posts UPDATED_MULTIPLE with them, as a poll does; a device the host does
     * not know fails every property.
     */
    static class DataCollection implements IDeviceDataCollectionService {
        private final HostData data;

        DataCollection(HostData data) {
            this.data = data;
        }

        @Override
        public ITask createRunnableTask(final Collection<Long> deviceIds, final Collection<IProperty<?>> properties) {
            return new ITask() {
                private final Map<Long, Collection<Result<Result.ResultEnum, IProperty<?>>>> results =
                        new HashMap<Long, Collection<Result<Result.ResultEnum, IProperty<?>>>>();
                private CompletedTaskStateEnum state;

                @Override
                public void run() {
                    for (Long id : deviceIds) {
                        HostData.Device device = data.devices.get(id);
                        List<Result<Result.ResultEnum, IProperty<?>>> outcome = new ArrayList<Result<Result.ResultEnum, IProperty<?>>>();
                        Map<String, XoaPropertyChangedEvent> collected = new LinkedHashMap<String, XoaPropertyChangedEvent>();
                        for (IProperty<?> property : properties) {
                            outcome.add(new Result<Result.ResultEnum, IProperty<?>>(
                                    device == null ? Result.ResultEnum.Failed : Result.ResultEnum.Success, property));
                            if (device != null) {
                                collected.put(property.getId(), new XoaPropertyChangedEvent(device,
                                        device.getPropertyValue(property), java.util.Calendar.getInstance()));
                            }
                        }
                        results.put(id, outcome);
                        if (device != null) {
                            Map<String, Object> event = new Hashtable<String, Object>();
                            event.put("EventResourceKey", device.copy());
                            event.put("DeviceUpdatedMultiplePropertiesKey", collected);
                            data.post("net/xoaframework/devicemanagement/device/properties/UPDATED_MULTIPLE", event);
                        }
                    }
                    state = CompletedTaskStateEnum.CompletedNoErrors;
                }

                @Override
                public Long getResourceId() {
                    return null;
                }

                @Override
                public String getTaskName() {
                    return "collect " + deviceIds;
                }

                @Override
                public CompletedTaskStateEnum getCompletedTaskState() {
                    return state;
                }

                @Override
                public String getCompletedTaskStateDescription() {
                    return null;
                }

                @Override
                public Object getCompletedPrivateData() {
                    return new DeviceDataCollectionTaskResult(results);
                }
            };
        }
    }

    /** This instance serves every managed domain of the host. */
    static class InstanceSettings implements InstanceSettingsService {
        private final HostData data;

        InstanceSettings(HostData data) {
            this.data = data;
        }

        @Override
        public Collection<Long> getInstanceMDomainIds() {
            return new ArrayList<Long>(data.domains.keySet());
        }
    }

    /** The current thread's context. */
    static class ContextHolder implements IXoaContextHolderSpiService {
        private final ThreadLocal<IXoaContext> context = new ThreadLocal<IXoaContext>();

        @Override
        public IXoaContext getXoaContext() {
            return context.get();
        }

        @Override
        public void setContext(IXoaContext xoaContext) {
            context.set(xoaContext);
        }
    }

    static class RemoteUiPortal implements IRemoteUiPortalService {
    }
}
