/*
 * Keeps a device's open troubles in the repository in step with the troubles the trouble manager
 * reports for it, and announces what changed. processDevice runs the whole comparison in one
 * database transaction: it closes stale rows, opens new ones and builds the events, then posts
 * those events asynchronously once the transaction has committed. handleEvent picks its action
 * from the event topic. A multi-property update that touches trouble properties leads to
 * processDevice; device, group and managed-domain additions or deletions go to the manager or the
 * repository; a trap leads to a blocking data-collection task for the device at the trap's IP. The
 * event-posting pool is created in the constructor and is released by destroy.
 */
package com.samsung.solution.app.reports.central.business.troublemgt;

import com.samsung.solution.app.reports.central.localapi.troublemgt.AlertResourceImpl;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ISupplyPropertyFormatter;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleManager;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorContainer;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorEnum;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleDescriptor;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.configuration.IConfigurationManagement;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.datacollection.DeviceDataCollectionTaskResult;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.instance.InstanceSettingsService;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.utils.XoaSystemTime;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.utils.threadpool.ThreadPoolEventAdmin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.xoaframework.context.IXoaContext;
import net.xoaframework.devicemanagement.IDeviceDataCollectionService;
import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.IDeviceProperties.DeviceStatusEnum;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.event.XoaPropertyChangedEvent;
import net.xoaframework.ext.types.AbstractBaseException;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.ext.types.Result;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.listing.IRestrictionFactory;
import net.xoaframework.manageddomain.IManagedDomain;
import net.xoaframework.scheduler.ITask;
import net.xoaframework.scheduler.ITaskManagerService;
import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;
import net.xoaframework.spi.context.IXoaContextHolderSpiService;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * This class collects device property changes and sends appropriate events for
 * the changes
 */
public class DevicePropertyChangeListener implements EventHandler {

    private ITroubleManager troubleManager;

    private ITroubleRepository troubleRepository;

    /**
     * Resolved once in the constructor from the listing manager, and used by processDevice to
     * re-read the device.
     */
    private final IListingService<IDevice> deviceListingService;

    /**
     * Wraps the injected EventAdmin in a bounded thread pool owned by this instance; destroy shuts
     * it down.
     */
    private final ThreadPoolEventAdmin eventAdmin;

    /**
     * Used only by processDevice, so each reconciliation commits or rolls back as one unit.
     */
    private TransactionTemplate transactionTemplate;

    private final LogService logService;

    private ITaskManagerService taskManagerService;

    private IListingManagerService listingManagerService;

    private IDeviceDataCollectionService dataCollectionService;

    private final InstanceSettingsService instanceSettingsService;

    private final IXoaContextHolderSpiService xoaContextHolderSpiService;

    private IConfigurationManagement configurationManagement;

    private ISupplyPropertyFormatter supplyPropertyFormatter;

    /**
     * Constructor
     *
     * @param troubleManager
     *            A trouble manager instance
     * @param troubleRepository
     *            A trouble repository instance
     */
    public DevicePropertyChangeListener(ITroubleManager troubleManager, ITroubleRepository troubleRepository,
            EventAdmin eventAdmin, PlatformTransactionManager transactionManager, LogService logService,
            ITaskManagerService taskManagerService, IListingManagerService listingManagerService,
            IDeviceDataCollectionService dataCollectionService, final InstanceSettingsService instanceSettingsService,
            final IXoaContextHolderSpiService xoaContextHolderSpiService,
            IConfigurationManagement configurationManagement, ISupplyPropertyFormatter supplyPropertyFormatter) {
        this.troubleManager = troubleManager;
        this.troubleRepository = troubleRepository;
        this.instanceSettingsService = instanceSettingsService;
        this.configurationManagement = configurationManagement;
        // listingManagerService must not be null here, because it is dereferenced before any other
        // setup that depends on it.
        this.deviceListingService = listingManagerService.getService(IDevice.class.getName());

        // limit asynchronous event threads to 30
        this.eventAdmin = new ThreadPoolEventAdmin(eventAdmin, "TroubleMgt-Troubles", 30, 60L, TimeUnit.SECONDS, 10000);

        this.transactionTemplate = new TransactionTemplate(transactionManager);
        this.logService = logService;
        this.taskManagerService = taskManagerService;
        this.listingManagerService = listingManagerService;
        this.dataCollectionService = dataCollectionService;
        this.xoaContextHolderSpiService = xoaContextHolderSpiService;
        this.supplyPropertyFormatter = supplyPropertyFormatter;
    }

    /**
     * Dispose the EventAdmin wrapper
     */
    public void destroy() {
        // Call once when this listener is discarded, so the worker threads started for posting
        // events are released.
        this.eventAdmin.shutdown();
    }

    /**
     * Executes manage troubles algorithm
     *
     * @param deviceToProcess
     *            A device instance
     */
    public void processDevice(final IDevice deviceToProcess) {
        // execute manage troubles algorithm in database transaction,
        // the resulting events are sent after it has committed

        Collection<Event> events = (Collection<Event>) transactionTemplate.execute(new TransactionCallback() {
            @Override
            public Object doInTransaction(TransactionStatus ts) {
                // Only the id of the passed device is used; the device is reloaded inside the
                // transaction so the comparison sees its current properties.
                IDevice device = deviceListingService.getResourceById(IResource.IResourcePropertyIds.ResourceId.getId(),
                        deviceToProcess.getResourceId());
                if (device == null) {
                    // A RuntimeException thrown from the callback makes TransactionTemplate roll
                    // back and rethrow it, so no events are posted for an unknown device.
                    throw new RuntimeException("There is no device with id: " + deviceToProcess.getResourceId());
                }

                Collection<DeviceTrouble> openedTroubles = new HashSet<DeviceTrouble>();
                Collection<DeviceTrouble> closedTroubles = new HashSet<DeviceTrouble>();

                // Troubles currently reported for the device, compared below against the rows
                // still open in the repository; dbTroubles is appended to later, so it must be a
                // modifiable list.
                Collection<TroubleDescriptorContainer> troubles = troubleManager
                        .getErrorCodeBasedDeviceTroubles(device);
                List<DeviceTrouble> dbTroubles = troubleRepository.getDeviceTroublesCurrent(device.getResourceId());
                DeviceStatusEnum deviceStatus = device.getPropertyValue(IDeviceProperties.Status);
                // Holds each toner-level trouble opened in this run together with the descriptor
                // that caused it, so the alert events can carry supply details.
                Map<DeviceTrouble, TonerLevelTroubleDescriptorImpl> tonerTroubleToDescriptorMap = new HashMap<DeviceTrouble, TonerLevelTroubleDescriptorImpl>();
                // First pass: each open repository row is kept, closed, or closed and replaced,
                // depending on whether a reported trouble still matches it.
                for (DeviceTrouble dbTrouble : dbTroubles) {
                    boolean troubleExists = false;
                    Integer dbTroubleCode = dbTrouble.getTroubleCode();
                    Integer markerSupplyIdx = dbTrouble.getTroubleMarkerSupplyIndex();
                    // Coded rows are matched by code; Other rows are handled in the else branch
                    // below.
                    if (!dbTroubleCode.equals(TroubleDescriptorEnum.Other.getCode())) {
                        for (TroubleDescriptorContainer troubleContainer : troubles) {
                            ITroubleDescriptor trouble = troubleContainer.getTroubleDescriptor();
                            if (trouble.getCode().equals(dbTroubleCode)) {
                                if (trouble instanceof TonerLevelTroubleDescriptorImpl) {
                                    TonerLevelTroubleDescriptorImpl instance = (TonerLevelTroubleDescriptorImpl) trouble;
                                    // A toner-level descriptor only matches a row for the same
                                    // supply index, so the same code on a different cartridge is
                                    // not a match; a descriptor with a null index matches any row
                                    // with that code.
                                    if (instance.getSupplyIndex() != null
                                            && !instance.getSupplyIndex().equals(markerSupplyIdx)) {
                                        continue;
                                    }
                                }
                                troubleExists = true;
                                // If the severity changed, the row is closed and a new one is
                                // opened, so each stored row covers one severity period.
                                if (!trouble.getSeverityLevel().equals(dbTrouble.getTroubleSeverityLevel())) {
                                    closeTrouble(dbTrouble, closedTroubles);
                                    openNewTrouble(trouble, device, openedTroubles, tonerTroubleToDescriptorMap);
                                }
                                // Only the first matching descriptor is compared with this row.
                                break;
                            }
                        }
                    } else if (troubles.isEmpty() && deviceStatus != null
                            && (deviceStatus.equals(DeviceStatusEnum.Down) || deviceStatus.equals(DeviceStatusEnum.Warning))) {
                        troubleExists = true;
                    }

                    if (!troubleExists) {
                        closeTrouble(dbTrouble, closedTroubles);
                    }
                }

                // Second pass: opens each reported trouble that has no row with the same code and
                // supply index.
                for (TroubleDescriptorContainer troubleContainer : troubles) {
                    ITroubleDescriptor trouble = troubleContainer.getTroubleDescriptor();
                    Integer troubleCode = trouble.getCode();
                    // Non-toner descriptors match only rows whose supply index equals -1.
                    Integer markerSupplyIdx = -1;
                    if (trouble instanceof TonerLevelTroubleDescriptorImpl) {
                        TonerLevelTroubleDescriptorImpl instance = (TonerLevelTroubleDescriptorImpl) trouble;
                        markerSupplyIdx = instance.getSupplyIndex();
                    }

                    boolean isInDB = false;
                    // Rows closed in the first pass are still in dbTroubles, so a trouble already
                    // reopened there for a severity change is found here and is not opened twice.
                    for (DeviceTrouble dbTrouble : dbTroubles) {
                        if (dbTrouble.getTroubleCode().equals(troubleCode)
                                && markerSupplyIdx.equals(dbTrouble.getTroubleMarkerSupplyIndex())) {
                            isInDB = true;
                            break;
                        }
                    }
                    if (!isInDB) {
                        openNewTrouble(trouble, device, openedTroubles, tonerTroubleToDescriptorMap);
                        // A placeholder row is added so that a repeated descriptor in this batch
                        // is not opened again, and so that the fallback check below sees a
                        // non-empty list.
                        DeviceTrouble deviceTrouble = new DeviceTrouble();
                        deviceTrouble.setTroubleCode(troubleCode);
                        deviceTrouble.setTroubleMarkerSupplyIndex(markerSupplyIdx);
                        dbTroubles.add(deviceTrouble);
                    }
                }

                // The fallback Other trouble is opened only for a Down or Warning device with no
                // reported troubles and an empty dbTroubles. If any row existed this pass, even
                // one just closed, nothing is opened here.
                if (deviceStatus != null
                        && (deviceStatus.equals(DeviceStatusEnum.Down) || deviceStatus.equals(DeviceStatusEnum.Warning))
                        && troubles.size() == 0 && dbTroubles.size() == 0) {
                    // A null descriptor makes openNewTrouble use the Other code; no toner map is
                    // passed because there are no supply details.
                    openNewTrouble(null, device, openedTroubles, null);
                }

                Collection<Event> events = new HashSet<Event>();

                // Tells consumers of the alert events which event property holds which resource;
                // the same map instance is shared by every alert event.
                Map<String, String> resourceMap = new HashMap<String, String>();
                resourceMap.put("Device", "EventResourceKey");
                resourceMap.put("Alert", "app.devicemgt.troublemanagement.IAlertResource");

                // Builds one DEVICE_TROUBLE_RBTA event for each opened trouble, carrying the
                // device and an alert resource.
                for (DeviceTrouble newTrouble : openedTroubles) {
                    Dictionary<String, Object> eventFields = new Hashtable<String, Object>();
                    eventFields.put("ResourceMap", resourceMap);
                    eventFields.put("EventResourceKey", device);
                    AlertResourceImpl alertResource = new AlertResourceImpl(supplyPropertyFormatter);

                    alertResource.setTroubleInstanceId(newTrouble.getId());
                    alertResource.setAlertCode(newTrouble.getTroubleCode());
                    alertResource.setAlertName(
                            troubleManager.getTroubleDescriptionResourceKey(newTrouble.getTroubleCode()));
                    alertResource.setAlertSeverityLevel(
                            troubleManager.getTroubleSeverityLevelResourceKey(newTrouble.getTroubleSeverityLevel()));
                    alertResource.setAlertDate(newTrouble.getTroubleDateBegin());
                    alertResource.setAlertSupplyColor(troubleManager
                            .getMarkerColorantResourceKey(newTrouble.getTroubleMarkerColorantValue()));

                    // The lookup succeeds only for toner-level troubles opened in this run; for
                    // any other trouble it is null and the supply fields stay unset.
                    TonerLevelTroubleDescriptorImpl tonerTroubledescriptor = tonerTroubleToDescriptorMap
                            .get(newTrouble);
                    if (tonerTroubledescriptor != null) {
                        alertResource.setAlertSupplyCurrentLevel(tonerTroubledescriptor.getAlertSupplyCurrentLevel());
                        alertResource.setAlertSupplyMaxCapacity(tonerTroubledescriptor.getAlertSupplyMaxCapacity());
                        alertResource.setAlertSupplyDescription(tonerTroubledescriptor.getAlertSupplyDescription());
                        alertResource.setAlertSupplyType(tonerTroubledescriptor.getAlertSupplyType());
                        alertResource.setAlertSupplyUnit(tonerTroubledescriptor.getAlertSupplyUnit());
                        alertResource.setAlertSupplySerial(tonerTroubledescriptor.getAlertSupplySerial());
                        alertResource.setAlertSupplyModel(tonerTroubledescriptor.getAlertSupplyModel());
                        alertResource.setAlertSupplyCoverage(tonerTroubledescriptor.getAlertSupplyCoverage());
                        alertResource
                                .setAlertSupplyReplacements(tonerTroubledescriptor.getAlertSupplyReplacements());
                    }

                    // The alert is stored under the property name that resourceMap gives for
                    // "Alert", so consumers can find it through the map.
                    eventFields.put(resourceMap.get("Alert"), alertResource);
                    Event e = new Event("samsung/unithru/devicemanagement/troublemanagement/DEVICE_TROUBLE_RBTA",
                            eventFields);

                    events.add(e);
                }

                // One summary DEVICE_TROUBLE event carries both sets, and it is built only when
                // something was opened or closed.
                if (openedTroubles.size() > 0 || closedTroubles.size() > 0) {
                    Dictionary<String, Object> eventFields = new Hashtable<String, Object>();
                    eventFields.put("deviceId", device.getResourceId());
                    eventFields.put("openedTroubles", openedTroubles);
                    eventFields.put("closedTroubles", closedTroubles);

                    Event e = new Event("samsung/unithru/devicemanagement/troublemanagement/DEVICE_TROUBLE",
                            eventFields);

                    events.add(e);
                }

                // TransactionTemplate commits after the callback returns, so the events are built
                // inside the transaction but posted only after the commit.
                return events;
            }
        });

        // this part is outside the transaction

        // send all events that we could without waiting for the handlers,
        // the failed ones will be logged
        for (Event event : events) {
            try {
                // The events come from a HashSet, so the alert events and the summary event may be
                // posted in any order. postEvent does not wait for the handlers, and if one post
                // fails it is logged while the rest are still posted.
                this.eventAdmin.postEvent(event);
            } catch (RuntimeException e) {
                this.logService.log(LogService.LOG_WARNING, "SendEvent failed : " + e.getMessage());
            }
        }
    }

    @Override
    public void handleEvent(Event event) {
        // Events whose topic matches none of these branches are ignored.
        if (event.getTopic().equals("net/xoaframework/devicemanagement/device/properties/UPDATED_MULTIPLE")) {
            Map<String, XoaPropertyChangedEvent> props = (Map<String, XoaPropertyChangedEvent>) event.getProperty(
                    "DeviceUpdatedMultiplePropertiesKey");
            // processDevice runs on the calling thread, and only when one of the properties
            // checked in anyTroublePropChanged is among the changed ones.
            if (props != null && !props.isEmpty() && anyTroublePropChanged(props)) {
                IDevice device = (IDevice) event.getProperty("EventResourceKey");
                processDevice(device);
            }
        } else if (event.getTopic().equals("net/xoaframework/devicemanagement/device/DELETED")) {
            // The resourceId property must be a Long, or the cast throws.
            Long deviceResourceId = (Long) event.getProperty("resourceId");
            troubleRepository.deleteOnDeviceRemoved(deviceResourceId);
        } else if (event.getTopic().equals("net/xoaframework/devicemanagement/devicegroup/DELETED")) {
            Long groupResourceId = (Long) event.getProperty("resourceId");
            troubleRepository.deleteOnGroupRemoved(groupResourceId);
        }
        else if (event.getTopic().equals("net/xoaframework/manageddomain/ADDED")) {
            IManagedDomain mDomain = (IManagedDomain) event.getProperty("EventResourceKey");
            // When a managed domain is added, its persistent trouble descriptors are created.
            troubleManager.makePersistentDescriptors(mDomain.getManagedDomainResourceId());
        }
        else if (event.getTopic().equals("net/xoaframework/manageddomain/DELETED")) {

            IManagedDomain mDomain = (IManagedDomain) event.getProperty("EventResourceKey");
            troubleRepository.removeManagedDomainDescriptors(mDomain.getManagedDomainResourceId());
        }
        else if (event.getTopic().equals("net/xoaframework/devicemanagement/trap/RECIEVED")) {
            // The trap's ip property is used to find the device in updateCollectTroubleProperties.
            final String deviceIpAddress = ((String) event
                    .getProperty("ip"));

            // Only AbstractBaseException is caught and logged; runtime exceptions from the
            // collection reach the event dispatcher.
            try {
                updateCollectTroubleProperties(deviceIpAddress);
                // Written only after the collection task has completed, because
                // updateCollectTroubleProperties waits for it.
                logService.log(LogService.LOG_DEBUG,
                        "Traps: Recieved trap data from Central. Ip:" + deviceIpAddress);
            }
            catch (AbstractBaseException e) {
                logService.log(LogService.LOG_ERROR, "Update device failed : " + e.getMessage());
            }
        }
    }

    /**
     * Checks four property ids; a change to PrinterStatus alone, although it is collected on
     * traps, does not start processing.
     */
    private boolean anyTroublePropChanged(Map<String, XoaPropertyChangedEvent> props) {
        boolean result = props.containsKey(IDeviceProperties.PrinterDetectedErrorState.getId());
        result = result || props.containsKey(IDeviceProperties.AlertTable.getId());
        result = result || props.containsKey(IDeviceProperties.MarkerSuppliesTable.getId());
        result = result || props.containsKey(IDeviceProperties.Status.getId());
        return result;
    }

    /**
     * Sets the end date to the current system time and saves the row at once inside the caller's
     * transaction. The row is then added to the set that goes into the summary event.
     */
    private void closeTrouble(DeviceTrouble dbTrouble, Collection<DeviceTrouble> closedTroubles) {
        dbTrouble.setTroubleDateEnd(XoaSystemTime.getCalendar());
        troubleRepository.saveTrouble(dbTrouble);
        closedTroubles.add(dbTrouble);
    }

    /**
     * Opens and saves a trouble row, but only when the device's managed domain has a descriptor
     * for the code.
     */
    private void openNewTrouble(ITroubleDescriptor trouble, IDevice device, Collection<DeviceTrouble> openedTroubles,
                                Map<DeviceTrouble, TonerLevelTroubleDescriptorImpl> tonerTroubleToDescriptorMap) {
        // A null descriptor stands for the generic Other trouble.
        Integer troubleCode = trouble != null ? trouble.getCode() : TroubleDescriptorEnum.Other.getCode();
        TroubleDescriptor troubleDescriptor = troubleRepository.getTroubleDescriptor(troubleCode,
                device.getManagedDomainResourceId());

        // If the domain has no descriptor for this code, nothing is saved and no event is raised
        // for it.
        if (troubleDescriptor != null) {
            DeviceTrouble dt = new DeviceTrouble();
            dt.setDeviceId(device.getResourceId());
            dt.setTroubleCode(troubleCode);
            dt.setTroubleDateBegin(XoaSystemTime.getCalendar());

            // Supply index and colorant are recorded only for toner-level troubles; the map entry
            // is made only when the caller passed a map.
            if (trouble instanceof TonerLevelTroubleDescriptorImpl) {
                TonerLevelTroubleDescriptorImpl instance = (TonerLevelTroubleDescriptorImpl) trouble;
                dt.setTroubleMarkerSupplyIndex(instance.getSupplyIndex());
                dt.setTroubleMarkerColorantValue(instance.getMarkerColorantValue());
                if (tonerTroubleToDescriptorMap != null) {
                    tonerTroubleToDescriptorMap.put(dt, instance);
                }
            }
            // The stored severity is the domain descriptor's custom level, not the level of the
            // reported descriptor.
            dt.setTroubleSeverityLevel(troubleDescriptor.getTroubleCustomSeverityLevel());

            troubleRepository.saveTrouble(dt);

            openedTroubles.add(dt);
        }
    }

    /**
     * Device Trouble properties description
     */
    private static final Collection<IProperty<?>> TROUBLE_PROPERTIES = Arrays.<IProperty<?>>asList(IDeviceProperties.AlertTable,
            IDeviceProperties.Status,
            IDeviceProperties.PrinterStatus,
            IDeviceProperties.MarkerSuppliesTable,
            IDeviceProperties.PrinterDetectedErrorState);

    /**
     * Sets the thread's context to one whose managed domain is the one looked up by id; if no
     * domain is found, the context is left as it was. The caller must save and restore the
     * previous context.
     */
    private void ensureManagedDomainInContext(Long managedDomainId) {
        IListingService<IManagedDomain> listingService = listingManagerService
                .getService(IManagedDomain.class.getName());
        final IManagedDomain managedDomain = listingService
                .getResourceById(IResource.IResourcePropertyIds.ResourceId.getId(), managedDomainId);

        if (managedDomain != null) {
            xoaContextHolderSpiService.setContext(new IXoaContext() {
                @Override
                public IManagedDomain getManagedDomain() {
                    return managedDomain;
                }
            });
        }
    }

    /**
     * Collects the trouble properties of the device with the given IP address
     * when data collection on traps is enabled.
     */
    private void updateCollectTroubleProperties(String deviceIpAddress) throws AbstractBaseException {
        // Trap-driven collection is turned on or off by this configuration property; when it is
        // off, the trap is only logged.
        Boolean updateOnTrap = configurationManagement.getBoolConfigurationProperty(
                "10000_4", "devicemgt.run.datacollection.on.traps");
        if (!updateOnTrap) {
            logService.log(LogService.LOG_INFO,
                    "Data collection on traps is disabled. Ignore");
            return;
        }

        IListingService<IDevice> listingService = listingManagerService
                .getService(IDevice.class.getName());

        List<Object> criteria = new ArrayList<Object>();
        IRestrictionFactory restrictionFactory = listingService.getRestrictionFactory();

        // Devices are matched on an exact IP address; only the first match is used, and with no
        // match the method does nothing.
        criteria.add(restrictionFactory.eq(IDeviceProperties.IpAddress.getId(), deviceIpAddress));
        Iterator<IDevice> iterator = listingService.getIterator(criteria);
        if (iterator.hasNext()) {
            IDevice device = iterator.next();
            Collection<Long> mdIds = instanceSettingsService.getInstanceMDomainIds();
            // Devices in managed domains that this instance does not serve are ignored.
            if (!mdIds.contains(device.getManagedDomainResourceId())) {
                return;
            }

            Long deviceId = device.getResourceId();
            // The previous context is saved before switching domains and is restored in finally,
            // even if the task throws.
            IXoaContext oldContext = xoaContextHolderSpiService.getXoaContext();
            ensureManagedDomainInContext(device.getManagedDomainResourceId());
            try {
                // The task collects only TROUBLE_PROPERTIES, for this one device.
                ITask task = dataCollectionService.createRunnableTask(Collections.singleton(device.getResourceId()),
                        TROUBLE_PROPERTIES);
                taskManagerService.start(task);
                // Blocks the thread handling the event until the collection task finishes.
                taskManagerService.waitForComplete(task);
                DeviceDataCollectionTaskResult taskResult = (DeviceDataCollectionTaskResult) task
                        .getCompletedPrivateData();
                Collection<Result<Result.ResultEnum, IProperty<?>>> resultForDevice = taskResult
                        .getResultForDevice(deviceId);
                // Each property that failed is logged by id, and a null result for the device is
                // logged as an empty collection.
                if (resultForDevice != null) {
                    for (Result<Result.ResultEnum, IProperty<?>> propResult : resultForDevice) {
                        if (propResult.getResult() == Result.ResultEnum.Failed) {
                            logService.log(LogService.LOG_ERROR,
                                    "Traps: Error collect property. Ip:" + deviceIpAddress + ", Property: "
                                            + propResult.getValue().getId());
                        }
                    }
                } else {
                    logService.log(LogService.LOG_ERROR,
                            "Traps: Error collect property. Empty data collection result. Ip:" + deviceIpAddress);
                }
            }
            finally {
                xoaContextHolderSpiService.setContext(oldContext);
            }
        }
    }
}
