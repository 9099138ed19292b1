package host;

import java.util.List;

import org.osgi.framework.ServiceReference;

import net.xoaframework.scheduler.IScheduledTaskInfo;
import net.xoaframework.scheduler.ITask;
import net.xoaframework.scheduler.ITaskManagerService;
import net.xoaframework.scheduler.ITaskSchedulerService;
import net.xoaframework.spi.scheduler.ITaskFactorySpiService;

/**
 * task FACTORY SCHEDULED: fires a scheduled task as the host's scheduler does when it is due:
 * the task factory the bundle registered with the id FACTORY (simple or full) deserializes the
 * parameters the scheduler keeps for SCHEDULED (a variable holding the scheduled task, or its id),
 * the task manager runs the task; prints its name, completed state and description.
 */
class TaskCommand implements Host.Command {

    @Override
    public Object run(Host host, String args) throws Exception {
        List<String> words = Json.split(args);
        Object scheduled = Json.read(host, words.get(1), Object.class);
        Long id = scheduled instanceof IScheduledTaskInfo ? ((IScheduledTaskInfo) scheduled).getResourceId()
                : Long.valueOf(((Number) scheduled).longValue());
        HostTaskScheduler.Info info = ((HostTaskScheduler) host.service(ITaskSchedulerService.class.getName())).get(id);
        ITaskFactorySpiService<?> factory = factory(host, words.get(0));
        if (!factory.getProviderId().equals(info.factoryProviderId) || !factory.getId().equals(info.factoryServiceId)) {
            throw new IllegalArgumentException("scheduled task " + id + " is made by " + info.factoryServiceId);
        }
        ITask task = factory.deserialize(info.callbackParam);
        ITaskManagerService manager = (ITaskManagerService) host.service(ITaskManagerService.class.getName());
        manager.start(task);
        manager.waitForComplete(task);
        return HostPlatform.TaskManager.describe(task);
    }

    private static ITaskFactorySpiService<?> factory(Host host, String name) throws Exception {
        ServiceReference<?>[] refs = host.getContext().getAllServiceReferences(ITaskFactorySpiService.class.getName(), null);
        for (ServiceReference<?> ref : refs == null ? new ServiceReference<?>[0] : refs) {
            ITaskFactorySpiService<?> factory = (ITaskFactorySpiService<?>) host.getContext().getService(ref);
            if (factory.getId().equals(name) || factory.getId().endsWith("." + name)) {
                return factory;
            }
        }
        throw new IllegalArgumentException("no task factory " + name);
    }
}
