package com.samsung.solution.app.reports.central.business.troublemgt.listeners;

import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleRepository;

import java.util.Arrays;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;

/**
 * This class serves as a parent for all event listeners of trouble management
 * module.
 */
public abstract class AbstractListener implements EventHandler {

    /**
     * Used for logging.
     */
    protected LogService logService;

    /**
     * Trouble repository service, injected by OSGi.
     */
    protected ITroubleRepository troubleRepository;

    @Override
    public abstract void handleEvent(Event event);

    /**
     * Checks whether given <b>event</b> has a type contained in a list of <b>
     * eventTypes</b>. If no - then the event is considered invalid.
     * 
     * @param event Event to be checked for validity.
     * @param eventTypes Possible types of the {@linkplain Event#getTopic()
     *            InternalEvent}.
     * @return True if event is not declined by its type; false otherwise.
     */
    protected boolean isValid(Event event, String... eventTypes) {
        // A null event, a null or empty type list all count as invalid. Every path logs, so
        // logService must be injected before the first call.
        if (event == null || eventTypes == null || eventTypes.length == 0) {
            logService.log(LogService.LOG_DEBUG,
                    "Event is considered invalid because of bad input params: [event: " + event
                            + ", eventTypes: " + Arrays.toString(eventTypes) + "]");
            return false;
        }

        for (String eventType : eventTypes) {
            // Topics match case-insensitively and the first match wins. A null topic never
            // matches.
            if (eventType.equalsIgnoreCase(event.getTopic())) {
                logService.log(LogService.LOG_DEBUG, "Event is valid: [event: " + event + "]");
                return true;
            }
        }

        // Reached only when no listed type matched the event's topic.
        logService.log(LogService.LOG_DEBUG,
                "Event is invalid because its type is not found in configuration: [event: "
                        + event + "]");
        return false;
    }

    /**
     * Injected by OSGi.
     * 
     * @param logService injected log service.
     */
    public void setLogService(LogService logService) {
        this.logService = logService;
    }

    /**
     * Injected by OSGi.
     * 
     * @param troubleRepository injected trouble alert repository OSGi service.
     */
    public void setTroubleRepository(ITroubleRepository troubleRepository) {
        this.troubleRepository = troubleRepository;
    }

}
