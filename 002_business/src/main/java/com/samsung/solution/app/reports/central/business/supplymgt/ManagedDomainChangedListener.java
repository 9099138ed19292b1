/*
 * Sets up supply-management defaults when a managed domain is created. handleEvent takes the
 * event's resource and, for a managed domain on a topic ending in ADDED, first saves a default
 * threshold template and then creates default change-threshold settings for the domain id. A topic
 * ending in DELETED is only logged. Events whose resource is not a managed domain are logged at
 * debug level.
 */
package com.samsung.solution.app.reports.central.business.supplymgt;

import com.samsung.solution.app.reports.central.localapi.supplymgt.IMarkerSuppliesChangeThresholdManager;
import com.samsung.solution.app.reports.central.localapi.supplymgt.ISupplyThresholdTemplateManager;
import com.samsung.solution.app.reports.central.localapi.supplymgt.exception.SupplyManagementException;

import java.text.MessageFormat;

import net.xoaframework.manageddomain.IManagedDomain;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;

public class ManagedDomainChangedListener implements EventHandler{
    
    private final LogService logService;
    private final IMarkerSuppliesChangeThresholdManager mkChangeThresholdManager;
    private final ISupplyThresholdTemplateManager supplyThresholdManger;
    
    public ManagedDomainChangedListener(final LogService logService, final IMarkerSuppliesChangeThresholdManager mkChangeThresholdManager, final ISupplyThresholdTemplateManager supplyThresholdManger) {
        this.logService = logService;
        this.mkChangeThresholdManager = mkChangeThresholdManager;
        this.supplyThresholdManger = supplyThresholdManger;
    }
    
    /**
     * A direct pass-through to the template manager; its checked SupplyManagementException is
     * caught by handleEvent.
     */
    private void processThresholdTemplate(Long managedDomainId) throws SupplyManagementException {
    	supplyThresholdManger.saveThresholdTemplateAsDefault(managedDomainId);
    }
    
    private void processChanageThreshold(Long managedDomainId) {
    	mkChangeThresholdManager.createDefaultSettings(managedDomainId);
    }

    public void handleEvent(Event event) {
        Object resource = event.getProperty("EventResourceKey");
        if(resource instanceof IManagedDomain) {
            IManagedDomain managedDomain = (IManagedDomain)resource;
            // Topics are matched by suffix only, so any topic ending in ADDED qualifies.
            if (event.getTopic().endsWith( "ADDED" )) {
        	    logService.log(LogService.LOG_DEBUG, "Managed domain added event received");
        	    try {
        		Long managedDomainId =  managedDomain.getResourceId();
        		// The template is saved first; if that throws, the change-threshold defaults are
        		// never created.
        		processThresholdTemplate(managedDomainId);
        		
        		processChanageThreshold(managedDomainId);
        		
        	} catch (Exception ex) {
        	    // The method name and line are taken from the exception's second stack frame, that
        	    // is, from the caller of the method that threw.
        	    logService.log(LogService.LOG_DEBUG, MessageFormat.format("[SupplyManagement Log]Method:{0}, Line No.:{1}, Error Msg:{2}", 
        		    	ex.getStackTrace()[1].getMethodName(),
        		    	ex.getStackTrace()[1].getLineNumber(),
        		    	("Default value for managed domain are not stored. errmsg:" + ex.getMessage()))
        		    );
        	    // Every failure is rethrown wrapped in a RuntimeException, so the event dispatcher
        	    // sees it after the debug log.
        	    throw new RuntimeException("Default value for managed domain are not stored", ex);
        	}
            }
            // This check is not an else branch, but a topic cannot end in both ADDED and DELETED,
            // so at most one branch runs.
            if( event.getTopic().endsWith( "DELETED" ) ) {
            	logService.log(LogService.LOG_DEBUG, "Managed domain removed event received");
            }
        }
        else
        {	
            logService.log(LogService.LOG_DEBUG, MessageFormat.format("Wrong event sent by Managed Domain module: {0}", event.toString()));
        }
    }
}
