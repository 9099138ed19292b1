/*
 * Keeps trouble alert descriptors in step with managed domains: handleEvent accepts only the
 * domain ADDED and DELETED topics, takes the domain from the event and branches on the topic.
 * ADDED asks the trouble manager to make persistent descriptors for the domain id; DELETED asks
 * the inherited trouble repository to remove that domain's descriptors. Both services are set
 * through OSGi setters before events arrive.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.listeners;

import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleManager;

import net.xoaframework.manageddomain.IManagedDomain;

import org.osgi.service.event.Event;
import org.osgi.service.log.LogService;

/**
 * Responsible for creation of "persistent" trouble alert descriptors on the
 * newly adopted domains as well as deletion of these descriptors on domain
 * removal.
 */
public class ManagedDomainListener extends AbstractListener {

    /**
     * Injected through setTroubleManager and used only for ADDED events; DELETED events go to the
     * inherited troubleRepository instead.
     */
    private ITroubleManager troubleManager;

    @Override
    public void handleEvent(Event event) {

        if (!isValid(event, "net/xoaframework/manageddomain/ADDED",
                "net/xoaframework/manageddomain/DELETED")) {
            logService.log(LogService.LOG_DEBUG,
                    "ManagedDomainListener ignored invalid event: [event: " + event + "]");
            return;
        }

        String topic = event.getTopic();

        // Both accepted topics carry the domain under the EventResourceKey property, and its
        // resource id keys the descriptor work below.
        IManagedDomain mDomain = (IManagedDomain) event
                .getProperty("EventResourceKey");

        long managedDomainId = mDomain.getManagedDomainResourceId();

        // Topics are compared exactly here, while isValid matched them ignoring case, so a topic
        // that passed validation in different letter case reaches neither branch and does nothing.
        if ("net/xoaframework/manageddomain/ADDED".equals(topic)) {

            logService.log(LogService.LOG_DEBUG,
                    "Calling troubleManager.makePersistentDescriptors(" + managedDomainId + ")");

            troubleManager.makePersistentDescriptors(managedDomainId);

        } else if ("net/xoaframework/manageddomain/DELETED".equals(topic)) {

            logService.log(LogService.LOG_DEBUG,
                    "Calling troubleRepository.removeManagedDomainDescriptors("
                            + managedDomainId + ")");

            troubleRepository.removeManagedDomainDescriptors(managedDomainId);
        }
    }

    /**
     * Injected by OSGi.
     * 
     * @param troubleManager injected trouble alert manager OSGi service.
     */
    public void setTroubleManager(ITroubleManager troubleManager) {
        this.troubleManager = troubleManager;
    }
}
