/*
 * Turns device-trouble events into report facts and keeps the bookkeeping for the operation rate.
 * handleEvent checks the topic, reads the device id and the opened and closed trouble collections,
 * and runs onTroubles inside one transaction. For critical troubles, DeviceTroubleFix entries are
 * added on opening and marked closed on closing. When a device has no open entry left, one
 * operation-rate fact covering its closed entries is made and those entries are deleted.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import com.samsung.solution.app.reports.central.business.slamgt.OperationRateHistoryFact;
import com.samsung.solution.app.reports.central.localapi.slamgt.IWorkingTimeCalculator;
import com.samsung.solution.app.reports.central.localapi.slamgt.dao.IDeviceTroubleFixRepository;
import com.samsung.solution.app.reports.central.localapi.slamgt.model.DeviceTroubleFix;
import com.samsung.solution.xoah.targetplatformext.aggregator.IFactAggregator;

import java.util.Calendar;
import java.util.Collection;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionOperations;
import org.springframework.transaction.support.TransactionTemplate;

public class DeviceTroublePersistentHookImpl implements EventHandler {

    private final IListingService<IDevice> deviceListingService;
    private final IFactAggregator factAggregator;
    private final IDeviceTroubleFixRepository deviceTroubleFixRepository;
    private final IWorkingTimeCalculator workingTimeCalculator;
    private final TransactionOperations transactionOperations;
    private final LogService logger;

    public DeviceTroublePersistentHookImpl(
            IListingManagerService listingManagerService,
            IFactAggregator factAggregator,
            IDeviceTroubleFixRepository deviceTroubleFixRepository,
            IWorkingTimeCalculator workingTimeCalculator,
            PlatformTransactionManager transactionManager,
            LogService logger) {
        deviceListingService = listingManagerService.getService(IDevice.class.getName());
        this.factAggregator = factAggregator;
        this.deviceTroubleFixRepository = deviceTroubleFixRepository;
        this.workingTimeCalculator = workingTimeCalculator;
        // Wrapping the transaction manager in a TransactionTemplate lets handleEvent run each
        // event's whole batch in one transaction.
        transactionOperations = new TransactionTemplate(transactionManager);
        this.logger = logger;
    }

    @Override
    public void handleEvent(Event event) {
        // Any other topic throws, so this handler must only be subscribed to the device-trouble
        // topic.
        if (!event.getTopic().equals("samsung/unithru/devicemanagement/troublemanagement/DEVICE_TROUBLE")) {
            throw new RuntimeException("Unsupported event topic key: " + event.getTopic());
        }

        // Event properties are cast without checks, and a missing openedTroubles or closedTroubles
        // collection makes the loops in onTroubles throw.
        final Long deviceId = (Long) event.getProperty("deviceId");
        final Collection<DeviceTrouble> openedTroubles =
                (Collection<DeviceTrouble>) event.getProperty("openedTroubles");
        final Collection<DeviceTrouble> closedTroubles =
                (Collection<DeviceTrouble>) event.getProperty("closedTroubles");

        // Fact processing and repository writes for the event share this transaction, and by
        // TransactionTemplate's default a RuntimeException thrown inside rolls all of them back.
        transactionOperations.execute(new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(TransactionStatus ts) {
                onTroubles(deviceId, openedTroubles, closedTroubles);
            }

        });
    }

    private void onTroubles(Long deviceId, Collection<DeviceTrouble> openedTroubles,
                            Collection<DeviceTrouble> closedTroubles) {
        IDevice device = deviceListingService.getResourceById(
                IResource.IResourcePropertyIds.ResourceId.getId(), deviceId);
        // An unknown device id skips the whole event, so nothing is recorded for any of its
        // troubles.
        if (device == null) {
            logger.log(LogService.LOG_INFO, "There is no device with id: " + deviceId);
            return;
        }

        // Opened troubles are handled before closed ones, so fix entries added for critical
        // troubles opened in this event are already in the repository when the closing loop
        // queries it.
        for (DeviceTrouble trouble : openedTroubles) {
            factAggregator.processFact(DeviceTroubleHistoryFact.newOnDeviceTroubleOpened(device, trouble));
            factAggregator.processFact(new DeviceTroubleStatusHistoryFact(device, trouble));

            processOperationRateOnOpen(trouble);
        }

        for (DeviceTrouble trouble : closedTroubles) {
            // Each closed trouble produces three facts (history, plus recovery time by code and by
            // severity) before the operation-rate bookkeeping runs.
            factAggregator.processFact(DeviceTroubleHistoryFact.newOnDeviceTroubleClosed(device, trouble));
            factAggregator.processFact(new DeviceRecoveryTimeByAlertHistoryFact(device, trouble));
            factAggregator.processFact(new DeviceRecoveryTimeBySeverityHistoryFact(device, trouble));

            processOperationRateOnClose(device, trouble);
        }
    }

    private void processOperationRateOnOpen(DeviceTrouble deviceTrouble) {
        // Only critical troubles are tracked for the operation rate, and other severities add no
        // fix entry.
        if (!deviceTrouble.getTroubleSeverityLevel().equals(TroubleDescriptorSeverity.Critical)) {
            return;
        }

        deviceTroubleFixRepository.add(DeviceTroubleFix.newDeviceTroubleFix(deviceTrouble));
    }

    private void processOperationRateOnClose(IDevice device, DeviceTrouble deviceTrouble) {
        if (!deviceTrouble.getTroubleSeverityLevel().equals(TroubleDescriptorSeverity.Critical)) {
            return;
        }

        // The order matters. The entry is marked closed before the fact is computed and deleted
        // only afterwards, so the counts and the first/last lookups still see it. Closed entries
        // stay while another tracked trouble of the device is open, so that the fact made when
        // the last one closes spans them all; then all of them are deleted.
        deviceTroubleFixRepository.closeTrouble(deviceTrouble.getId(), deviceTrouble.getTroubleDateEnd());
        processOperationRateFact(device, deviceTrouble);
        if (deviceTroubleFixRepository.getTroubleTotalNumber(deviceTrouble.getDeviceId(), false) == 0L) {
            // The loop counts down from the closed total and re-reads the last closed entry on
            // every pass, because each delete removes the entry that the previous lookup returned.
            // With three closed entries it deletes three times.
            for (long closed = deviceTroubleFixRepository.getTroubleTotalNumber(deviceTrouble.getDeviceId(), true); closed > 0; closed--) {
                deviceTroubleFixRepository.delete(device.getResourceId(),
                        deviceTroubleFixRepository.getLastClosedEntry(deviceTrouble.getDeviceId()).getTroubleId());
            }
        }
    }

    /**
     * Emits one operation-rate fact for a device once none of its tracked critical troubles is
     * open. For example, with critical troubles A and B open, closing A leaves one open entry and
     * returns early. Closing B then finds zero open and two closed entries, so the fact gets a
     * count of 2 and spans from the first opened entry's begin to the last closed entry's end.
     */
    private void processOperationRateFact(IDevice device, DeviceTrouble deviceTrouble) {
        Long openTotal = deviceTroubleFixRepository.getTroubleTotalNumber(deviceTrouble.getDeviceId(), false);
        if (openTotal != 0L) {
            logger.log(LogService.LOG_DEBUG, "openTotal: " + String.valueOf(openTotal) + " for deviceTrouble: " + deviceTrouble.toString());
            return;
        }

        Long closeTotal = deviceTroubleFixRepository.getTroubleTotalNumber(deviceTrouble.getDeviceId(), true);
        if (closeTotal == 0L) {
            logger.log(LogService.LOG_DEBUG, "closeTotal: " + String.valueOf(closeTotal) + " for deviceTrouble: " + deviceTrouble.toString());
            return;
        }

        DeviceTroubleFix firstEntry = deviceTroubleFixRepository.getFirstOpenedEntry(deviceTrouble.getDeviceId());
        Calendar beginTime = firstEntry.getTroubleDateBegin();
        // Without a begin time no fact is made, yet the caller still deletes the closed entries
        // afterwards, so that span goes unreported.
        if (beginTime == null) {
            logger.log(LogService.LOG_WARNING, "No troubleDateBegin for deviceTrouble: " + deviceTrouble.toString());
            return;
        }

        DeviceTroubleFix lastEntry = deviceTroubleFixRepository.getLastClosedEntry(deviceTrouble.getDeviceId());
        Calendar endTime = lastEntry.getTroubleDateEnd();
        if (endTime == null) {
            logger.log(LogService.LOG_WARNING, "No troubleDateEnd in lastEntry, lets get it from deviceTrouble: "
                    + deviceTrouble.toString());
            // A missing end on the stored entry falls back to the end date of the trouble being
            // closed now.
            endTime = deviceTrouble.getTroubleDateEnd();
        }

        // The fact carries the closed-entry count, both timestamps, and the working time between
        // them as computed by the calculator from the device's DateAdded value.
        factAggregator.processFact(new OperationRateHistoryFact(device, closeTotal,
                workingTimeCalculator.calculateWorkingTimeInMillis(
                        beginTime,
                        endTime,
                        device.getPropertyValue(IDeviceProperties.DateAdded)),
                beginTime,
                endTime));
    }
}
