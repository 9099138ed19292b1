/*
 * Supplies the data for a report of current device troubles: a title, a summary of the chosen
 * parameters, a pie chart of trouble counts per severity, and a paged grid with one row per device
 * trouble. getReportContentEntries lists these four entries. The other public methods fill them,
 * and each call parses its own TroubleHistoryParameters from the custom JSON parameter. The grid
 * count and the grid rows build their query from the same createCriteries filter, so they agree.
 * The chart runs one count query per selected severity, and those queries use the same filter with
 * one more severity condition.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.report.current;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TimeRange;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleHistoryParameters;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartEntry;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartType;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.ext.types.IResource.IResourcePropertyIds;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.listing.IQueryFilter;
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
import net.xoaframework.solutionplatform.reportimpl.DeviceParameters;
import net.xoaframework.solutionplatform.reportimpl.utils.ChartHelper;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;
import net.xoaframework.solutionplatform.reportimpl.utils.RestrictionHelper;
import net.xoaframework.solutionplatform.reportimpl.utils.TimePeriod;
import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

import org.apache.commons.lang.ObjectUtils;

public class DeviceTroubleDataProvider implements IReportDataProvider {

    /**
     * Resource key for the report heading, localized when the title entry is filled.
     */
    private static final String TITLE = "devicemgt.central.business.troublemgt.current.troubles";

    /**
     * Passed as the mandatory set to JoinUtils.getJoinProperties, with the user's column ids,
     * whenever a listing service is requested for the grid count or the grid rows.
     */
    private static final Collection<IProperty<?>> MANDATORY_PROPERTIES = Arrays.asList(
            IDeviceProperties.ModelName, DeviceTrouble.Description);

    /**
     * Every property a grid column may show: a few device properties, the group membership ids,
     * and all properties DeviceTrouble supports. Grid columns are picked from this set by the
     * user's column ids.
     */
    private static final Collection<IProperty<?>> RESOURCE_PROPERTIES = JoinUtils.addAll(Arrays.asList(
            IDeviceProperties.ModelName, IDeviceProperties.SerialNumber, IDeviceProperties.HostName,
            IDeviceProperties.Location,
            IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds), DeviceTrouble.supportedProperties);

    /**
     * Trouble properties whose values the grid formats itself, such as a localized severity or a
     * formatted begin date. All other columns go through propertyLocalizer.getPropertyValue.
     */
    private static final Collection<IProperty<?>> DATA_PROPERTIES = Arrays.asList(
            DeviceTrouble.Description, DeviceTrouble.MarkerColorantValue, DeviceTrouble.DateBegin, DeviceTrouble.SeverityLevel);

    private final ReportType reportType;
    private final IListingManagerService manager;
    private final IChartModelFactoryService chartModelFactory;
    private final PropertyLocalizer propertyLocalizer;
    /**
     * Used only in createCriteries, to narrow the chosen device group to the groups allowed by the
     * selected managed domains.
     */
    private final IDeviceGroupManagementService deviceGroupManagementService;

    /**
     * Only stores its collaborators and checks none of them. Note that the last argument is stored
     * as deviceGroupManagementService.
     */
    public DeviceTroubleDataProvider(ReportType reportType, IListingManagerService manager,
                                     IChartModelFactoryService chartModelFactory, PropertyLocalizer propertyLocalizer,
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

    @Override
    public List<ReportContentEntry> getReportContentEntries(ReportParameterValues parameters) {
        List<ReportContentEntry> elements = new ArrayList<>();

        elements.add(new ReportContentEntry(EntryType.Title.name()));
        elements.add(new ReportContentEntry(EntryType.Parameters.name(), getParamsDescriptors()));
        elements.add(new ReportContentEntry(EntryType.Chart.name()));

        // The grid columns depend on the request, so the JSON parameter is parsed here to get the
        // column ids, not a fixed list.
        TroubleHistoryParameters params = new TroubleHistoryParameters(
                ((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());

        elements.add(new ReportContentEntry(EntryType.Grid.name(),
                propertyLocalizer.getLocalizedDescriptors(params.getColumnIds(), getExtraProperties()), true, 10000));

        return elements;
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element,
                                                               ReportParameterValues parameters) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        if (element.isTitle()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(EntryType.Title.name(), propertyLocalizer.getResourceString(TITLE));

            result.add(map);
        }

        else if (element.isParameters()) {
            // The raw JSON is read once and parsed twice: as DeviceParameters for the common rows,
            // and as TroubleHistoryParameters for the trouble-specific rows.
            final String json = ((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue();

            // ParamsUtils fills the rows for the five listed keys. The one Format is built from a
            // localized date-and-time pattern, and the grid's date-only pattern is a different
            // one.
            Map<String, String> map = ParamsUtils.newParamsEntry(new DeviceParameters(json), manager,
                    new String[]{
                            "devicemgt.central.business.report.columns.report.name",
                            "devicemgt.central.business.report.columns.creation.date",
                            "devicemgt.central.business.report.columns.group",
                            "devicemgt.central.business.report.columns.devices",
                            "devicemgt.central.business.report.columns.managed.domains"},
                    new Format[]{new SimpleDateFormat(
                            propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm"))});

            TroubleHistoryParameters params = new TroubleHistoryParameters(json);

            // The severity row is added only when at least one level is chosen. The localized
            // level names are joined with ", ".
            if (params.getSeverityLevels() != null && !params.getSeverityLevels().isEmpty()) {
                map.put("devicemgt.central.business.report.columns.severity.level", propertyLocalizer.getResourceString(StringIds.severityIds(params.getSeverityLevels()), ", "));
            }

            // Same rule for the period row: it is left out when no time range is chosen.
            if (params.getTimeRanges() != null && !params.getTimeRanges().isEmpty()) {
                map.put("devicemgt.central.business.report.columns.period", propertyLocalizer.getResourceString(StringIds.timeRangeIds(params.getTimeRanges()), ", "));
            }

            // The sort rows need both a sort column and a direction. Without them, only sort.by is
            // set, to the localized "no sort" text, and sort.order is left out. This params object
            // is separate from the grid's, so the Description-to-Code sort rewrite done there does
            // not show here.
            if (params.getSort() != null && params.isAsc() != null) {
                map.put("devicemgt.central.business.report.columns.sort.order", propertyLocalizer.getResourceString(StringIds.getSortOrder(params.isAsc())));
                // The column label comes from getExtraProperties when the sort column is a trouble
                // property. Otherwise the helper supplies the localized label.
                map.put("devicemgt.central.business.report.columns.sort.by", Utils.getCustomisedOrLocalizedColumnName(params.getSort(), getExtraProperties(), propertyLocalizer));
            } else {
                map.put("devicemgt.central.business.report.columns.sort.by", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));
            }
            result.add(map);
        }

        else if (element.isChart()) {
            Map<String, String> map = new HashMap<String, String>();

            // The colours are bound to the localized severity names. getChartData labels its
            // entries with the same three resource keys, so each slice finds its colour. If those
            // keys change in one place they must change in the other.
            map.put(EntryType.ChartModel.name(), chartModelFactory.newChartModel().addType(ChartType.Pie)
                    .addChartEntries(getChartData(parameters))
                    .addColor(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.critical"), ChartHelper.colorCritical)
                    .addColor(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.warning"), ChartHelper.colorWarning)
                    .addColor(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.information"), ChartHelper.colorInformation)
                    .addNoDataMessage(propertyLocalizer.getResourceString("devicemgt.central.business.report.no.info.available"))
                    .toContentString());
            result.add(map);
        }
        return result;
    }

    @Override
    public Long getReportContentEntryDataTotal(ReportContentEntry element, ReportParameterValues parameters) {
        if(!element.isGrid()) {
            return 1L;
        }
        TroubleHistoryParameters params = new TroubleHistoryParameters(
                ((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());

        if (params.getDeviceGroupId() == null) {
            return 0L;
        }

        if (params.getSeverityLevels() == null || params.getSeverityLevels().isEmpty()) {
            return 0L;
        }

        if (params.getTimeRanges() == null || params.getTimeRanges().isEmpty()) {
            return 0L;
        }

        // The listing service is requested with the user's columns joined to the mandatory
        // properties, as the row query does.
        IListingService<IResource> service = manager.getService(IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(), RESOURCE_PROPERTIES, MANDATORY_PROPERTIES));

        // A missing service gives a count of 0 here, while the row method throws in the same case.
        if (service == null) {
            return 0L;
        }

        // Sort by trouble code instead of description.
        if (DeviceTrouble.Description.getId().equals(params.getSort())) {
            // The rewrite has to happen before getOrders reads the sort, so the count query is
            // ordered like the row query.
            params.setSort(DeviceTrouble.Code.getId());
        }
        // Criteria come from the same createCriteries call as the listing, and the count is
        // clipped to the report's own start/limit window, so the total matches the rows that can
        // be paged.
        try {
            Long total = service.getTotal(service.instanceQueryFilter(0, -1,
                    JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()), createCriteries(service, params)));
            // Example: total 130, start 100, limit 50 gives min(30, 50) = 30. With total 80 the
            // difference is -20, and max clamps it to 0.
            return params.getStart() != null && params.getLimit() != null
                    ? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
        } catch (Exception e) {
            // Checked exceptions from the listing service are rethrown unchecked, because the
            // interface method declares none.
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element,
                                                               ReportParameterValues parameters, Integer inStart, Integer inLimit) {
        List<Map<String, String>> result = new ArrayList<>();

        if (!element.isGrid()) {
            return result;
        }

        TroubleHistoryParameters params = new TroubleHistoryParameters(
                ((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());

        if (params.getDeviceGroupId() == null) {
            return result;
        }

        if (params.getSeverityLevels() == null || params.getSeverityLevels().isEmpty()) {
            return result;
        }

        if (params.getTimeRanges() == null || params.getTimeRanges().isEmpty()) {
            return result;
        }

        final Integer start, limit;
        // The report's own start/limit window is offset by the caller's page. Example: params
        // start 100, limit 50, with inStart 20, inLimit 25, queries from row 120 for at most 25
        // rows; with inStart 40 it queries from row 140 for the 10 rows left in the window. With
        // inStart 50 or more the page starts past the window's end, so the result is empty.
        if (params.getStart() != null && params.getLimit() != null) {
            if (params.getLimit() <= inStart) {   // the page starts past the window's end
                return result;
            }
            start = params.getStart() + inStart;
            limit = Math.min(params.getLimit() - inStart, inLimit);
        } else {
            // With no report-level window, the caller's page is used as is.
            start = inStart;
            limit = inLimit;
        }

        // Sort by trouble code instead of description.
        if (DeviceTrouble.Description.getId().equals(params.getSort())) {
            params.setSort(DeviceTrouble.Code.getId());
        }

        // The service is requested with the same join as in the count method, so the rows and the
        // total come from the same query shape.
        IListingService<IResource> service = manager.getService(IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(), RESOURCE_PROPERTIES, MANDATORY_PROPERTIES));
        if (service == null) {
            throw new RuntimeException("no IDevice listing service found");
        }

        List<IResource> list = null;
        try {
            // Same order and criteria as the count query. Only the start and limit differ, taken
            // from the window computed above.
            list = service.getListing(service.instanceQueryFilter(
                    start, limit, JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()),
                    createCriteries(service, params)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The date-only pattern is localized once per call, and the formatter stays local to this
        // call.
        String format = propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyy");
        SimpleDateFormat dateformatter = new SimpleDateFormat(format);
        // Only the user's chosen columns that are in RESOURCE_PROPERTIES become keys of each row
        // map.
        Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), RESOURCE_PROPERTIES);

        // Each listed resource becomes one map from property id to display string.
        for (IResource resource : list) {
            Map<String, String> entry = new HashMap<String, String>();

            for (IProperty<?> property : props) {
                if (DATA_PROPERTIES.contains(property)) {
                    Object value = resource.getPropertyValue(property);
                    if (value != null && property.getId().equals(DeviceTrouble.Description.getId())) {
                        // A description is put in the row as it is; only its type is asserted by
                        // the cast.
                        value = (String)value;
                    }
                    else if (value != null && property.getId().equals(DeviceTrouble.SeverityLevel.getId())) {
                        // Severity is shown through localizeSeverity, so it reads like the chart
                        // labels.
                        value = localizeSeverity((TroubleDescriptorSeverity)value);
                    }
                    else if (value != null && property.getId().equals(DeviceTrouble.DateBegin.getId())) {
                        // DateBegin holds a Calendar, and only its date part is shown, with the
                        // localized pattern.
                        value = dateformatter.format(((Calendar)value).getTime());
                    }

                    // A null value, or one that was never converted, becomes its string form, and
                    // null becomes an empty string. MarkerColorantValue takes this path unchanged.
                    entry.put(property.getId(), ObjectUtils.toString(value, ""));
                } else {
                    // Properties outside DATA_PROPERTIES are rendered by the localizer from the
                    // resource itself.
                    entry.put(property.getId(), propertyLocalizer.getPropertyValue(resource, property.getId()));
                }
            }

            result.add(entry);
        }
        return result;
    }

    /**
     * Maps the three known levels to their report resource keys. Any other level's string form is
     * used as the key directly.
     */
    private String localizeSeverity(TroubleDescriptorSeverity severity){
        String id;

        if(TroubleDescriptorSeverity.Critical.equals(severity)) {
            id = "devicemgt.central.business.report.columns.critical";
        } else if(TroubleDescriptorSeverity.Warning.equals(severity)){
            id = "devicemgt.central.business.report.columns.warning";
        } else if(TroubleDescriptorSeverity.Information.equals(severity)) {
            id = "devicemgt.central.business.report.columns.information";
        } else {
            id = String.valueOf(severity);
        }

        return propertyLocalizer.getResourceString(id);
    }

    /**
     * Always returns three entries in the fixed order critical, warning, information. A level that
     * is not selected, or a missing group, stays at 0.
     */
    private List<ChartEntry> getChartData(ReportParameterValues parameterValues) {
        TroubleHistoryParameters params = new TroubleHistoryParameters(
                ((StringWithId) parameterValues.get(CustomReportParameter.getInstance())).getStringValue());

        List<ChartEntry> data = new ArrayList<ChartEntry>(3);
        Long criticalTotal =  0L;
        Long  warningTotal =  0L;
        Long  informationTotal =  0L;

        Set<TroubleDescriptorSeverity> levels = params.getSeverityLevels();

        // Unlike the grid, this does not check time ranges; those are applied inside
        // createCriteries. Example: levels {Critical, Information} run two count queries and give
        // [critical count, 0, information count].
        if (params.getDeviceGroupId() != null && levels != null && !levels.isEmpty()) {
            if (levels.contains(TroubleDescriptorSeverity.Critical)) {
                criticalTotal = getTotalCount(TroubleDescriptorSeverity.Critical, params);
            }

            if (levels.contains(TroubleDescriptorSeverity.Warning)) {
                warningTotal = getTotalCount(TroubleDescriptorSeverity.Warning, params);
            }

            if (levels.contains(TroubleDescriptorSeverity.Information)) {
                informationTotal = getTotalCount(TroubleDescriptorSeverity.Information, params);
            }
        }

        data.add(new ChartEntry(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.critical"), criticalTotal));
        data.add(new ChartEntry(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.warning"), warningTotal));
        data.add(new ChartEntry(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.information"), informationTotal));

        return data;
    }

    /**
     * Counts current troubles of one severity. It starts from the shared criteria, which already
     * limit rows to the selected levels, and adds an equality on this one level. With levels
     * {Critical, Warning} and severity Warning, the filter is (Critical or Warning) and Warning,
     * so only warnings are counted.
     */
    private Long getTotalCount(TroubleDescriptorSeverity severity, TroubleHistoryParameters params) {
        // This count uses a small property set of its own and does not depend on the user's grid
        // columns.
        Set<IProperty<?>> propertiesToLoad = new HashSet<>();
        propertiesToLoad.add(IDeviceProperties.IpAddress);
        propertiesToLoad.add(DeviceTrouble.DateBegin);
        propertiesToLoad.add(DeviceTrouble.SeverityLevel);

        @SuppressWarnings("unchecked")
        IListingService<IResource> listingService = manager.getService(IDevice.class.getName(), propertiesToLoad);

        IRestrictionFactory restrictionFactory = listingService.getRestrictionFactory();

        try {
            List<Object> criterias = createCriteries(listingService, params);

            criterias.add(restrictionFactory.eq(DeviceTrouble.SeverityLevel.getId(), severity));

            // No ordering is passed, since only the total is read.
            IQueryFilter queryFilter = listingService.instanceQueryFilter(0, -1, null, criterias);

            return listingService.getTotal(queryFilter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Report-specific column labels for the four trouble properties, keyed by property id. They
     * are used when localizing grid descriptors and the sort-by label. MarkerColorantValue is
     * labeled with the "information" resource key.
     */
    private Map<String, String> getExtraProperties() {
        Map<String, String> extraProperties = new HashMap<String, String>();
        extraProperties.put(DeviceTrouble.Description.getId(), propertyLocalizer
                .getResourceString("devicemgt.central.business.report.columns.alert.name"));
        extraProperties.put(DeviceTrouble.MarkerColorantValue.getId(), propertyLocalizer
                .getResourceString("devicemgt.central.business.report.columns.information"));
        extraProperties.put(DeviceTrouble.DateBegin.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.start.date"));
        extraProperties.put(DeviceTrouble.SeverityLevel.getId(), propertyLocalizer
                .getResourceString("devicemgt.central.business.report.columns.severity.level"));

        return extraProperties;
    }

    /**
     * Builds the list of restrictions shared by the grid rows, the grid total and the chart
     * counts. Severity choices and time-range choices are each grouped into one OR restriction.
     * The last restriction keeps only troubles whose DateEnd is null.
     */
    private List<Object> createCriteries(IListingService<IResource> service, TroubleHistoryParameters params)
            throws Exception {
        IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
        List<Object> criteries = new ArrayList<Object>();

        Long deviceGroupId = params.getDeviceGroupId();
        // The chosen group is first narrowed by the selected managed domains through the group
        // service. Devices must then belong to one of the group ids that are left.
        if (deviceGroupId != null) {
            criteries.add(restrictionFactory.in(
                    IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(), deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(
                            params.getManagedDomainIds(), deviceGroupId)));
        }

        // Managed domains are also applied directly to the device, but only when some are
        // selected.
        if ((params.getManagedDomainIds() != null) && (!params.getManagedDomainIds().isEmpty())) {
            criteries.add(restrictionFactory.in(IResourcePropertyIds.ManagedDomainResourceId.getId(),
                    params.getManagedDomainIds()));
        }

        List<Object> severityRestrictions = new ArrayList<>();
        Set<TroubleDescriptorSeverity> levels = params.getSeverityLevels();
        // Each of the three levels either adds an equality to the OR group, if selected, or a
        // not-equal restriction to the main list, if not. Example: {Critical, Warning} gives OR(eq
        // Critical, eq Warning) plus ne Information.
        if (!levels.isEmpty()) {
            if (levels.contains(TroubleDescriptorSeverity.Critical)) {
                severityRestrictions.add(
                    restrictionFactory.eq(DeviceTrouble.SeverityLevel.getId(), TroubleDescriptorSeverity.Critical));
            } else {
                criteries.add(
                    restrictionFactory.ne(DeviceTrouble.SeverityLevel.getId(), TroubleDescriptorSeverity.Critical));
            }

            if (levels.contains(TroubleDescriptorSeverity.Warning)) {
                severityRestrictions.add(
                    restrictionFactory.eq(DeviceTrouble.SeverityLevel.getId(), TroubleDescriptorSeverity.Warning));
            } else {
                criteries.add(
                    restrictionFactory.ne(DeviceTrouble.SeverityLevel.getId(), TroubleDescriptorSeverity.Warning));
            }

            if (levels.contains(TroubleDescriptorSeverity.Information)) {
                severityRestrictions.add(
                    restrictionFactory.eq(DeviceTrouble.SeverityLevel.getId(), TroubleDescriptorSeverity.Information));
            } else {
                criteries.add(
                    restrictionFactory.ne(DeviceTrouble.SeverityLevel.getId(), TroubleDescriptorSeverity.Information));
            }
        } else {
            // With no level selected, all three levels are excluded. Every public caller has
            // already returned before reaching this case.
            criteries.add(restrictionFactory.ne(DeviceTrouble.SeverityLevel.getId(), TroubleDescriptorSeverity.Critical));
            criteries.add(restrictionFactory.ne(DeviceTrouble.SeverityLevel.getId(), TroubleDescriptorSeverity.Warning));
            criteries.add(restrictionFactory.ne(DeviceTrouble.SeverityLevel.getId(), TroubleDescriptorSeverity.Information));
        }

        criteries.add(RestrictionHelper.or(restrictionFactory, severityRestrictions));

        // The four period bounds are built on every call, so each query gets fresh bounds.
        List<Object> timePeriodRestrictions = new ArrayList<>();
        TimePeriod lessOneWeekPeriod = TimePeriod.lessOneWeek();
        TimePeriod oneWeekTwoWeeksPeriod = TimePeriod.oneWeekTwoWeeks();
        TimePeriod twoWeeksOneMonthPeriod = TimePeriod.twoWeeksOneMonth();
        TimePeriod moreOneMonthPeriod = TimePeriod.moreOneMonth();

        Set<TimeRange> timeRanges = params.getTimeRanges();

        // Each selected range adds one alternative to the OR group: after the one-week start,
        // within either of the two middle spans, or before the one-month end. Ranges that are not
        // selected are not excluded here, unlike the severity levels.
        if (timeRanges != null && !timeRanges.isEmpty()) {
            if (timeRanges.contains(TimeRange.LessOneWeek)) {
                timePeriodRestrictions.add(restrictionFactory.gt(DeviceTrouble.DateBegin.getId(),
                        lessOneWeekPeriod.getFrom()));
            }

            if (timeRanges.contains(TimeRange.OneTwoWeeks)) {
                timePeriodRestrictions.add(restrictionFactory.between(DeviceTrouble.DateBegin.getId(),
                        oneWeekTwoWeeksPeriod.getFrom(), oneWeekTwoWeeksPeriod.getTo()));
            }

            if (timeRanges.contains(TimeRange.TwoWeeksOneMonth)) {
                timePeriodRestrictions.add(restrictionFactory.between(DeviceTrouble.DateBegin.getId(),
                        twoWeeksOneMonthPeriod.getFrom(), twoWeeksOneMonthPeriod.getTo()));
            }

            if (timeRanges.contains(TimeRange.MoreOneMonth)) {
                timePeriodRestrictions.add(restrictionFactory.lt(DeviceTrouble.DateBegin.getId(),
                        moreOneMonthPeriod.getTo()));
            }
        } else {
            // With no range selected, every period is negated instead. The grid paths stop earlier
            // in that case, but getChartData can reach this branch.
            criteries.add(restrictionFactory.not(restrictionFactory.gt(DeviceTrouble.DateBegin.getId(),
                    lessOneWeekPeriod.getFrom())));

            criteries.add(restrictionFactory.not(restrictionFactory.between(DeviceTrouble.DateBegin.getId(),
                    oneWeekTwoWeeksPeriod.getFrom(), oneWeekTwoWeeksPeriod.getTo())));

            criteries.add(restrictionFactory.not(restrictionFactory.between(DeviceTrouble.DateBegin.getId(),
                    twoWeeksOneMonthPeriod.getFrom(), twoWeeksOneMonthPeriod.getTo())));

            criteries.add(restrictionFactory.not(restrictionFactory.lt(DeviceTrouble.DateBegin.getId(),
                    moreOneMonthPeriod.getTo())));
        }

        criteries.add(RestrictionHelper.or(restrictionFactory, timePeriodRestrictions));

        // An explicit device selection restricts rows by resource id, on top of the group and
        // domain restrictions.
        if ((params.getDeviceIds() != null) && (!params.getDeviceIds().isEmpty())) {
            criteries.add(restrictionFactory.in(IResourcePropertyIds.ResourceId.getId(), params.getDeviceIds()));
        }

        // Keeps only troubles with no end date, which limits the report to troubles that are still
        // open.
        criteries.add(restrictionFactory.eq(DeviceTrouble.DateEnd.getId(), null));

        return criteries;
    }

    /**
     * Lists the eight parameter rows in display order. Each key matches a key put into the
     * parameters map by getReportContentEntryData, either through ParamsUtils or directly.
     */
    private List<FieldDescriptor> getParamsDescriptors() {
        List<FieldDescriptor> descriptors = new ArrayList<>();
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.report.name", propertyLocalizer
                .getResourceString("devicemgt.central.business.report.columns.report.name")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.creation.date", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.creation.date")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.group", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.group")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.devices", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.devices")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.severity.level", propertyLocalizer
                .getResourceString("devicemgt.central.business.report.columns.severity.level")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.period", propertyLocalizer
                .getResourceString("devicemgt.central.business.report.columns.period")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.sort.order", propertyLocalizer
                .getResourceString("devicemgt.central.business.report.columns.sort.order")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.sort.by", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.by")));

        return descriptors;
    }

}
