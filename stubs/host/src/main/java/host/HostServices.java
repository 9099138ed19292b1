package host;

import java.util.Dictionary;
import java.util.Hashtable;

import com.samsung.solution.xoah.targetplatformext.aggregator.IFactAggregator;

import org.osgi.service.event.EventAdmin;
import org.osgi.service.log.LogService;

/** Registers the host's services (stand-ins) in the framework before the bundle starts. */
class HostServices {

    static void register(Host host) {
        add(host, LogService.class, new HostLogService(), null);
        add(host, EventAdmin.class, new HostEventAdmin(host.getContext()), null);
        HostFacts facts = new HostFacts(() -> host.getBundle().getParent());
        TroubleFacts.feed(facts);
        add(host, IFactAggregator.class, facts, null);
    }

    static <T> void add(Host host, Class<T> type, T service, Dictionary<String, Object> properties) {
        host.getContext().registerService(type, service, properties == null ? new Hashtable<String, Object>() : properties);
    }
}
