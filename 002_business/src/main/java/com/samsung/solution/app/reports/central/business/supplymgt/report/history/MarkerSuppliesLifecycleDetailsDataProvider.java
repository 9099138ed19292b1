/*
 * Builds a supply lifecycle history report with four parts: a title, a parameters block, a bar
 * chart and a paged grid listing each supply's install, low, empty and replace events. The report
 * framework first asks getReportContentEntries for the four entries in that order. It then fetches
 * each entry's data and, for the grid, a row total and pages of rows. The data methods each
 * reparse the same custom string parameter into SupplyHistoryParameters, request a device listing
 * service joined with the needed supply properties, and filter it with criteria from one of the
 * two createCriteries overloads. The grid filters on the event type chosen in the parameters,
 * while the chart runs four count queries, one per event type, and all visible text comes from the
 * shared PropertyLocalizer.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.report.history;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.business.supplymgt.report.SuppliesLocalizationUtils;
import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesUtils;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyHistoryParameters;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.EventType;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyLifecycleDetailsResource;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.AxisNames;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartEntry;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartType;

import java.awt.Color;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.devicemanagement.types.IDevice.IDeviceHostManagedPropertyIds;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.ext.types.IResource.IResourcePropertyIds;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.listing.IRestrictionFactory;
import net.xoaframework.listing.ListingException;
import net.xoaframework.reportgenerator.ReportParameterValues;
import net.xoaframework.reportgenerator.ReportType;
import net.xoaframework.solutionplatform.devicemgt.IDeviceGroupManagementService;
import net.xoaframework.solutionplatform.reportgenerator.CustomReportParameter;
import net.xoaframework.solutionplatform.reportgenerator.IChartModelFactoryService;
import net.xoaframework.solutionplatform.reportgenerator.IReportDataProvider;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.EntryType;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.FieldDescriptor;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * Serves one ReportType given at construction and keeps no state besides the injected
 * collaborators, so every data call rebuilds its parameters, listing service and criteria from the
 * arguments it receives.
 */
public class MarkerSuppliesLifecycleDetailsDataProvider implements IReportDataProvider {

    /**
     * Used only by getChartData, which logs count-query failures and carries on, whereas the grid
     * methods rethrow them.
     */
    private static final Logger logger = Logger.getLogger(MarkerSuppliesLifecycleDetailsDataProvider.class);

    /**
     * This and the eight key constants after it, up to INSTALL_DATE, are column header resource
     * keys; getExtraProperties maps each supply lifecycle property id to the localized text of one
     * of them.
     */
    private static final String EMPTY_REPLACE = "devicemgt.central.business.report.columns.page.count.empty.replace";

    private static final String LOW_EMPTY = "devicemgt.central.business.report.columns.page.count.low.empty";

    private static final String INSTALL_LOW = "devicemgt.central.business.report.columns.page.count.install.low";

    private static final String REPLACE_DATE = "devicemgt.central.business.report.columns.replace.date";

    private static final String EMPTY_DATE = "devicemgt.central.business.report.columns.empty.date";

    private static final String LOW_DATE = "devicemgt.central.business.report.columns.low.date";

    private static final String CSERIAL_NUMBER = "devicemgt.central.business.report.columns.cserial.number";

    private static final String COVERAGE = "devicemgt.central.business.supplymgt.coverage";

    private static final String INSTALL_DATE = "devicemgt.central.business.report.columns.install.date";

    /**
     * Resource key for the report heading, resolved only when the Title entry's data is requested.
     */
    private static final String TITLE = "devicemgt.central.business.supplymgt.history.lifecycle.details";

    /**
     * Fill color for the chart's "value" series, applied through addColor when the chart model is
     * built.
     */
    private static final Color COLOR = new Color(0xD9, 0xF1, 0xA9);

    /**
     * Passed to JoinUtils.getJoinProperties as the mandatory set, next to the chosen column ids
     * and the defaults, in each listing service request of this class.
     */
    private static final Collection<IProperty<?>> MANDATORY_PROPERTIES = Arrays.<IProperty<?>>asList(
            IDeviceProperties.ModelName,
            SupplyLifecycleDetailsResource.SuppliesType
            );

    /**
     * Fourteen columns used when the custom parameter names none: getReportContentEntries installs
     * them through setColumnIdsIfNull, and JoinUtils receives them as the default set for joins
     * and for rendered row properties. AverageCoverage is not among them, so it appears only when
     * the parameter lists it, although getExtraProperties still gives it a header.
     */
    private static final List<IProperty<?>> DEFAULT_PROPERTIES = Arrays.<IProperty<?>>asList(
            IDeviceProperties.ModelName,
            IDeviceProperties.SerialNumber,
            IDeviceProperties.HostName,
            IDeviceProperties.Location,
            SupplyLifecycleDetailsResource.SuppliesType,
            SupplyLifecycleDetailsResource.ColorantValue,
            SupplyLifecycleDetailsResource.InstallTime,
            SupplyLifecycleDetailsResource.LowTime,
            SupplyLifecycleDetailsResource.EmptyTime,
            SupplyLifecycleDetailsResource.ReplaceTime,
            SupplyLifecycleDetailsResource.PageCountFromInstallToLow,
            SupplyLifecycleDetailsResource.PageCountFromLowToEmpty,
            SupplyLifecycleDetailsResource.PageCountFromEmptyToReplace,
            SupplyLifecycleDetailsResource.CSerialNumber
            );

    /**
     * Returned unchanged by getReportType.
     */
    private final ReportType reportType;

    /**
     * Supplies the device listing service for the grid total, the grid page and the chart counts,
     * and is handed to ParamsUtils to fill the parameters block.
     */
    private final IListingManagerService manager;

    /**
     * Creates the chart model that the Chart entry serializes into a string.
     */
    private final IChartModelFactoryService chartModelFactory;

    /**
     * Resolves resource keys, column descriptors and generic property values for every text in the
     * report.
     */
    private final PropertyLocalizer propertyLocalizer;

    /**
     * Used only by the createCriteries overloads, to narrow the selected device group by the
     * managed domains in the parameters.
     */
    private final IDeviceGroupManagementService deviceGroupManagementService;

    /**
     * Stores the five collaborators as given; the deviceManagementService argument becomes
     * deviceGroupManagementService. Nothing is checked for null here, so a missing collaborator
     * shows up only when a method that uses it runs.
     */
    public MarkerSuppliesLifecycleDetailsDataProvider(ReportType reportType,
            IListingManagerService manager,
            IChartModelFactoryService chartModelFactory,
            PropertyLocalizer propertyLocalizer,
            IDeviceGroupManagementService deviceManagementService) {
        this.reportType = reportType;
        this.manager = manager;
        this.chartModelFactory = chartModelFactory;
        this.propertyLocalizer = propertyLocalizer;
        this.deviceGroupManagementService = deviceManagementService;
    }

    @Override
    public ReportType getReportType() {
        return reportType;
    }

    /**
     * Declares the report layout in the fixed order Title, Parameters, Chart, Grid. Only the Grid
     * entry depends on the parameters: its column descriptors come from the chosen column ids,
     * with headers for supply lifecycle properties supplied by getExtraProperties.
     */
    @Override
    public List<ReportContentEntry> getReportContentEntries(ReportParameterValues parameters) {
        List<ReportContentEntry> elements = new ArrayList<ReportContentEntry>();
        elements.add(new ReportContentEntry(EntryType.Title.name()));
        elements.add(new ReportContentEntry(EntryType.Parameters.name(),
                getParamsDescriptors()));
        elements.add(new ReportContentEntry(EntryType.Chart.name()));
        // The custom report parameter is a StringWithId whose string value encodes every report
        // option. It must be present, because its value is dereferenced without a check.
        SupplyHistoryParameters params = new SupplyHistoryParameters(((StringWithId) parameters
                .get(CustomReportParameter.getInstance()))
                .getStringValue());
        // Fills in DEFAULT_PROPERTIES only when the parameter named no columns, so a user's column
        // selection is kept as it is.
        params.setColumnIdsIfNull(DEFAULT_PROPERTIES);
        // The Grid entry carries only its localized column descriptors here; its rows are served
        // later by the paged overload of getReportContentEntryData.
        elements.add(new ReportContentEntry(EntryType.Grid.name(),
                propertyLocalizer.getLocalizedDescriptors(params.getColumnIds(), getExtraProperties()),
                true,
                1000 * 10));
        return elements;
    }


    /**
     * Serves the non-grid entries: Title, Parameters and Chart each yield a single map. A Grid or
     * any other entry gets an empty list, because grid rows come from the four-argument overload.
     */
    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element,
            ReportParameterValues parameters) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        if (element.isTitle()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(EntryType.Title.name(),
                    propertyLocalizer.getResourceString(TITLE));
            result.add(map);
        } else if (element.isParameters()) {
            // The parameters block shows the report options as labelled values, keyed by the same
            // resource keys that getParamsDescriptors declares, so the two lists have to change
            // together.
            SupplyHistoryParameters params = new SupplyHistoryParameters(((StringWithId) parameters
                    .get(CustomReportParameter.getInstance()))
                    .getStringValue());
            // ParamsUtils fills the first six keys from the parameters and the listing manager. It
            // receives two date patterns in this order: one with hours and minutes, then one with
            // the date only.
            Map<String, String> map = ParamsUtils.newParamsEntry(params, manager, new String[]{
                            "devicemgt.central.business.report.columns.report.name",
                            "devicemgt.central.business.report.columns.creation.date",
                            "devicemgt.central.business.report.columns.group",
                            "devicemgt.central.business.report.columns.devices",
                            "devicemgt.central.business.report.columns.managed.domains",
                            "devicemgt.central.business.report.columns.period",},
                    new Format[]{new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")),
                            new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyy"))});
            // Supply type, toner color and event type are shown as localized text, with the
            // resource key for each chosen by StringIds from the parsed options.
            map.put("devicemgt.central.business.report.label.supply.type",
                    propertyLocalizer.getResourceString(StringIds.idHistory(params)));
            map.put("devicemgt.central.business.report.label.toner.type",
                    propertyLocalizer.getResourceString(StringIds.colorId(params.getColorantValue())));
            map.put("devicemgt.central.business.report.label.event.type",
                    propertyLocalizer.getResourceString(StringIds.id(params.getEventType())));
            // Sort order is reported only when both a sort column and a direction are set.
            // Otherwise only sort.by is filled, with the no-sort text, and the sort.order
            // descriptor gets no value in this map.
            String sort = params.getSort();
            Boolean asc = params.isAsc();
            if (sort != null && asc != null) {
                map.put("devicemgt.central.business.report.columns.sort.order",
                        propertyLocalizer.getResourceString(StringIds.getSortOrder(asc)));
                map.put("devicemgt.central.business.report.columns.sort.by",
                        Utils.getCustomisedOrLocalizedColumnName(sort, getExtraProperties(), propertyLocalizer));
            } else {
                map.put("devicemgt.central.business.report.columns.sort.by",
                        propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));
            }

            result.add(map);
        } else if (element.isChart()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(EntryType.ChartModel.name(), chartModelFactory
                    .newChartModel()
                    .addType(ChartType.Bar)
                    .addAxisNames(new AxisNames(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.type"),
                            propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.total")))
                    .addColor("value", COLOR)
                    .addChartEntries(getChartData(parameters))
                    .toContentString());
            result.add(map);
        }
        return result;
    }

    /**
     * Counts grid rows for the current request. A non-grid entry counts as one block. A missing
     * device group or listing service gives zero, matching the empty list that the paged overload
     * returns in those cases.
     */
    @Override
    public Long getReportContentEntryDataTotal(ReportContentEntry element, ReportParameterValues parameters) {
        if (!element.isGrid()) {
            return 1L;
        }
        SupplyHistoryParameters params = new SupplyHistoryParameters(((StringWithId) parameters
                .get(CustomReportParameter.getInstance()))
                .getStringValue());
        // Without a device group the report has no rows, even when device ids or managed domains
        // are set.
        if (params.getDeviceGroupId() == null) {
            return 0L;
        }
        // Requested with the same arguments as in the paged overload, so the total and the pages
        // read the same joined view of devices and supply properties.
        IListingService<IResource> service = (IListingService<IResource>) manager
                .getService(IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(),
                        DEFAULT_PROPERTIES,
                        MANDATORY_PROPERTIES));

        // With no matching service there is no data, so zero is returned instead of failing.
        if (service == null) {
            return 0L;
        }
        // Uses the same joined properties, ordering and criteria as the grid listing, clipped to
        // the start and limit stored in the parameters.
        try {
            Long total = service.getTotal(service.instanceQueryFilter(0,
                    -1,
                    JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()),
                    createCriteries(service, params)));
            // When the parameters carry both a start and a limit, the total is the number of rows
            // inside that window. Example: with 130 matching rows, start 100 and limit 50, min(30,
            // 50) gives 30; with start 200 the difference is -70, which Math.max raises to 0.
            // Without both values the full count is returned.
            return params.getStart() != null && params.getLimit() != null
                    ? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns one page of grid rows, each a map from property id to display text for every
     * rendered column. The page bounds inStart and inLimit come from the framework and are
     * combined with any window stored in the parameters.
     */
    @Override
    public List<Map<String, String>> getReportContentEntryData(
        ReportContentEntry element, ReportParameterValues parameters, Integer inStart, Integer inLimit) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        // Only the grid is paged, so every other entry gets an empty list here.
        if (!element.isGrid()) {
            return result;
        }
        SupplyHistoryParameters params = new SupplyHistoryParameters(((StringWithId) parameters
                .get(CustomReportParameter.getInstance()))
                .getStringValue());
        // Same early exit as in the total method, so a report without a group has zero rows in
        // both.
        if (params.getDeviceGroupId() == null) {
            return result;
        }
        Integer start;
        Integer limit;
        // When the parameters carry their own window, the page is taken relative to its start and
        // never asks for more than the rows left in it. Example: start 100, limit 50, inStart 20,
        // inLimit 40 reads from row 120 and takes at most 30 rows. inStart is unboxed on this
        // path, so it must not be null here.
        if (params.getStart() != null && params.getLimit() != null) {
            // Returns no rows when the requested page starts at or past the window's end, e.g. a
            // limit of 50 and a page start of 60.
            if (params.getLimit() <= inStart) {   // the page starts past the window's end
                return result;
            }
            start = params.getStart() + inStart;
            limit = Math.min(params.getLimit() - inStart, inLimit);
        } else {
            // Without a stored window, the framework's page bounds are used unchanged.
            start = inStart;
            limit = inLimit;
        }
        // Same service arguments as in getReportContentEntryDataTotal, so paging and total refer
        // to the same rows.
        IListingService<IResource> service = (IListingService<IResource>) manager
                .getService(IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(),
                        DEFAULT_PROPERTIES,
                        MANDATORY_PROPERTIES));

        if (service == null) {
            return result;
        }
        List<IResource> list = null;
        try {
            // Rows are sorted by the parameter's sort column and direction through
            // JoinUtils.getOrders, and filtered by the grid criteria, which read the event type
            // from the parameters.
            list = service.getListing(service.instanceQueryFilter(start,
                    limit,
                    JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()),
                            createCriteries(service, params)));
        } catch (Exception e) {
            // A failure in criteria building or listing aborts the page with an unchecked
            // exception, as in the total method.
            throw new RuntimeException(e);
        }

        // Built once per call from the localized date-only pattern and reused for every date cell
        // of the page; being a local, it is not shared with other threads.
        Format format = new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyy"));
        // The rendered columns are the chosen column ids, or DEFAULT_PROPERTIES through JoinUtils.
        // Each row map gets one entry per property in this collection, keyed by property id.
        Collection<IProperty<?>> props = JoinUtils
                .getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);
        Map<String, String> entry;
        String output;
        for (IResource resource : list) {
            entry = new HashMap<String, String>();
            for (IProperty<?> property : props) {
                // Values are read per property from the joined resource, so a property that was
                // not joined reads as null and falls into the empty-text branch.
                Object value = resource.getPropertyValue(property);
                // The branches are tested in order, so the null check comes first: a null value
                // becomes empty text for every property except AverageCoverage, which reaches its
                // own branch whether or not it has a value.
                if (value == null && !SupplyLifecycleDetailsResource.AverageCoverage.getId()
                        .equals(property.getId())) {
                    output = "";
                } else if (SupplyLifecycleDetailsResource.InstallTime.getId().equals(property.getId())
                        || SupplyLifecycleDetailsResource.LowTime.getId().equals(property.getId())
                        || SupplyLifecycleDetailsResource.EmptyTime.getId().equals(property.getId())
                        || SupplyLifecycleDetailsResource.ReplaceTime.getId().equals(property.getId())) {
                    if (value != null) {
                        // Event times are Calendar values rendered with the date-only pattern, so
                        // the time of day is dropped; the value must be a Calendar for the cast to
                        // hold.
                        output = format.format(((Calendar) value).getTime());
                    } else {
                        output = propertyLocalizer.getPropertyValue(resource, property.getId());
                    }
                } else if (value != null &&
                        SupplyLifecycleDetailsResource.SuppliesType.getId().equals(property.getId())) {
                    // replace Type of Supply
                    output = SuppliesLocalizationUtils.localizeSupplyType(propertyLocalizer, value.toString());
                } else if (value != null &&
                        SupplyLifecycleDetailsResource.ColorantValue.getId().equals(property.getId())) {
                    // replace Toner Type
                    output = SuppliesLocalizationUtils.localizeColorantValue(propertyLocalizer, value.toString());
                } else if (SupplyLifecycleDetailsResource.AverageCoverage.getId()
                        .equals(property.getId())) {
                    // Reached with both null and non-null coverage values; localizeAverageCoverage
                    // produces the text in either case.
                    output = SuppliesLocalizationUtils.localizeAverageCoverage(propertyLocalizer, value);
                } else {
                    // Every other property, such as the page counts, serial numbers and device
                    // fields, is rendered by the generic property localizer.
                    output = propertyLocalizer.getPropertyValue(resource, property.getId());
                }
                // Keyed by property id, giving one entry per rendered column in each row.
                entry.put(property.getId(), output);
            }
            result.add(entry);
        }

        return result;
    }

    /**
     * Counts supplies per lifecycle event for the chart with four total queries. Each query is
     * filtered on one event's time by the chart overload of createCriteries, so the event type
     * chosen in the parameters does not limit the bars. A supply with several events inside the
     * period is counted in each matching bar.
     */
    private List<ChartEntry> getChartData(ReportParameterValues parameters) {
        SupplyHistoryParameters params = new SupplyHistoryParameters(((StringWithId) parameters
                .get(CustomReportParameter.getInstance()))
                .getStringValue());
        if (params.getDeviceGroupId() == null) {
            // Without a group the chart still gets its four entries, all zero, so its layout does
            // not change.
            return getChartData(0L, 0L, 0L, 0L);
        }
        IListingService<IResource> service = (IListingService<IResource>) manager
                .getService(IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(),
                        DEFAULT_PROPERTIES,
                        MANDATORY_PROPERTIES));


        if (service == null) {
            return getChartData(0L, 0L, 0L, 0L);
        }

        // Counts start at zero, so a query that is never reached after an earlier failure leaves
        // its bar at zero.
        Long installs = 0L;
        Long lows = 0L;
        Long empties = 0L;
        Long replaces = 0L;
        try {
            // Each query uses offset 0, limit argument -1 and no ordering, the same offset and
            // limit as the grid total, since only the count is read.
            installs = service.getTotal(service.instanceQueryFilter(0, -1, null,
                    createCriteries(service, params, EventType.Install)));
            lows = service.getTotal(service.instanceQueryFilter(0, -1, null,
                    createCriteries(service, params, EventType.Low)));
            empties = service.getTotal(service.instanceQueryFilter(0, -1, null,
                    createCriteries(service, params, EventType.Empty)));
            replaces = service.getTotal(service.instanceQueryFilter(0, -1, null,
                    createCriteries(service, params, EventType.Replace)));
        } catch (ListingException e) {
            logger.error(e.getMessage(), e);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return getChartData(installs, lows, empties, replaces);
    }

    /**
     * Pairs each count with its localized label and adds them in the fixed order install, low,
     * empty, replace.
     */
    private List<ChartEntry> getChartData(Long installs, Long lows, Long empties, Long replaces) {
        List<ChartEntry> data = new ArrayList<ChartEntry>();
        data.add(new ChartEntry(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.install"),
                installs));
        data.add(new ChartEntry(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.low"),
                lows));
        data.add(new ChartEntry(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.empty"),
                empties));
        data.add(new ChartEntry(
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.replace"),
                replaces));

        return data;
    }


    /**
     * Maps supply lifecycle property ids to localized column headers; used for the grid
     * descriptors and for the sort-by label. The map is rebuilt on each call, so it reflects the
     * localizer's strings at that moment.
     */
    private Map<String, String> getExtraProperties() {
        Map<String, String> res = new HashMap<String, String>();
        res.put(SupplyLifecycleDetailsResource.SuppliesType.getId(),
                propertyLocalizer.getResourceString("devicemgt.central.business.report.label.supply.type"));
        res.put(SupplyLifecycleDetailsResource.ColorantValue.getId(),
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.color"));
        res.put(SupplyLifecycleDetailsResource.InstallTime.getId(),
                propertyLocalizer.getResourceString(INSTALL_DATE));
        res.put(SupplyLifecycleDetailsResource.LowTime.getId(),
                propertyLocalizer.getResourceString(LOW_DATE));
        res.put(SupplyLifecycleDetailsResource.EmptyTime.getId(),
                propertyLocalizer.getResourceString(EMPTY_DATE));
        res.put(SupplyLifecycleDetailsResource.ReplaceTime.getId(),
                propertyLocalizer.getResourceString(REPLACE_DATE));
        res.put(SupplyLifecycleDetailsResource.PageCountFromInstallToLow.getId(),
                propertyLocalizer.getResourceString(INSTALL_LOW));
        res.put(SupplyLifecycleDetailsResource.PageCountFromLowToEmpty.getId(),
                propertyLocalizer.getResourceString(LOW_EMPTY));
        res.put(SupplyLifecycleDetailsResource.PageCountFromEmptyToReplace.getId(),
                propertyLocalizer.getResourceString(EMPTY_REPLACE));
        res.put(SupplyLifecycleDetailsResource.CSerialNumber.getId(),
                propertyLocalizer.getResourceString(CSERIAL_NUMBER));
        // AverageCoverage is labelled here even though it is not a default column, so it has a
        // header when a user selects it.
        res.put(SupplyLifecycleDetailsResource.AverageCoverage.getId(),
                propertyLocalizer.getResourceString(COVERAGE));

        return res;
    }

    /**
     * Builds the grid filter list from the parsed options; both the grid total and the grid page
     * use it, so the two agree. Criteria are appended in a fixed order: group, device ids, managed
     * domains, supply type, colorant, then event time bounds.
     */
    @SuppressWarnings("unchecked")
    private List<Object> createCriteries(IListingService<IResource> service,
            SupplyHistoryParameters params) throws Exception {
        // The restriction factory comes from the service that will run the query, so the criteria
        // objects are built by that same service.
        IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
        List<Object> criteries = new ArrayList<Object>();

        Long groupId = params.getDeviceGroupId();
        // Callers return before reaching this when the group is null. The criterion restricts
        // AllGroupResourceIds to the group ids that the device group service returns for the
        // selected group and the managed domains.
        if (groupId != null) {
            criteries.add(restrictionFactory
                    .in(IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(),
                            deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(params
                                    .getManagedDomainIds(), groupId)));
        }

        // A null or empty device id list adds no criterion, rather than an empty in-list.
        if (CollectionUtils.isNotEmpty(params.getDeviceIds())) {
            criteries.add(restrictionFactory
                    .in(IResourcePropertyIds.ResourceId.getId(), params.getDeviceIds()));
        }

        // Managed domains are used twice: to narrow the group ids above, and as a direct
        // restriction on each device's ManagedDomainResourceId.
        if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty()) {
            criteries.add(restrictionFactory
                    .in(IResourcePropertyIds.ManagedDomainResourceId.getId(),
                            params.getManagedDomainIds()));
        }

        // Each plain supply type becomes an equality on SuppliesType; a type not named in this
        // chain adds no supply type criterion.
        MarkerSuppliesTypeEnum suppliesType = params.getSuppliesType();
        if (suppliesType != null) {
            if (suppliesType.equals(MarkerSuppliesTypeEnum.Toner)) {
                criteries.add(restrictionFactory.eq(
                        SupplyLifecycleDetailsResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Toner));
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.Opc)) {
                criteries.add(restrictionFactory.eq(
                        SupplyLifecycleDetailsResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Opc));
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.Developer)) {
                criteries.add(restrictionFactory.eq(
                        SupplyLifecycleDetailsResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Developer));
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.Fuser)) {
                criteries.add(restrictionFactory.eq(
                        SupplyLifecycleDetailsResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Fuser));
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.TransferUnit)) {
                // Transfer units are split by colorant text using ilike patterns with % wildcards:
                // the belt flag matches colorants containing "Transfer Belt" or "(Belt)", and the
                // cleaner flag matches "cleaner". The belt flag is tested first, so it wins when
                // both are set. With neither flag set, a TransferUnit selection adds no supply
                // type criterion at all.
                if (params.getIsTransferBelt()) {
                    criteries
                    .add(restrictionFactory
                            .and(
                                    restrictionFactory
                                    .eq(SupplyLifecycleDetailsResource.SuppliesType
                                            .getId(),
                                            MarkerSuppliesTypeEnum.TransferUnit),
                                            restrictionFactory
                                            .or(
                                                    restrictionFactory
                                                    .ilike(
                                                            SupplyLifecycleDetailsResource.ColorantValue
                                                            .getId(),
                                                            "%Transfer Belt%"),
                                                            restrictionFactory
                                                            .ilike(
                                                                    SupplyLifecycleDetailsResource.ColorantValue
                                                                    .getId(),
                                                                    "%(Belt)%"))));
                } else if (params.getIsTransferCleaner()) {
                    criteries
                    .add(restrictionFactory
                            .and(
                                    restrictionFactory
                                    .eq(SupplyLifecycleDetailsResource.SuppliesType
                                            .getId(),
                                            MarkerSuppliesTypeEnum.TransferUnit),
                                            restrictionFactory
                                            .ilike(
                                                    SupplyLifecycleDetailsResource.ColorantValue.getId(),
                                                    "%cleaner%")));
                }

            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.Staples)) {
                criteries.add(restrictionFactory.eq(
                        SupplyLifecycleDetailsResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Staples));
            }
        }
        // The colorant filter is an exact equality on the stored value, unlike the transfer unit
        // patterns.
        if (params.getColorantValue() != null) {
            criteries.add(restrictionFactory.eq(
                    SupplyLifecycleDetailsResource.ColorantValue.getId(),
                    params.getColorantValue()));
        }

        // Both period ends are inclusive, because each bound is built as gt-or-eq or lt-or-eq on
        // the relevant time property.
        Calendar from = params.getFrom();
        Calendar to = params.getTo();
        // With no event type chosen, a bound is met if any one of the four event times meets it,
        // and the from and to bounds are tested separately. Example: for a period from 10 to 20, a
        // supply installed at 1 and replaced at 25 passes both bounds, since install 1 is at most
        // 20 and replace 25 is at least 10.
        if (params.getEventType() == null) {
            if (from != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory
                                                .or(
                                                        restrictionFactory
                                                                .or(
                                                                        restrictionFactory
                                                                                .gt(SupplyLifecycleDetailsResource.InstallTime
                                                                                        .getId(),
                                                                                        from),
                                                                        restrictionFactory
                                                                                .eq(SupplyLifecycleDetailsResource.InstallTime
                                                                                        .getId(),
                                                                                        from)),
                                                        restrictionFactory
                                                                .or(
                                                                        restrictionFactory
                                                                                .gt(SupplyLifecycleDetailsResource.LowTime
                                                                                        .getId(),
                                                                                        from),
                                                                        restrictionFactory
                                                                                .eq(SupplyLifecycleDetailsResource.LowTime
                                                                                        .getId(),
                                                                                        from))),
                                        restrictionFactory
                                                .or(
                                                        restrictionFactory
                                                                .or(
                                                                        restrictionFactory
                                                                                .gt(SupplyLifecycleDetailsResource.EmptyTime
                                                                                        .getId(),
                                                                                        from),
                                                                        restrictionFactory
                                                                                .eq(SupplyLifecycleDetailsResource.EmptyTime
                                                                                        .getId(),
                                                                                        from)),
                                                        restrictionFactory
                                                                .or(
                                                                        restrictionFactory
                                                                                .gt(SupplyLifecycleDetailsResource.ReplaceTime
                                                                                        .getId(),
                                                                                        from),
                                                                        restrictionFactory
                                                                                .eq(SupplyLifecycleDetailsResource.ReplaceTime
                                                                                        .getId(),
                                                                                        from)))));
            }
            // The to bound mirrors the from bound, with lt in place of gt over the same four event
            // times.
            if (to != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory
                                                .or(
                                                        restrictionFactory
                                                                .or(
                                                                        restrictionFactory
                                                                                .lt(SupplyLifecycleDetailsResource.InstallTime
                                                                                        .getId(),
                                                                                        to),
                                                                        restrictionFactory
                                                                                .eq(SupplyLifecycleDetailsResource.InstallTime
                                                                                        .getId(),
                                                                                        to)),
                                                        restrictionFactory
                                                                .or(
                                                                        restrictionFactory
                                                                                .lt(SupplyLifecycleDetailsResource.LowTime
                                                                                        .getId(),
                                                                                        to),
                                                                        restrictionFactory
                                                                                .eq(SupplyLifecycleDetailsResource.LowTime
                                                                                        .getId(),
                                                                                        to))),
                                        restrictionFactory
                                                .or(
                                                        restrictionFactory
                                                                .or(
                                                                        restrictionFactory
                                                                                .lt(SupplyLifecycleDetailsResource.EmptyTime
                                                                                        .getId(),
                                                                                        to),
                                                                        restrictionFactory
                                                                                .eq(SupplyLifecycleDetailsResource.EmptyTime
                                                                                        .getId(),
                                                                                        to)),
                                                        restrictionFactory
                                                                .or(
                                                                        restrictionFactory
                                                                                .lt(SupplyLifecycleDetailsResource.ReplaceTime
                                                                                        .getId(),
                                                                                        to),
                                                                        restrictionFactory
                                                                                .eq(SupplyLifecycleDetailsResource.ReplaceTime
                                                                                        .getId(),
                                                                                        to)))));
            }
        } else if (params.getEventType().equals(EventType.Install)) {
            // With an event type chosen, only that event's time is bounded. Install, Low, Empty
            // and Replace each use their own time property, and any other event type value adds no
            // time criterion.
            if (from != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.gt(
                                                SupplyLifecycleDetailsResource.InstallTime.getId(),
                                                from),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.InstallTime.getId(),
                                                from)));
            }
            if (to != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.lt(
                                                SupplyLifecycleDetailsResource.InstallTime.getId(),
                                                to),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.InstallTime.getId(),
                                                to)));
            }
        } else if (params.getEventType().equals(EventType.Low)) {
            if (from != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.gt(
                                                SupplyLifecycleDetailsResource.LowTime.getId(),
                                                from),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.LowTime.getId(),
                                                from)));
            }
            if (to != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.lt(
                                                SupplyLifecycleDetailsResource.LowTime.getId(),
                                                to),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.LowTime.getId(),
                                                to)));
            }
        } else if (params.getEventType().equals(EventType.Empty)) {
            if (from != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.gt(
                                                SupplyLifecycleDetailsResource.EmptyTime.getId(),
                                                from),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.EmptyTime.getId(),
                                                from)));
            }
            if (to != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.lt(
                                                SupplyLifecycleDetailsResource.EmptyTime.getId(),
                                                to),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.EmptyTime.getId(),
                                                to)));
            }
        } else if (params.getEventType().equals(EventType.Replace)) {
            if (from != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.gt(
                                                SupplyLifecycleDetailsResource.ReplaceTime.getId(),
                                                from),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.ReplaceTime.getId(),
                                                from)));
            }
            if (to != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.lt(
                                                SupplyLifecycleDetailsResource.ReplaceTime.getId(),
                                                to),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.ReplaceTime.getId(),
                                                to)));
            }
        }
        // Returned even when no option produced a criterion; callers pass the list unchanged to
        // instanceQueryFilter.
        return criteries;
    }

    /**
     * Declares the eleven labelled fields of the parameters block in the order listed. Each key is
     * filled by the Parameters branch of getReportContentEntryData; sort.order is left out there
     * when no sort is set.
     */
    private List<FieldDescriptor> getParamsDescriptors() {
        List<FieldDescriptor> descriptors = new ArrayList<FieldDescriptor>();
        descriptors
                .add(new FieldDescriptor("devicemgt.central.business.report.columns.report.name",
                        propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.report.name")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.creation.date",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.creation.date")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.group",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.group")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.devices",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.devices")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.managed.domains",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.managed.domains")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.label.supply.type",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.label.supply.type")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.label.toner.type",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.label.toner.type")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.label.event.type",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.label.event.type")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.period",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.period")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.sort.order",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.order")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.sort.by",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.by")));
        return descriptors;
    }

    /**
     * Chart variant of the criteria, with the same group, device, domain and colorant filters as
     * the grid overload. Here the supply type restriction comes from MarkerSuppliesUtils, and the
     * event time bounds follow the eventType argument instead of the parameters. eventType must
     * not be null; getChartData passes each of the four event constants in turn.
     */
    @SuppressWarnings("unchecked")
    private List<Object> createCriteries(IListingService<IResource> service,
            SupplyHistoryParameters params, EventType eventType) throws Exception {
        IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
        List<Object> criteries = new ArrayList<Object>();

        Long groupId = params.getDeviceGroupId();
        // The group, device and domain criteria match the grid overload, so the chart bars and the
        // grid rows cover the same devices.
        if (groupId != null) {
            criteries.add(restrictionFactory
                    .in(IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(),
                            deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(params
                                    .getManagedDomainIds(), groupId)));
        }

        if (CollectionUtils.isNotEmpty(params.getDeviceIds())) {
            criteries.add(restrictionFactory
                    .in(IResourcePropertyIds.ResourceId.getId(), params.getDeviceIds()));
        }

        if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty()) {
            criteries.add(restrictionFactory
                    .in(IResourcePropertyIds.ManagedDomainResourceId.getId(),
                            params.getManagedDomainIds()));
        }

        MarkerSuppliesTypeEnum suppliesType = params.getSuppliesType();
        // The restriction for a supply type is built by MarkerSuppliesUtils, and a missing type or
        // one it reports as unsupported adds no supply type criterion.
        if (suppliesType != null && MarkerSuppliesUtils.isSupported(suppliesType)) {
            criteries.add(
                    MarkerSuppliesUtils.makeSupplyTypeRestriciton(
                            restrictionFactory,
                            suppliesType,
                            SupplyLifecycleDetailsResource.SuppliesType.getId()
                            )
                    );
        }

        // Same exact colorant equality as in the grid overload.
        if (params.getColorantValue() != null) {
            criteries.add(restrictionFactory.eq(
                    SupplyLifecycleDetailsResource.ColorantValue.getId(),
                    params.getColorantValue()));
        }

        // Inclusive bounds apply to the given event's time only, so each bar counts the supplies
        // whose event of that kind falls inside the period.
        Calendar from = params.getFrom();
        Calendar to = params.getTo();
        // An eventType other than the four constants adds no time criterion, leaving that count
        // bounded only by the filters above.
        if (eventType.equals(EventType.Install)) {
            if (from != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.gt(
                                                SupplyLifecycleDetailsResource.InstallTime.getId(),
                                                from),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.InstallTime.getId(),
                                                from)));
            }
            if (to != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.lt(
                                                SupplyLifecycleDetailsResource.InstallTime.getId(),
                                                to),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.InstallTime.getId(),
                                                to)));
            }
        } else if (eventType.equals(EventType.Low)) {
            if (from != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.gt(
                                                SupplyLifecycleDetailsResource.LowTime.getId(), from),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.LowTime.getId(), from)));
            }
            if (to != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.lt(
                                                SupplyLifecycleDetailsResource.LowTime.getId(), to),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.LowTime.getId(), to)));
            }
        } else if (eventType.equals(EventType.Empty)) {
            if (from != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.gt(
                                                SupplyLifecycleDetailsResource.EmptyTime.getId(),
                                                from),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.EmptyTime.getId(),
                                                from)));
            }
            if (to != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.lt(
                                                SupplyLifecycleDetailsResource.EmptyTime.getId(),
                                                to),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.EmptyTime.getId(),
                                                to)));
            }
        } else if (eventType.equals(EventType.Replace)) {
            if (from != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.gt(
                                                SupplyLifecycleDetailsResource.ReplaceTime.getId(),
                                                from),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.ReplaceTime.getId(),
                                                from)));
            }
            if (to != null) {
                criteries
                        .add(restrictionFactory
                                .or(
                                        restrictionFactory.lt(
                                                SupplyLifecycleDetailsResource.ReplaceTime.getId(),
                                                to),
                                        restrictionFactory.eq(
                                                SupplyLifecycleDetailsResource.ReplaceTime.getId(),
                                                to)));
            }
        }
        return criteries;
    }
}
