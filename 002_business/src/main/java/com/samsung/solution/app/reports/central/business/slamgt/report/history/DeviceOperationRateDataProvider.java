/*
 * Supplies the data for a device operation-rate history report made of a title, a parameters block
 * and a grid of devices. Every data call rebuilds DeviceHistoryParameters from the custom string
 * parameter, so nothing about a report is kept between calls. Grid rows come from the device
 * listing service, filtered by group, devices, managed domains and period. Each row gets an
 * operation time, trouble fix time and rate derived from the working time the calculator returns
 * for that period. The row count and the paged fetch both narrow results to the window stored in
 * the parameters, so the two agree.
 */
package com.samsung.solution.app.reports.central.business.slamgt.report.history;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.slamgt.IWorkingTimeCalculator;
import com.samsung.solution.app.reports.central.localapi.slamgt.model.OperationRateResource;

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
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.EntryType;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.FieldDescriptor;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;
import net.xoaframework.solutionplatform.reportimpl.utils.FormatHelper;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

/**
 * All four fields are final and set only in the constructor, and every method reads the report
 * parameters from its arguments, so the provider holds no state that changes between calls.
 */
public class DeviceOperationRateDataProvider implements IReportDataProvider {

    /**
     * Resource keys turned into column labels through propertyLocalizer in getExtraProperties.
     */
    private static final String OPERATION_RATE = "devicemgt.central.business.report.columns.operation.rate";
    private static final String FIX_TIME = "devicemgt.central.business.report.columns.trouble.fix.time";
    private static final String OPERATION_TIME = "devicemgt.central.business.report.columns.operation.time";

    private static final String TITLE = "devicemgt.central.business.slamgt.report.history.operation.rate.title";

    /**
     * Passed as the mandatory set when join properties are built. TroubleFixTime is read from
     * every row to compute the rate, even when the user did not select that column.
     */
    private static final Collection<IProperty<?>> MANDATORY_PROPERTIES = Arrays.asList(
            IDeviceProperties.ModelName,
            OperationRateResource.TroubleFixTime);

    /**
     * Column set used when the stored parameters name no columns. It also serves as the fallback
     * when resolving which properties to join and copy into rows.
     */
    private static final Collection<IProperty<?>> DEFAULT_PROPERTIES = Arrays.asList(
            IDeviceProperties.ModelName,
            IDeviceProperties.SerialNumber,
            IDeviceProperties.HostName,
            IDeviceProperties.Location,
            IDeviceProperties.DateAdded,
            OperationRateResource.OperationTime,
            OperationRateResource.TroubleCount,
            OperationRateResource.TroubleFixTime,
            OperationRateResource.OperationRate);

    private final ReportType reportType;
    private final IListingManagerService listingManagerService;
    /**
     * Gives the working time in milliseconds for the report period and a device's added date; it
     * is the base of the rate computation.
     */
    private final IWorkingTimeCalculator workingTimeCalculator;
    private final PropertyLocalizer propertyLocalizer;

    public DeviceOperationRateDataProvider(ReportType reportType, IListingManagerService listingManagerService,
                                           IWorkingTimeCalculator workingTimeCalculator, PropertyLocalizer propertyLocalizer) {
        this.reportType = reportType;
        this.listingManagerService = listingManagerService;
        this.workingTimeCalculator = workingTimeCalculator;
        this.propertyLocalizer = propertyLocalizer;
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

        DeviceHistoryParameters params = new DeviceHistoryParameters(
                ((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());
        // Defaults must be applied before the descriptors are built; otherwise a report saved
        // without a column list would produce a grid with no columns.
        params.setColumnIdsIfNull(DEFAULT_PROPERTIES);
        elements.add(new ReportContentEntry(EntryType.Grid.name(),
                propertyLocalizer.getLocalizedDescriptors(params.getColumnIds(), getExtraProperties()), true, 10000));
        return elements;
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element,
                                                               ReportParameterValues parameters) {
        // Fills only the Title and Parameters entries, each with a single map. Any other entry,
        // including the grid, gets an empty list here; grid rows are produced by the paged
        // overload below.
        List<Map<String, String>> result = new ArrayList<>();
        if (element.isTitle()) {
            Map<String, String> map = new HashMap<>();
            map.put(EntryType.Title.name(), propertyLocalizer.getResourceString(TITLE));
            result.add(map);
        } else if (element.isParameters()) {
            DeviceHistoryParameters params = new DeviceHistoryParameters(
                    ((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());
            // The six keys match the first six descriptors from getParamsDescriptors. The two
            // formats are built from localized patterns on every call, one with time of day and
            // one with the date only.
            Map<String, String> map = ParamsUtils.newParamsEntry(params, listingManagerService, new String[] {
                    "devicemgt.central.business.report.columns.report.name",
                    "devicemgt.central.business.report.columns.creation.date",
                    "devicemgt.central.business.report.columns.group",
                    "devicemgt.central.business.report.columns.devices",
                    "devicemgt.central.business.report.columns.managed.domains",
                    "devicemgt.central.business.report.columns.period"},
                    new Format[] {
                        new SimpleDateFormat(propertyLocalizer
                                .getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")),
                            new SimpleDateFormat(propertyLocalizer
                                    .getResourceString("devicemgt.central.business.report.format.mmddyyyy"))
            });

            // Sort order is shown only when both a sort column and a direction are stored.
            // Otherwise sort-by gets the localized no-sort text and the sort-order key is left out
            // of the map.
            if (params.getSort() != null && params.isAsc() != null) {
                map.put("devicemgt.central.business.report.columns.sort.order",
                        propertyLocalizer.getResourceString(StringIds.getSortOrder(params.isAsc())));
                map.put("devicemgt.central.business.report.columns.sort.by",
                        Utils.getCustomisedOrLocalizedColumnName(params.getSort(), getExtraProperties(),
                                propertyLocalizer));
            } else {
                map.put("devicemgt.central.business.report.columns.sort.by",
                        propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));
            }
            result.add(map);
        }
        return result;
    }

    @Override
    public Long getReportContentEntryDataTotal(ReportContentEntry element, ReportParameterValues parameters) {
        // Title and Parameters entries each count as a single row.
        if (!element.isGrid()) {
            return 1L;
        }

        DeviceHistoryParameters params =
                new DeviceHistoryParameters(((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());
        // Without a device group there is no grid data at all; the paged fetch makes the same
        // check and returns no rows.
        if (params.getDeviceGroupId() == null) {
            return 0L;
        }

        // The service is requested for devices with joins covering the selected columns plus the
        // mandatory properties, so the filters and the rate inputs can be read.
        IListingService<IResource> service =
                listingManagerService.getService(IDevice.class.getName(),
                        JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
        if (service == null) {
            return 0L;
        }

        try {
            // Counts with the same orders and criteria as the page query. Example with a stored
            // start of 20 and limit of 50: a total of 100 gives min(80, 50) = 50, a total of 30
            // gives 10, and a total of 10 gives max(0, -10) = 0.
            Long total = service.getTotal(service.instanceQueryFilter(0, -1, JoinUtils.getOrders(params.getSortWithMode(),
                    params.isAsc()), createCriteries(service, params)));
            // With a stored window the pages hold only its rows.
            return params.getStart() != null && params.getLimit() != null
                    ? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
        } catch (Exception e) {
            // Checked exceptions from the listing service are rethrown unchecked, so a failed
            // count aborts report generation instead of returning a partial total.
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element,
                                                               ReportParameterValues parameters, Integer inStart,
                                                               Integer inLimit) {
        // Non-grid entries get an empty list here; their data comes from the unpaged overload.
        List<Map<String, String>> result = new ArrayList<>();
        if (!element.isGrid()) {
            return result;
        }

        DeviceHistoryParameters params =
                new DeviceHistoryParameters(((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());
        if (params.getDeviceGroupId() == null) {
            return result;
        }

        // The requested page is taken relative to the window stored in the report parameters
        Integer start, limit;
        // Example: stored start 20 and limit 50, with requested start 30 and limit 30, query
        // offset 50 with limit 20. The limit never exceeds the rows left in the stored window.
        if (params.getStart() != null && params.getLimit() != null) {
            // Returns no rows when the requested start lies past the stored window.
            if (params.getLimit() <= inStart) {
                // For example, with a stored limit of 50, a requested start of 50 already returns
                // nothing.
                return result;
            }
            start = params.getStart() + inStart;
            limit = Math.min(params.getLimit() - inStart, inLimit);
        } else {
            start = inStart;
            limit = inLimit;
        }

        IListingService<IResource> service = listingManagerService.getService(IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
        if (service == null) {
            return result;
        }

        List<IResource> list = null;
        try {
            // Uses the same orders and criteria as getReportContentEntryDataTotal, so pages line
            // up with the reported total.
            list = service.getListing(service.instanceQueryFilter(start, limit,
                    JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()), createCriteries(service, params)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Only the selected columns, or the defaults, are copied into each row as localized
        // strings keyed by property id.
        Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);
        String format = propertyLocalizer.getResourceString("devicemgt.central.business.report.format.ms.to.date");
        for (IResource resource : list) {
            Map<String, String> entry = new HashMap<>();
            for (IProperty<?> property : props) {
                entry.put(property.getId(), propertyLocalizer.getPropertyValue(resource, property.getId()));
            }
            // Read from the joined operation-rate data; it can be null for a device with no such
            // data.
            Long troubleTime = resource.getPropertyValue(OperationRateResource.TroubleFixTime);
            // Working time depends on the report period and on when the device was added, so it is
            // computed separately for each row.
            Long workingTime = workingTimeCalculator.calculateWorkingTimeInMillis(params.getFrom(), params.getTo(),
                    resource.getPropertyValue(IDeviceProperties.DateAdded));
            // When the trouble fix time is missing, the row keeps only the localized column values
            // and no computed operation columns are written. For example, working time 1000000 ms
            // and trouble time 250000 ms give (750000 * 100) / 1000000 = 75. Integer division
            // truncates, so 66.6 becomes 66, and a trouble time equal to or above the working time
            // gives 0.
            if (troubleTime != null) {
                // Percentage of working time not spent on fixing troubles
                Long rate = workingTime > troubleTime ? ((workingTime - troubleTime) * 100) / workingTime : 0;
                // These puts overwrite any localized values copied in the loop above, so the
                // computed working time, the formatted fix time and the rate always win for these
                // three columns.
                entry.put(OperationRateResource.OperationTime.getId(), FormatHelper.millisToDateString(workingTime,
                        format));
                entry.put(OperationRateResource.TroubleFixTime.getId(), FormatHelper.millisToDateString(troubleTime,
                        format));
                entry.put(OperationRateResource.OperationRate.getId(), String.valueOf(rate));
            }
            result.add(entry);
        }
        return result;
    }

    /**
     * Labels for the four operation-rate columns, keyed by property id. They are rebuilt on each
     * call and used for the grid descriptors and for the sort-by label.
     */
    private Map<String, String> getExtraProperties() {
        Map<String, String> extraProperties = new HashMap<>();
        extraProperties.put(OperationRateResource.OperationTime.getId(),
                propertyLocalizer.getResourceString(OPERATION_TIME));
        extraProperties.put(OperationRateResource.TroubleCount.getId(),
                propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.number.of.troubles"));
        extraProperties.put(OperationRateResource.TroubleFixTime.getId(), propertyLocalizer.getResourceString(FIX_TIME));
        extraProperties.put(OperationRateResource.OperationRate.getId(),
                propertyLocalizer.getResourceString(OPERATION_RATE));
        return extraProperties;
    }

    /**
     * Builds the listing restrictions from the parameters, adding each one only when its parameter
     * is present. With no parameters set, the list is empty.
     */
    private List<Object> createCriteries(IListingService<IResource> service, DeviceHistoryParameters params)
            throws Exception {
        IRestrictionFactory restrictionFactory = service.getRestrictionFactory();

        List<Object> criteries = new ArrayList<Object>();

        // The group id is matched twice: against the device's group ids and against the group id
        // on the joined operation-rate data.
        if (params.getDeviceGroupId() != null) {
            criteries.add(restrictionFactory.eq(
                    IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(),
                    params.getDeviceGroupId()));
            criteries.add(restrictionFactory.eq(OperationRateResource.DeviceGroupId.getId(), params.getDeviceGroupId()));
        }
        // A null or empty device list adds no restriction, leaving every device in the group
        // eligible; managed domains below follow the same rule.
        if (params.getDeviceIds() != null && !params.getDeviceIds().isEmpty()) {
            criteries.add(restrictionFactory.in(IResource.IResourcePropertyIds.ResourceId.getId(), params.getDeviceIds()));
        }
        if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty()) {
            criteries.add(restrictionFactory.in(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(),
                    params.getManagedDomainIds()));
        }
        Calendar from = params.getFrom();
        if (from != null) {
            // The start of the period is inclusive, built as greater-than OR equal on the
            // operation-rate time.
            criteries.add(restrictionFactory.or(restrictionFactory.gt(OperationRateResource.Time.getId(), from),
                    restrictionFactory.eq(OperationRateResource.Time.getId(), from)));
        }
        Calendar to = params.getTo();
        if (to != null) {
            // The end of the period is inclusive as well, so a record stamped exactly at the end
            // time is still counted.
            criteries.add(restrictionFactory.or(restrictionFactory.lt(OperationRateResource.Time.getId(), to),
                    restrictionFactory.eq(OperationRateResource.Time.getId(), to)));
        }

        return criteries;
    }

    /**
     * Eight descriptors whose ids are the resource keys and whose labels are their localized text.
     * The ids must match the keys the Parameters data map fills, including the sort-order and
     * sort-by keys added in getReportContentEntryData.
     */
    private List<FieldDescriptor> getParamsDescriptors() {
        List<FieldDescriptor> descriptors = new ArrayList<>();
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
