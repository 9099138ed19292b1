/*
 * Measures device down time from status-change events. When a device's status turns Down, a start
 * time is stored in the repository. When a later status other than Down arrives for a device that
 * has a stored start, the elapsed milliseconds become a DeviceAvailabilityHistoryFact for the
 * aggregator, and the record is deleted. The repository record is the only state carried between
 * events, so each device has at most one open down period. handleEvent runs inside a transaction.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import com.samsung.solution.app.reports.central.localapi.troublemgt.dao.IDeviceStatusDownStartTimeRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceStatusDownStartTime;
import com.samsung.solution.xoah.targetplatformext.aggregator.IFactAggregator;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Map;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.event.XoaPropertyChangedEvent;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;
import org.springframework.transaction.annotation.Transactional;

/**
 * A event handler to listen on device properties updated events
 */
public class DevicePropertyChangeListener implements EventHandler {

    /**
     * constructor
     * @param factAggregator
     * @param listingManagerService
     * @param repository
     * @param logService
     */
    public DevicePropertyChangeListener(IFactAggregator factAggregator, IListingManagerService listingManagerService,
                                        IDeviceStatusDownStartTimeRepository repository, LogService logService) {
        this.factAggregator = factAggregator;
        // The listing service is resolved once here; handleEvent uses it to re-read each device by
        // resource id.
        this.deviceListingService = listingManagerService.<IDevice>getService(IDevice.class.getName());
        this.repository = repository;
        this.logger = logService;
    }

    @Override
    @Transactional
    public void handleEvent(Event event) {
        // Only the multiple-properties update topic is handled. Any other topic is logged at debug
        // level and dropped.
        if (!event.getTopic().equals("net/xoaframework/devicemanagement/device/properties/UPDATED_MULTIPLE")) {
            logger.log(LogService.LOG_DEBUG, MessageFormat.format("Unsupported event topic key: {0}", 
                    event.getTopic()));
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, XoaPropertyChangedEvent> props = (Map<String, XoaPropertyChangedEvent>)event.getProperty(
                                                                            "DeviceUpdatedMultiplePropertiesKey");
        if (props== null || props.isEmpty())
        {
            return;
        }
        // Only a Status change matters, so events that changed other properties return here.
        XoaPropertyChangedEvent propChangedEvent = props.get(IDeviceProperties.Status.getId());
        
        if (propChangedEvent == null)
        {
            return;
        }
        
        IDevice deviceFromEvent = (IDevice) propChangedEvent.getSource();
        // The device is re-read from the listing service by resource id. This copy, not the event
        // source, supplies the repository key and the device passed into the fact.
        IDevice device = deviceListingService.getResourceById(IResource.IResourcePropertyIds.ResourceId.getId(),
                                                                             deviceFromEvent.getResourceId());
        IDeviceProperties.DeviceStatusEnum value =  (IDeviceProperties.DeviceStatusEnum)propChangedEvent.getNewValue();
        if (value==null)
        {
            return;
        }
        
        // The down period is bounded by the change time carried in the event, not by the current
        // clock.
        Calendar currentTime = propChangedEvent.getTime();
        DeviceStatusDownStartTime record = repository.get(device.getResourceId());
        if (value.equals(IDeviceProperties.DeviceStatusEnum.Down))
        {
            // A Down while a record already exists keeps the earlier start time, so repeated Down
            // events do not shorten the measured period.
            if (record == null)
            {
                 //device disconnected
                repository.add(new DeviceStatusDownStartTime(device.getResourceId(), currentTime));
            }
        }
        else if (record != null)
        {
            //device back from down state
            long averageTime = currentTime.getTimeInMillis() - record.getDeviceDisconnectedStartTime().getTimeInMillis();
            // Example: down at t=1000 ms and back at t=301000 ms gives 300000 ms, which the fact
            // constructor uses as both average and maximum time. The record is removed so the next
            // Down opens a fresh period.
            repository.deleteByDeviceId(device.getResourceId());
            factAggregator.processFact(new DeviceAvailabilityHistoryFact(device, averageTime, currentTime));
        }
    }
        
    
    /** factAggregator */
    private final IFactAggregator factAggregator;
    
    /** repository */
    private final IDeviceStatusDownStartTimeRepository repository;
    
    /** logger */
    private final LogService logger;
    
    /** deviceListingService */
    private final IListingService<IDevice> deviceListingService;

}
