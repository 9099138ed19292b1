package host;

import java.util.Dictionary;
import java.util.Hashtable;

import com.samsung.solution.xoah.targetplatformext.internal.publicapi.configuration.IConfigurationManagement;

import net.xoaframework.scheduler.ITaskManagerService;
import net.xoaframework.scheduler.ITaskSchedulerService;
import net.xoaframework.solutionplatform.remoteui.IRemoteUiPortalServiceExtension;

import org.osgi.service.event.EventAdmin;
import org.osgi.service.log.LogService;

/** Registers the host's services (stand-ins) in the framework before the bundle starts. */
class HostServices {

    static void register(Host host) {
        add(host, LogService.class, new HostLogService(), null);
        add(host, EventAdmin.class, new HostEventAdmin(host.getContext()), null);
        add(host, IConfigurationManagement.class, new HostConfiguration(), null);
        add(host, ITaskManagerService.class, new HostTaskManager(), null);
        add(host, ITaskSchedulerService.class, new HostTaskScheduler(), null);
        add(host, IRemoteUiPortalServiceExtension.class, new HostRemoteUi(), null);
    }

    static <T> void add(Host host, Class<T> type, T service, Dictionary<String, Object> properties) {
        host.getContext().registerService(type, service, properties == null ? new Hashtable<String, Object>() : properties);
    }
}
