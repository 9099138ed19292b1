/*
 * Builds a trouble-status history report for a device group with four entries: a title, a
 * parameters block, a pie chart of critical, warning and information totals, and a paged grid of
 * device rows. getReportContentEntries lays out those entries, and the data methods branch on each
 * entry's kind to fill them. The instance holds only its injected collaborators and keeps no
 * per-report state. Every call re-parses the custom report parameter string into a fresh
 * DeviceHistoryParameters. The grid total and the grid rows build the same listing join, sort
 * orders and restrictions, so the count matches the rows served.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.report.history;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleProperties;
import com.samsung.solution.app.reports.central.localapi.troublemgt.dao.IDeviceTroubleStatusRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceTroubleStatusHistoryResource;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartEntry;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartType;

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
import net.xoaframework.ext.types.IResource.IResourcePropertyIds;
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
import net.xoaframework.solutionplatform.reportimpl.utils.ChartHelper;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

public class DeviceTroubleStatusDataProvider implements IReportDataProvider {

	/**
	 * Resource key for the report title, which the title entry resolves through the localizer.
	 */
	private static final String TITLE = "devicemgt.central.business.troublemgt.history.status";

	/**
	 * Properties always added to the grid listing's join, whichever columns the user picked.
	 */
	private static final Collection<IProperty<?>> MANDATORY_PROPERTIES = Arrays.asList(IDeviceProperties.ModelName, DeviceTroubleStatusHistoryResource.CriticalCount);
	/**
	 * Grid columns used when the report parameters name none, both for the grid descriptors and as
	 * the fallback passed to JoinUtils.
	 */
	private static final Collection<IProperty<?>> DEFAULT_PROPERTIES = Arrays.asList(IDeviceProperties.ModelName, IDeviceProperties.SerialNumber, IDeviceProperties.HostName, IDeviceProperties.Location, DeviceTroubleStatusHistoryResource.CriticalCount, DeviceTroubleStatusHistoryResource.WarningCount, DeviceTroubleStatusHistoryResource.InformationCount);

	private final ReportType reportType;
	private final IListingManagerService manager;
	private final IDeviceTroubleStatusRepository repository;
	private final IChartModelFactoryService chartModelFactory;
	private final PropertyLocalizer propertyLocalizer;
	private final IDeviceGroupManagementService deviceGroupManagementService;

	/**
	 * Only stores collaborators; the deviceManagementService argument becomes
	 * deviceGroupManagementService, which resolves group ids for both the chart query and the grid
	 * restrictions.
	 */
	public DeviceTroubleStatusDataProvider(final ReportType reportType, IListingManagerService manager, IDeviceTroubleStatusRepository repository, IChartModelFactoryService chartModelFactory, PropertyLocalizer propertyLocalizer, IDeviceGroupManagementService deviceManagementService) {
		this.reportType = reportType;
		this.manager = manager;
		this.repository = repository;
		this.chartModelFactory = chartModelFactory;
		this.propertyLocalizer = propertyLocalizer;
		this.deviceGroupManagementService = deviceManagementService;
	}

	@Override
	public ReportType getReportType() {
		return this.reportType;
	}

	@Override
	public List<ReportContentEntry> getReportContentEntries(final ReportParameterValues parameters) {
		// The entries are added in a fixed order: title, parameters, chart, then grid.
		final List<ReportContentEntry> elements = new ArrayList<ReportContentEntry>();
		elements.add(new ReportContentEntry(EntryType.Title.name()));
		// The parameters entry carries the eight field descriptors whose keys match the map built
		// for it in getReportContentEntryData.
		elements.add(new ReportContentEntry(EntryType.Parameters.name(), this.getParamsDescriptors()));
		elements.add(new ReportContentEntry(EntryType.Chart.name()));
		// The cast assumes the custom report parameter holds a StringWithId whose string value
		// DeviceHistoryParameters can parse.
		final DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
		// Fills in the default columns only when the user chose none, so the grid descriptors
		// below are never built from a null column list.
		params.setColumnIdsIfNull(DEFAULT_PROPERTIES);
		// Column headers come from the localizer, with getExtraProperties supplying labels for the
		// three trouble-count columns.
		elements.add(new ReportContentEntry(EntryType.Grid.name(), this.propertyLocalizer.getLocalizedDescriptors(params.getColumnIds(), this.getExtraProperties()), true, 10000));
		return elements;
	}

	@Override
	public List<Map<String, String>> getReportContentEntryData(final ReportContentEntry element, final ReportParameterValues parameters) {
		final List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		// Only title, parameters and chart entries get data here; a grid entry falls through and
		// gets an empty list, because grid rows come from the paged overload.
		if (element.isTitle()) {
			final Map<String, String> map = new HashMap<String, String>();
			map.put(EntryType.Title.name(), this.propertyLocalizer.getResourceString(TITLE));
			result.add(map);
		} else if (element.isParameters()) {
			final DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());

			// The six keys name the rows of the parameters block, and the two formats are handed
			// to ParamsUtils, one resolved from a date-and-time pattern and one from a date-only
			// pattern.
			final Map<String, String> map = ParamsUtils.newParamsEntry(params, this.manager, new String[] {
					"devicemgt.central.business.report.columns.report.name",
					"devicemgt.central.business.report.columns.creation.date",
					"devicemgt.central.business.report.columns.group",
					"devicemgt.central.business.report.columns.devices",
					"devicemgt.central.business.report.columns.managed.domains",
					"devicemgt.central.business.report.columns.period"
				},
				new Format[] {
					new SimpleDateFormat(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")),
					new SimpleDateFormat(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyy")),
				});

			// A sort needs both a column and a direction; if either is missing, only the "no sort"
			// text is shown and the sort order row is left out of the map.
			if (params.getSort() == null || params.isAsc() == null) {
				map.put("devicemgt.central.business.report.columns.sort.by", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));
			} else {
				map.put("devicemgt.central.business.report.columns.sort.order", this.propertyLocalizer.getResourceString(StringIds.getSortOrder(params.isAsc())));
				// The sort column may be one of the trouble-count columns, so the extra labels are
				// passed to get its display name.
				map.put("devicemgt.central.business.report.columns.sort.by", Utils.getCustomisedOrLocalizedColumnName(params.getSort(), this.getExtraProperties(), this.propertyLocalizer));
			}
			result.add(map);
		} else if (element.isChart()) {
			final Map<String, String> map = new HashMap<String, String>();
			// The colour keys use the same resource strings as the slice labels built in
			// getChartData, so the two sets of keys must change together.
			map.put(EntryType.ChartModel.name(), this.chartModelFactory.newChartModel()
					.addType(ChartType.Pie)
					.addChartEntries(this.getChartData(parameters))
					.addColor(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.critical"), ChartHelper.colorCritical)
					.addColor(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.warning"), ChartHelper.colorWarning)
					.addColor(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.information"), ChartHelper.colorInformation)
					.addNoDataMessage(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.no.info.available"))
					.toContentString()
				);
			result.add(map);
		}
		return result;
	}

	@Override
	public Long getReportContentEntryDataTotal(final ReportContentEntry element, final ReportParameterValues parameters) {
		// Non-grid entries always count as a single row.
		if (!element.isGrid()) {
			return 1L;
		} else {
			final DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
			// With no device group selected, the grid is empty, which matches the paged method
			// returning no rows in the same case.
			if (params.getDeviceGroupId() == null) {
				return 0L;
			}

			// The join arguments are the same as in the paged method, so the count and the rows
			// query the same joined listing.
			final IListingService<IResource> service = this.manager.getService(IDevice.class.getName(), JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
			if (service == null) {
				return 0L;
			}

			try {
				// This uses the same join properties, orders and criteria as the paged listing,
				// clipped to the report's own start and limit, so the total matches the rows served.
				final Long total = service.getTotal(service.instanceQueryFilter(0, -1, JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()), this.createCriteries(service, params)));
				// Example: a raw total of 120 with report start 100 and limit 50 gives min(20, 50)
				// = 20. A raw total of 80 with the same window gives -20, which is raised to 0.
				return params.getStart() != null && params.getLimit() != null
						? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
			} catch (Exception e) {
				// Checked listing failures are rethrown unchecked, since the interface method
				// declares no exceptions.
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public List<Map<String, String>> getReportContentEntryData(final ReportContentEntry element, final ReportParameterValues parameters, final Integer inStart, final Integer inLimit) {
		final List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		// Only the grid entry is paged; every other kind gets an empty list.
		if (!element.isGrid()) {
			return result;
		}

		final DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
		if (params.getDeviceGroupId() == null) {
			return result;
		}

		final Integer start, limit;

		// Without a report window of its own, the caller's page offset and size are used
		// unchanged.
		if (params.getStart() == null || params.getLimit() == null) {
			start = inStart;
			limit = inLimit;
		} else {
			// If the report's own window ends before the requested page starts, there is nothing
			// to return. For example, a report limit of 50 and a page start of 50 or more.
			if (params.getLimit() <= inStart) {   // the page starts past the window's end
				return result;
			}

			// The page offset is applied inside the report's window. For example, a report start
			// of 100, page start 20, page limit 30 and report limit 50 query from 120 for up to 30
			// rows; page start 40 queries from 140 for the 10 rows left in the window.
			start = params.getStart() + inStart;
			// The limit is clipped so the page never reads past the window's last row: page start
			// 40 in a window of 50 leaves 10.
			limit = Math.min(params.getLimit() - inStart, inLimit);
		}

		// The join includes MANDATORY_PROPERTIES even when they are not displayed, while the
		// output columns below come only from the chosen or default ids.
		final IListingService<IResource> service = this.manager.getService(IDevice.class.getName(), JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
		if (service == null) {
			return result;
		}

		List<IResource> list = null;
		try {
			// Orders use the sort with its mode and direction, and the criteria are the same ones
			// the total query uses.
			list = service.getListing(service.instanceQueryFilter(start, limit, JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()), this.createCriteries(service, params)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// Only the displayed columns are copied into each row, so joined properties that are not
		// shown never reach the output.
		final Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);

		// Each row is a map from property id to the localized display value. Keys match the ids in
		// the grid descriptors, and the row order follows the listing's order.
		for (final IResource resource : list) {
			final Map<String, String> entry = new HashMap<String, String>();
			for (final IProperty<?> property : props) {
				entry.put(property.getId(), this.propertyLocalizer.getPropertyValue(resource, property.getId()));
			}
			result.add(entry);
		}

		return result;
	}

	private List<ChartEntry> getChartData(final ReportParameterValues parameters) {
		// If no IDevice listing service is registered, the exception fails the whole chart entry
		// instead of drawing an empty chart.
		final IListingService<IDevice> service = this.manager.getService(IDevice.class.getName());
		if (service == null) {
			throw new RuntimeException("no IDevice listing service found");
		}
		final DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
		final Long deviceGroupId = params.getDeviceGroupId();
		// With no group chosen, the chart gets three zero slices instead of no data, so all three
		// labels still appear.
		if (deviceGroupId == null) {
			return this.getChartData(0L, 0L, 0L);
		}
		// Group ids are narrowed by the chosen managed domains before querying, which is the same
		// narrowing createCriteries applies to the grid.
		final Collection<Long> groupIds = this.deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(params.getManagedDomainIds(), deviceGroupId);
		final List<Map<String, Object>> groupTroubles = this.repository.getGroupTroubles(groupIds, params.getDeviceIds(), params.getFrom(), params.getTo());
		// No trouble rows for the group and period also give three zero slices.
		if (groupTroubles.isEmpty()) {
			return this.getChartData(0L, 0L, 0L);
		}
		// Only the first row of the repository result is read; its values are cast to Long under
		// the TroubleProperties ids.
		final Map<String, Object> entry = groupTroubles.get(0);
		final Long criticals = (Long) entry.get(TroubleProperties.Critical.getId());
		final Long warnings = (Long) entry.get(TroubleProperties.Warning.getId());
		final Long infos = (Long) entry.get(TroubleProperties.Information.getId());
		return this.getChartData(criticals, warnings, infos);
	}

	/**
	 * Always returns three entries, in the order critical, warning, information, each labelled
	 * with its localized column name.
	 */
	private List<ChartEntry> getChartData(final Long criticals, final Long warnings, final Long infos) {
		final List<ChartEntry> data = new ArrayList<ChartEntry>();
		data.add(new ChartEntry(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.critical"), criticals));
		data.add(new ChartEntry(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.warning"), warnings));
		data.add(new ChartEntry(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.information"), infos));
		return data;
	}

	/**
	 * Builds a new map from each trouble-count property id to its localized label on every call.
	 * These ids have no standard property label, so the grid headers and the sort-by name take
	 * them from here.
	 */
	private Map<String, String> getExtraProperties() {
		final Map<String, String> extraProperties = new HashMap<String, String>();
		extraProperties.put(DeviceTroubleStatusHistoryResource.CriticalCount.getId(), this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.critical"));
		extraProperties.put(DeviceTroubleStatusHistoryResource.WarningCount.getId(), this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.warning"));
		extraProperties.put(DeviceTroubleStatusHistoryResource.InformationCount.getId(), this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.information"));
		return extraProperties;
	}

	/**
	 * Builds the shared restriction list for the grid total and the grid rows; each restriction is
	 * added only when its parameter is present.
	 */
	private List<Object> createCriteries(IListingService<IResource> service, DeviceHistoryParameters params) throws Exception {
		final IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
		final List<Object> criteries = new ArrayList<Object>();

		final Long groupId = params.getDeviceGroupId();
		if (groupId != null) {
			// Devices are matched by any group id left after filtering the chosen group by the
			// managed domains.
			criteries.add(restrictionFactory.in(DeviceTroubleStatusHistoryResource.DeviceGroupId.getId(), this.deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(params.getManagedDomainIds(), groupId)));
		}

		// A null or empty device list adds no restriction, so every device in the group qualifies.
		if (params.getDeviceIds() != null && !params.getDeviceIds().isEmpty()) {
			criteries.add(restrictionFactory.in(IResourcePropertyIds.ResourceId.getId(), params.getDeviceIds()));
		}
		
		// A null or empty domain list likewise adds no restriction on managed domain.
		if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty()) {
			criteries.add(restrictionFactory.in(IResourcePropertyIds.ManagedDomainResourceId.getId(), params.getManagedDomainIds()));
		}

		final Calendar from = params.getFrom();
		if (from != null) {
			// The start bound is inclusive: greater-than or equal, so a record stamped exactly at
			// from is kept.
			criteries.add(restrictionFactory.or(restrictionFactory.gt(DeviceTroubleStatusHistoryResource.Time.getId(), from), restrictionFactory.eq(DeviceTroubleStatusHistoryResource.Time.getId(), from)));
		}

		final Calendar to = params.getTo();
		if (to != null) {
			// The end bound is inclusive in the same way, so a record stamped exactly at to is
			// also kept.
			criteries.add(restrictionFactory.or(restrictionFactory.lt(DeviceTroubleStatusHistoryResource.Time.getId(), to), restrictionFactory.eq(DeviceTroubleStatusHistoryResource.Time.getId(), to)));
		}

		return criteries;
	}

	/**
	 * The first six keys match those passed to ParamsUtils.newParamsEntry, and the last two are
	 * the sort keys set in getReportContentEntryData; each label comes from its own key.
	 */
	private List<FieldDescriptor> getParamsDescriptors() {
		final List<FieldDescriptor> descriptors = new ArrayList<FieldDescriptor>();
		descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.report.name", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.report.name")));
		descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.creation.date", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.creation.date")));
		descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.group", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.group")));
		descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.devices", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.devices")));
		descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.managed.domains", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.managed.domains")));
		descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.period", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.period")));
		descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.sort.order", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.order")));
		descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.sort.by", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.by")));
		return descriptors;
	}

}
