/*
 * Supplies the data for a supply lifecycle history report made of a title, a parameters summary, a
 * bar chart and a device grid. Each data method parses the custom report parameter string into a
 * fresh SupplyHistoryParameters, so changes made to it stay within one call. Grid rows and their
 * total come from a device listing service from the listing manager, filtered by the same
 * restrictions from createCriteries, so the count and the pages agree. The chart takes replacement
 * counts per time from the repository. Average page count is never queried: rows are fetched by
 * total page count and the average is computed per row as total pages divided by replacements.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.report.history;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesProperties;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyHistoryParameters;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesLifecycleHistoryRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyLifecycleResource;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.devicemanagement.types.IDevice.IDeviceHostManagedPropertyIds;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.listing.IRestrictionFactory;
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

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * Each ReportContentEntry it declares is later passed back to its data methods, which pick their
 * work by the entry's id or type.
 */
public class MarkerSuppliesLifecycleDataProvider implements IReportDataProvider {

    private static final Logger logger = Logger.getLogger(MarkerSuppliesLifecycleDataProvider.class);
    /**
     * Resource key of the report title, localized when the title entry's data is requested.
     */
    private static final String TITLE = "devicemgt.central.business.supplymgt.history.lifecycle";
    /**
     * Fill colour of the chart's single "value" series.
     */
    private static final Color COLOR = new Color(217, 241, 169);
    /**
     * Passed as the mandatory set to JoinUtils.getJoinProperties each time this class asks the
     * listing manager for a device listing service.
     */
    private static final Collection<IProperty<?>> MANDATORY_PROPERTIES = Arrays.asList(IDeviceProperties.ModelName, SupplyLifecycleResource.AveragePageCount);
    
    /**
     * Grid columns used when the parameters carry no column ids, and the fallback set given to
     * JoinUtils when column ids are resolved.
     */
    @SuppressWarnings("unchecked")
    private static final List<IProperty<?>> DEFAULT_PROPERTIES = Arrays.asList(IDeviceProperties.ModelName, IDeviceProperties.SerialNumber, IDeviceProperties.HostName, IDeviceProperties.Location,
            SupplyLifecycleResource.AveragePageCount, SupplyLifecycleResource.TotalNumberOfReplacements);

    private final ReportType reportType;
    /**
     * Source of the device listing services for the grid, its total and the chart's device lookup;
     * also handed to ParamsUtils for the parameters entry.
     */
    private final IListingManagerService manager;
    /**
     * Only source of the chart's replacements-per-time rows.
     */
    private final IMarkerSuppliesLifecycleHistoryRepository repository;
    private final IChartModelFactoryService chartModelFactory;
    /**
     * Turns resource keys and resource property values into display strings; every text and grid
     * cell this class produces goes through it.
     */
    private final PropertyLocalizer propertyLocalizer;
    /**
     * Used only to resolve the group ids when the chart has to find its devices itself.
     */
    private final IDeviceGroupManagementService deviceGroupManagementService;

    /**
     * Stores the collaborators without checks, so a null one fails only when the method that uses
     * it runs.
     */
    public MarkerSuppliesLifecycleDataProvider(ReportType reportType, IListingManagerService manager,
            IMarkerSuppliesLifecycleHistoryRepository repository, IChartModelFactoryService chartModelFactory,
            PropertyLocalizer propertyLocalizer, IDeviceGroupManagementService deviceManagementService) {
        this.reportType = reportType;
        this.manager = manager;
        this.repository = repository;
        this.chartModelFactory = chartModelFactory;
        this.propertyLocalizer = propertyLocalizer;
        this.deviceGroupManagementService = deviceManagementService;
    }

    public ReportType getReportType() {
        return this.reportType;
    }

    @Override
    public List<ReportContentEntry> getReportContentEntries(ReportParameterValues parameters) {
        List<ReportContentEntry> elements = new ArrayList<ReportContentEntry>();

        elements.add(new ReportContentEntry(EntryType.Title.name()));

        elements.add(new ReportContentEntry(EntryType.Parameters.name(), getParamsDescriptors()));

        elements.add(new ReportContentEntry(EntryType.Chart.name()));

        // The report settings arrive as one string inside the custom parameter, which must be a
        // StringWithId or the cast throws.
        SupplyHistoryParameters params = new SupplyHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
        // Column defaults are applied only when the string carries no column list, so the grid
        // descriptors then follow DEFAULT_PROPERTIES.
        params.setColumnIdsIfNull(DEFAULT_PROPERTIES);

        // Extra properties give the labels of the average page count and replacements columns when
        // the descriptors are localized.
        elements.add(new ReportContentEntry(EntryType.Grid.name(), this.propertyLocalizer.getLocalizedDescriptors(params.getColumnIds(), this.getExtraProperties()), true, 10000));

        return elements;
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element, ReportParameterValues parameters) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        if (element.isTitle()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(EntryType.Title.name(), this.propertyLocalizer.getResourceString(TITLE));
            result.add(map);
        } else if (element.isParameters()) {
            SupplyHistoryParameters params = new SupplyHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
            // ParamsUtils fills the six labelled values from the parameters; the two formats are
            // the localized date-time and date patterns, in that order.
            Map<String, String> map = ParamsUtils.newParamsEntry(params, this.manager, new String[] { "devicemgt.central.business.report.columns.report.name", "devicemgt.central.business.report.columns.creation.date", "devicemgt.central.business.report.columns.group",
                            "devicemgt.central.business.report.columns.devices", "devicemgt.central.business.report.columns.managed.domains", "devicemgt.central.business.report.columns.period" },
                    new Format[] { new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")), new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyy")) });

            // Both labels are localized from ids that StringIds derives from the parameters, the
            // second from the colorant value.
            map.put("devicemgt.central.business.report.label.supply.type", this.propertyLocalizer.getResourceString(StringIds.idHistory(params)));
            map.put("devicemgt.central.business.report.label.toner.type", this.propertyLocalizer.getResourceString(StringIds.colorId(params.getColorantValue())));

            String sort = params.getSort();
            Boolean asc = params.isAsc();

            // add sort order only if sort exists.
            if (sort == null || asc == null) {
                // With either the sort column or the direction missing, only the "sort by" label
                // is set, to the no-sort text, and the sort order key stays absent.
                map.put("devicemgt.central.business.report.columns.sort.by", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));

            } else {
                map.put("devicemgt.central.business.report.columns.sort.order", this.propertyLocalizer.getResourceString(StringIds.getSortOrder(asc)));
                // The column id is resolved against the extra properties too, so the computed
                // columns show the same labels as in the grid header.
                map.put("devicemgt.central.business.report.columns.sort.by", Utils.getCustomisedOrLocalizedColumnName(sort, getExtraProperties(), this.propertyLocalizer));

            }

            result.add(map);
        } else if (element.isChart()) {
            Map<String, String> map = new HashMap<String, String>();
            // The chart's text is built by the chart model factory: a bar chart with period on one
            // axis and number of replacements on the other, its entries from getChartData.
            map.put(EntryType.ChartModel.name(), this.chartModelFactory.newChartModel().addType(ChartType.Bar)
                    .addAxisNames(new AxisNames(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.period"), this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.number.of.replace")))
                    .addColor("value", COLOR)
                    .addChartEntries(this.getChartData(parameters)).toContentString());
            result.add(map);
        }

        return result;
    }

    @Override
    public Long getReportContentEntryDataTotal(ReportContentEntry reportContentEntry, ReportParameterValues parameters) {

        // Paging is not applicable for elements other than Grid.
        if (!reportContentEntry.getId().equals(EntryType.Grid.name())) {
            return 1L;
        }

        SupplyHistoryParameters params = new SupplyHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
        // Without a device group there are no rows, as the paged method returns an empty list in
        // the same case.
        if (params.getDeviceGroupId() == null) {
            return 0L;
        }

        IListingService<IResource> service = this.manager.getService(IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
        if (service == null) {
            return 0L;
        }

        // average page count is calculated, so the query sorts by total page count instead
        if (params.getSort() != null && params.getSort().equalsIgnoreCase(SupplyLifecycleResource.AveragePageCount.getId())) {
            // The sort column is replaced on this call's own parsed parameters, so the order given
            // to the count query is the one the paged listing uses.
            params.setSort(SupplyLifecycleResource.TotalPageCountFromInstallToReplace.getId());
        }

        try {
            // Uses the same criteria as the paged listing, clipped to the report's own window, so
            // the total matches the rows that listing can return.
            Long total = service.getTotal(service.instanceQueryFilter(0, -1, JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()),
                    this.createCriteries(service, params)));
            // With a report window the count is clipped to it, e.g. 100 matches with start 20 and
            // limit 50 gives min(80, 50) = 50, 30 matches gives 10, and 15 matches gives max(0,
            // -5) = 0.
            return params.getStart() != null && params.getLimit() != null
                    ? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
        } catch (Exception e) {
            // Exceptions from the listing service are rethrown unchecked, since the interface
            // method declares none.
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element, ReportParameterValues parameters, Integer inStart, Integer inLimit) {

        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        if (!element.getId().equals(EntryType.Grid.name())) {
            return result;
        }

        SupplyHistoryParameters params = new SupplyHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
        if (params.getDeviceGroupId() == null) {
            return result;
        }

        // Picks the query window: the caller's page as is, or the page placed inside the report's
        // own window when both its start and limit are set.
        Integer start = null, limit = null;
        if (params.getStart() != null && params.getLimit() != null) {
            if (params.getLimit() <= inStart) {   // the page starts past the window's end
                return result;
            }
            // When the report itself fixes a window, the requested page is offset into it and
            // capped at the rows left in it, e.g. report start 20 and limit 50 with page start 40
            // and limit 25 queries from row 60 with limit 10.
            start = params.getStart() + inStart;
            limit = Math.min(params.getLimit() - inStart, inLimit);
        }
        else {
            start = inStart;
            limit = inLimit;
        }

        // The service joins the selected columns, the defaults and the mandatory properties, so
        // every column read below has data.
        IListingService<IResource> service = this.manager.getService(IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
        if (service == null) {
            return result;
        }

        // average page count is calculated, so the query sorts by total page count and the result is sorted afterwards
        boolean needsTobeSortedByAveragePageCount = false;
        // The direction is left unchanged, so the query orders by total page count in the
        // requested direction before the rows are re-sorted.
        if (params.getSort() != null && params.getSort().equalsIgnoreCase(SupplyLifecycleResource.AveragePageCount.getId())) {
            needsTobeSortedByAveragePageCount = true;
            params.setSort(SupplyLifecycleResource.TotalPageCountFromInstallToReplace.getId());
        }

        List<IResource> list = null;
        try {
            // Same restrictions and order as the count query, but with this page's start and
            // limit.
            list = service.getListing(
                    service.instanceQueryFilter(start, limit, JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()), this.createCriteries(service, params)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The selected columns, or the defaults when none are selected, decide which cells each
        // row gets.
        Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);
        for (IResource resource : list) {
            Map<String, String> entry = new HashMap<String, String>();
            for (IProperty<?> property : props) {
                // The average column has no stored value, so its slot holds the total page count
                // under that property's own id, which the average step and the comparator read.
                if (!SupplyLifecycleResource.AveragePageCount.getId().equals(property.getId())) {
                    entry.put(property.getId(), this.propertyLocalizer.getPropertyValue(resource, property.getId()));
                } else {
                    entry.put(SupplyLifecycleResource.TotalPageCountFromInstallToReplace.getId(),
                            this.propertyLocalizer.getPropertyValue(resource, SupplyLifecycleResource.TotalPageCountFromInstallToReplace.getId()));
                }
            }

            // average is computed only when the number of replacements and the total page count (fetched for the
            // average column) are present; left empty if there are no replacements
            if (entry.containsKey(SupplyLifecycleResource.TotalNumberOfReplacements.getId())
                    && entry.containsKey(SupplyLifecycleResource.TotalPageCountFromInstallToReplace.getId())) {
                // The localized replacements value is parsed as a plain number; a value that is
                // not one makes parseLong throw NumberFormatException.
                Long totReplacements = Long.parseLong(entry.get(SupplyLifecycleResource.TotalNumberOfReplacements.getId()));
                if (totReplacements > 0)
                    entry.put(SupplyLifecycleResource.AveragePageCount.getId(),
                            Long.toString(Long.parseLong(entry.get(SupplyLifecycleResource.TotalPageCountFromInstallToReplace.getId())) / totReplacements));
                else
                    entry.put(SupplyLifecycleResource.AveragePageCount.getId(), "");
            }
            result.add(entry);
        }

        if (needsTobeSortedByAveragePageCount) {
            // A missing direction sorts ascending.
            return this.sortByAveragePageCount(result, params.isAsc() == null ? true : params.isAsc());
        }

        return result;
    }

    /**
     * Ranks rows by an average recomputed from the total page count and the number of
     * replacements, truncated like the grid value, e.g. 1000 pages over 3 replacements ranks as
     * 333. A row without replacements, or without either value (its column not selected), ranks
     * as 0, as its empty average cell.
     */
    static final Comparator<Map<String, String>> AVERAGE_PAGE_COMPARATOR = new Comparator<Map<String, String>>() {

        @Override
        public int compare(Map<String, String> map1, Map<String, String> map2) {
            // NumberUtils.toLong gives 0 for a null or non-numeric string, so absent or empty
            // cells count as 0 instead of throwing.
            Long totalPageCount1 = NumberUtils.toLong(map1.get(SupplyLifecycleResource.TotalPageCountFromInstallToReplace.getId()));
            Long totalNumber1 = NumberUtils.toLong(map1.get(SupplyLifecycleResource.TotalNumberOfReplacements.getId()));
            int average1 = totalNumber1 > 0 ? (int) (totalPageCount1 / totalNumber1) : 0;

            Long totalPageCount2 = NumberUtils.toLong(map2.get(SupplyLifecycleResource.TotalPageCountFromInstallToReplace.getId()));
            Long totalNumber2 = NumberUtils.toLong(map2.get(SupplyLifecycleResource.TotalNumberOfReplacements.getId()));
            int average2 = totalNumber2 > 0 ? (int) (totalPageCount2 / totalNumber2) : 0;

            // Comparing the truncated averages means rows that differ only below one page are
            // equal.
            return average1 - average2;
        }

    };

    /**
     * Sorts the given list in place and returns it; descending uses the reversed comparator.
     * Collections.sort is stable, so rows with equal averages keep the total-page-count order from
     * the query. Only the rows of the fetched page are reordered.
     */
    private List<Map<String, String>> sortByAveragePageCount(List<Map<String, String>> list, boolean isAsc) {
        if (isAsc) {
            Collections.sort(list, AVERAGE_PAGE_COMPARATOR);
        } else {
            Collections.sort(list, Collections.reverseOrder(AVERAGE_PAGE_COMPARATOR));
        }
        return list;
    }

    /**
     * Builds one chart entry per repository row, labelled by its formatted time; a missing group,
     * no devices or a missing date gives an empty list with a warning logged.
     */
    private List<ChartEntry> getChartData(ReportParameterValues parameters) {
        List<ChartEntry> data = new ArrayList<ChartEntry>();

        Collection<Long> deviceIds = null;
        SupplyHistoryParameters params = new SupplyHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
        if (params.getDeviceGroupId() == null) {
            logger.warn("Device Group ID == null. Return empty result for the chart");
            return data;
        }

        // Devices chosen in the parameters take priority; otherwise the group's devices are looked
        // up.
        if ((params.getDeviceIds() != null) && (params.getDeviceIds().size() > 0)) {
            deviceIds = params.getDeviceIds();
        } else {
            deviceIds = this.getDeviceIds(params);
            if (deviceIds == null || deviceIds.size() <= 0) {
                logger.warn("No device IDs found for the chart. Return empty result for the chart");
                return data;
            }
        }
        Calendar from = params.getFrom();
        Calendar to = params.getTo();
        if (from == null || to == null) {
            logger.warn("No dates specified for the chart from=" + from + " to=" + to + ". Return empty chart");
            return data;
        }
        // Each row is read through the Time and NumberOfReplacements property ids, as a Calendar
        // and a Long.
        List<Map<String, Object>> usages = this.repository.getNumberOfReplacementsPerTime(deviceIds, params);
        long mills = to.getTimeInMillis() - from.getTimeInMillis();
        // A 45 day period gives month and year labels, while exactly 31 days still gives day
        // labels because the test is strictly greater.
        long days = mills / DateUtils.MILLIS_PER_DAY;
        // periods longer than a month are labelled by month only
        Format format = new SimpleDateFormat(
                this.propertyLocalizer.getResourceString(days > 31L ? "devicemgt.central.business.report.format.mmyyyy" : "devicemgt.central.business.report.format.mmddyyyy"));
        for (Map<String, Object> usage : usages) {
            // The casts fail if the repository returns other types under these keys.
            Calendar time = (Calendar) usage.get(MarkerSuppliesProperties.Time.getId());
            Long count = (Long) usage.get(MarkerSuppliesProperties.NumberOfReplacements.getId());
            data.add(new ChartEntry(format.format(time.getTime()), count));
        }

        return data;
    }

    /**
     * Builds a new map on each call from property id to localized label for the two lifecycle
     * columns, used for the grid header and the sort-by label.
     */
    private Map<String, String> getExtraProperties() {
        final Map<String, String> res = new HashMap<String, String>();
        res.put(SupplyLifecycleResource.AveragePageCount.getId(), this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.average.page.count.install.replace"));
        res.put(SupplyLifecycleResource.TotalNumberOfReplacements.getId(), this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.number.of.replace"));
        return res;
    }

    /**
     * Collects one restriction per set filter for the device listing query; the period restriction
     * is added whatever the filters.
     */
    private List<Object> createCriteries(IListingService<IResource> service, SupplyHistoryParameters params) throws Exception {

        IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
        List<Object> criteries = new ArrayList<Object>();
        if (params.getDeviceGroupId() != null) {
            // Group membership is matched through AllGroupResourceIds, the same property
            // getDeviceIds uses.
            criteries.add(restrictionFactory.eq(IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(), params.getDeviceGroupId()));
        }
        if (params.getDeviceIds() != null && !params.getDeviceIds().isEmpty()) {
            // An empty device id list adds no restriction instead of matching nothing; the same
            // holds for managed domain ids.
            criteries.add(restrictionFactory.in(IResource.IResourcePropertyIds.ResourceId.getId(), params.getDeviceIds()));
        }
        if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty()) {
            criteries.add(restrictionFactory.in(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(), params.getManagedDomainIds()));
        }

        // Toner, Opc, Developer, Fuser and Staples each add an equality on that type. TransferUnit
        // adds a restriction only when the belt or the cleaner flag is set, with the belt flag
        // checked first; with neither flag, and for any other type, no supply-type restriction is
        // added.
        MarkerSuppliesTypeEnum suppliesType = params.getSuppliesType();
        if (suppliesType != null) {
            if (suppliesType.equals(MarkerSuppliesTypeEnum.Toner)) {
                criteries.add(restrictionFactory.eq(SupplyLifecycleResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Toner));
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.Opc)) {
                criteries.add(restrictionFactory.eq(SupplyLifecycleResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Opc));
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.Developer)) {
                criteries.add(restrictionFactory.eq(SupplyLifecycleResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Developer));
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.Fuser)) {
                criteries.add(restrictionFactory.eq(SupplyLifecycleResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Fuser));
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.TransferUnit)) {
                if (params.getIsTransferBelt()) {
                    // ilike matches case-insensitively, and a belt row may match either of the two
                    // colorant patterns.
                    criteries.add(restrictionFactory.and(restrictionFactory.eq(SupplyLifecycleResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.TransferUnit),
                            restrictionFactory.or(restrictionFactory.ilike(SupplyLifecycleResource.ColorantValue.getId(), "%Transfer Belt%"),
                                    restrictionFactory.ilike(SupplyLifecycleResource.ColorantValue.getId(), "%(Belt)%"))));
                } else if (params.getIsTransferCleaner()) {
                    criteries.add(restrictionFactory.and(restrictionFactory.eq(SupplyLifecycleResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.TransferUnit),
                            restrictionFactory.ilike(SupplyLifecycleResource.ColorantValue.getId(), "%cleaner%")));
                }
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.Staples)) {
                criteries.add(restrictionFactory.eq(SupplyLifecycleResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Staples));
            }
        }

        if (params.getColorantValue() != null) {
            // This exact colorant match is added next to any transfer unit patterns, so both must
            // hold for a row.
            criteries.add(restrictionFactory.eq(SupplyLifecycleResource.ColorantValue.getId(), params.getColorantValue()));
        }

        // always restrict to the from/to period, both ends inclusive
        criteries.add(restrictionFactory.and(
                restrictionFactory.or(restrictionFactory.eq(SupplyLifecycleResource.Time.getId(), params.getFrom()),
                        restrictionFactory.gt(SupplyLifecycleResource.Time.getId(), params.getFrom())),
                restrictionFactory.or(restrictionFactory.lt(SupplyLifecycleResource.Time.getId(), params.getTo()),
                        restrictionFactory.eq(SupplyLifecycleResource.Time.getId(), params.getTo()))));

        return criteries;
    }

    /**
     * Ten descriptors whose keys match the keys set in the parameters entry's data; the sort order
     * row stays empty when no sort is set, since that key is then not put.
     */
    private List<FieldDescriptor> getParamsDescriptors() {
        List<FieldDescriptor> descriptors = new ArrayList<FieldDescriptor>();
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.report.name", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.report.name")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.creation.date", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.creation.date")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.group", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.group")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.devices", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.devices")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.managed.domains", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.managed.domains")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.label.supply.type", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.label.supply.type")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.label.toner.type", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.label.toner.type")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.period", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.period")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.sort.order", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.order")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.sort.by", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.by")));

        return descriptors;
    }

    /**
     * Lists the ids of devices in the groups from the device group service, for the chart when no
     * devices are chosen; returns an empty list without a service or a group.
     */
    private List<Long> getDeviceIds(SupplyHistoryParameters params) {
        List<Long> retVal = new ArrayList<>();
        IListingService<IResource> service = this.manager.getService(IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
        if (service == null) {
            return retVal;
        }
        Long deviceGroupId = params.getDeviceGroupId();
        if (deviceGroupId == null) {
            return retVal;
        }
        // The group ids come from the device group service given the managed domain ids and the
        // chosen group, and devices in any of them are listed.
        Collection<Long> groupIds = this.deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(params.getManagedDomainIds(), deviceGroupId);
        try {
            // Same start and limit arguments as the count query, no ordering, and group membership
            // as the only restriction.
            retVal = service.getResourceIdList(service.instanceQueryFilter(0, -1, null,
                    Collections.singletonList(service.getRestrictionFactory().in(IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(), groupIds))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return retVal;
    }

}
