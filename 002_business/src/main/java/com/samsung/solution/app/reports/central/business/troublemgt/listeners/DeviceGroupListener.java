/*
 * Reacts to device group deletion events: handleEvent drops any event whose topic is not the group
 * DELETED topic, otherwise reads the group's resourceId property and asks the trouble repository,
 * injected through the parent class, to delete its data for that group.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.listeners;

import org.osgi.service.event.Event;
import org.osgi.service.log.LogService;

/**
 * Responsible for handling deletion of device groups by the trouble alert
 * module.
 */
public class DeviceGroupListener extends AbstractListener {

    @Override
    public void handleEvent(Event event) {

        if (!isValid(event, "net/xoaframework/devicemanagement/devicegroup/DELETED")) {
            logService.log(LogService.LOG_DEBUG,
                    "DeviceGroupListener ignored invalid event: [event: " + event + "]");
            return;
        }

        Long groupResourceId = (Long) event.getProperty("resourceId");

        logService.log(LogService.LOG_DEBUG,
                "Calling troubleRepository.deleteOnGroupRemoved(" + groupResourceId + ")");

        troubleRepository.deleteOnGroupRemoved(groupResourceId);
    }

}
