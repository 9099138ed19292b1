package host;

import java.util.Dictionary;
import java.util.Hashtable;

import com.samsung.solution.xoah.targetplatformext.aggregator.IFactAggregator;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.configuration.IConfigurationManagement;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.instance.InstanceSettingsService;

import net.xoaframework.devicemanagement.IDeviceDataCollectionService;
import net.xoaframework.ext.ui.remote.portal.IRemoteUiPortalService;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.messagecode.IMessageCode;
import net.xoaframework.messagecode.IMessageCodeManagerService;
import net.xoaframework.scheduler.ITaskManagerService;
import net.xoaframework.scheduler.ITaskSchedulerService;
import net.xoaframework.solutionplatform.remoteui.IRemoteUiPortalServiceExtension;
import net.xoaframework.spi.context.IXoaContextHolderSpiService;

import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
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
        add(host, IConfigurationManagement.class, new HostPlatform.Configuration(), null);
        add(host, ITaskManagerService.class, new HostPlatform.TaskManager(), null);
        add(host, IDeviceDataCollectionService.class, new HostPlatform.DataCollection(host.data), null);
        add(host, InstanceSettingsService.class, new HostPlatform.InstanceSettings(host.data), null);
        add(host, IXoaContextHolderSpiService.class, new HostPlatform.ContextHolder(), null);
        add(host, IRemoteUiPortalService.class, new HostPlatform.RemoteUiPortal(), null);
        add(host, ITaskSchedulerService.class, new HostTaskScheduler(), null);
        add(host, IRemoteUiPortalServiceExtension.class, new HostRemoteUi(), null);
        // A message code's text: the registered (remote UI) message of that code, else the code.
        add(host, IMessageCodeManagerService.class, (type, severity, code) -> {
            IMessageCode registered = new HostRemoteUi().getRegisteredMessageCode(code);
            return registered != null ? registered : () -> new java.text.MessageFormat(code);
        }, null);
        Dictionary<String, Object> bundleTopics = new Hashtable<String, Object>();
        bundleTopics.put(EventConstants.EVENT_TOPIC, HostEvents.TOPICS);
        add(host, EventHandler.class, host.events, bundleTopics);
        HostFacts facts = new HostFacts(() -> host.getBundle().getParent());
        TroubleFacts.feed(facts);
        CoverageFacts.feed(facts);
        SupplyFacts.feed(facts);
        add(host, IFactAggregator.class, facts, null);
        add(host, IListingManagerService.class, new HostListing(host.data, () -> host.getBundle().getParent(), host.getContext(), facts), null);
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
