/*
 * Supplies a report that lists, for each device, its five most frequently recorded troubles and
 * charts the top five troubles across the selected devices. The framework first asks
 * getReportContentEntries for the layout: title, parameters, chart and grid. It then fills the
 * first three through the two-argument getReportContentEntryData, and pages the grid through
 * getReportContentEntryDataTotal and the four-argument overload. Every call re-parses the report's
 * settings from the custom parameter string, so calls share nothing but the injected services.
 * Grid rows come from the device listing service, filtered by createCriteries, and each row's
 * trouble columns are filled from the repository.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.report.history;

import static com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleProperties.MaxCount;
import static com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleProperties.TroubleCode;
import static com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceTroubleHistoryResource.DeviceGroupId;
import static com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceTroubleHistoryResource.MostFrequentTrouble1;
import static com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceTroubleHistoryResource.MostFrequentTrouble2;
import static com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceTroubleHistoryResource.MostFrequentTrouble3;
import static com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceTroubleHistoryResource.MostFrequentTrouble4;
import static com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceTroubleHistoryResource.MostFrequentTrouble5;
import static com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceTroubleHistoryResource.OpenedCount;
import static com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceTroubleHistoryResource.Time;
import static net.xoaframework.devicemanagement.properties.IDeviceProperties.HostName;
import static net.xoaframework.devicemanagement.properties.IDeviceProperties.Location;
import static net.xoaframework.devicemanagement.properties.IDeviceProperties.ModelName;
import static net.xoaframework.devicemanagement.properties.IDeviceProperties.SerialNumber;
import static net.xoaframework.ext.types.IResource.IResourcePropertyIds.ManagedDomainResourceId;
import static net.xoaframework.ext.types.IResource.IResourcePropertyIds.ResourceId;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleManager;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleHistoryParameters;
import com.samsung.solution.app.reports.central.localapi.troublemgt.dao.IDeviceMostFrequentTroubleRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleDescriptor;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.AxisNames;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartEntry;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartType;

import java.awt.Color;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xoaframework.devicemanagement.types.IDevice;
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
import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

public class MostFrequentTroubleDataProvider implements IReportDataProvider {

    /**
     * Resource keys for the localized headers of the five trouble columns, resolved in
     * getExtraProperties.
     */
    private static final String MOST_FREQ_5 = "devicemgt.central.business.report.columns.trouble5";

    private static final String MOST_FREQ_4 = "devicemgt.central.business.report.columns.trouble4";

    private static final String MOST_FREQ_3 = "devicemgt.central.business.report.columns.trouble3";

    private static final String MOST_FREQ_2 = "devicemgt.central.business.report.columns.trouble2";

    private static final String MOST_FREQ_1 = "devicemgt.central.business.report.columns.trouble1";

    /**
     * Resource key of the report title, resolved when the title entry is filled.
     */
    private static final String TITLE = "devicemgt.central.business.troublemgt.history.most.frequent";

    /**
     * Fill color of the chart's bars, bound to the "value" series of the chart model built for the
     * chart entry.
     */
    public static final Color COLOR = new Color(217, 241, 169);

    /** The max count. */
    private static final int MAX_COUNT = 5;

    /**
     * Trouble columns whose values are not read from the device listing but computed per row from
     * the repository. getListingProperties strips them before querying, and the grid loop fills
     * them by rank index 0 to 4.
     */
    private static final Collection<IProperty<?>> NONLISTING_PROPERTIES = Arrays.asList(MostFrequentTrouble1, MostFrequentTrouble2,
            MostFrequentTrouble3, MostFrequentTrouble4, MostFrequentTrouble5);

    /**
     * Columns used when the saved settings name none: the four device properties followed by the
     * five trouble columns.
     */
    private static final Collection<IProperty<?>> DEFAULT_PROPERTIES = JoinUtils.addAll(
            Arrays.asList(ModelName, SerialNumber, HostName, Location), NONLISTING_PROPERTIES);

    private final ReportType reportType;

    private final IListingManagerService listingManager;

    private final ITroubleManager troubleManager;

    /**
     * Source of the ranked trouble counts and of the trouble descriptors checked before a rank is
     * shown.
     */
    private final IDeviceMostFrequentTroubleRepository repository;

    private final IChartModelFactoryService chartModelFactory;

    private final PropertyLocalizer propertyLocalizer;

    /**
     * Narrows the saved group to the groups allowed for the saved managed domains before trouble
     * counts are read.
     */
    private final IDeviceGroupManagementService deviceGroupManagementService;

    /**
     * Only stores the collaborators; no argument is checked here.
     */
    public MostFrequentTroubleDataProvider(final ReportType reportType,
            final IListingManagerService listingManager,
            final ITroubleManager troubleManager,
            final IDeviceMostFrequentTroubleRepository repository,
            final IChartModelFactoryService chartModelFactory,
            final PropertyLocalizer propertyLocalizer,
            final IDeviceGroupManagementService deviceManagementService) {
        this.reportType = reportType;
        this.listingManager = listingManager;
        this.troubleManager = troubleManager;
        this.repository = repository;
        this.chartModelFactory = chartModelFactory;
        this.propertyLocalizer = propertyLocalizer;
        this.deviceGroupManagementService = deviceManagementService;
    }

    @Override
    public ReportType getReportType() {
        return reportType;
    }

    @Override
    public List<ReportContentEntry> getReportContentEntries(final ReportParameterValues parameters) {
        final List<ReportContentEntry> elements = new ArrayList<>();
        elements.add(new ReportContentEntry(EntryType.Title.name()));
        elements.add(new ReportContentEntry(EntryType.Parameters.name(), getParamsDescriptors()));
        elements.add(new ReportContentEntry(EntryType.Chart.name()));
        // The report settings arrive as one string in the custom parameter; the cast requires that
        // parameter to hold a StringWithId.
        DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
        params.setColumnIdsIfNull(DEFAULT_PROPERTIES);
        elements.add(new ReportContentEntry(EntryType.Grid.name(), propertyLocalizer.getLocalizedDescriptors(
                params.getColumnIds(), getExtraProperties()), true, 10000));
        return elements;
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(final ReportContentEntry element,
            final ReportParameterValues parameters) {
        List<Map<String, String>> result = new ArrayList<>();
        if (element.isTitle()) {
            Map<String, String> map = new HashMap<>();
            map.put(EntryType.Title.name(), propertyLocalizer.getResourceString(TITLE));
            result.add(map);
        } else if (element.isParameters()) {
            final DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance()))
                    .getStringValue());
            // The six keys are passed with two date formats, one with time and one date-only, both
            // built from localized patterns; ParamsUtils produces the values for those keys from
            // the saved settings and the listing manager.
            Map<String, String> map = ParamsUtils.newParamsEntry(params, listingManager, new String[]{
                    "devicemgt.central.business.report.columns.report.name",
                    "devicemgt.central.business.report.columns.creation.date",
                    "devicemgt.central.business.report.columns.group", "devicemgt.central.business.report.columns.devices",
                    "devicemgt.central.business.report.columns.managed.domains",
                    "devicemgt.central.business.report.columns.period"
                    }, new Format[]{
                        new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")),
                        new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyy"))
                        }
            );
            final String sort = params.getSort();
            final Boolean isAsc = params.isAsc();
            // Sort order is shown only when both a sort column and a direction are saved.
            // Otherwise only the sort-by row is filled, with the localized no-sort text, and the
            // sort-order key stays absent from the map.
            if (sort != null && isAsc != null) {
                map.put("devicemgt.central.business.report.columns.sort.order", propertyLocalizer.getResourceString(StringIds
                        .getSortOrder(isAsc)));
                // The sort column may be a trouble column, so its name is resolved with the extra
                // headers as well as the localizer.
                map.put("devicemgt.central.business.report.columns.sort.by", Utils.getCustomisedOrLocalizedColumnName(sort,
                        getExtraProperties(), propertyLocalizer));
            } else {
                map.put("devicemgt.central.business.report.columns.sort.by",
                        propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));
            }
            result.add(map);
        } else if (element.isChart()) {
            Map<String, String> map = new HashMap<>();
            // Builds a bar chart whose entries come from getChartData, with the localized type and
            // total labels as axis names, and stores the serialized model under the ChartModel
            // key.
            map.put(EntryType.ChartModel.name(), chartModelFactory.newChartModel().addType(ChartType.Bar)
                    .addColor("value", COLOR).addAxisNames(new AxisNames(
                            propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.type"),
                            propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.total")))
                    .addChartEntries(getChartData(parameters)).toContentString());
            result.add(map);
        }
        return result;
    }

    @Override
    public Long getReportContentEntryDataTotal(final ReportContentEntry element, final ReportParameterValues parameters) {
        if (!element.isGrid()) {
            return 1L;
        }
        DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance()))
                .getStringValue());
        if (params.getDeviceGroupId() == null) {
            return 0L;
        }
        // Sorting by the first trouble column is rewritten to the opened count, because
        // getListingProperties removes trouble columns from the query and puts OpenedCount in
        // place of the first one.
        if (MostFrequentTrouble1.getId().equals(params.getSort())) {
            params.setSort(OpenedCount.getId());
        }
        IListingService<IResource> service = listingManager.getService(IDevice.class.getName(), getListingProperties(params));
        if (service == null) {
            return 0L;
        }
        try {
            // Uses the same orders and criteria as the listing query, clipped to the saved window,
            // so the total agrees with the pages returned.
            Long total = service.getTotal(service.instanceQueryFilter(0, -1, JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()),
                    createCriteries(service, params)));
            // With total 35, a saved start of 10 and a limit of 50, the result is min(25, 50) =
            // 25. A total of 5 with start 10 gives -5, which Math.max raises to 0.
            return params.getStart() != null && params.getLimit() != null
                    ? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
        } catch (Exception e) {
            // Any listing failure is rethrown unchecked, keeping the cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(final ReportContentEntry element,
            final ReportParameterValues parameters, final Integer inStart, final Integer inLimit) {
        List<Map<String, String>> result = new ArrayList<>();
        if (!element.isGrid()) {
            return result;
        }
        // TroubleHistoryParameters also carries the severity levels used in the trouble query, and
        // it is passed where the helpers expect DeviceHistoryParameters.
        TroubleHistoryParameters params = new TroubleHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance()))
                .getStringValue());
        Long deviceGroupId = params.getDeviceGroupId();
        if (deviceGroupId == null) {
            return result;
        }
        // Group ids are filtered by managed domain once per page and reused in every row's trouble
        // query.
        final Collection<Long> groupIds = deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(
                params.getManagedDomainIds(), deviceGroupId);
        if (groupIds == null) {
            return result;
        }
        // Same rewrite as in getReportContentEntryDataTotal, so the page order matches the order
        // the total was counted with.
        if (MostFrequentTrouble1.getId().equals(params.getSort())) {
            params.setSort(OpenedCount.getId());
        }

        Integer start;
        Integer limit;
        if (params.getStart() != null && params.getLimit() != null) {
            // Skips the query when the requested page starts beyond the saved window. For example,
            // a saved start of 10 and limit of 50 with inStart 50 or more gives no rows.
            if (params.getLimit() <= inStart) {   // the page starts past the window's end
                return result;
            }
            // The page offset is relative to the saved start, and the page size is capped by the
            // rest of the saved window. For example, a saved start of 10 and limit of 50 with
            // inStart 20 and inLimit 25 queries from 30 with limit 25; inStart 40 queries from 50
            // with limit 10.
            start = params.getStart() + inStart;
            limit = Math.min(params.getLimit() - inStart, inLimit);
        } else {
            // Without a saved window, the requested page is used as is.
            start = inStart;
            limit = inLimit;
        }
        IListingService<IResource> service = listingManager.getService(IDevice.class.getName(), getListingProperties(params));
        if (service == null) {
            return result;
        }
        List<IResource> list = null;
        try {
            list = service.getListing(service.instanceQueryFilter(start, limit,
                    JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()), createCriteries(service, params)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Columns filled per row: the same set the grid header was built from.
        Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);
        for (IResource resource : list) {
            Map<String, String> entry = new HashMap<>();
            for (IProperty<?> property : props) {
                // Every selected column, trouble columns included, is first read from the resource
                // through the localizer; trouble values written below replace these.
                entry.put(property.getId(), propertyLocalizer.getPropertyValue(resource, property.getId()));
            }
            // Each row runs its own repository query for this device alone, from offset 0 for at
            // most MAX_COUNT troubles, within the filtered groups, severities, period and domains.
            Long deviceId = resource.getPropertyValue(ResourceId);
            List<Map<String, Object>> troubles = repository.getTopTroubles(
                    groupIds, Arrays.asList(deviceId), params.getSeverityLevels(),
                    params.getFrom(), params.getTo(), 0, MAX_COUNT, params.getManagedDomainIds());
            // index is the rank slot. It advances once per returned trouble whether or not a
            // descriptor is found, so each trouble keeps its rank position.
            int index = 0;
            for (Map<String, Object> trouble : troubles) {
                Integer troubleCode = (Integer) trouble.get(TroubleCode.getId());
                Long maxCount = (Long) trouble.get(MaxCount.getId());
                TroubleDescriptor descriptor = repository.getTroubleDescriptor(troubleCode);
                if (descriptor != null) {
                    String troubleName = troubleManager.getTroubleDescription(troubleCode);
                    IProperty<String> mostFrequentProperty = getMostFrequentTroubleProperty(index);
                    if (props.contains(mostFrequentProperty)) {
                        // A trouble described as Paper jam with a count of 12 gives "Paper jam
                        // [12]". MessageFormat formats the count with the default locale's
                        // grouping, so 1234 shows as "1,234" in an English locale.
                        entry.put(mostFrequentProperty.getId(), MessageFormat.format("{0} [{1}]", troubleName, maxCount));
                    }
                }
                // Stops after five ranks even if the repository returns more, since
                // getMostFrequentTroubleProperty has no slot past index 4.
                if (++index == MAX_COUNT) {
                    break;
                }
            }
            // Blanks the unused slots. With two troubles returned, index is 2 and the third to
            // fifth trouble columns get empty strings.
            for (; index < MAX_COUNT; index++) {
                IProperty<String> mostFrequentProperty = getMostFrequentTroubleProperty(index);
                if (props.contains(mostFrequentProperty)) {
                    entry.put(mostFrequentProperty.getId(), "");
                }
            }
            result.add(entry);
        }
        return result;
    }

    /**
     * Turns the grid columns into the properties requested from the device listing. Trouble
     * columns are dropped because they are computed per row, except that the first is replaced by
     * OpenedCount, which the rewritten sort then orders by. With the default columns this yields
     * the four device properties plus OpenedCount.
     */
    private Collection<IProperty<?>> getListingProperties(final DeviceHistoryParameters params) {
        Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);
        Collection<IProperty<?>> res = new ArrayList<>(props.size());
        for (IProperty<?> next : props) {
            if (NONLISTING_PROPERTIES.contains(next)) {
                if (MostFrequentTrouble1.getId().equals(next.getId())) {
                    res.add(OpenedCount);
                }
            } else {
                res.add(next);
            }
        }
        return res;
    }

    /**
     * Maps a rank slot from 0 to 4 to its trouble column; any other index throws.
     */
    private IProperty<String> getMostFrequentTroubleProperty(int index) {
        IProperty<String> property;
        switch (index) {
        case 0:
            property = MostFrequentTrouble1;
            break;
        case 1:
            property = MostFrequentTrouble2;
            break;
        case 2:
            property = MostFrequentTrouble3;
            break;
        case 3:
            property = MostFrequentTrouble4;
            break;
        case 4:
            property = MostFrequentTrouble5;
            break;
        default:
            throw new RuntimeException("Unsupported index, index: " + String.valueOf(index));
        }
        return property;
    }

    /**
     * Builds one bar per trouble from the top five across the saved devices, groups, severities,
     * period and domains. Each bar is labelled with the trouble description and sized by its
     * count. Unlike the grid, one query covers all saved device ids, and a missing group gives an
     * empty chart.
     */
    private List<ChartEntry> getChartData(final ReportParameterValues parameters) {
        List<ChartEntry> data = new ArrayList<>();
        TroubleHistoryParameters params = new TroubleHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
        Long deviceGroupId = params.getDeviceGroupId();
        if (deviceGroupId == null) {
            return data;
        }
        List<Map<String, Object>> entries = repository.getTopTroubles(
                deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(params.getManagedDomainIds(), deviceGroupId),
                params.getDeviceIds(), params.getSeverityLevels(), params.getFrom(),
                params.getTo(), 0, MAX_COUNT, params.getManagedDomainIds());
        for (Map<String, Object> entry : entries) {
            Integer troubleCode = (Integer) entry.get(TroubleCode.getId());
            String troubleDescription = troubleManager.getTroubleDescription(troubleCode);
            Long count = (Long) entry.get(MaxCount.getId());
            data.add(new ChartEntry(troubleDescription, count));
        }
        return data;
    }

    /**
     * Header names for the five trouble columns, which are not device properties and so need their
     * own resource keys; the map is rebuilt on each call.
     */
    private Map<String, String> getExtraProperties() {
        Map<String, String> extraProperties = new HashMap<>();
        extraProperties.put(MostFrequentTrouble1.getId(), propertyLocalizer.getResourceString(MOST_FREQ_1));
        extraProperties.put(MostFrequentTrouble2.getId(), propertyLocalizer.getResourceString(MOST_FREQ_2));
        extraProperties.put(MostFrequentTrouble3.getId(), propertyLocalizer.getResourceString(MOST_FREQ_3));
        extraProperties.put(MostFrequentTrouble4.getId(), propertyLocalizer.getResourceString(MOST_FREQ_4));
        extraProperties.put(MostFrequentTrouble5.getId(), propertyLocalizer.getResourceString(MOST_FREQ_5));
        return extraProperties;
    }

    /**
     * Builds the listing restrictions from the saved settings: exact group, then device ids and
     * managed domains only when present and non-empty. The period bounds are inclusive, each
     * written as an or of a strict comparison and equality. An absent bound adds nothing, so with
     * neither from nor to the period is open.
     */
    private List<Object> createCriteries(final IListingService<IResource> service, final DeviceHistoryParameters params) throws Exception {
        IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
        List<Object> criteries = new ArrayList<>();
        if (params.getDeviceGroupId() != null) {
            criteries.add(restrictionFactory.eq(DeviceGroupId.getId(), params.getDeviceGroupId()));
        }
        if (params.getDeviceIds() != null && !params.getDeviceIds().isEmpty()) {
            criteries.add(restrictionFactory.in(ResourceId.getId(), params.getDeviceIds()));
        }
        if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty()) {
            criteries.add(restrictionFactory.in(ManagedDomainResourceId.getId(), params.getManagedDomainIds()));
        }
        Calendar from = params.getFrom();
        if (from != null) {
            criteries.add(restrictionFactory.or(
                    restrictionFactory.gt(Time.getId(), from),
                    restrictionFactory.eq(Time.getId(), from)));
        }
        Calendar to = params.getTo();
        if (to != null) {
            criteries.add(restrictionFactory.or(
                    restrictionFactory.lt(Time.getId(), to),
                    restrictionFactory.eq(Time.getId(), to)));
        }
        return criteries;
    }

    /**
     * Header descriptors for the parameters entry. Each uses one of the eight resource keys the
     * parameters map fills, labelled with its localized text.
     */
    private List<FieldDescriptor> getParamsDescriptors() {
        final List<FieldDescriptor> descriptors = new ArrayList<>();
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.report.name",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.report.name")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.creation.date",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.creation.date")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.group",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.group")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.devices",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.devices")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.managed.domains",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.managed.domains")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.period",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.period")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.sort.order",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.order")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.sort.by",
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.by")));
        return descriptors;
    }

}
