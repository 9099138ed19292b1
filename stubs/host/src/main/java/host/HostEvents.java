package host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.rbta.IRule;
import net.xoaframework.spi.rbta.IConditionSpi;
import net.xoaframework.spi.rbta.IRuleFactorySpiService;

import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * The events the bundle posts (topics samsung/...), printed after the command that caused them, and
 * the script's `event` and `rule` commands.
 */
class HostEvents implements EventHandler {

    static final String TOPICS = "samsung/*";

    private final List<Event> seen = Collections.synchronizedList(new ArrayList<Event>());
    private final Map<String, Event> last = new ConcurrentHashMap<String, Event>();

    @Override
    public void handleEvent(Event event) {
        seen.add(event);
        last.put(event.getTopic(), event);
    }

    /** The events seen since the last call, one line each. */
    String drain() throws Exception {
        StringBuilder out = new StringBuilder();
        synchronized (seen) {
            for (Event event : seen) {
                Map<String, Object> properties = new TreeMap<String, Object>();
                for (String name : event.getPropertyNames()) {
                    if (!name.equals(EventConstants.EVENT_TOPIC)) {
                        properties.put(name, describe(event.getProperty(name)));
                    }
                }
                out.append("\nevent ").append(event.getTopic()).append(' ').append(Json.print(properties));
            }
            seen.clear();
        }
        return out.toString();
    }

    private static Object describe(Object value) {
        if (value instanceof IDevice) {
            return "device " + ((IDevice) value).getResourceId();
        }
        if (value instanceof Calendar) {
            return String.format("%tF %<tT", value);
        }
        if (value instanceof Collection) {
            List<String> items = new ArrayList<String>();
            for (Object item : (Collection<?>) value) {
                items.add(String.valueOf(describe(item)));
            }
            Collections.sort(items);
            return items;
        }
        return value instanceof Number || value instanceof Boolean || value instanceof Map ? value : String.valueOf(value);
    }

    /** event TOPIC {json}: posts an event with the JSON object's fields as its properties. */
    static class Post implements Host.Command {
        @Override
        @SuppressWarnings("unchecked")
        public Object run(Host host, String args) throws Exception {
            String[] words = args.trim().split("\\s+", 2);
            Map<String, Object> properties = words.length > 1 ? Json.MAPPER.readValue(words[1], Map.class)
                    : Collections.<String, Object>emptyMap();
            ((EventAdmin) host.service(EventAdmin.class.getName())).postEvent(new Event(words[0], properties));
            return words[0];
        }
    }

    /**
     * rule FACTORY {json} TOPIC: makes the condition FACTORY (a rule factory's id or its simple name)
     * from the JSON (stored as two header bytes, then the UTF-8 JSON) and evaluates it for the last
     * event the bundle posted on TOPIC.
     */
    class Evaluate implements Host.Command {
        @Override
        public Object run(Host host, String args) throws Exception {
            List<String> words = Json.split(args);
            IRuleFactorySpiService factory = null;
            for (ServiceReference<?> ref : host.getContext().getAllServiceReferences(IRuleFactorySpiService.class.getName(), null)) {
                IRuleFactorySpiService candidate = (IRuleFactorySpiService) host.getContext().getService(ref);
                if (candidate.getId().equals(words.get(0)) || candidate.getId().endsWith("." + words.get(0))) {
                    factory = candidate;
                }
            }
            if (factory == null) {
                throw new IllegalArgumentException("no rule factory " + words.get(0));
            }
            byte[] json = words.get(1).getBytes(StandardCharsets.UTF_8);
            byte[] stored = new byte[json.length + 2];
            System.arraycopy(json, 0, stored, 2, json.length);
            IConditionSpi condition = factory.getConditionDeserializer(new IRule() {
            }).deserialize(stored);
            final Event event = last.get(words.get(2));
            return condition.evaluate(key -> Event.class.getName().equals(key) ? event : null);
        }
    }
}
