/*
 * Tracks the lifecycle of each marker supply a device reports, from first sighting through level
 * and status updates to replacement. onMarkerSuppliesTable is the entry point: for each reported
 * supply it refreshes the usage forecast, assigns a status, looks up the current lifecycle record
 * by device, supply type and colorant, and then starts, updates, resets or closes that record. A
 * replacement is detected by a changed serial number, or by a level rise that crosses the domain's
 * change thresholds. A replacement closes the old record with its page counts, starts a new record
 * and posts a replaced event. Forecast results and replacements are also passed to the fact
 * aggregator, and every event goes out through one thread-pool event admin that destroy() shuts
 * down.
 */
package com.samsung.solution.app.reports.central.business.supplymgt;

import com.samsung.solution.app.reports.central.business.supplymgt.estimator.EstimatorRlsImpl;
import com.samsung.solution.app.reports.central.localapi.supplymgt.IMarkerSuppliesChangeThresholdManager;
import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesUtils;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesForecastRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesForecastTrendDataRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesLifecycleDetailsRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.MarkerSuppliesForecastTrendDataEnum;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceMarkerSupplies;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesChangeThreshold;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesLevelHistoryResource;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesLifecycleDetails;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.SupplyResourceImpl;
import com.samsung.solution.xoah.targetplatformext.aggregator.IFactAggregator;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement.ICommonDeviceGroup;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.utils.threadpool.ThreadPoolEventAdmin;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.devicemanagement.types.IDeviceGroup;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * All fields are final and set in the constructor. The lifecycle state of each supply lives in the
 * repositories, so one instance can serve every device.
 */
public class MarkerSuppliesLifecycleDetailsManager {
    private static final Logger logger = Logger.getLogger(MarkerSuppliesLifecycleDetailsManager.class);

    /**
     * Used only to format the replacement time in the info log. "hh" is the 12-hour clock, and the
     * pattern has no AM/PM marker.
     */
    private static final String DATE_FORMAT = "dd-M-yyyy hh:mm:ss";
    /**
     * Upper bound, in seconds, that destroy() waits for events already queued on the event admin
     * to finish.
     */
    private static final long MAX_WAIT_FOR_EVENT_ADMINS = 30L;

    /**
     * Holds the current lifecycle record per device, supply type and colorant, plus the level
     * history rows keyed by each record's id.
     */
    private final IMarkerSuppliesLifecycleDetailsRepository detailsRepository;
    /**
     * Decides per reading whether a forecast trend is skipped, replaced or extended, and returns
     * the trend points the estimator is fed.
     */
    private final IMarkerSuppliesForecastTrendDataRepository forecastTrendDataRepository;
    /**
     * Stores the estimated replacement date per device, type name and colorant. It is cleared when
     * the trend reports a replacement, and read when a level drops.
     */
    private final IMarkerSuppliesForecastRepository forecastRepository;
    private final IFactAggregator factAggregator;
    private final IListingService<IDevice> deviceListingService;
    /**
     * Gives the per-domain minimum and maximum levels that separate a real replacement from a
     * suspicious level rise.
     */
    private final IMarkerSuppliesChangeThresholdManager smChangeThrehsoldManager;
    /**
     * Source of the device, group and domain supply thresholds that set a toner's status.
     */
    private final ITroubleRepository troubleRepository;
    /**
     * Wraps the chain of threshold lookups in newToner so that they run in one transaction.
     */
    private final TransactionTemplate transactionTemplate;
    /**
     * Every event this class sends, forecast or replacement, is posted through this wrapper and
     * not through the raw EventAdmin.
     */
    private final ThreadPoolEventAdmin deviceLifeCycleEventsEventAdmin;

    public MarkerSuppliesLifecycleDetailsManager(
            IMarkerSuppliesLifecycleDetailsRepository detailsRepository,
            IMarkerSuppliesForecastTrendDataRepository forecastTrendDataRepository,
            IMarkerSuppliesForecastRepository forecastRepository,
            IFactAggregator factAggregator,
            IListingManagerService listingManagerService,
            IMarkerSuppliesChangeThresholdManager smChangeThresholdManager,
            ITroubleRepository troubleRepository,
            PlatformTransactionManager transactionManager,
            EventAdmin eventAdmin) {

        this.detailsRepository = detailsRepository;
        this.forecastTrendDataRepository = forecastTrendDataRepository;
        this.forecastRepository = forecastRepository;
        this.factAggregator = factAggregator;
        // The device listing service is resolved once here. Every later device lookup goes through
        // it by resource id.
        deviceListingService = listingManagerService.getService(IDevice.class.getName());
        smChangeThrehsoldManager = smChangeThresholdManager;
        this.troubleRepository = troubleRepository;
        transactionTemplate = new TransactionTemplate(transactionManager);
        // Created per manager instance, so destroy() must be called to stop its threads.
        deviceLifeCycleEventsEventAdmin = new ThreadPoolEventAdmin(eventAdmin, "MarkerSuppliesLifecycle-EventHandler", 5, 60L, TimeUnit.SECONDS, 500);

    }
    
    /**
     * Stops accepting new events, then blocks for at most MAX_WAIT_FOR_EVENT_ADMINS seconds for
     * queued ones. An interrupt during the wait is passed to the caller.
     */
    public void destroy() throws InterruptedException {
        deviceLifeCycleEventsEventAdmin.shutdown();
        deviceLifeCycleEventsEventAdmin.awaitTermination(MAX_WAIT_FOR_EVENT_ADMINS, TimeUnit.SECONDS);
    }

    /**
     * Handles one polled supply table for a device. Each entry is processed on its own, so one
     * table can start traces for some supplies, update others and record replacements for the
     * rest. currentTime is used as the start, update or replace time for every entry.
     */
    public void onMarkerSuppliesTable(IDevice deviceToProcess, List<IMarkerSupplies> newMarkerSuppliesTable, Calendar currentTime) {
        logger.debug(MarkerSuppliesHelper.markerSuppliesTableToString("newMarkerSuppliesTable", newMarkerSuppliesTable));

        // The device is fetched again by id, so the managed domain and model name come from the
        // listing service and not from the passed object.
        final IDevice device = deviceListingService.getResourceById(IResource.IResourcePropertyIds.ResourceId.getId(), deviceToProcess.getResourceId());
        final Long managedDomain = device.getPropertyValue(IResource.IResourcePropertyIds.ManagedDomainResourceId);
        final Long deviceId = device.getResourceId();
        final String modelName = device.getPropertyValue(IDeviceProperties.ModelName);

        for (final IMarkerSupplies origiMarkerSupplies : newMarkerSuppliesTable) {
            logger.debug(MarkerSuppliesUtils.markerSuppliesToString("[SupplyManagement Log]origiMarkerSupplies", origiMarkerSupplies));

            // The whole table is passed along with the single entry, so the conversion can use the
            // other entries of the same poll.
            final DeviceMarkerSupplies newMarkerSupplies = MarkerSuppliesUtils.convertOrigiToCustomMarkerSupplies(device, origiMarkerSupplies, newMarkerSuppliesTable);
            // The forecast runs before the support check below, so it is built even for entries
            // whose type is then skipped.
            buildSupplyForecast(newMarkerSupplies, device, modelName);

            final IMarkerSupplies.MarkerSuppliesTypeEnum newSuppliesType = newMarkerSupplies.getPrtMarkerSuppliesType();
            final String newColorantValue = newMarkerSupplies.getPrtMarkerColorantValue();
            // Unsupported types stop here: no lifecycle record is read, created or changed for
            // them.
            if (!MarkerSuppliesUtils.isSupported(newSuppliesType)) {
                logger.debug(MessageFormat.format("[SupplyManagement Log]suppliesType:{0} is not supported, deviceId:{1}", newSuppliesType, deviceId));
                continue;
            }
            // Looked up by device, type and colorant. That triple identifies the one current
            // lifecycle a new reading is compared against.
            final MarkerSuppliesLifecycleDetails oldMarkerSuppliesDetails = find(deviceId, newSuppliesType, newColorantValue);

            // The status is set on the new reading before any comparison, so the record started or
            // updated below carries that status.
            if (MarkerSuppliesUtils.isToner(newSuppliesType)) {
                newToner(device, managedDomain, deviceId, newMarkerSupplies);

            } else if (newSuppliesType.equals(IMarkerSupplies.MarkerSuppliesTypeEnum.WasteToner)) {
                newWasteToner(newMarkerSupplies);

            } else {
                // Other OEMMarkerSupplies is now always ready
                newMarkerSupplies.setStatus(IMarkerSupplies.StatusEnum.Ready);
            }

            // With an existing record, the serials are compared first. Only if they cannot prove a
            // swap does the level-based path run.
            if (oldMarkerSuppliesDetails != null) {
                final String oldSerialNumber = oldMarkerSuppliesDetails.getSuppliesSerialNumber();
                final String newSerialNumber = newMarkerSupplies.getSerialNumber();
                // Both serials must be non-blank and different: "A1" then "B2" counts as a
                // replacement, while "A1" then "" falls through to the level-based check.
                if (StringUtils.isNotBlank(oldSerialNumber) && StringUtils.isNotBlank(newSerialNumber) && !StringUtils.equals(oldSerialNumber, newSerialNumber)) {
                    onChangedSerial(device, currentTime, newMarkerSupplies, oldMarkerSuppliesDetails, oldSerialNumber, newSerialNumber);
                } else {
                    onUnknownOrUnchangedSerial(device, currentTime, managedDomain, deviceId, modelName, newMarkerSupplies, newSuppliesType, newColorantValue, oldMarkerSuppliesDetails);
                }
            } else {
                logger.debug(
                        MessageFormat.format(
                                "[SupplyManagement Log]Detected new marker supplies and add it, deviceId:{0}, suppliesType:{1}, colorantValue:{2}",
                                String.valueOf(deviceId), String.valueOf(newSuppliesType), newColorantValue)
                );
                // No record yet for this device, type and colorant, so a new lifecycle begins at
                // currentTime.
                startTrace(newMarkerSupplies, currentTime);
            }
        }

    }

    /**
     * Posts a forecast-changed event built from the device's own event properties plus the supply
     * type, colorant and forecast time. It sends nothing if the reading lacks the fields the
     * resource object needs.
     */
    private void sendSupplyForecastNotificationMessage(final DeviceMarkerSupplies newMarkerSupplies, final IDevice device, final long forecastValue) {
        final Event suppliesForecastRbtaEvent = device.toEvent("samsung/unithru/devicemanagement/supplyforecast/SUPPLY_FORECAST_CHANGED", "Samsung.UniThru", MarkerSuppliesLifecycleDetailsManager.class.getName());
        final Dictionary<String, Object> properties = new Hashtable<String, Object>();
        // Copies the device event's non-null properties, since the Hashtable below rejects null
        // values.
        final String[] propNames = suppliesForecastRbtaEvent.getPropertyNames();
        for (final String propName : propNames) {
            final Object property = suppliesForecastRbtaEvent.getProperty(propName);
            if (property != null) {
                properties.put(propName, property);
            }
        }
        properties.put("SupplyForecastRbtaType", newMarkerSupplies.getPrtMarkerSuppliesType());
        // A supply without a colorant (a drum, a transfer unit) leaves it out: Hashtable takes no null.
        if (newMarkerSupplies.getPrtMarkerColorantValue() != null) {
            properties.put("SupplyForecastRbtaColorant", newMarkerSupplies.getPrtMarkerColorantValue());
        }
        // forecastValue is epoch milliseconds: either the estimator's result or the current time.
        properties.put("SupplyForecastRbtaTime", forecastValue);

        // The resource map's "Supply" value is reused below as the property key for the resource
        // object, so listeners find the object under that name.
        final Map<String, String> resourceMap = new HashMap<String, String>();
        resourceMap.put("Supply", "com.samsung.solution.supplymgt.SupplyForecastChanged");
        properties.put("ResourceMap", resourceMap);

        // The check comes after the properties are built but before any getter whose result is
        // turned into a string below, so a null type, level, capacity or unit ends the call with a
        // warning instead.
        if (checkMarkerSuppliesInvalid(newMarkerSupplies)) {
            logger.warn("The supply data is inappropriate. Skip event sending. " + newMarkerSupplies);
            return;
        }

        final SupplyResourceImpl supplySystemResource = new SupplyResourceImpl();

        supplySystemResource.setSupplyType(newMarkerSupplies.getPrtMarkerSuppliesType().toString());
        supplySystemResource.setSupplyDescription(newMarkerSupplies.getPrtMarkerSuppliesDescription());
        supplySystemResource.setSupplyCurrentLevel(newMarkerSupplies.getPrtMarkerSuppliesLevel().toString());
        supplySystemResource.setSupplyMaxCapacity(newMarkerSupplies.getPrtMarkerSuppliesMaxCapacity().toString());
        supplySystemResource.setSupplyUnit(newMarkerSupplies.getPrtMarkerSuppliesSupplyUnit().toString());
        supplySystemResource.setSupplySerial(newMarkerSupplies.getSerialNumber());
        supplySystemResource.setSupplyModel(newMarkerSupplies.getModelId());
        supplySystemResource.setSupplyColor(newMarkerSupplies.getPrtMarkerColorantValue());
        supplySystemResource.setSupplyCoverage(newMarkerSupplies.getAverageCoverage());
        supplySystemResource.setSupplyReplacements(newMarkerSupplies.getReplaceCount());

        // The merged event carries the copied device properties, the forecast fields and the
        // resource object in one dictionary.
        properties.put(resourceMap.get("Supply"), supplySystemResource);
        final Event mergedEvent = new Event("samsung/unithru/devicemanagement/supplyforecast/SUPPLY_FORECAST_CHANGED", properties);
        deviceLifeCycleEventsEventAdmin.postEvent(mergedEvent);
    }

    /**
     * Updates the forecast for one reading. A trend marked Replaced drops the stored forecast; a
     * trend marked Included refits the estimator and publishes a new date. Separately, a reading
     * that the trend repository flags for today publishes the current time as the forecast.
     */
    public void buildSupplyForecast(final DeviceMarkerSupplies newMarkerSupplies, final IDevice device, final String modelName) {
        final Long deviceId = device.getResourceId();
        // Called first because it records the reading in the trend data and reports how that
        // reading affected the trend.
        final MarkerSuppliesForecastTrendDataEnum trendResult = forecastTrendDataRepository.handleSupplyForecastTrend(newMarkerSupplies);
        if (trendResult == MarkerSuppliesForecastTrendDataEnum.Skipped) {
            return;
        }
        // A null type can't name a forecast row or an event type, so nothing past this point runs
        // for it, though the trend was already handled above.
        if (newMarkerSupplies.getPrtMarkerSuppliesType() == null) {
            return;
        }
        // Replaced means the old trend no longer applies, so the stored forecast for this device,
        // type and colorant is deleted and nothing new is estimated.
        if (trendResult == MarkerSuppliesForecastTrendDataEnum.Replaced) {
            forecastRepository.delete(deviceId, newMarkerSupplies.getPrtMarkerSuppliesType().name(), newMarkerSupplies.getPrtMarkerColorantValue());
        } else if (trendResult == MarkerSuppliesForecastTrendDataEnum.Included) {
            // Included feeds every trend point, time and level, into a new estimator in the map's
            // iteration order.
            final LinkedHashMap<Calendar, Long> trendData = forecastTrendDataRepository.getTrend(newMarkerSupplies);

            final EstimatorRlsImpl estimator = new EstimatorRlsImpl();
            for (final Map.Entry<Calendar, Long> entry : trendData.entrySet()) {
                estimator.addMeasure(entry.getKey(), entry.getValue());
            }
            // A null result means the estimator gave no date, and nothing is recorded or sent. A
            // value is epoch milliseconds, turned into a Calendar below.
            final Long result = estimator.getEstimationResult();
            if (result != null) {
                final Calendar cResult = Calendar.getInstance();
                cResult.setTimeInMillis(result);

                // The estimated date goes to the fact aggregator as forecast history for this
                // device, model, type and colorant.
                final MarkerSuppliesForecastDetailsHistoryFact historyFact = new MarkerSuppliesForecastDetailsHistoryFact(deviceId, modelName, newMarkerSupplies.getPrtMarkerSuppliesType(), newMarkerSupplies.getPrtMarkerColorantValue(), cResult);
                factAggregator.processFact(historyFact);

                sendSupplyForecastNotificationMessage(newMarkerSupplies, device, result);

                final String estimatorMessage = String.format("Supplies Forecast: Forecast analysis completed, DeviceId = %d, Supply Type = %s, Colorant Value = %s, Estimated Date = %s ", newMarkerSupplies.getDeviceId(), newMarkerSupplies.getPrtMarkerSuppliesType().name(), newMarkerSupplies.getPrtMarkerColorantValue(), cResult.getTime().toString());
                logger.info(estimatorMessage);
            }
        }
        // This check is separate from the branches above, so an Included trend can publish both an
        // estimated date and the current time in one call.
        if (forecastTrendDataRepository.todayMarkerSupplyForecast(newMarkerSupplies)) {
            final Calendar cResult = Calendar.getInstance();

            final MarkerSuppliesForecastDetailsHistoryFact historyFact = new MarkerSuppliesForecastDetailsHistoryFact(deviceId, modelName, newMarkerSupplies.getPrtMarkerSuppliesType(), newMarkerSupplies.getPrtMarkerColorantValue(), cResult);
            factAggregator.processFact(historyFact);

            sendSupplyForecastNotificationMessage(newMarkerSupplies, device, cResult.getTimeInMillis());
        }
    }

    /**
     * Returns the current lifecycle record for the triple, or whatever the repository returns when
     * there is none; callers treat null as none.
     */
    public MarkerSuppliesLifecycleDetails find(Long deviceId, IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType, String colorantValue) {
        return detailsRepository.getCurrent(deviceId, suppliesType, colorantValue);
    }

    /**
     * Looks up the current lifecycle record by its own id instead of by the device, type and
     * colorant triple.
     */
    public MarkerSuppliesLifecycleDetails find(Long lifecycleId) {
        return detailsRepository.getCurrent(lifecycleId);
    }

    /**
     * Adds a new lifecycle record starting at lifecycleStartTime. Its first level-history row is
     * written only when the add returns a record, since the row needs that record's id.
     */
    public MarkerSuppliesLifecycleDetails startTrace(DeviceMarkerSupplies markerSupplies, Calendar lifecycleStartTime) {
        final MarkerSuppliesLifecycleDetails newDetails = detailsRepository.add(MarkerSuppliesLifecycleDetails.newInstance(markerSupplies, lifecycleStartTime));
        if (newDetails != null) {
            detailsRepository.saveLevelHistory(MarkerSuppliesLevelHistoryResource.newInstance(markerSupplies, newDetails.getId(), lifecycleStartTime));
        }
        return newDetails;
    }

    /**
     * Returns the existing record for the reading's triple, or starts a new one at updateTime, so
     * callers always get a trace unless startTrace's add returns null.
     */
    public MarkerSuppliesLifecycleDetails findOrTraceStart(DeviceMarkerSupplies markerSupplies, Calendar updateTime) {
        MarkerSuppliesLifecycleDetails retVal = find(markerSupplies.getDeviceId(), markerSupplies.getPrtMarkerSuppliesType(), markerSupplies.getPrtMarkerColorantValue());
        if (retVal != null) {
            logger.info(
                    MessageFormat.format(
                            "[SupplyManagement Log]Details found for device, deviceId:{0}, suppliesType:{1}, colorantValue:{2}",
                            String.valueOf(markerSupplies.getDeviceId()), String.valueOf(markerSupplies.getPrtMarkerSuppliesType()), markerSupplies.getPrtMarkerColorantValue()));
        } else {
            logger.info(
                    MessageFormat.format(
                            "[SupplyManagement Log]No details for device, deviceId:{0}, suppliesType:{1}, colorantValue:{2}",
                            String.valueOf(markerSupplies.getDeviceId()), String.valueOf(markerSupplies.getPrtMarkerSuppliesType()), markerSupplies.getPrtMarkerColorantValue()));
            retVal = startTrace(markerSupplies, updateTime);
        }
        return retVal;
    }

    /**
     * Closes a record. The caller sets the replace time and page counts on it first, as
     * onMarkerSuppliesReplacement does.
     */
    public void endTrace(MarkerSuppliesLifecycleDetails oldMarkerSuppliesDetails) {
        detailsRepository.setReplace(oldMarkerSuppliesDetails);
    }

    /**
     * Used when a level has dropped. Records any Low or Empty transition, then stores the new
     * level, percent, empty pages, status and expected replacement date, and adds a level-history
     * row.
     */
    public void updateTrace(MarkerSuppliesLifecycleDetails markerLifecycleDetails, DeviceMarkerSupplies markerSupplies, Calendar expectedReplacementDate, Calendar lifecycleUpdateTime) {
        // Runs first because it compares the record's stored status with the new one, and the
        // update below overwrites the stored status.
        updateLowOrEmpty(markerLifecycleDetails, markerSupplies, lifecycleUpdateTime);

        detailsRepository.updateLevelAndStatusAndExpectedRepalcementDate(markerLifecycleDetails.getId(), markerSupplies.getPrtMarkerSuppliesLevel(), markerSupplies.getLevelAsPercent(),
                markerSupplies.getEmptyPages(), markerSupplies.getStatus(), expectedReplacementDate, lifecycleUpdateTime);
        detailsRepository.saveLevelHistory(MarkerSuppliesLevelHistoryResource.newInstance(markerSupplies,
                markerLifecycleDetails.getId(), lifecycleUpdateTime));
    }

    public void writeLevelHistory(MarkerSuppliesLevelHistoryResource levelHistory) {
        detailsRepository.saveLevelHistory(levelHistory);
    }

    /**
     * Used when the percent is unchanged. Records any Low or Empty transition and copies the new
     * values onto the record, but only for a non-negative level.
     */
    public void updateStatus(MarkerSuppliesLifecycleDetails markerLifecycleDetails, DeviceMarkerSupplies newMarkerSupplies, Calendar lifecycleUpdateTime) {
        updateLowOrEmpty(markerLifecycleDetails, newMarkerSupplies, lifecycleUpdateTime);
        // A null or negative level is not written: a level of -2 only logs a warning, while 0 or
        // above updates the record.
        if ((newMarkerSupplies.getPrtMarkerSuppliesLevel() != null) && (newMarkerSupplies.getPrtMarkerSuppliesLevel() >= 0)) {
            // updateLowOrEmpty has already compared statuses, so copying the new values here no
            // longer affects that comparison.
            markerLifecycleDetails.updateValues(newMarkerSupplies);
            markerLifecycleDetails.setLastUpdateTime(lifecycleUpdateTime);
            detailsRepository.updateStatus(markerLifecycleDetails);
        } else {
            logger.warn("Skipping update the status because supplies value is incorect: " + markerLifecycleDetails);
        }
    }

    /**
     * Writes only on a status change into Low or Empty. Low stores the pages from first update to
     * low; Empty stores the pages from low to empty. A change back to Ready, for example, writes
     * nothing.
     */
    private void updateLowOrEmpty(MarkerSuppliesLifecycleDetails markerLifecycleDetails, DeviceMarkerSupplies newMarkerSupplies, Calendar lifecycleUpdateTime) {
        if (!markerLifecycleDetails.getStatus().equals(newMarkerSupplies.getStatus())) {
            // status updated to Low
            if (newMarkerSupplies.getStatus().equals(IMarkerSupplies.StatusEnum.Low)) {
                detailsRepository.setLow(markerLifecycleDetails.getId(), lifecycleUpdateTime,
                        MarkerSuppliesUtils.getPageCountFromFirstUpdateToLow(newMarkerSupplies, markerLifecycleDetails));
            }
            // status updated to Empty
            else if (newMarkerSupplies.getStatus().equals(IMarkerSupplies.StatusEnum.Empty)) {
                detailsRepository.setEmpty(markerLifecycleDetails.getId(), lifecycleUpdateTime,
                        MarkerSuppliesUtils.getPageCountFromLowToEmpty(newMarkerSupplies, markerLifecycleDetails));
            }
        }
    }

    /**
     * Throws away a lifecycle whose levels can't be trusted. The history rows keyed by this id go
     * first, then the record itself.
     */
    public void processSuspiciousLevel(Long lifecycleId) {
        detailsRepository.deleteLevelHistory(lifecycleId);
        detailsRepository.delete(lifecycleId);
    }

    /**
     * A serial change is treated as a replacement whatever the levels say, after logging both
     * serials.
     */
    private void onChangedSerial(IDevice device, Calendar currentTime, DeviceMarkerSupplies newMarkerSupplies,
                                 MarkerSuppliesLifecycleDetails oldMarkerSuppliesDetails, String oldSerialNumber,
                                 String newSerialNumber) {
        logger.warn(MessageFormat.format("[SupplyManagement Log]Serials not equal, oldSerialNumber:{0}, newSeriaNumber:{1}",
                                         oldSerialNumber, newSerialNumber));
        onMarkerSuppliesReplacement(device, newMarkerSupplies, currentTime, oldMarkerSuppliesDetails);
    }

    /**
     * Decides from the level percent alone. A rise across the thresholds is a replacement, any
     * other rise is suspicious and resets the trace, a drop updates the trace, and no change
     * updates the status.
     */
    private void onUnknownOrUnchangedSerial(IDevice device, Calendar currentTime, Long managedDomain, Long deviceId,
                                            String modelName, DeviceMarkerSupplies newMarkerSupplies,
                                            IMarkerSupplies.MarkerSuppliesTypeEnum newSuppliesType, String newColorantValue,
                                            MarkerSuppliesLifecycleDetails oldMarkerSuppliesDetails) {
        final Integer oldRemaining = oldMarkerSuppliesDetails.getCurrentRemaining();
        final Integer newRemaining = newMarkerSupplies.getLevelAsPercent();

        // Settings are read for the device's managed domain, so devices in different domains can
        // use different thresholds.
        final MarkerSuppliesChangeThreshold smChgThesholdSettings = smChangeThrehsoldManager.getSettings(managedDomain);

        if (oldRemaining != null && newRemaining != null) {
            if (!newRemaining.equals(oldRemaining)) {
                if (newRemaining > oldRemaining) {
                    // Both limits are strict: with a minimum of 10 and a maximum of 90, going from
                    // 5 to 95 is a replacement, while going from 10 to 95 or from 40 to 60 is
                    // suspicious.
                    if (oldRemaining < smChgThesholdSettings.getMinThreshold() && newRemaining > smChgThesholdSettings.getMaxThreshold()) {
                        logger.debug(MessageFormat
                                             .format("[SupplyManagement Log]Marker supplies is replaced, deviceId:{0}, supply type:{1}, colorant:{2}, old level:{3}->new level:{4}",
                                                     String.valueOf(deviceId), String.valueOf(newSuppliesType), newColorantValue, String.valueOf(oldRemaining),
                                                     String.valueOf(newRemaining)));
                        onMarkerSuppliesReplacement(device, newMarkerSupplies, currentTime, oldMarkerSuppliesDetails);
                    } else {
                        logger.warn(MessageFormat
                                            .format("[SupplyManagement Log]Occurred Suspicious level: deviceId:{0}, old level:{1}, new level{2}, supply type:{3}, colorant:{4}",
                                                    String.valueOf(deviceId), String.valueOf(oldRemaining), String.valueOf(newRemaining), String.valueOf(newSuppliesType),
                                                    newColorantValue));
                        // A suspicious rise deletes the old record and its history, then starts a
                        // new trace from this reading.
                        processSuspiciousLevel(oldMarkerSuppliesDetails.getId());
                        startTrace(newMarkerSupplies, currentTime);
                    }
                } else {
                    // A drop needs the record's type to look up the stored estimate. Without a
                    // type, the reading is not stored at all.
                    if (oldMarkerSuppliesDetails.getSuppliesType() != null) {
                        final Calendar estimateReplacementDate = forecastRepository.getEstimateReplacementDate(deviceId, oldMarkerSuppliesDetails
                            .getSuppliesType().toString(), oldMarkerSuppliesDetails.getColorantValue());
                        updateTrace(oldMarkerSuppliesDetails, newMarkerSupplies, estimateReplacementDate, currentTime);
                    }
                }
            } else {
                // With the same percent, only the status and values are refreshed; no
                // level-history row is added.
                updateStatus(oldMarkerSuppliesDetails, newMarkerSupplies, currentTime);
            }
        } else if (oldRemaining == null && newRemaining != null) {
            // A record without a percent can't be compared, so it is replaced by a new trace
            // starting from this reading.
            logger.warn(MessageFormat
                                .format("[SupplyManagement Log]Old remaining is suspicious: deviceId:{0}, old level:{1}, supply type:{2}, colorant:{3}",
                                        String.valueOf(deviceId), String.valueOf(oldRemaining), String.valueOf(newSuppliesType), newColorantValue));
            processSuspiciousLevel(oldMarkerSuppliesDetails.getId());
            startTrace(newMarkerSupplies, currentTime);
        } else { // both values are null, or new level is null
            logger.warn(
                    MessageFormat
                            .format(
                                    "[SupplyManagement Log]Old & New remaining is suspicious: deviceId:{0}, old level:{1}, new level{2}, supply type:{3}, colorant:{4}",
                                    String.valueOf(deviceId), String.valueOf(oldRemaining), String.valueOf(newRemaining), String.valueOf(newSuppliesType), newColorantValue)
            );
        }
    }

    /**
     * Waste toner status comes from the raw level value alone, with no thresholds: -2 gives
     * Missing, 0 gives Empty, 10 gives Low, and every other value, -3 and 100 included, gives
     * Ready.
     */
    private void newWasteToner(DeviceMarkerSupplies newMarkerSupplies) {
        switch (newMarkerSupplies.getPrtMarkerSuppliesLevel()) {
            case -3:
            case 100:
                newMarkerSupplies.setStatus(IMarkerSupplies.StatusEnum.Ready);
                break;
            case -2:
                newMarkerSupplies.setStatus(IMarkerSupplies.StatusEnum.Missing);
                break;
            case 0:
                newMarkerSupplies.setStatus(IMarkerSupplies.StatusEnum.Empty);
                break;
            case 10:
                newMarkerSupplies.setStatus(IMarkerSupplies.StatusEnum.Low);
                break;
            default:
                newMarkerSupplies.setStatus(IMarkerSupplies.StatusEnum.Ready);
        }
    }

    /**
     * Sets a toner's status from the first non-empty set of supply thresholds: the device's own,
     * then the first virtual model group's, then the managed domain's defaults.
     */
    private void newToner(final IDevice device, final Long managedDomain, final Long deviceId,
                          final DeviceMarkerSupplies newMarkerSupplies) {
        // All threshold reads run inside one transaction. Only the status on newMarkerSupplies
        // changes; nothing is written here.
        this.transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                Map<String, Integer> thresholdLevel = troubleRepository.getDeviceSupplyLevel(deviceId, managedDomain);
                // The device is fetched again inside the transaction to read its groups.
                IDevice device = MarkerSuppliesLifecycleDetailsManager.this.deviceListingService
                        .getResourceById(IResource.IResourcePropertyIds.ResourceId.getId(), deviceId);
                // fall back from device thresholds to virtual model group thresholds, then to domain defaults
                if (thresholdLevel == null || thresholdLevel.size() == 0) {
                    // Groups are scanned in collection order, and the first virtual model group
                    // found supplies the thresholds even if they are empty; in that case the
                    // domain default below is used.
                    Collection<IDeviceGroup> groups = device.getGroups();
                    if (groups != null) {
                        for (IDeviceGroup group : groups) {
                            if (group instanceof ICommonDeviceGroup) {
                                ICommonDeviceGroup storableGroup = (ICommonDeviceGroup) group;
                                if (ICommonDeviceGroup.DeviceGroupType.VIRTUAL_MODEL_GROUP.equals(storableGroup.getType())) {
                                    thresholdLevel = troubleRepository.getDeviceGroupSupplyLevel(group.getResourceId(), managedDomain);
                                    break;
                                }
                            }
                        }
                    }
                    // The domain default is the last fallback. Whatever it returns is passed to
                    // the status check as is.
                    if (thresholdLevel == null || thresholdLevel.size() == 0) {
                        thresholdLevel = troubleRepository.getDefaultSupplyLevel(managedDomain);
                    }
                }
                // The status is computed from the reading and the chosen threshold map.
                newMarkerSupplies.setStatus(MarkerSuppliesUtils.checkSuppliesStatus(newMarkerSupplies, thresholdLevel));
            }
        });
    }

    /**
     * Pages printed since the record's first update: a device counter of 12000 with 10000 at first
     * update gives 2000. A null input, a negative counter or a negative difference gives 0.
     */
    private Long calcPageCountFromInstallToReplace(Long devicePagesPrinted, Long pageCountOnInstall) {
        Long retVal = null;
        if ((devicePagesPrinted != null) && (devicePagesPrinted >= 0) && (pageCountOnInstall != null)) {
            retVal = devicePagesPrinted - pageCountOnInstall;
        }
        return ((retVal != null) && (retVal >= 0)) ? retVal : 0;
    }

    /**
     * Pages printed after the supply went empty: 12000 minus (10000 + 1500 to low + 300 to empty)
     * gives 200. Any null part, a negative counter or a negative result gives 0.
     */
    private Long calcPageCountFromEmptyToReplace(Long devicePagesPrinted, Long pageCountOnInstall, Long pageCountFromInstallToLow,
                                                 Long pageCountFromLowToEmpty) {
        Long retVal = null;
        if ((devicePagesPrinted != null) && (devicePagesPrinted >= 0) && (pageCountOnInstall != null) && (pageCountFromInstallToLow != null)
                && (pageCountFromLowToEmpty != null)) {
            retVal = devicePagesPrinted - (pageCountOnInstall + pageCountFromInstallToLow + pageCountFromLowToEmpty);
        }
        return ((retVal != null) && (retVal >= 0)) ? retVal : 0;
    }

    /**
     * Closes the old lifecycle and opens a new one. It records the page counts of the old supply,
     * sends a lifecycle fact, persists the close, starts the new trace at updateTime and posts a
     * replaced event.
     */
    private void onMarkerSuppliesReplacement(final IDevice device, DeviceMarkerSupplies newMarkerSupplies, Calendar updateTime,
                                             MarkerSuppliesLifecycleDetails oldMarkerSuppliesDetails) {
        final IMarkerSupplies.MarkerSuppliesTypeEnum oldSuppliesType = oldMarkerSuppliesDetails.getSuppliesType();
        final String oldColorantValue = oldMarkerSuppliesDetails.getColorantValue();
        final Long deviceId = newMarkerSupplies.getDeviceId();

        // The device's total page counter at the moment of replacement; both page counts below are
        // measured from it.
        final Long devicePagesPrinted = newMarkerSupplies.getDevicePagesPrinted().longValue();
        final Long oldPageCountOnInstall = oldMarkerSuppliesDetails.getPageCountOnFirstUpdate();
        final Long oldPageCountFromInstallToLow = oldMarkerSuppliesDetails.getPageCountFromFirstUpdateToLow();
        final Long oldPageCountFromLowToEmpty = oldMarkerSuppliesDetails.getPageCountFromLowToEmpty();

        // A result of 0 can mean either a real zero or a missing or inconsistent input, since both
        // helpers clamp to 0.
        final Long pageCountFromInstallToReplace = calcPageCountFromInstallToReplace(devicePagesPrinted, oldPageCountOnInstall);

        final Long pageCountFromEmptyToReplace = calcPageCountFromEmptyToReplace(devicePagesPrinted, oldPageCountOnInstall, oldPageCountFromInstallToLow,
                oldPageCountFromLowToEmpty);

        // A zero count is only logged; the replacement still goes ahead with those zeros.
        if ((pageCountFromInstallToReplace == 0) || (pageCountFromEmptyToReplace == 0)) {
            logger.debug(MessageFormat
                                 .format("[SupplyManagement Log]Unpredictable property value: deviceId:{0}, devicePagesPrinted:{1}, oldPageCountOnInstall:{2}, oldPageCountFromInstallToLow:{3}, oldPageCountFromLowToEmpty:{4}",
                                         deviceId, devicePagesPrinted, oldPageCountOnInstall, oldPageCountFromInstallToLow, oldPageCountFromLowToEmpty));
        }

        logger.info(
                String.format("Toner has been replaced for \"%s\" device from old \"%s\" unit with new \"%s\" unit, \"%s\" color, on \"%s\" time", deviceId,
                              oldMarkerSuppliesDetails.getSuppliesSerialNumber(), newMarkerSupplies.getSerialNumber(), newMarkerSupplies.getPrtMarkerColorantValue(),
                              new SimpleDateFormat(DATE_FORMAT).format(updateTime.getTime())));

        // The fact carries the old supply's type and colorant with its pages from install to
        // replace.
        factAggregator.processFact(new MarkerSuppliesLifecycleHistoryFact(deviceId, oldSuppliesType, oldColorantValue,
                pageCountFromInstallToReplace, updateTime));

        // These values are set on the old record before endTrace, so that the close stores them.
        oldMarkerSuppliesDetails.setReplaceTime(updateTime);
        oldMarkerSuppliesDetails.setPageCountFromEmptyToReplace(pageCountFromEmptyToReplace);
        endTrace(oldMarkerSuppliesDetails);
        // The old record is closed before the new one is started, so a find on the same triple
        // returns the new record from here on.
        startTrace(newMarkerSupplies, updateTime);

        // Sent last, using the old record as just closed together with the new reading.
        sendSupplyReplacedNotificationMessage(oldMarkerSuppliesDetails, newMarkerSupplies, device);
    }

    /**
     * Posts a replaced event that carries both the new supply and the closed one. It sends nothing
     * if either lacks a type, level, capacity or unit.
     */
    private void sendSupplyReplacedNotificationMessage(final MarkerSuppliesLifecycleDetails oldMarkerSuppliesDetails, final DeviceMarkerSupplies newMarkerSupplies, final IDevice device) {
        final Event suppliesReplacedRbtaEvent = device.toEvent("samsung/unithru/devicemanagement/supplymgt/TONER_REPLACED", "Samsung.UniThru", MarkerSuppliesLifecycleDetailsManager.class.getName());
        final Dictionary<String, Object> properties = new Hashtable<String, Object>();
        final String[] propNames = suppliesReplacedRbtaEvent.getPropertyNames();
        for (final String propName : propNames) {
            final Object property = suppliesReplacedRbtaEvent.getProperty(propName);
            if (property != null) {
                properties.put(propName, property);
            }
        }
        // The type and colorant in the top-level properties come from the new reading, not from
        // the old record.
        properties.put("SupplyReplacedRbtaType", newMarkerSupplies.getPrtMarkerSuppliesType());
        // A supply without a colorant (a drum, a transfer unit) leaves it out: Hashtable takes no null.
        if (newMarkerSupplies.getPrtMarkerColorantValue() != null) {
            properties.put("SupplyReplacedRbtaColorant", newMarkerSupplies.getPrtMarkerColorantValue());
        }

        final Map<String, String> resourceMap = new HashMap<String, String>();
        resourceMap.put("Supply", "com.samsung.solution.supplymgt.TonerReplaced");
        properties.put("ResourceMap", resourceMap);

        // Both sides are checked because the resource below turns those fields of each into
        // strings.
        if (checkMarkerSuppliesInvalid(newMarkerSupplies)) {
            logger.warn("The supply data is inappropriate. Skip event sending. " + newMarkerSupplies);
            return;
        }

        if (checkMarkerSuppliesInvalid(oldMarkerSuppliesDetails)) {
            logger.warn("The supply data is inappropriate. Skip event sending. " + oldMarkerSuppliesDetails);
            return;
        }

        // The resource carries the new supply's values in its plain fields and the closed supply's
        // in its "Old" fields.
        final SupplyResourceImpl supplySystemResource = new SupplyResourceImpl();

        supplySystemResource.setSupplyType(newMarkerSupplies.getPrtMarkerSuppliesType().toString());
        supplySystemResource.setSupplyDescription(newMarkerSupplies.getPrtMarkerSuppliesDescription());
        supplySystemResource.setSupplyCurrentLevel(newMarkerSupplies.getPrtMarkerSuppliesLevel().toString());
        supplySystemResource.setSupplyMaxCapacity(newMarkerSupplies.getPrtMarkerSuppliesMaxCapacity().toString());
        supplySystemResource.setSupplyUnit(newMarkerSupplies.getPrtMarkerSuppliesSupplyUnit().toString());
        supplySystemResource.setSupplySerial(newMarkerSupplies.getSerialNumber());
        supplySystemResource.setSupplyModel(newMarkerSupplies.getModelId());
        supplySystemResource.setSupplyColor(newMarkerSupplies.getPrtMarkerColorantValue());
        supplySystemResource.setSupplyCoverage(newMarkerSupplies.getAverageCoverage());
        supplySystemResource.setSupplyReplacements(newMarkerSupplies.getReplaceCount());

        supplySystemResource.setOldSupplyType(oldMarkerSuppliesDetails.getSuppliesType().toString());
        supplySystemResource.setOldSupplyDescription(oldMarkerSuppliesDetails.getSuppliesDescription());
        supplySystemResource.setOldSupplyCurrentLevel(oldMarkerSuppliesDetails.getCurrentLevel().toString());
        supplySystemResource.setOldSupplyMaxCapacity(oldMarkerSuppliesDetails.getMaxCapacity().toString());
        supplySystemResource.setOldSupplyUnit(oldMarkerSuppliesDetails.getSupplyUnit().toString());
        supplySystemResource.setOldSupplySerial(oldMarkerSuppliesDetails.getSuppliesSerialNumber());
        supplySystemResource.setOldSupplyModel(oldMarkerSuppliesDetails.getModelId());
        supplySystemResource.setOldSupplyColor(oldMarkerSuppliesDetails.getColorantValue());
        supplySystemResource.setOldSupplyCoverage(oldMarkerSuppliesDetails.getAverageCoverage());
        supplySystemResource.setOldSupplyReplacements(oldMarkerSuppliesDetails.getReplaceCount());
        // This is the last update time stored on the closed record.
        supplySystemResource.setOldSupplyLastUpdate(oldMarkerSuppliesDetails.getLastUpdateTime());

        properties.put(resourceMap.get("Supply"), supplySystemResource);
        final Event mergedEvent = new Event("samsung/unithru/devicemanagement/supplymgt/TONER_REPLACED", properties);
        deviceLifeCycleEventsEventAdmin.postEvent(mergedEvent);
    }

    /**
     * True if the reading is null or lacks any field the event resource turns into a string: type,
     * level, max capacity or unit. Serial, colorant and description may be null.
     */
    private boolean checkMarkerSuppliesInvalid(DeviceMarkerSupplies markerSupplies) {
        if (markerSupplies == null) {
            return true;
        }
        if (markerSupplies.getPrtMarkerSuppliesType() == null) {
            return true;
        }
        if (markerSupplies.getPrtMarkerSuppliesLevel() == null) {
            return true;
        }
        if (markerSupplies.getPrtMarkerSuppliesMaxCapacity() == null) {
            return true;
        }
        if (markerSupplies.getPrtMarkerSuppliesSupplyUnit() == null) {
            return true;
        }

        return false;
    }

    /**
     * The same guard for a stored lifecycle record, covering the fields used to fill the "Old"
     * part of the replaced event.
     */
    private boolean checkMarkerSuppliesInvalid(MarkerSuppliesLifecycleDetails markerSupplies) {
        if (markerSupplies == null) {
            return true;
        }
        if (markerSupplies.getSuppliesType() == null) {
            return true;
        }
        if (markerSupplies.getCurrentLevel() == null) {
            return true;
        }
        if (markerSupplies.getMaxCapacity() == null) {
            return true;
        }
        if (markerSupplies.getSupplyUnit() == null) {
            return true;
        }

        return false;
    }
}
