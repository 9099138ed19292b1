/*
 * Turns device trouble events into marker supply status updates. handleEvent accepts only the
 * device-trouble topic and reads the device id plus the opened and closed trouble collections from
 * the event. It then runs onTroubles in a programmatic transaction. onTroubles loads the device
 * and handles closed troubles before opened ones. Each handler keeps only toner-low and
 * toner-empty codes, resolves the affected supply by its index in the device's marker supplies
 * table, sets the supply's status, and records it through the lifecycle details manager.
 */
package com.samsung.solution.app.reports.central.business.supplymgt;

import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesUtils;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceMarkerSupplies;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesLifecycleDetails;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorEnum;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionOperations;
import org.springframework.transaction.support.TransactionTemplate;

public class DeviceTroublePersistentHookImpl implements EventHandler {

	/**
	 * Obtained from the listing manager under IDevice's class name and used to look devices up by
	 * resource id.
	 */
	private final IListingService<IDevice> deviceListingService;
	/**
	 * Wraps the shared transaction manager, so each handled event runs in its own transaction.
	 */
	private final TransactionOperations transactionOperations;
	private final LogService logger;
	private final MarkerSuppliesLifecycleDetailsManager detailsManager;
	
	public DeviceTroublePersistentHookImpl(IListingManagerService listingManagerService, 
			MarkerSuppliesLifecycleDetailsManager detailsManager,
			PlatformTransactionManager transactionManager, LogService logger) {
		this.deviceListingService = listingManagerService.getService(IDevice.class.getName());
		this.transactionOperations = new TransactionTemplate(transactionManager);
		this.logger = logger;
		this.detailsManager = detailsManager;
	}

	/**
	 * The method is synchronized, so the instance lock is held for the whole transaction and
	 * events are handled one at a time.
	 */
	@Override
	public synchronized void handleEvent(Event event) {
		
		if (!event.getTopic().equals("samsung/unithru/devicemanagement/troublemanagement/DEVICE_TROUBLE")) {
			logger.log(LogService.LOG_DEBUG, MessageFormat.format("Unsupported event topic key: {0}", event.getTopic()));
			return;
		}
		
		// Both collections are iterated without null checks, so the event must carry both of them
		// as well as the device id.
		final Long deviceId =
				(Long) event.getProperty("deviceId");
		@SuppressWarnings("unchecked")
		final Collection<DeviceTrouble> openedTroubles =
				(Collection<DeviceTrouble>) event.getProperty("openedTroubles");
		@SuppressWarnings("unchecked")
		final Collection<DeviceTrouble> closedTroubles =
				(Collection<DeviceTrouble>) event.getProperty("closedTroubles");

        // The callback returns nothing. Spring's TransactionTemplate commits when it returns
        // normally and rolls back on a runtime exception.
        transactionOperations.execute(new TransactionCallbackWithoutResult() {
            protected void doInTransactionWithoutResult(TransactionStatus ts) {
            	onTroubles(deviceId, openedTroubles, closedTroubles);
            }
        });
	}

	/**
	 * When the device cannot be found, none of the event's troubles are processed and only an info
	 * log records it.
	 */
	private void onTroubles(Long deviceId, Collection<DeviceTrouble> openedTroubles, Collection<DeviceTrouble> closedTroubles) {
		
		// Locks on this handler instance, so events for all devices are processed one at a time.
		// handleEvent already holds the lock around the whole transaction, so the next event reads
		// what this one committed.
		synchronized (this) {
			// The lookup is keyed by the resource id property, matched against the id taken from
			// the event.
			IDevice device = deviceListingService.getResourceById(IResource.IResourcePropertyIds.ResourceId.getId(), deviceId);
			if (device == null) {
				logger.log(LogService.LOG_INFO, "There is no device with id: " + deviceId);
				return;
			} 
	      
			// Closed troubles go first, so a status set by an opened trouble in the same event is
			// applied last. For example, if TonerLow closes and TonerNo opens on index 0 together,
			// the supply goes Ready and then Empty.
			for (DeviceTrouble trouble : closedTroubles) {
				onCloseTrouble(device, trouble);
			}
			for (DeviceTrouble trouble : openedTroubles) { 
				onOpenTrouble(device, trouble);
			}
		}
	}

	/**
	 * Any code other than TonerLow or TonerNo is ignored.
	 */
	private void onOpenTrouble(IDevice device, DeviceTrouble deviceTrouble) {
		if (!(deviceTrouble.getTroubleCode().equals(TroubleDescriptorEnum.TonerLow.getCode()) || deviceTrouble.getTroubleCode().equals(TroubleDescriptorEnum.TonerNo.getCode()))) {
			return;
		}
		logger.log(LogService.LOG_DEBUG, "Open deviceTrouble : " + device.toString());
        DeviceMarkerSupplies markerSupplies = getMarkerSuppliesByIndex(device, deviceTrouble.getTroubleMarkerSupplyIndex());
        if (markerSupplies == null) {
            String message = "Do not process trouble cause no markerSupplies found by index for trouble: " +
            		deviceTrouble.toString();
            logger.log(LogService.LOG_DEBUG, message);
            return;
        }
        // TonerLow maps to status Low; the only other code that reaches this point is TonerNo,
        // which maps to Empty.
        if (deviceTrouble.getTroubleCode().equals(TroubleDescriptorEnum.TonerLow.getCode())) {//TonerLow
        	markerSupplies.setStatus(IMarkerSupplies.StatusEnum.Low);
        } else {//TonerNo
        	markerSupplies.setStatus(IMarkerSupplies.StatusEnum.Empty);
		}
        // The trouble's begin time is used both to find or start the lifecycle details and to
        // stamp the status update.
        MarkerSuppliesLifecycleDetails details = detailsManager.findOrTraceStart(markerSupplies, deviceTrouble.getTroubleDateBegin());
        detailsManager.updateStatus(details, markerSupplies, deviceTrouble.getTroubleDateBegin());
	}
	
	/**
	 * Handles a closed toner trouble by marking the supply Ready. Unlike the open path, it only
	 * calls findOrTraceStart, with the trouble's end time, and never calls updateStatus.
	 */
	private void onCloseTrouble(IDevice device, DeviceTrouble deviceTrouble) {
		Integer troubleCode = deviceTrouble.getTroubleCode();
		if (!(troubleCode.equals(TroubleDescriptorEnum.TonerLow.getCode()) || troubleCode.equals(TroubleDescriptorEnum.TonerNo.getCode()))) {
			return;
		}
		logger.log(LogService.LOG_DEBUG, "Close deviceTrouble : " + device.toString());
        DeviceMarkerSupplies markerSupplies = getMarkerSuppliesByIndex(device, deviceTrouble.getTroubleMarkerSupplyIndex());
        if (markerSupplies == null) {
            String message = "Do not process trouble cause no markerSupplies found by index for trouble: " +
            		deviceTrouble.toString();
            logger.log(LogService.LOG_DEBUG, message);
            return;
        }
    	markerSupplies.setStatus(IMarkerSupplies.StatusEnum.Ready);
    	detailsManager.findOrTraceStart(markerSupplies, deviceTrouble.getTroubleDateEnd());
	}
	

    /**
     * Returns deviceMarkerSupplies by marker supply index for the current device<br>
     * 
     * @param device device
     * @param troubleMarkerSupplyIndex trouble marker supply index
     * @return device marker supplies
     * @see DeviceMarkerSupplies
     */
    private DeviceMarkerSupplies getMarkerSuppliesByIndex(IDevice device, Integer troubleMarkerSupplyIndex) {
        // A null or negative index cannot select an entry, so the trouble is skipped with a
        // warning.
        if (troubleMarkerSupplyIndex == null || troubleMarkerSupplyIndex < 0) {
            logger.log(LogService.LOG_WARNING, "Unsupported troubleMarkerSupplyIndex for device, deviceId: " +
                    device.getResourceId() + ", troubleMarkerSupplyIndex: " + troubleMarkerSupplyIndex);
            return null;
        }
        
        List<IMarkerSupplies> markerSuppliesTable =
        device.getPropertyValue(IDeviceProperties.MarkerSuppliesTable);

        // A device that reports no supplies table gives nothing to match the index against.
        if (markerSuppliesTable == null) {
            logger.log(LogService.LOG_WARNING, "Marker supplies not returned by device id=" + device.getResourceId());
            return null;
        }

        // An index past the table's end cannot select an entry either, so the trouble is skipped.
        if (troubleMarkerSupplyIndex >= markerSuppliesTable.size()) {
            logger.log(LogService.LOG_WARNING, "Unsupported troubleMarkerSupplyIndex for device, deviceId: " +
                    device.getResourceId() + ", troubleMarkerSupplyIndex: " + troubleMarkerSupplyIndex);
            return null;
        }
        IMarkerSupplies markerSupplies = markerSuppliesTable.get(troubleMarkerSupplyIndex);

        // The supply's type must be resolvable before it can be converted.
        final IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType = MarkerSuppliesUtils.getDeviceMarkerSuppliesType(markerSupplies);
        if (suppliesType == null) {
            logger.log(LogService.LOG_WARNING, "Marker supplies return null type, deviceId: " + device.getResourceId());
            return null;
        }
        final String colorantValue = MarkerSuppliesUtils.getDeviceMarkerSuppliesColorantValue(markerSupplies, markerSuppliesTable);
        // A missing colorant rejects the entry only for toner types; other supply types pass with
        // a null colorant.
        if (colorantValue == null && MarkerSuppliesUtils.isToner(suppliesType)) {
            logger.log(LogService.LOG_WARNING, "Marker supplies return null colorantValue, deviceId: " + device.getResourceId());
            return null;
        }
        
        // The whole table is passed along with the chosen entry and the device when building the
        // result.
        return MarkerSuppliesUtils.convertOrigiToCustomMarkerSupplies(device, markerSupplies, markerSuppliesTable);
    }

	
}
