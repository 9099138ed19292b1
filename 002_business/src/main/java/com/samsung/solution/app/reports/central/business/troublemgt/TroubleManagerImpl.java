/*
 * Turns a printer's alert table and the output of a set of trouble resolvers into trouble
 * containers, each pairing an alert with a trouble descriptor, and serves localized descriptions
 * and resource keys for those troubles. init() must run before any query: it sets static hooks on
 * the resolver classes, reads the byte-order setting, builds the descriptor map and resolver
 * lists, merges spec-table categories from the repository, then stores descriptors for each
 * managed domain on a background thread. For each device, getErrorCodeBasedDeviceTroubles() first
 * matches alerts against spec error codes. Through a thread-local flag, that step decides whether
 * the full resolver list or only the supply resolver runs next. Text comes from an OSGi resource
 * bundle under /META-INF/xoa, falling back to the US locale and then to an empty string.
 */
package com.samsung.solution.app.reports.central.business.troublemgt;

import com.samsung.solution.app.reports.central.business.troublemgt.aggregator.SeverityLevelAlert;
import com.samsung.solution.app.reports.central.business.troublemgt.resolver.DefaultTroubleResolver;
import com.samsung.solution.app.reports.central.business.troublemgt.resolver.SupplyLevelTroubleResolver;
import com.samsung.solution.app.reports.central.business.troublemgt.resolver.TroubleResolver;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.ISuppliesThresholdTemplateRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleManager;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorContainer;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorEnum;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.DetectedErrorState;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleSourceEnum;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleSpecData;
import com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.ITroubleResolver;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.configuration.IConfigurationManagement;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.devicemanagement.properties.types.IAlert.SeverityLevelEnum;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.listing.IQueryFilter;
import net.xoaframework.listing.ListingException;
import net.xoaframework.manageddomain.IManagedDomain;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;
import net.xoaframework.solutionplatform.utils.OsgiUtils;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.log.LogService;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Apart from the per-thread resolver flag, the fields are filled by init() and then only read by
 * the query methods, so all callers share them without locking. During a query, only the alert
 * objects of returned fake alerts are changed.
 */
public class TroubleManagerImpl implements ITroubleManager {

    /**
     * Configuration key read in init(). It is registered with FORWARD as its default, and the
     * value read back is handed to every DefaultTroubleResolver built in
     * createLegacyDescriptors().
     */
    private static final String TROUBLEMGT_BYTE_ORDER_PROPERTY_ID = "troublemgt.printer.detected.error.state.byte.order";
    /**
     * Level values passed to TonerLevelTroubleDescriptorImpl for TonerNo, TonerLow and
     * TonerLowEarlyWarning only; the other supply descriptors use the constructor without a level.
     */
    private static final int DEFAULT_NO_TONER_LEVEL = 0;
    private static final int DEFAULT_LOW_TONER_LEVEL = 10;
    private static final int DEFAULT_LOW_TONER_EARLYWARNING_LEVEL = 25;
    /**
     * Prefix shared by the log templates below, so each message names this class.
     */
    private static final String LOG_CLASS_NAME = "TroubleManagerImpl: ";
    /**
     * MessageFormat templates: {0} receives the trouble code and {1} a description. MessageFormat
     * formats an Integer with the locale's digit grouping, so code 1234 may appear as 1,234 in the
     * log.
     */
    private static final String ERROR_STATE_OMITTED = LOG_CLASS_NAME
            + "Error state trouble generated, but was omitted as a copy of it is already added to the trouble list: {0}, {1}";
    private static final String ERROR_STATE_OMITTED_ALERT_COPY = LOG_CLASS_NAME
            + "Error state trouble generated, but was omitted as there is already an alert with the same code: {0}, {1}";
    private static final String TROUBLE_GENERATED = LOG_CLASS_NAME + "Trouble generated: {0}, {1}";
    /**
     * {0} counts every container any resolver returned, and {1} is the size of the final list
     * after null-descriptor, duplicate and alert-copy filtering. For example, five returned
     * containers with one repeated error state and one alert copy log as 5 and 3.
     */
    private static final String GENERATED_TROUBLES = LOG_CLASS_NAME + "Generated troubles: {0}. Added troubles: {1}";
    private final IListingManagerService listingManagerService;
    private final LogService logService;
    private final ITroubleRepository troubleRepository;
    private final ISuppliesThresholdTemplateRepository suppliesThresholdTemplateRepository;
    /**
     * Code-to-descriptor map, filled by createLegacyDescriptors() with the fixed codes and by
     * parseSpecTroubles() with codes for new spec categories. It drives persistence in
     * makePersistentDescriptors() and every code lookup in this class, and it is written only from
     * init()'s call chain.
     */
    private final Map<Integer, ITroubleDescriptor> troubleDescriptors = new HashMap<Integer, ITroubleDescriptor>();
    /**
     * Every resolver in registration order. getDeviceTroubles() walks them in this order, so the
     * kept error-state trouble for a code comes from the earliest resolver, and the output order
     * follows this list.
     */
    private final List<TroubleResolver> troubleResolvers = new ArrayList<TroubleResolver>();
    /**
     * Holds only the SupplyLevelTroubleResolver, which is also an entry in troubleResolvers. It is
     * used when an alert matched the spec table or was suppressed.
     */
    private final List<TroubleResolver> supplyResolvers = new ArrayList<TroubleResolver>();
    /**
     * Written by getErrorCodeBasedContainers() and read by getDeviceTroubles() right after, in the
     * same thread, so that calls for different devices at the same time keep their own. True
     * selects the full troubleResolvers list; false selects only supplyResolvers.
     */
    private final ThreadLocal<Boolean> bLegacyResolverState = new ThreadLocal<Boolean>();
    private final IConfigurationManagement configuration;
    private final Bundle bundle;
    /**
     * Set in init() before createLegacyDescriptors() runs. Each DefaultTroubleResolver receives
     * the value at construction, so later changes to this field do not reach resolvers already
     * built.
     */
    private ITroubleResolver.DetectedErrorStateByteOrder byteOrder;

    private static final String XOA_RESOURCE_CONTEXT_DIR = "/META-INF/xoa";
    private static final String XOA_RESOURCE_NAME = "XOA";
    /**
     * Spec categories in the order parseSpecTroubles() appended them, each with its descriptor and
     * error codes. getErrorCodeBasedContainers() takes the first item whose code matches, so this
     * order decides which category wins when an alert text holds codes from two categories.
     */
    private List<TroubleSpecItem> troublesSpecList = new ArrayList<TroubleSpecItem>();
    /**
     * Trimmed error codes from spec records whose category is "suppressed". Any alert whose
     * description contains one of them, ignoring case, yields no container in
     * getErrorCodeBasedContainers().
     */
    private final Set<String> suppressedSpecAlerts = new HashSet<String>();
    /**
     * Compared with the lowercased category, so "Suppressed" and "SUPPRESSED" also qualify.
     */
    private static final String SUPPRESSED_KEY = "suppressed";
    /**
     * Resource keys returned by getTroubleSeverityLevelResourceKey() for the three trouble
     * severities.
     */
    private static final String SEVERITY_CRITICAL_KEY = "devicemgt.alertmgt.alertseveritylevel.critical";
    private static final String SEVERITY_WARINIG_KEY = "devicemgt.alertmgt.alertseveritylevel.warning";
    private static final String SEVERITY_INFORMATION_KEY = "devicemgt.alertmgt.alertseveritylevel.information";
    /**
     * Resource keys returned by getMarkerColorantResourceKey() for the four exact lowercase color
     * names.
     */
    private static final String COLORANT_BLACK_KEY = "devicemgt.alertmgt.alertmarkersupplycolor.black";
    private static final String COLORANT_YELLOW_KEY = "devicemgt.alertmgt.alertmarkersupplycolor.yellow";
    private static final String COLORANT_MAGENTA_KEY = "devicemgt.alertmgt.alertmarkersupplycolor.magenta";
    private static final String COLORANT_CYAN_KEY = "devicemgt.alertmgt.alertmarkersupplycolor.cyan";


    /**
     * Stores the collaborators only; descriptors, resolvers and spec data stay empty until init()
     * runs. The bundle taken from the context is kept so getResourceString() can load the XOA
     * resource bundle.
     */
    public TroubleManagerImpl(final ITroubleRepository troubleRepository,
            final ISuppliesThresholdTemplateRepository suppliesThresholdTemplateRepository,
            final IListingManagerService listingManagerService,
            final IConfigurationManagement configuration,
            final LogService logService,
            BundleContext bContext) {

        this.troubleRepository = troubleRepository;
        this.suppliesThresholdTemplateRepository = suppliesThresholdTemplateRepository;
        this.listingManagerService = listingManagerService;
        this.configuration = configuration;
        this.logService = logService;
        this.bundle = bContext.getBundle();
    }

    /**
     * Entry point for one device. The two calls must stay in this order on the same thread,
     * because getErrorCodeBasedContainers() sets the thread-local flag that getDeviceTroubles()
     * reads to pick its resolvers. The result lists the spec-table containers first, then the
     * resolver containers.
     */
    @Override
    public Collection<TroubleDescriptorContainer> getErrorCodeBasedDeviceTroubles(IDevice device) {
        Collection<TroubleDescriptorContainer> troubles = getErrorCodeBasedContainers(device);
        Collection<TroubleDescriptorContainer> resolvedTroubles = getDeviceTroubles(device);

        // troubles is a new ArrayList made by getErrorCodeBasedContainers(), so appending to it
        // touches no shared state. No duplicate check runs across the two parts.
        troubles.addAll(resolvedTroubles);
        return troubles;
    }

    /**
     * Runs the chosen resolvers for the device and filters their output in two passes. The first
     * pass drops containers without a descriptor and repeated error-state codes; the second drops
     * error-state troubles whose code also came from the alert table. Fake alerts in what remains
     * get localized descriptions. Example: resolvers yield alert-table code 7, error-state code 7
     * and error-state code 9 twice. The result holds alert-table 7 and one error-state 9, and the
     * log shows 4 generated and 2 added.
     */
    private Collection<TroubleDescriptorContainer> getDeviceTroubles(IDevice device) {

        logService.log(LogService.LOG_DEBUG, "TroubleManagerImpl: getting device troubles for device with resourceId: "
                + device.getResourceId());

        List<TroubleDescriptorContainer> troubles = new ArrayList<TroubleDescriptorContainer>();
        // Codes of alert-table troubles seen so far; read only in the second pass.
        Set<Integer> alertSet = new HashSet<Integer>();
        // Codes of error-state troubles already kept, so later ones with the same code are
        // skipped.
        Set<Integer> errorStateSet = new HashSet<Integer>();
        int troubleCount = 0;
        List<TroubleResolver> resolvers = null;

        // Reads the flag that getErrorCodeBasedContainers() left on this thread: true runs every
        // resolver, false runs only the supply resolver. This method must follow that call on the
        // same thread, since get() returns null on a thread that never set the flag.
        if(bLegacyResolverState.get())
            resolvers = troubleResolvers;
        else
            resolvers = supplyResolvers;
        // collect troubles from troubleResolvers:
        for (TroubleResolver tresolver : resolvers) {
            // A resolver may return null or an empty collection; both are skipped without logging.
            Collection<TroubleDescriptorContainer> tdList = tresolver.getTroubles(device);
            if (tdList != null && !tdList.isEmpty()) {
                int size = tdList.size();
                logService.log(LogService.LOG_DEBUG, LOG_CLASS_NAME + size + " troubles for " + "troubleResolver");
                // Counts every returned container, including ones dropped below, so the final log
                // compares produced with kept.
                troubleCount += size;

                for (TroubleDescriptorContainer tdContainer : tdList) {
                    ITroubleDescriptor td = tdContainer.getTroubleDescriptor();

                    // Containers without a descriptor are dropped silently and never reach the
                    // result.
                    if (td != null) {
                        Integer code = td.getCode();
                        // The source decides the handling below: alert-table codes are recorded
                        // for the second pass, error-state codes are de-duplicated, and other
                        // sources pass straight through.
                        TroubleSourceEnum troubleSource = tdContainer.getTroubleSource();
                        logService.log(LogService.LOG_DEBUG,
                                MessageFormat.format(TROUBLE_GENERATED, td.getCode(), tdContainer.getAlert().getPrtAlertDescription()));

                        // track alerts alertTable() added troubles using set of
                        // their trouble/error code
                        if (TroubleSourceEnum.ALERT_TABLE.equals(troubleSource))
                            alertSet.add(code);

                        // avoid error state trouble duplication using set
                        if (TroubleSourceEnum.PRT_DETECTED_ERR_STATE.equals(troubleSource)) {
                            // Only error-state troubles are de-duplicated here, by code, and the
                            // one kept comes from the earliest resolver in the list. Alert-table
                            // troubles with equal codes all pass.
                            if (errorStateSet.contains(code)) {
                                logService.log(LogService.LOG_DEBUG, MessageFormat.format(ERROR_STATE_OMITTED, td.getCode(), td.getTroubleDescription()));
                                continue;
                            }
                            errorStateSet.add(code);
                        }
                        troubles.add(tdContainer);
                    }
                }
            }
        }
        // remove possible error state troubles, that are already added as alertTables troubles 
        List<TroubleDescriptorContainer> result = new ArrayList<TroubleDescriptorContainer>();
        // A second pass is needed because the alert-table trouble for a code may come from a
        // resolver later in the list than the error-state one. The alert set is complete only
        // after all resolvers have run.
        for (TroubleDescriptorContainer trouble : troubles) {
            ITroubleDescriptor td = trouble.getTroubleDescriptor();
            // if existing alertTable trouble has the same errorState trouble code, omit this trouble
            if (TroubleSourceEnum.PRT_DETECTED_ERR_STATE.equals(trouble.getTroubleSource()) && alertSet.contains(td.getCode())) {
                logService.log(LogService.LOG_DEBUG, MessageFormat.format(ERROR_STATE_OMITTED_ALERT_COPY, td.getCode(),
                        trouble.getAlert().getPrtAlertDescription()));
                continue;
            }
            result.add(trouble);
        }

        // Done after filtering, so only kept fake alerts get a resource lookup. It changes the
        // alert objects held by the returned containers.
        localizeFakeAlerts(result);

        logService.log(LogService.LOG_DEBUG, MessageFormat.format(GENERATED_TROUBLES, troubleCount, result.size()));
        return result;
    }
    
    /**
     * Critical and Warning map by name. Anything else becomes Information, including null and
     * Other, which getDescriptorCustomSeverity() returns when a lookup fails.
     */
    private TroubleDescriptorSeverity convertAlertToTroubleSeverity(SeverityLevelEnum customSeverity)
    {
        TroubleDescriptorSeverity customTroubleSeverity;
        if(customSeverity==SeverityLevelEnum.Critical)
            customTroubleSeverity = TroubleDescriptorSeverity.Critical;
        else if (customSeverity==SeverityLevelEnum.Warning)
            customTroubleSeverity = TroubleDescriptorSeverity.Warning;
        else
            customTroubleSeverity = TroubleDescriptorSeverity.Information;
        return customTroubleSeverity;
    }

    /**
     * Builds alert-table containers from the device's alert table using the spec data from
     * parseSpecTroubles(), and sets the thread-local flag for getDeviceTroubles(). The flag starts
     * true and turns false once any alert is suppressed or matched to a spec category. If it stays
     * true, the containers built are discarded and an empty list is returned. Example: alert A
     * (contains a spec code) and alert B (no code) give [A with its spec code, B with code 0] and
     * supply-only mode. Alerts B and C, both without codes, give an empty list and full resolver
     * mode.
     */
    private Collection<TroubleDescriptorContainer> getErrorCodeBasedContainers(IDevice device)
    {
        // Reset on every call, since the thread may still hold the value left by a previous
        // device.
        bLegacyResolverState.set(true);
        List<IAlert> deviceAlerts = device.getPropertyValue(IDeviceProperties.AlertTable);
        List<TroubleDescriptorContainer> result = new ArrayList<TroubleDescriptorContainer>();
        for(IAlert alert : deviceAlerts)
        {
            // Spec table handling of suppressed alerts
            if(checkSuppressedDeviceAlert(alert))
            {
                // A suppressed alert gets no container, but it still switches the later resolver
                // run to supply-only mode.
                bLegacyResolverState.set(false);
                continue;
            }

            // Check if there is supplied error code..
            String alertDescription =  alert.getPrtAlertDescription();
            // Set only when a container was made from a spec item. A matching code whose item has
            // no descriptor leaves it false, so the search moves on to the next item.
            Boolean bFoundInSpec = false;
            // Items are tried in list order, and the first that produces a container ends the
            // search, so one alert yields at most one spec container.
            for(TroubleSpecItem tsItem : troublesSpecList)
            {
                List<String> mibErrorCodesList = tsItem.getMibErrorCodes();
                // Matching is a case-sensitive substring test on the alert description, unlike the
                // suppression test. Code "E12" matches "Jam E12" and also "E123", but not "jam
                // e12".
                for(String mibErrorCode : mibErrorCodesList)
                {
                    // alert contains error code based trouble
                    if(alertDescription.contains(mibErrorCode))
                    {
                        // The descriptor is either the legacy one matched by category or the new
                        // one created in parseSpecTroubles(); its code keys the persisted severity
                        // lookup.
                        ITroubleDescriptor iDescriptor = tsItem.getTroubleDescriptor();
                        if(iDescriptor!=null)
                        {
                            // Severity comes from the descriptor persisted for this device, so a
                            // stored severity overrides the in-memory one. A failed lookup gives
                            // Other, which converts to Information.
                            SeverityLevelEnum customSeverity = getDescriptorCustomSeverity(iDescriptor.getCode(), device);
                            TroubleDescriptorSeverity customTroubleSeverity = convertAlertToTroubleSeverity(customSeverity);
                            DefaultTroubleDescriptorImpl customDescriptor = new 
                                    DefaultTroubleDescriptorImpl(iDescriptor.getCode(), customTroubleSeverity);
                            // A new descriptor carrying the same code and the looked-up severity
                            // is built for each alert, so the shared descriptor in
                            // troubleDescriptors is not modified here.
                            TroubleDescriptorContainer container = new TroubleDescriptorContainer(alert, customDescriptor, TroubleSourceEnum.ALERT_TABLE);
                            result.add(container);
                            bFoundInSpec = true;
                        }
                        else
                            logService.log(LogService.LOG_ERROR, "LEGACY DESCRIPTOR: Failed to obtain trouble descriptor for alert = " + tsItem.getAlertCategory());
                        // Leaves this item's code list after the first matching code, whether or
                        // not a container was made.
                        break;
                    }
                }
                // A container made from this item stops the item loop and records that the spec
                // table handled at least one alert.
                if(bFoundInSpec)
                {
                    bLegacyResolverState.set(false);
                    break;
                }
            }
            // if there is no error code in table - handle default trouble (code 0)
            if(!bFoundInSpec)
            {
                // An alert with no spec code still gets a container with code 0 and that code's
                // persisted severity. It is kept only when some other alert set the flag to false.
                SeverityLevelEnum customSeverity = getDescriptorCustomSeverity(0, device);
                TroubleDescriptorSeverity customTroubleSeverity = convertAlertToTroubleSeverity(customSeverity);
                DefaultTroubleDescriptorImpl customDescriptor = new
                        DefaultTroubleDescriptorImpl(0, customTroubleSeverity);
                TroubleDescriptorContainer container = new TroubleDescriptorContainer(alert, customDescriptor, TroubleSourceEnum.ALERT_TABLE);
                result.add(container);
            }
        }
        // No alert was suppressed or spec-matched, so the code-0 containers are dropped and
        // getDeviceTroubles() covers the alerts through the full resolver list.
        if(bLegacyResolverState.get())
            return new ArrayList<TroubleDescriptorContainer>();
        return result;
    }
    
    /**
     * For each kept alert that is a fake SeverityLevelAlert, the description holds a resource key
     * and is replaced in place by its text. getResourceString(String) falls back to the US locale
     * and then to an empty string, so a key missing from both leaves an empty description.
     * Non-fake alerts and other alert types keep their text, and a null list does nothing.
     */
    private void localizeFakeAlerts(List<TroubleDescriptorContainer> troubles) {

        // handle localization of fake alerts
        if (troubles != null) {
            for (TroubleDescriptorContainer tdc : troubles) {

                if (tdc.getAlert() instanceof SeverityLevelAlert) {
                    SeverityLevelAlert alert = (SeverityLevelAlert) tdc.getAlert();
                    if (alert.isFake()) {
                        alert.setPrtAlertDescription(getResourceString(alert.getPrtAlertDescription()));
                    }
                }
            }
        }
    }

    /**
     * Must run before any query, and its steps are ordered. The static persistence and repository
     * hooks on the resolver classes come first because the background persistence thread and the
     * severity lookups use them. The byte order is read before initSpecTroubles() because every
     * DefaultTroubleResolver is built with it. The static setters are class-wide, so they affect
     * every user of those resolver classes.
     */
    public void init() throws InterruptedException {
        DefaultTroubleResolver.setDescriptorPersist(new DefaultTroubleDescriptorPersistImpl(troubleRepository));
        SupplyLevelTroubleResolver.setSupplyThresholdTemplateRepository(suppliesThresholdTemplateRepository);
        SupplyLevelTroubleResolver.setTroubleRepository(troubleRepository);

        // detected error state byte order configuration
        configuration.register(TROUBLEMGT_BYTE_ORDER_PROPERTY_ID, ITroubleResolver.DetectedErrorStateByteOrder.FORWARD,
                ITroubleResolver.DetectedErrorStateByteOrder.class);

        byteOrder = configuration.getEnumConfigurationProperty(
                TROUBLEMGT_BYTE_ORDER_PROPERTY_ID, ITroubleResolver.DetectedErrorStateByteOrder.class);
        // Builds descriptors and resolvers, merges spec categories, then starts persistence.
        // init() returns before persistence finishes, because that part runs on its own thread.
        initSpecTroubles();
    }

    /**
     * Reads spec records from the repository in two passes. The first trims each record, collects
     * "suppressed" codes into suppressedSpecAlerts, and groups the rest by category into
     * TroubleSpecItems holding their error codes and a severity. The second links each category to
     * the legacy descriptor whose description equals it, or else creates a descriptor with a fresh
     * code above every TroubleDescriptorEnum code, and appends the item to troublesSpecList. A
     * null spec list leaves only the legacy descriptors.
     */
    private void parseSpecTroubles() {
        // first pass - collect all error codes for every trouble in DB
        HashMap<String, TroubleSpecItem> troublesMap = new HashMap<String, TroubleSpecItem>();
        List<TroubleSpecData> specList = troubleRepository.getTroubleSpecList();
        if (specList != null) {
            for (TroubleSpecData specData : specList) {
                String alertCategory = specData.getErrorCategory();
                alertCategory = alertCategory.trim();
                String errorCode = specData.getErrorCode().trim();
                // Records with an empty category or code after trimming are logged and skipped;
                // they are neither suppressed nor grouped.
                if (!alertCategory.isEmpty() && !errorCode.isEmpty()) {
                    if (alertCategory.toLowerCase().equals(SUPPRESSED_KEY)) {
                        // Set.add returns false on a repeat, so a code listed twice as suppressed
                        // is stored once and the repeat is logged at info level.
                        if (!suppressedSpecAlerts.add(errorCode))
                            logService.log(LogService.LOG_INFO,
                                    "LEGACY DESCRIPTOR: Suppressed alert error code already handled, error code = "
                                            + errorCode);
                        continue;
                    }
                    // if such alert category not exists yet, add new
                    TroubleSpecItem tSpecItem = troublesMap.get(alertCategory);
                    if (tSpecItem == null) {
                        tSpecItem = new TroubleSpecItem(alertCategory);
                        troublesMap.put(alertCategory, tSpecItem);
                    }
                    // valueOf needs the trimmed severity to match a SeverityLevelEnum constant
                    // name exactly and otherwise throws IllegalArgumentException, which ends
                    // init(). How several records of one category combine their severities is up
                    // to applyDefaultSeverity().
                    tSpecItem.applyDefaultSeverity(SeverityLevelEnum.valueOf(specData.getSeverityLevel().trim()));
                    // Every record of a category adds its code, so one item can hold several
                    // codes, and any of them found in an alert description selects the item.
                    tSpecItem.addMibAlert(errorCode);
                } else
                    logService.log(LogService.LOG_ERROR,
                            "LEGACY DESCRIPTOR: Error code based trouble DB record not determined. Check DB consistency.");
            }
        }

        // find maximal legacy trouble code
        Integer maxTdCode = -1;
        // New spec categories get codes starting one above the largest enum code, so they cannot
        // collide with a legacy code. If the largest is 40, new categories get 41, 42 and so on;
        // the start value of -1 would give 0 if no enum code were positive.
        for (TroubleDescriptorEnum tde : TroubleDescriptorEnum.values()) {
            if (tde.getCode() > maxTdCode)
                maxTdCode = tde.getCode();
        }
        // Now the first free code; it is incremented after each new descriptor below.
        maxTdCode++;

        // second pass - associate collected alert troubles with legacy one or add new
        Collection<ITroubleDescriptor> legacyDescriptors = new ArrayList<ITroubleDescriptor>(
                troubleDescriptors.values());

        // The snapshot taken just above lists only descriptors present before this loop. A
        // category therefore never matches a descriptor created for another category, and
        // troubleDescriptors can be written while looping.
        for (TroubleSpecItem tsItem : troublesMap.values()) {
            Boolean bFoundLegacy = false;
            // associate legacy alert with categories
            for (ITroubleDescriptor descriptor : legacyDescriptors) {
                // The category is compared with the descriptor's trimmed description, the same
                // string getTroubleDescriptionResourceKey() returns. A spec category named with an
                // existing resource key therefore reuses that legacy code instead of getting a new
                // one.
                if (descriptor.getTroubleDescription().trim().equals(tsItem.getAlertCategory())) {
                    tsItem.setTroubleDescriptor(descriptor);
                    // Both branches append the item, so every grouped category ends up in
                    // troublesSpecList. The order is the HashMap's iteration order, not the order
                    // of the records.
                    troublesSpecList.add(tsItem);
                    bFoundLegacy = true;
                    logService.log(LogService.LOG_INFO, "LEGACY DESCRIPTOR: Legacy alert category found, key = "
                            + tsItem.getAlertCategory());
                    break;
                }
            }
            // if it is not associated, increase table with new trouble record
            if (!bFoundLegacy) {
                // createTroubleDescriptor() receives the next free code. The descriptor is added
                // to the map so that makePersistentDescriptors() stores it and code lookups find
                // it.
                ITroubleDescriptor tDescriptor = tsItem.createTroubleDescriptor(maxTdCode);
                troubleDescriptors.put(maxTdCode, tDescriptor);
                maxTdCode++;
                troublesSpecList.add(tsItem);
            }
        }
    }

    /**
     * Adds a plain descriptor for the enum constant unless its code is already in the map. A
     * repeated code is logged and the first descriptor stays. Returns whether the descriptor was
     * added.
     */
    private Boolean addLegacyDescriptor(final TroubleDescriptorEnum trouble) {
        Integer code = trouble.getCode();
        if (!troubleDescriptors.containsKey(code)) {
            troubleDescriptors.put(code, new DefaultTroubleDescriptorImpl(trouble));
            return true;
        } else {
            logService.log(LogService.LOG_ERROR,
                    "LEGACY DESCRIPTOR: Default legacy descriptor already exists, id = " + code.toString());
        }
        return false;
    }

    /**
     * Same as addLegacyDescriptor() but creates a TonerLevelTroubleDescriptorImpl, the type that
     * makePersistentDescriptors() sends to SupplyLevelTroubleResolver for persistence.
     */
    private void addLegacyTonerDescriptor(final TroubleDescriptorEnum trouble) {
        Integer code = trouble.getCode();
        if (!troubleDescriptors.containsKey(code)) {
            troubleDescriptors.put(code, new TonerLevelTroubleDescriptorImpl(trouble));
        } else {
            logService.log(LogService.LOG_ERROR,
                    "LEGACY DESCRIPTOR: Supply legacy descriptor already exists, id = " + code.toString());
        }
    }

    /**
     * Variant that also passes a level, used for the three toner descriptors with the DEFAULT_*
     * values. A repeated code is logged and the first descriptor is kept.
     */
    private void addLegacyTonerDescriptor(final TroubleDescriptorEnum trouble, int level) {
        Integer code = trouble.getCode();
        if (!troubleDescriptors.containsKey(code)) {
            troubleDescriptors.put(code, new TonerLevelTroubleDescriptorImpl(trouble, level));
        } else {
            logService.log(LogService.LOG_ERROR,
                    "LEGACY DESCRIPTOR: Supply legacy descriptor already exists, id = " + code.toString());
        }
    }

    /**
     * Returns true when the alert description contains any suppressed code, with both sides
     * lowercased. With code "ab12", the description "Error AB12 detected" counts as suppressed. An
     * empty suppressed set returns false for every alert.
     */
    @Override
    public Boolean checkSuppressedDeviceAlert(IAlert deviceAlert) {
        String alertDescription = deviceAlert.getPrtAlertDescription();
        for (String suppressedErrorCode : suppressedSpecAlerts) {
            if (alertDescription.toLowerCase().contains(suppressedErrorCode.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Registers the fixed descriptors and builds the resolvers that report them. Each resolver
     * takes its descriptor from the map right after the matching add call, so that call must come
     * first or the resolver would hold null. Several descriptors get two resolvers with the same
     * alert group and code, one for SERVICE_REQUESTED and one for OFFLINE. The registration order
     * here is the order in which getDeviceTroubles() runs the resolvers.
     */
    private void createLegacyDescriptors()
    {
        // Other gets a descriptor but no resolver in this method.
        addLegacyDescriptor(TroubleDescriptorEnum.Other);

        // Door opened
        addLegacyDescriptor(TroubleDescriptorEnum.DoorOpened);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Cover, IAlert.CodeEnum.CoverOpen,
                DetectedErrorState.DOOR_OPEN, true, true, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.DoorOpened.getCode())));

        // paper jam
        addLegacyDescriptor(TroubleDescriptorEnum.PaperJam);
        // alert table: input jam
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Input, IAlert.CodeEnum.Jam,
                DetectedErrorState.JAMMED, true, true, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.PaperJam.getCode())));
        // Other jams: media path, host device
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.MediaPath, IAlert.CodeEnum.Jam,
                DetectedErrorState.JAMMED, true, true, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.PaperJam.getCode())));
        // PaperJam is the descriptor for all three jam resolvers, so jams from input, media path
        // and host device report the same code.
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.HostResourceMibDeviceTable, IAlert.CodeEnum.Jam,
                DetectedErrorState.JAMMED, true, true, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.PaperJam.getCode())));

        // tray opened
        addLegacyDescriptor(TroubleDescriptorEnum.TrayOpened);
        // Tray open - alert table (IAlert.CodeEnum.SubUnitMissing)
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Input, IAlert.CodeEnum.SubUnitMissing,
                DetectedErrorState.INPUT_TRAY_MISSING, true, true, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.TrayOpened.getCode())));
        // Tray open - alert table (IAlert.CodeEnum.InputMediaTrayMissing)
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Input, IAlert.CodeEnum.InputMediaTrayMissing,
                DetectedErrorState.INPUT_TRAY_MISSING, true, true, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.TrayOpened.getCode())));

        // output tray full
        addLegacyDescriptor(TroubleDescriptorEnum.OutputTrayFull);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Output, IAlert.CodeEnum.SubUnitFull,
                DetectedErrorState.OUTPUT_FULL, true, true, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.OutputTrayFull.getCode())));

        // finisherStackerTrayFull
        addLegacyDescriptor(TroubleDescriptorEnum.FinisherStackerTrayFull);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.FinDevice, IAlert.CodeEnum.SubUnitFull,
                DetectedErrorState.OUTPUT_FULL, true, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.FinisherStackerTrayFull.getCode())));

        // bypassTrayReplaced
        addLegacyDescriptor(TroubleDescriptorEnum.BypassTrayReplaced);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Input, IAlert.CodeEnum.ConfigurationChange,
                DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.BypassTrayReplaced.getCode())));

        // PaperSizeMismatched
        addLegacyDescriptor(TroubleDescriptorEnum.PaperSizeMismatched);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Input, IAlert.CodeEnum.InputMediaChangeRequest,
                DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.PaperSizeMismatched.getCode())));

        // Tray obstraction trouble
        addLegacyDescriptor(TroubleDescriptorEnum.TrayObstraction);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Input,
                IAlert.CodeEnum.InputTrayElevationFailure, DetectedErrorState.SERVICE_REQUESTED, false, false,
                byteOrder, troubleDescriptors.get(TroubleDescriptorEnum.TrayObstraction.getCode())));

        // no paper
        addLegacyDescriptor(TroubleDescriptorEnum.NoPaper);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Input, IAlert.CodeEnum.SubUnitEmpty,
                DetectedErrorState.NO_PAPER, true, true, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.NoPaper.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Input, IAlert.CodeEnum.InputMediaSupplyEmpty,
                DetectedErrorState.NO_PAPER, true, true, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.NoPaper.getCode())));

        // lowPaper
        addLegacyDescriptor(TroubleDescriptorEnum.LowPaper);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Input, IAlert.CodeEnum.InputMediaSupplyLow,
                DetectedErrorState.LOW_PAPER, true, true, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.LowPaper.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Input, IAlert.CodeEnum.SubUnitAlmostEmpty,
                DetectedErrorState.LOW_PAPER, true, true, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.LowPaper.getCode())));

        // tonerNotInstalled
        addLegacyDescriptor(TroubleDescriptorEnum.TonerNotInstalled);
        // TonerNotInstalled and DrumCartridgeFailure (below) both watch MarkerSupplies with
        // SubUnitRecoverableFailure. getDeviceTroubles() does not merge alert-table troubles, so
        // one alert may be reported under both codes if both resolvers accept it.
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.MarkerSupplies,
                IAlert.CodeEnum.SubUnitRecoverableFailure, DetectedErrorState.MARKER_SUPPLY_MISSING, false, false,
                byteOrder, troubleDescriptors.get(TroubleDescriptorEnum.TonerNotInstalled.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.MarkerSupplies,
                IAlert.CodeEnum.SubUnitMissing, DetectedErrorState.MARKER_SUPPLY_MISSING, true, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.TonerNotInstalled.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.MarkerSupplies,
                IAlert.CodeEnum.MarkerTonerCartridgeMissing, DetectedErrorState.MARKER_SUPPLY_MISSING, true, false,
                byteOrder, troubleDescriptors.get(TroubleDescriptorEnum.TonerNotInstalled.getCode())));

        // tonerSensingProblem
        addLegacyDescriptor(TroubleDescriptorEnum.TonerSensingProblem);
        // This group and code, MarkerSupplies with SubUnitUnrecoverableFailure, is also used by
        // the ITBError resolver; the resolvers differ in descriptor or detected error state.
        troubleResolvers
                .add(new DefaultTroubleResolver(IAlert.GroupEnum.MarkerSupplies,
                        IAlert.CodeEnum.SubUnitUnrecoverableFailure, DetectedErrorState.SERVICE_REQUESTED, false,
                        false, byteOrder, troubleDescriptors.get(TroubleDescriptorEnum.TonerSensingProblem.getCode())));
        troubleResolvers
                .add(new DefaultTroubleResolver(IAlert.GroupEnum.MarkerSupplies,
                        IAlert.CodeEnum.SubUnitUnrecoverableFailure, DetectedErrorState.OFFLINE, false, false,
                        byteOrder, troubleDescriptors.get(TroubleDescriptorEnum.TonerSensingProblem.getCode())));

        // toner cartridge life over
        addLegacyDescriptor(TroubleDescriptorEnum.TonerCartridgeLifeOver);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.MarkerSupplies,
                IAlert.CodeEnum.SubUnitLifeOver, DetectedErrorState.NO_TONER, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.TonerCartridgeLifeOver.getCode())));

        // DrumCartridgeFailure
        addLegacyDescriptor(TroubleDescriptorEnum.DrumCartridgeFailure);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.MarkerSupplies,
                IAlert.CodeEnum.SubUnitRecoverableFailure, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.DrumCartridgeFailure.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.MarkerSupplies,
                IAlert.CodeEnum.SubUnitRecoverableFailure, DetectedErrorState.OFFLINE, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.DrumCartridgeFailure.getCode())));

        // toner no
        addLegacyTonerDescriptor(TroubleDescriptorEnum.TonerNo, DEFAULT_NO_TONER_LEVEL);
        // toner low
        addLegacyTonerDescriptor(TroubleDescriptorEnum.TonerLow, DEFAULT_LOW_TONER_LEVEL);
        //		tonerLowEarlyWarning
        addLegacyTonerDescriptor(TroubleDescriptorEnum.TonerLowEarlyWarning, DEFAULT_LOW_TONER_EARLYWARNING_LEVEL);

        // drumCartridgeOver
        addLegacyTonerDescriptor(TroubleDescriptorEnum.DrumCartridgeOver);
        // DrumCartridgeOver and DrumCartridgeLow are toner-level descriptors. Besides their own
        // alert-table resolvers here, they are also handed to the supply resolver below.
        troubleResolvers
                .add(new DefaultTroubleResolver(IAlert.GroupEnum.MarkerSupplies, IAlert.CodeEnum.MarkerOpcLifeOver,
                        DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                        troubleDescriptors.get(TroubleDescriptorEnum.DrumCartridgeOver.getCode())));

        // drumCartridgeLow
        addLegacyTonerDescriptor(TroubleDescriptorEnum.DrumCartridgeLow);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.MarkerSupplies,
                IAlert.CodeEnum.MarkerOpcLifeAlmostOver, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.DrumCartridgeLow.getCode())));

        // From here on the descriptors get no DefaultTroubleResolver. They reach device results
        // only through the SupplyLevelTroubleResolver built below.
        addLegacyTonerDescriptor(TroubleDescriptorEnum.DrumCartridgeLowEarlyWarning);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.FuserLifeOver);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.FuserLifeAlmostOver);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.FuserLifeAlmostOverEarlyWarning);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.TransferLifeOver);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.TransferLifeAlmostOver);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.TransferLifeAlmostOverEarlyWarning);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.WasteTankFullOrOpen);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.WasteTankNearFull);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.FinisherStaplerLifeOver);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.FinisherStaplerLifeAlmostOver);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.BookletStaplerLifeOver);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.BookletStaplerLifeAlmostOver);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.PunchWasteHopperLifeOver);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.OtherLifeOver);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.OtherLifeAlmostOver);
        addLegacyTonerDescriptor(TroubleDescriptorEnum.OtherLifeAlmostOverEarlyWarning);

        // Descriptors handed to the single SupplyLevelTroubleResolver. Each get runs after its add
        // call above, so no entry is null; for a code rejected as a duplicate, the earlier
        // descriptor is passed.
        List<ITroubleDescriptor> supplyLevelTroubleResolverList = new ArrayList<ITroubleDescriptor>();
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.TonerNo.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.TonerLow.getCode()));
        supplyLevelTroubleResolverList
                .add(troubleDescriptors.get(TroubleDescriptorEnum.TonerLowEarlyWarning.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.DrumCartridgeOver.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.DrumCartridgeLow.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.DrumCartridgeLowEarlyWarning
                .getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.FuserLifeOver.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.FuserLifeAlmostOver.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors
                .get(TroubleDescriptorEnum.FuserLifeAlmostOverEarlyWarning.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.TransferLifeOver.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.TransferLifeAlmostOver
                .getCode()));
        supplyLevelTroubleResolverList
                .add(troubleDescriptors.get(TroubleDescriptorEnum.TransferLifeAlmostOverEarlyWarning.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.WasteTankFullOrOpen.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.WasteTankNearFull.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.FinisherStaplerLifeOver
                .getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.FinisherStaplerLifeAlmostOver
                .getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.BookletStaplerLifeOver
                .getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.BookletStaplerLifeAlmostOver
                .getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.PunchWasteHopperLifeOver
                .getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.OtherLifeOver.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.OtherLifeAlmostOver.getCode()));
        supplyLevelTroubleResolverList.add(troubleDescriptors.get(TroubleDescriptorEnum.OtherLifeAlmostOverEarlyWarning
                .getCode()));

        TroubleResolver supplyResolver = new SupplyLevelTroubleResolver(supplyLevelTroubleResolverList);

        // The same instance goes into both lists, so supply-level troubles are produced in both
        // modes. In supply-only mode it is the only resolver; in full mode its troubles follow
        // those of the resolvers registered above it.
        supplyResolvers.add(supplyResolver);
        troubleResolvers.add(supplyResolver);

        // ERROR:

        // wasteTonerError
        addLegacyDescriptor(TroubleDescriptorEnum.WasteTonerError);

        // communicationError
        addLegacyDescriptor(TroubleDescriptorEnum.CommunicationError);
        // CommunicationError and most failure descriptors below use the two-resolver pattern:
        // SERVICE_REQUESTED and OFFLINE on the same alert group and code.
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.HostResourceMibDeviceTable,
                IAlert.CodeEnum.SubUnitOffline, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.CommunicationError.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.HostResourceMibDeviceTable,
                IAlert.CodeEnum.SubUnitOffline, DetectedErrorState.OFFLINE, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.CommunicationError.getCode())));

        // finisherPaddleFailed
        addLegacyDescriptor(TroubleDescriptorEnum.FinisherPaddleFailed);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.FinDevice,
                IAlert.CodeEnum.SubUnitUnrecoverableFailure, DetectedErrorState.SERVICE_REQUESTED, false, false,
                byteOrder, troubleDescriptors.get(TroubleDescriptorEnum.FinisherPaddleFailed.getCode())));

        // duplexFanLocked
        addLegacyDescriptor(TroubleDescriptorEnum.DuplexFanLocked);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.MediaPath,
                IAlert.CodeEnum.SubUnitMotorFailure, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.DuplexFanLocked.getCode())));

        // temperaturMaintainingFailed
        addLegacyDescriptor(TroubleDescriptorEnum.TemperaturMaintainingFailed);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Marker,
                IAlert.CodeEnum.SubUnitUnderTemperature, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.TemperaturMaintainingFailed.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Marker,
                IAlert.CodeEnum.SubUnitOverTemperature, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.TemperaturMaintainingFailed.getCode())));

        // fuserUnitDetectionFailed
        addLegacyDescriptor(TroubleDescriptorEnum.FuserUnitDetectionFailed);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Marker,
                IAlert.CodeEnum.SubUnitUnrecoverableFailure, DetectedErrorState.SERVICE_REQUESTED, false, false,
                byteOrder, troubleDescriptors.get(TroubleDescriptorEnum.FuserUnitDetectionFailed.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Marker,
                IAlert.CodeEnum.SubUnitUnrecoverableFailure, DetectedErrorState.OFFLINE, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.FuserUnitDetectionFailed.getCode())));

        // subUnitPowerSaver
        addLegacyDescriptor(TroubleDescriptorEnum.SubUnitPowerSaver);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.GeneralPrinter,
                IAlert.CodeEnum.SubUnitPowerSaver, DetectedErrorState.OFFLINE, true, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.SubUnitPowerSaver.getCode())));

        // invalidMachineSerialNumber
        addLegacyDescriptor(TroubleDescriptorEnum.InvalidMachineSerialNumber);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.GeneralPrinter,
                IAlert.CodeEnum.ConfigurationChange, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.InvalidMachineSerialNumber.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.GeneralPrinter,
                IAlert.CodeEnum.ConfigurationChange, DetectedErrorState.OFFLINE, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.InvalidMachineSerialNumber.getCode())));

        // temperatureSensorFailure
        addLegacyDescriptor(TroubleDescriptorEnum.TemperatureSensorFailure);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.GeneralPrinter,
                IAlert.CodeEnum.SubUnitThermistorFailure, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.TemperatureSensorFailure.getCode())));

        // embeddedFaxFailure
        addLegacyDescriptor(TroubleDescriptorEnum.EmbeddedFaxFailure);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.HostResourceMibDeviceTable,
                IAlert.CodeEnum.SubUnitAdded, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.EmbeddedFaxFailure.getCode())));

        // HDDDetectionFailure
        addLegacyDescriptor(TroubleDescriptorEnum.HDDDetectionFailure);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.HostResourceMibDeviceTable,
                IAlert.CodeEnum.SubUnitUnrecoverableStorageError, DetectedErrorState.SERVICE_REQUESTED, false, false,
                byteOrder, troubleDescriptors.get(TroubleDescriptorEnum.HDDDetectionFailure.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.HostResourceMibDeviceTable,
                IAlert.CodeEnum.SubUnitUnrecoverableStorageError, DetectedErrorState.OFFLINE, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.HDDDetectionFailure.getCode())));

        // MasterControllerBoardSoftLocked
        addLegacyDescriptor(TroubleDescriptorEnum.MasterControlerBoardSoftLocked);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.HostResourceMibDeviceTable,
                IAlert.CodeEnum.SubUnitUnrecoverableFailure, DetectedErrorState.SERVICE_REQUESTED, false, false,
                byteOrder, troubleDescriptors.get(TroubleDescriptorEnum.MasterControlerBoardSoftLocked.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.HostResourceMibDeviceTable,
                IAlert.CodeEnum.SubUnitUnrecoverableFailure, DetectedErrorState.OFFLINE, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.MasterControlerBoardSoftLocked.getCode())));

        // mainMotorFailure
        addLegacyDescriptor(TroubleDescriptorEnum.MainMotorFailure);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.GeneralPrinter,
                IAlert.CodeEnum.SubUnitMotorFailure, DetectedErrorState.SERVICE_REQUESTED, true, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.MainMotorFailure.getCode())));

        // ITBError
        addLegacyDescriptor(TroubleDescriptorEnum.ITBError);
        // ITBError maps MarkerSupplies failures to MARKER_SUPPLY_MISSING, like the
        // TonerNotInstalled resolvers, but on the unrecoverable-failure alert code.
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.MarkerSupplies,
                IAlert.CodeEnum.SubUnitUnrecoverableFailure, DetectedErrorState.MARKER_SUPPLY_MISSING, false, false,
                byteOrder, troubleDescriptors.get(TroubleDescriptorEnum.ITBError.getCode())));

        // ScannerError
        addLegacyDescriptor(TroubleDescriptorEnum.ScannerError);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.HostResourceMibDeviceTable,
                IAlert.CodeEnum.SubUnitRecoverableFailure, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.ScannerError.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.Marker,
                IAlert.CodeEnum.SubUnitTimingFailure, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.ScannerError.getCode())));

        // FDIFailure
        addLegacyDescriptor(TroubleDescriptorEnum.FDIFailur);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.HostResourceMibDeviceTable,
                IAlert.CodeEnum.SubUnitTurnedOff, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.FDIFailur.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.HostResourceMibDeviceTable,
                IAlert.CodeEnum.SubUnitTurnedOff, DetectedErrorState.OFFLINE, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.FDIFailur.getCode())));

        // memoryAccessFailure
        addLegacyDescriptor(TroubleDescriptorEnum.MemoryAccessFailure);
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.GeneralPrinter,
                IAlert.CodeEnum.SubUnitMemoryExhausted, DetectedErrorState.SERVICE_REQUESTED, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.MemoryAccessFailure.getCode())));
        troubleResolvers.add(new DefaultTroubleResolver(IAlert.GroupEnum.GeneralPrinter,
                IAlert.CodeEnum.SubUnitMemoryExhausted, DetectedErrorState.OFFLINE, false, false, byteOrder,
                troubleDescriptors.get(TroubleDescriptorEnum.MemoryAccessFailure.getCode())));
    }
    
    /**
     * The order matters. The legacy descriptors must exist before parseSpecTroubles() matches
     * categories against them and picks codes above the enum range, and persistence starts last so
     * new spec descriptors are included.
     */
    private void initSpecTroubles() {
        createLegacyDescriptors();
        parseSpecTroubles();
        assignToManagedDomain();
    }

    /**
     * Stores the descriptor set for every managed domain on a new thread, so init() does not wait
     * for the managed-domain listing service. The thread polls up to 299 times, 300 ms apart,
     * about 90 seconds in all. It stops after the first try in which at least one domain was
     * listed and handled; a listing service with no domains counts as a failed try.
     */
    public void assignToManagedDomain() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // up to 299 trials with 0.3 sec wait between.
                int counter = 0;
                boolean initSuccess = false;

                while (++counter < 300) {
                    IListingService<IManagedDomain> listingService = listingManagerService
                            .getService(IManagedDomain.class.getName());

                    // A null service means it is not available yet, and the try falls through to
                    // the wait.
                    if (listingService != null) {
                        try {
                            // default criteria null - all managed domains are listed
                            IQueryFilter queryFilter = listingService.instanceQueryFilter(0, 500, null,
                                    new ArrayList<>());

                            Iterator<IManagedDomain> mdIterator = listingService.getIterator(queryFilter.getCriteria(),
                                    queryFilter.getOrder());

                            // makePersistentDescriptors() runs once per domain. It skips
                            // descriptors already stored, so a domain handled on an earlier start
                            // gets no duplicates.
                            while (mdIterator.hasNext()) {
                                IManagedDomain managedDomain = mdIterator.next();
                                Long mdResourceId = managedDomain.getResourceId();
                                // make the trouble descriptors persistent for
                                // the current managed domain
                                makePersistentDescriptors(mdResourceId);
                                // One listed domain is enough for success, yet every domain from
                                // this iterator is still handled before the loop ends.
                                initSuccess = true;
                            }
                        } catch (ListingException e) {
                            logService.log(LogService.LOG_ERROR, "Listing Service Exception: ", e);
                            // Wrapping the listing error in an unchecked exception ends this
                            // thread at once with no further tries. init() has already returned
                            // and does not see it.
                            throw new IllegalStateException(e);
                        }
                    }
                    if (initSuccess)
                        break;
                    // Wait for mDomain listing service activation
                    try {
                        // An interrupt during the wait is logged and polling goes on; catching
                        // InterruptedException clears the thread's interrupt status.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        logService.log(LogService.LOG_ERROR, e.getMessage(), e);
                    }
                }
                // Reached only when all 299 tries found no domain; a log entry is the only trace.
                if (!initSuccess) {
                    logService.log(LogService.LOG_ERROR, "TroubleManager initialization failed");
                }
            }
        });
        t.start();
    }

    /**
     * For every descriptor in the map, stores it for the managed domain unless the repository
     * already holds one with that code there, so repeated runs only fill gaps. Toner-level
     * descriptors go through SupplyLevelTroubleResolver, and all others through the persistence
     * object that init() set on DefaultTroubleResolver. With REQUIRED propagation, a call through
     * the Spring proxy joins a running transaction or starts one.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void makePersistentDescriptors(Long managedDomainResourceId) {
        for (Map.Entry<Integer, ITroubleDescriptor> descriptor : troubleDescriptors.entrySet()) {
            ITroubleDescriptor troubleDescriptor = descriptor.getValue();
            if (troubleRepository.getTroubleDescriptor(troubleDescriptor.getCode(), managedDomainResourceId) == null) {
                if (troubleDescriptor instanceof TonerLevelTroubleDescriptorImpl) {
                    SupplyLevelTroubleResolver.makePersistentTroubleDescriptor(troubleDescriptor,
                            managedDomainResourceId);
                } else {
                    DefaultTroubleResolver.getDescriptorPersist().makePersistentTroubleDescriptor(troubleDescriptor,
                            managedDomainResourceId);
                }
            }
        }
    }

    /**
     * Looks up the descriptor's resource key and resolves it with the default locale, then the US
     * locale, then an empty string.
     */
    @Override
    public String getTroubleDescription(Integer troubleCode) {
        return getResourceString(getTroubleDescriptionResourceKey(troubleCode));
    }

    /**
     * Returns the severity of the descriptor persisted for this device. It falls back to Other,
     * logging an error, when the code is not in the map or no persisted copy is found;
     * getErrorCodeBasedContainers() turns Other into Information.
     */
    @Override
    public SeverityLevelEnum getDescriptorCustomSeverity(Integer troubleCode, IDevice device) {
        SeverityLevelEnum defaultSeverity = SeverityLevelEnum.Other;

        ITroubleDescriptor tDescriptor = troubleDescriptors.get(troubleCode);
        if (tDescriptor == null) {
            logService.log(LogService.LOG_ERROR, "Trouble descriptor " + troubleCode.toString()
                    + " not found. Return default severity.");
            return defaultSeverity;
        }

        // The same lookup is repeated below to produce the result; this first call only guards
        // against null.
        ITroubleDescriptor tPersistDescriptor = DefaultTroubleResolver.getDescriptorPersist()
                .getPersistentTroubleDescriptor(troubleDescriptors.get(troubleCode), device);

        if (tPersistDescriptor == null) {
            logService.log(LogService.LOG_ERROR, "Persist trouble descriptor " + troubleCode.toString()
                    + " not found. Return default severity.");
            return defaultSeverity;
        }

        return DefaultTroubleResolver.getDescriptorPersist()
                .getPersistentTroubleDescriptor(troubleDescriptors.get(troubleCode), device).getSeverityLevel()
                .getSeverityLevel();
    }

    /**
     * Unlike the one-argument form, there is no fallback: null comes back when the bundle or key
     * is missing for this locale. A null locale loads the bundle without one.
     */
    @Override
    public String getTroubleDescription(Integer troubleCode, Locale locale) {
        return getResourceString(getTroubleDescriptionResourceKey(troubleCode), locale);
    }

    /**
     * Returns the descriptor's description, which serves as the resource key, or null for an
     * unknown code. The map value is cast to DefaultTroubleDescriptorImpl.
     */
    @Override
    public String getTroubleDescriptionResourceKey(Integer troubleCode) {
        DefaultTroubleDescriptorImpl descriptor = (DefaultTroubleDescriptorImpl) troubleDescriptors.get(troubleCode);
        return descriptor != null ? descriptor.getTroubleDescription() : null;
    }

    /**
     * Maps the three severities to their keys and any other value to null. severity must not be
     * null, since equals is called on it.
     */
    @Override
    public String getTroubleSeverityLevelResourceKey(TroubleDescriptorSeverity severity) {
        if (severity.equals(TroubleDescriptorSeverity.Critical))
            return SEVERITY_CRITICAL_KEY;
        else if (severity.equals(TroubleDescriptorSeverity.Warning))
            return SEVERITY_WARINIG_KEY;
        else if (severity.equals(TroubleDescriptorSeverity.Information))
            return SEVERITY_INFORMATION_KEY;
        else
            return null;
    }

    /**
     * Tries the bundle loaded without a locale, then the US locale, and returns an empty string
     * when the key is found in neither, so callers never receive null.
     */
    @Override
    public String getResourceString(String resourceKey) {
        String sResult = getResourceString(resourceKey, null);
        if (sResult == null) {
            sResult = getResourceString(resourceKey, Locale.US);
        }
        if (sResult == null) {
            sResult = "";
        }
        return sResult;
    }

    /**
     * Loads the XOA bundle from this bundle's /META-INF/xoa resources on each call. Returns null
     * when the bundle cannot be loaded or lacks the key.
     */
    private String getResourceString(String troubleDescriptionResourceKey, Locale locale) {
        ResourceBundle resourceBundle;
        String resourceFilePath = XOA_RESOURCE_CONTEXT_DIR + "/" + XOA_RESOURCE_NAME;

        if (locale == null) {
            resourceBundle = OsgiUtils.loadResourceBundle(bundle, resourceFilePath);
        } else {
            resourceBundle = OsgiUtils.loadResourceBundle(bundle, resourceFilePath, locale);
        }

        if (resourceBundle == null) {
            return null;
        }

        try {
            return resourceBundle.getString(troubleDescriptionResourceKey);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * Resolves the severity's resource key through the fallback chain of
     * getResourceString(String).
     */
    public String getSeverityLevelDescription(TroubleDescriptorSeverity severity) {
        return getResourceString(getTroubleSeverityLevelResourceKey(severity));
    }

    /**
     * For a color other than the four known names, the color itself is used as the key, so "green"
     * returns the bundle's text for "green" or an empty string.
     */
    public String getMarkerColorantDescription(String color) {
        return getResourceString(getMarkerColorantResourceKey(color));
    }

    /**
     * Matches only the exact lowercase names; "Black", " black" and null are returned unchanged.
     */
    @Override
    public String getMarkerColorantResourceKey(String color) {
        if ("black".equals(color))
            return COLORANT_BLACK_KEY;
        else if ("yellow".equals(color))
            return COLORANT_YELLOW_KEY;
        else if ("magenta".equals(color))
            return COLORANT_MAGENTA_KEY;
        else if ("cyan".equals(color))
            return COLORANT_CYAN_KEY;
        else
            return color;
    }

    /**
     * Read-only view of the full resolver list. It reflects the live list, so resolvers added
     * later show through, but callers cannot add or remove entries.
     */
    public List<TroubleResolver> getTroubleResolvers() {
        return Collections.unmodifiableList(troubleResolvers);
    }
}
