/*
 * Supplies the device availability history report to the report generator. getReportContentEntries
 * lays out three entries, title, parameters and grid; getReportContentEntryData serves the title
 * and parameter rows, getReportContentEntryDataTotal counts the grid rows, and the paged
 * getReportContentEntryData overload returns grid rows. Every call parses the saved report
 * settings afresh from the custom report parameter string into DeviceHistoryParameters, so the
 * methods share no state beyond the constructor's fields. Grid rows come from the device listing
 * service, filtered by createCriteries and formatted per column.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.report.history;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceAvailabilityResource;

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
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.listing.IRestrictionFactory;
import net.xoaframework.reportgenerator.ReportParameterValues;
import net.xoaframework.reportgenerator.ReportType;
import net.xoaframework.solutionplatform.reportgenerator.CustomReportParameter;
import net.xoaframework.solutionplatform.reportgenerator.IReportDataProvider;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.FieldDescriptor;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;
import net.xoaframework.solutionplatform.reportimpl.utils.FormatHelper;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

public class DeviceAvailabilityDataProvider implements IReportDataProvider {
    /**
     * Resource key of the localized report title, looked up when the title row is built.
     */
    private final static String TITLE = "devicemgt.central.business.troublemgt.history.availability";

    /**
     * Mandatory set handed to JoinUtils.getJoinProperties, alongside the chosen columns and
     * DEFAULT_PROPERTIES, whenever the device listing service is looked up.
     */
    private static final Collection<IProperty<?>> MANDATORY_PROPERTIES = Arrays.asList(
            IDeviceProperties.ModelName, DeviceAvailabilityResource.Count);

    /**
     * Columns filled in when the saved settings name none, and the fallback passed to JoinUtils
     * whenever column ids are resolved.
     */
    private final static List<IProperty<?>> DEFAULT_PROPERTIES = Arrays.asList(
            IDeviceProperties.ModelName, IDeviceProperties.SerialNumber,
            IDeviceProperties.HostName, IDeviceProperties.Location,
            DeviceAvailabilityResource.Count, DeviceAvailabilityResource.AverageTime,
            DeviceAvailabilityResource.MaximumTime);

    private final ReportType reportType;

    private final IListingManagerService manager;

    private final PropertyLocalizer propertyLocalizer;

    /**
     * Holds the report type returned by getReportType, the listing manager that supplies device
     * listing services, and the localizer for all labels and values.
     */
    public DeviceAvailabilityDataProvider(ReportType reportType, IListingManagerService manager,
            PropertyLocalizer propertyLocalizer) {
        super();
        this.reportType = reportType;
        this.manager = manager;
        this.propertyLocalizer = propertyLocalizer;
    }

    @Override
    public ReportType getReportType() {
        return reportType;
    }

    @Override
    public List<ReportContentEntry> getReportContentEntries(ReportParameterValues parameters) {
        // Entries are returned in the order title, parameters, grid; only the grid entry carries
        // column descriptors, built from the chosen column ids with the availability labels from
        // getExtraProperties.
        List<ReportContentEntry> elements = new ArrayList<ReportContentEntry>();
        // Title
        elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Title.name()));
        // Parameter
        elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Parameters.name(),
                getParamsDescriptors()));
        // Data
        DeviceHistoryParameters params = new DeviceHistoryParameters(
                ((StringWithId) parameters.get(CustomReportParameter.getInstance()))
                        .getStringValue());
        // Fills in DEFAULT_PROPERTIES when the saved settings carry no column ids, before the grid
        // descriptors are built from them.
        params.setColumnIdsIfNull(DEFAULT_PROPERTIES);
        elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Grid.name(),
                propertyLocalizer.getLocalizedDescriptors(params.getColumnIds(),
                        getExtraProperties()), true, Integer.valueOf(10000)));
        return elements;
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element,
            ReportParameterValues parameters) {
        // Serves only title and parameter entries; for any other entry, including the grid, the
        // list comes back empty, and grid rows come from the paged overload below.
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        if (element.isTitle()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(ReportContentEntry.EntryType.Title.name(),
                    propertyLocalizer.getResourceString(TITLE));
            result.add(map);
        } else if (element.isParameters()) {
            final DeviceHistoryParameters params = new DeviceHistoryParameters(
                    ((StringWithId) parameters.get(CustomReportParameter.getInstance()))
                            .getStringValue());
            // Builds one row keyed by the six listed resource keys, with the two formats given for
            // dates; these keys match the first six descriptors from getParamsDescriptors.
            Map<String, String> map = ParamsUtils
                    .newParamsEntry(
                            params,
                            manager,
                            new String[] {
                                    "devicemgt.central.business.report.columns.report.name",
                                    "devicemgt.central.business.report.columns.creation.date",
                                    "devicemgt.central.business.report.columns.group",
                                    "devicemgt.central.business.report.columns.devices",
                                    "devicemgt.central.business.report.columns.managed.domains",
                                    "devicemgt.central.business.report.columns.period" },
                            new Format[] {
                                    new SimpleDateFormat(
                                            propertyLocalizer
                                                    .getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")),
                                    new SimpleDateFormat(
                                            propertyLocalizer
                                                    .getResourceString("devicemgt.central.business.report.format" +
                                                            ".mmddyyyy")) });
            // Sort order and sort column are shown only when both the sort column and the
            // direction were saved; otherwise sort.by holds the localized no-sort text and
            // sort.order is left out of the row.
            if (params.getSort() != null && params.isAsc() != null) {
                map.put("devicemgt.central.business.report.columns.sort.order",
                        propertyLocalizer
                                .getResourceString(StringIds.getSortOrder(params.isAsc())));
                map.put("devicemgt.central.business.report.columns.sort.by",
                        Utils.getCustomisedOrLocalizedColumnName(params.getSort(),
                                getExtraProperties(), propertyLocalizer));
            } else {
                map.put("devicemgt.central.business.report.columns.sort.by",
                        propertyLocalizer
                                .getResourceString("devicemgt.central.business.report.columns.no" +
                                        ".sort"));
            }
            result.add(map);
        }
        return result;
    }

    @Override
    public Long getReportContentEntryDataTotal(ReportContentEntry element,
            ReportParameterValues parameters) {
        // Title and parameter entries each produce a single row, so their total is 1.
        if (!element.isGrid()) {
            return 1L;
        }
        DeviceHistoryParameters params = new DeviceHistoryParameters(
                ((StringWithId) parameters.get(CustomReportParameter.getInstance()))
                        .getStringValue());
        // With no device group saved the report has no rows, matching the empty list the paged
        // method returns in that case.
        if (params.getDeviceGroupId() == null) {
            return 0L;
        }
        // Looked up with the same join properties as in the paged method, so the count is taken
        // over the same listing.
        @SuppressWarnings("unchecked")
        IListingService<IResource> service = (IListingService<IResource>) manager.getService(
                IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES,
                        MANDATORY_PROPERTIES));
        if (service == null) {
            return 0L;
        }
        // Get Size
        try {
            // Uses the same join, orders and criteria as the paged listing, clipped to the saved
            // window, so the total agrees with the rows. Checked failures are rethrown unchecked.
            Long total = service.getTotal(service.instanceQueryFilter(0, -1,
                    JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()),
                    createCriteries(service, params)));
            // For example, 100 matching devices with saved start 20 and limit 50 give min(80, 50)
            // = 50; 30 devices give min(10, 50) = 10; 15 devices give max(0, -5) = 0.
            return params.getStart() != null && params.getLimit() != null
                    ? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element,
            ReportParameterValues parameters, Integer inStart, Integer inLimit) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        // Only the grid entry has paged rows; title and parameter rows come from the unpaged
        // overload.
        if (!element.isGrid()) {
            return result;
        }
        DeviceHistoryParameters params = new DeviceHistoryParameters(
                ((StringWithId) parameters.get(CustomReportParameter.getInstance()))
                        .getStringValue());
        if (params.getDeviceGroupId() == null) {
            // Nothing to show
            return result;
        }
        // Compute window
        int start;
        int limit;
        // A saved window is shifted by the caller's page. For example, saved start 20 and limit 50
        // with page start 10 and limit 30 gives start 30 and limit 30; with page start 40 and
        // limit 30 it gives start 60 and limit 10, the rest of the window. Saved start 20 and
        // limit 50 with page start 50 or more returns no rows.
        if (params.getStart() != null && params.getLimit() != null) {
            if (params.getLimit() <= inStart) {   // the page starts past the window's end
                return result;
            }
            start = params.getStart() + inStart;
            limit = Math.min(params.getLimit() - inStart, inLimit);
        } else {
            // Without a saved window the caller's page is used directly.
            start = inStart;
            limit = inLimit;
        }

        // Same join properties as getReportContentEntryDataTotal, so page rows and the total come
        // from the same listing.
        @SuppressWarnings("unchecked")
        IListingService<IResource> service = (IListingService<IResource>) manager.getService(
                IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES,
                        MANDATORY_PROPERTIES));
        if (service == null) {
            return result;
        }
        List<IResource> list;
        try {
            // Checked failures from the listing or from createCriteries are rethrown unchecked.
            list = service.getListing(service.instanceQueryFilter(start, limit,
                    JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()),
                    createCriteries(service, params)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Resource key of the pattern used to render millisecond durations in the average and
        // maximum time columns.
        String format = propertyLocalizer.getResourceString("devicemgt.central.business.report.format.ms.to.date");

        // Only the resolved columns are copied into each row, keyed by property id.
        Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(),
                DEFAULT_PROPERTIES);
        for (IResource resource : list) {
            Map<String, String> entry = new HashMap<String, String>();
            for (IProperty<?> property : props) {
                Object value = resource.getPropertyValue(property);
                // The average column divides the stored time by the row's count, for example 90000
                // ms over a count of 3 gives 30000 ms; long division truncates, so 10000 over 3
                // gives 3333. A missing or zero count shows ? instead of dividing by zero.
                if (value != null && DeviceAvailabilityResource.AverageTime.getId()
                        .equals(property.getId())) {
                    Long time = (Long) value;
                    Long count = resource.getPropertyValue(DeviceAvailabilityResource.Count);
                    if (count != null && count != 0L) {
                        entry.put(property.getId(),
                                FormatHelper.millisToDateString(time / count, format));
                    } else {
                        entry.put(property.getId(), "?");
                    }
                } else if (value != null && DeviceAvailabilityResource.MaximumTime.getId()
                        .equals(property.getId())) {
                    // Maximum time is formatted directly as a duration; a null value in either
                    // time column falls through to the localizer below.
                    entry.put(property.getId(),
                            FormatHelper.millisToDateString((Long) value, format));
                } else {
                    // Every other column, and any null time value, is rendered by the localizer
                    // from the resource.
                    entry.put(property.getId(),
                            propertyLocalizer.getPropertyValue(resource, property.getId()));
                }
            }
            result.add(entry);
        }
        return result;
    }

    /**
     * Maps the three availability property ids to localized column labels; used for the grid
     * descriptors and for naming a sort column in the parameters row.
     */
    private Map<String, String> getExtraProperties() {
        Map<String, String> res = new HashMap<String, String>();
        res.put(DeviceAvailabilityResource.Count.getId(),
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.count"));
        res.put(DeviceAvailabilityResource.AverageTime.getId(),
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.average.time"));
        res.put(DeviceAvailabilityResource.MaximumTime.getId(),
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.max.time"));
        return res;
    }

    /**
     * Builds one restriction per saved filter that is set, using the listing service's own
     * restriction factory; unset or empty filters add nothing, so with only a group saved the list
     * holds the group restriction alone. Shared by the total and the paged listing so both see the
     * same rows.
     */
    private List<Object> createCriteries(IListingService<IResource> service,
            DeviceHistoryParameters params) throws Exception {

        IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
        List<Object> criteries = new ArrayList<Object>();

        // Both callers return early when no group is saved, so this restriction is present
        // whenever they reach this method.
        if (params.getDeviceGroupId() != null) {
            Object criteria = restrictionFactory.eq(DeviceAvailabilityResource.DeviceGroupId.getId(),
                    params.getDeviceGroupId());
            criteries.add(criteria);
        }

        // By devices
        if (params.getDeviceIds() != null && !params.getDeviceIds().isEmpty()) {
            // Reached only for a non-empty id list; an empty list adds no restriction, so it does
            // not narrow the devices.
            Object criteria = restrictionFactory.in(
                    IResource.IResourcePropertyIds.ResourceId.getId(), params.getDeviceIds());

            criteries.add(criteria);
        }

        // By domains
        if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty()) {
            Object criteria = restrictionFactory
                    .in(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(),
                            params.getManagedDomainIds());

            criteries.add(criteria);
        }

        // by time
        Calendar from = params.getFrom();
        // Both time bounds are inclusive, built as greater-than or equal and less-than or equal,
        // so a record stamped exactly at from or to is kept.
        if (from != null) {
            Object criteria = restrictionFactory.or(
                    restrictionFactory.gt(DeviceAvailabilityResource.Time.getId(), from),
                    restrictionFactory.eq(DeviceAvailabilityResource.Time.getId(), from));
            criteries.add(criteria);
        }

        Calendar to = params.getTo();
        if (to != null) {
            Object criteria = restrictionFactory.or(
                    restrictionFactory.lt(DeviceAvailabilityResource.Time.getId(), to),
                    restrictionFactory.eq(DeviceAvailabilityResource.Time.getId(), to));
            criteries.add(criteria);
        }
        return criteries;
    }

    /**
     * Declares the eight parameter fields in the order listed: the six filled by
     * ParamsUtils.newParamsEntry, then sort order and sort by, which getReportContentEntryData
     * adds itself.
     */
    private List<FieldDescriptor> getParamsDescriptors() {
        List<FieldDescriptor> descriptors = new ArrayList<FieldDescriptor>();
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
