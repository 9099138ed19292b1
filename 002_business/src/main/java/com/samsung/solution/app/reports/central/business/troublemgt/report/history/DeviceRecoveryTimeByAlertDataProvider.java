/*
 * Produces a report of device recovery times grouped by alert: a title, a block of the report's
 * parameters, and a paged grid of per-alert aggregates. getReportContentEntries declares these
 * three entries, and the framework then asks for each one's row count and data. The title and
 * parameter rows come from the two-argument getReportContentEntryData; grid rows come from the
 * paged overload. Each method rebuilds DeviceHistoryParameters from the custom report parameter
 * string, so no parsed state is kept between calls. The only fields are the injected services.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.report.history;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleManager;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleProperties;
import com.samsung.solution.app.reports.central.localapi.troublemgt.dao.IDeviceRecoveryTimeRepository;

import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.reportgenerator.ReportParameterValues;
import net.xoaframework.reportgenerator.ReportType;
import net.xoaframework.solutionplatform.devicemgt.IDeviceGroupManagementService;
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

import org.apache.commons.lang.ObjectUtils;

public class DeviceRecoveryTimeByAlertDataProvider implements
		IReportDataProvider {

	/**
	 * Default grid columns, in order. They are used when the saved parameters name no columns, and
	 * as the property set that JoinUtils resolves column ids against. Arrays.asList gives a
	 * fixed-size list.
	 */
	private static final Collection<IProperty<?>> DEFAULT_PROPERTIES = Arrays
			.asList(TroubleProperties.AlertName, TroubleProperties.Count,
					TroubleProperties.NumberOfDevices,
					TroubleProperties.AverageTime,
					TroubleProperties.MaximumTime);

	private final ReportType reportType;
	private final IListingManagerService listingManager;
	private final IDeviceRecoveryTimeRepository repository;
	private final ITroubleManager troubleManager;
	private final PropertyLocalizer propertyLocalizer;
	private final IDeviceGroupManagementService deviceGroupManagementService;

	/**
	 * Stores the collaborators and does nothing else. deviceManagementService is kept as the group
	 * service used to narrow group ids by managed domain.
	 */
	public DeviceRecoveryTimeByAlertDataProvider(ReportType reportType,
			IListingManagerService listingManager,
			IDeviceRecoveryTimeRepository repository,
			ITroubleManager troubleManager, PropertyLocalizer propertyLocalizer,
			IDeviceGroupManagementService deviceManagementService) {
		super();
		this.reportType = reportType;
		this.listingManager = listingManager;
		this.repository = repository;
		this.troubleManager = troubleManager;
		this.propertyLocalizer = propertyLocalizer;
		this.deviceGroupManagementService = deviceManagementService;
	}

	@Override
	public ReportType getReportType() {
		return this.reportType;
	}

	@Override
	public List<ReportContentEntry> getReportContentEntries(
			ReportParameterValues parameters) {
		// The entries come in a fixed order: title, parameters, then grid. Data requests for them
		// are dispatched on their type, not their position.
		List<ReportContentEntry> elements = new ArrayList<ReportContentEntry>();
		// title
		elements.add(new ReportContentEntry(EntryType.Title.name()));
		// parameters
		elements.add(new ReportContentEntry(EntryType.Parameters.name(),
				getParamsDescriptors()));
		// data
		DeviceHistoryParameters params = new DeviceHistoryParameters(
				((StringWithId) parameters
						.get(CustomReportParameter.getInstance()))
						.getStringValue());

		// Per the method name, when the saved parameters carry no column list, the five default
		// columns are filled in before the grid descriptors are localized.
		params.setColumnIdsIfNull(DEFAULT_PROPERTIES);

		elements.add(new ReportContentEntry(EntryType.Grid.name(),
				this.propertyLocalizer.getLocalizedDescriptors(
						params.getColumnIds(), getExtraProperties()), true,
				10000));
		return elements;
	}

	@Override
	public List<Map<String, String>> getReportContentEntryData(
			ReportContentEntry element, ReportParameterValues parameters) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		// The title entry yields exactly one row, holding a single key, Title.
		if (element.isTitle()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(EntryType.Title.name(), this.propertyLocalizer
					.getResourceString("devicemgt.central.business.troublemgt.history.trouble.recovery"));
			result.add(map);
		} else if (element.isParameters()) {
			DeviceHistoryParameters params = new DeviceHistoryParameters(
					((StringWithId) parameters
							.get(CustomReportParameter.getInstance()))
							.getStringValue());
			// ParamsUtils builds the row keyed by the six label ids. The two date formats use
			// patterns read from localized resources, so their layout follows the active resource
			// bundle.
			Map<String, String> map = ParamsUtils.newParamsEntry(params,
					this.listingManager, new String[] {
							// labels
							"devicemgt.central.business.report.columns.report.name",
							"devicemgt.central.business.report.columns.creation.date",
							"devicemgt.central.business.report.columns.group",
							"devicemgt.central.business.report.columns.devices",
							"devicemgt.central.business.report.columns.managed.domains",
							"devicemgt.central.business.report.columns.period" },
					new Format[] {
							// patterns
					new SimpleDateFormat(
									this.propertyLocalizer
											.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")),
							new SimpleDateFormat(
									this.propertyLocalizer
											.getResourceString("devicemgt.central.business.report.format.mmddyyyy")) });

			// A sort order is written only when both a sort column and a direction are saved.
			// Otherwise only sort-by is set, to the localized "no sort" label, and the sort-order
			// key stays absent.
			if (params.getSort() != null && params.isAsc() != null) {
				map.put("devicemgt.central.business.report.columns.sort.order",
						this.propertyLocalizer.getResourceString(StringIds
								.getSortOrder(params.isAsc())));
				map.put("devicemgt.central.business.report.columns.sort.by",
						Utils.getCustomisedOrLocalizedColumnName(
								params.getSort(), getExtraProperties(),
								this.propertyLocalizer));
			} else {
				map.put("devicemgt.central.business.report.columns.sort.by",
						this.propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.no.sort"));
			}
			result.add(map);
		}
		return result;
	}

	@Override
	public Long getReportContentEntryDataTotal(ReportContentEntry element,
			ReportParameterValues parameters) {
		// Title and parameter entries each produce exactly one row in getReportContentEntryData,
		// so their total is always 1.
		if (!element.isGrid()) {
			return 1L;
		}
		DeviceHistoryParameters params = new DeviceHistoryParameters(
				((StringWithId) parameters
						.get(CustomReportParameter.getInstance()))
						.getStringValue());
		Long deviceGroupId = params.getDeviceGroupId();
		// The total uses the same group filtering and period as the list query, clipped to the
		// saved window, so the count matches the pages.
		Long total = repository.getTotal(
				deviceGroupManagementService
						.filterDeviceGroupIdsByManagedDomainIds(
								params.getManagedDomainIds(), deviceGroupId),
				params.getFrom(), params.getTo());
		// Example: total 100, saved start 20, limit 50 gives min(80, 50) = 50. Total 30 with start
		// 40 gives min(-10, 50) = -10, which max clamps to 0.
		return params.getStart() != null && params.getLimit() != null
				? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
	}

	@Override
	public List<Map<String, String>> getReportContentEntryData(
			ReportContentEntry element, ReportParameterValues parameters,
			Integer inStart, Integer inLimit) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		// Only the grid is paged; title and parameter rows come from the other overload.
		if (!element.isGrid()) {
			return result;
		}
		Integer start;
		Integer limit;
		DeviceHistoryParameters params = new DeviceHistoryParameters(
				((StringWithId) parameters
						.get(CustomReportParameter.getInstance()))
						.getStringValue());
		// apply paging from parameters
		if ((params.getStart() == null) || (params.getLimit() == null)) {
			// With no saved window, the caller's page is passed to the repository unchanged.
			start = inStart;
			limit = inLimit;
		} else {
			// Worked example: params start 20 and limit 50 with inStart 10 and inLimit 100 give
			// start 30 and limit 40, the rest of the window. If inStart is the params limit or
			// more, the requested page lies past the window and the result is empty.
			if (params.getLimit() <= inStart) {   // the page starts past the window's end
				return result;
			} else {
				// The caller's offsets are relative to the saved window, so they are shifted by
				// the saved start.
				start = params.getStart() + inStart;
				limit = Math.min(params.getLimit() - inStart, inLimit);
			}
		}
		// Alert names are built below from the trouble code, so a sort on alert name is replaced
		// by a sort on the code. Rows are then ordered by code, not by the localized description.
		if (TroubleProperties.AlertName.getId().equals(params.getSort())) {
			params.setSort(TroubleProperties.TroubleCode.getId());
		}
		Long deviceGroupId = params.getDeviceGroupId();
		// The group filter and period are the same inputs that getReportContentEntryDataTotal
		// passes to getTotal.
		Collection<Long> groupIds = deviceGroupManagementService
				.filterDeviceGroupIdsByManagedDomainIds(
						params.getManagedDomainIds(), deviceGroupId);
		List<Map<String, Object>> aggregates = repository.getList(groupIds,
				params.getFrom(), params.getTo(), params.getSortWithMode(),
				params.isAsc(), start, limit);
		// When the page has no aggregates, the method returns early and skips the resource lookup
		// and column resolution.
		if (aggregates.isEmpty()) {
			return result;
		}

		// One duration format serves both the average and maximum time columns.
		String format = this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.format.ms.to.date");
		// props fixes which keys each output row receives: one entry per property, whatever the
		// aggregate map holds.
		Collection<IProperty<?>> props = JoinUtils.getProperties(
				params.getColumnIds(), DEFAULT_PROPERTIES);
		for (Map<String, Object> aggregate : aggregates) {
			Map<String, String> entry = new HashMap<String, String>();
			for (IProperty<?> prop : props) {
				Object value = aggregate.get(prop.getId());
				// The average arrives as a Double and is rounded to whole milliseconds before
				// formatting, so 1500.6 becomes 1501. A null average or maximum fails both
				// branches and ends in the else branch as an empty string.
				if ((value != null)
						&& (TroubleProperties.AverageTime.getId().equals(prop
								.getId()))) {
					entry.put(TroubleProperties.AverageTime.getId(),
							FormatHelper.millisToDateString(
									Math.round((Double) value), format));
				} else if ((value != null)
						&& (TroubleProperties.MaximumTime.getId().equals(prop
								.getId()))) {
					entry.put(TroubleProperties.MaximumTime.getId(),
							FormatHelper.millisToDateString((Long) value,
									format));
				} else if (TroubleProperties.AlertName.getId().equals(
						prop.getId())) {
					// The alert name column ignores its own aggregate value and reads the trouble
					// code instead. The row shows the description followed by the code in
					// brackets. MessageFormat formats the Integer with locale grouping, so code
					// 1234 shows as "1,234" under an English locale.
					value = aggregate.get(TroubleProperties.TroubleCode.getId());
					entry.put(TroubleProperties.AlertName.getId(), MessageFormat
							.format("{0} [{1}]", this.troubleManager
									.getTroubleDescription((Integer) value),
									value));
				} else {
					// ObjectUtils.toString returns the given default "" for null and the value's
					// toString otherwise, so missing counts show as blank cells.
					entry.put(prop.getId(), ObjectUtils.toString(value, ""));
				}
			}
			result.add(entry);
		}

		return result;
	}

	/**
	 * Maps the five default column ids to localized labels. Both the grid descriptors and the
	 * sort-by label in the parameter block use it. A new map with fresh lookups is built on each
	 * call.
	 */
	protected Map<String, String> getExtraProperties() {
		Map<String, String> res = new HashMap<String, String>();
		res.put(TroubleProperties.AlertName.getId(),
				this.propertyLocalizer
						.getResourceString("devicemgt.central.business.report.columns.alert.name"));
		res.put(TroubleProperties.Count.getId(),
				this.propertyLocalizer
						.getResourceString("devicemgt.central.business.report.columns.count"));
		res.put(TroubleProperties.NumberOfDevices.getId(),
				this.propertyLocalizer
						.getResourceString("devicemgt.central.business.report.columns.number.of.devices"));
		res.put(TroubleProperties.AverageTime.getId(),
				this.propertyLocalizer
						.getResourceString("devicemgt.central.business.report.columns.average.time"));
		res.put(TroubleProperties.MaximumTime.getId(),
				this.propertyLocalizer
						.getResourceString("devicemgt.central.business.report.columns.max.time"));
		return res;
	}

	/**
	 * Eight descriptors: the six labels passed to ParamsUtils plus sort order and sort by. Each
	 * key must equal a key written into the parameter row for its value to appear.
	 */
	private List<FieldDescriptor> getParamsDescriptors() {
		List<FieldDescriptor> descriptors = new ArrayList<FieldDescriptor>();
		// Report Name
		descriptors
				.add(new FieldDescriptor(
						"devicemgt.central.business.report.columns.report.name",
						this.propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.report.name")));
		// Creation date
		descriptors
				.add(new FieldDescriptor(
						"devicemgt.central.business.report.columns.creation.date",
						this.propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.creation.date")));
		// Group
		descriptors
				.add(new FieldDescriptor(
						"devicemgt.central.business.report.columns.group",
						this.propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.group")));
		// devices
		descriptors
				.add(new FieldDescriptor(
						"devicemgt.central.business.report.columns.devices",
						this.propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.devices")));
		// Managed domains
		descriptors
				.add(new FieldDescriptor(
						"devicemgt.central.business.report.columns.managed.domains",
						this.propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.managed.domains")));
		// Period
		descriptors
				.add(new FieldDescriptor(
						"devicemgt.central.business.report.columns.period",
						this.propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.period")));
		// Sort order
		descriptors
				.add(new FieldDescriptor(
						"devicemgt.central.business.report.columns.sort.order",
						this.propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.sort.order")));
		// Sort by
		descriptors
				.add(new FieldDescriptor(
						"devicemgt.central.business.report.columns.sort.by",
						this.propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.sort.by")));

		// A key absent from the parameter row, such as sort order when no sort is saved, still has
		// a descriptor here.
		return descriptors;
	}
}
