package host;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.event.EventAdmin;
import org.osgi.service.log.LogService;

import net.xoaframework.solutionplatform.columns.IResouceLabelService;
import net.xoaframework.solutionplatform.devicemgt.IDeviceGroupManagementService;
import net.xoaframework.solutionplatform.reportgenerator.ChartModel;
import net.xoaframework.solutionplatform.reportgenerator.IChartModelFactoryService;

/** Registers the host's services (stand-ins) in the framework before the bundle starts. */
class HostServices {

    static void register(Host host) {
        add(host, LogService.class, new HostLogService(), null);
        add(host, EventAdmin.class, new HostEventAdmin(host.getContext()), null);
        // Report framework: chart models, the labels users customised (the stand-in keeps none),
        // device groups with their sub-groups.
        add(host, IChartModelFactoryService.class, ChartModel::new, null);
        add(host, IResouceLabelService.class, key -> null, null);
        add(host, IDeviceGroupManagementService.class, new HostDeviceGroups(host.getContext()), null);
    }

    static <T> void add(Host host, Class<T> type, T service, Dictionary<String, Object> properties) {
        host.getContext().registerService(type, service, properties == null ? new Hashtable<String, Object>() : properties);
    }
}
