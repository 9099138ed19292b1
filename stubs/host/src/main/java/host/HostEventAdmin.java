package host;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * Stand-in for the host's EventAdmin: an event goes to every registered EventHandler whose
 * event.topics match its topic (a trailing * matches any sub-topic), in the caller's thread, so a
 * script sees its effects in the next command. A handler's failure is logged, as EventAdmin does.
 * As with the host's asynchronous postEvent, an event posted while another is being delivered
 * waits until every handler has had that one (events reach handlers in the order posted).
 */
class HostEventAdmin implements EventAdmin {

    private final BundleContext context;

    HostEventAdmin(BundleContext context) {
        this.context = context;
    }

    @Override
    public void postEvent(Event event) {
        List<Event> queue = posted.get();
        queue.add(event);
        if (queue.size() > 1) {
            return;
        }
        for (int i = 0; i < queue.size(); i++) {
            sendEvent(queue.get(i));
        }
        queue.clear();
    }

    /** The events posted in this thread still to deliver, the one being delivered first. */
    private final ThreadLocal<List<Event>> posted = ThreadLocal.withInitial(ArrayList::new);

    @Override
    public void sendEvent(Event event) {
        ServiceReference<?>[] refs;
        try {
            refs = context.getAllServiceReferences(EventHandler.class.getName(), null);
        } catch (InvalidSyntaxException e) {
            throw new IllegalStateException(e);
        }
        if (refs == null) {
            return;
        }
        for (ServiceReference<?> ref : refs) {
            if (matches(ref.getProperty(EventConstants.EVENT_TOPIC), event.getTopic())) {
                EventHandler handler = (EventHandler) context.getService(ref);
                try {
                    handler.handleEvent(event);
                } catch (RuntimeException e) {
                    System.err.println("[ERROR] event handler " + handler.getClass().getName() + " failed on " + event.getTopic());
                    e.printStackTrace();
                } finally {
                    context.ungetService(ref);
                }
            }
        }
    }

    static boolean matches(Object topics, String topic) {
        String[] list = topics instanceof String ? new String[] {(String) topics}
                : topics instanceof String[] ? (String[]) topics : new String[0];
        for (String t : list) {
            if (t.equals("*") || t.equals(topic) || (t.endsWith("/*") && topic.startsWith(t.substring(0, t.length() - 1)))) {
                return true;
            }
        }
        return false;
    }
}
