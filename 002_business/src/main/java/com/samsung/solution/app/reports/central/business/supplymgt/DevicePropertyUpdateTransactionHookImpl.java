/*
 * Forwards changes to a device's marker supplies table to the lifecycle details manager.
 * handleEvent accepts only the multi-property update topic and reads the map of changed
 * properties, keyed by property id, from the event. It picks out the marker supplies table entry
 * and passes the device, the new supplies list and the change time to the manager. Other topics
 * are logged at debug level, and updates that do not include the supplies table are dropped
 * without logging.
 */
package com.samsung.solution.app.reports.central.business.supplymgt;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.event.XoaPropertyChangedEvent;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;

public class DevicePropertyUpdateTransactionHookImpl implements EventHandler {
	
	private static final Set<String> supportedProperties = new HashSet<String>();
	
	static {
		supportedProperties.add(IDeviceProperties.MarkerSuppliesTable.getId());
	}
		
	private final MarkerSuppliesLifecycleDetailsManager detailsManager;
	private final LogService logger;
	
	public DevicePropertyUpdateTransactionHookImpl(LogService logger,
			MarkerSuppliesLifecycleDetailsManager detailsManager) {
		this.logger = logger;
		this.detailsManager = detailsManager;
	}

	@Override
	public void handleEvent(Event event) {
		
		if (event.getTopic().equals(
				"net/xoaframework/devicemanagement/device/properties/UPDATED_MULTIPLE")) {
			
        	@SuppressWarnings("unchecked")
			final Map<String, XoaPropertyChangedEvent> props =
        		(Map<String, XoaPropertyChangedEvent>) event.getProperty(
        				"DeviceUpdatedMultiplePropertiesKey");
			
			// A missing or empty map means no property changed, so nothing is forwarded.
			if (props != null && !props.isEmpty()) {
				
				XoaPropertyChangedEvent xoaPropertyChangedEvent = 
						props.get(IDeviceProperties.MarkerSuppliesTable.getId());
				
				if (xoaPropertyChangedEvent != null) {
					// The change event's source is cast to IDevice, and its new value is cast to
					// the full supplies list. The manager is called only when both are non-null.
					IDevice device = (IDevice) xoaPropertyChangedEvent.getSource();
					@SuppressWarnings("unchecked")
					List<IMarkerSupplies> value = (List<IMarkerSupplies>) xoaPropertyChangedEvent.getNewValue();
					if (device != null && value != null) {
						// The timestamp passed on is the change event's own time, not the time
						// this handler runs.
						detailsManager.onMarkerSuppliesTable(device, value, xoaPropertyChangedEvent.getTime());
					}
				}
			}
		} else {
			logger.log(LogService.LOG_DEBUG, MessageFormat.format("Unsupported event topic key: {0}", event.getTopic()));
		}
	}
	
}
