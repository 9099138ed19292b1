/*
 * Supplies a report generator with the content of a supply replacement forecast report: a title, a
 * parameter summary, a bar chart of how many supplies to buy per period, and a paged grid of
 * devices with their expected replacement dates. getReportContentEntries declares the four entries
 * in order. The generator then asks getReportContentEntryData for the title, parameters and chart,
 * and asks the paged overload and getReportContentEntryDataTotal for the grid. Every call
 * re-parses the configuration from the custom report parameter string, so only the injected
 * services persist between calls. The grid's count and rows share the same join and
 * createCriteries; the chart gathers device ids and asks the forecast repository for counts
 * instead.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.report.proactive;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesProperties;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyHistoryParameters;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesForecastRepository;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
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
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;
import net.xoaframework.solutionplatform.supplymgt.SupplyForecastDetailsResource;

public class MarkerSuppliesForecastDetailsDataProvider implements
		IReportDataProvider {
	/**
	 * Resource key for the expected replacement date column header, used by getExtraProperties.
	 */
	private static final String EXPECT_REPLACE_DATE = "devicemgt.central.business.report.columns.expect.replace.date";
	/**
	 * Resource key that is localized into the report title.
	 */
	private static final String TITLE = "devicemgt.central.business.supplymgt.forecast.details";
	/**
	 * Fill color of the chart's single "value" series.
	 */
	private static final Color COLOR = new Color(217, 241, 169);

	/**
	 * Properties joined into the device listing whatever columns are configured;
	 * JoinUtils.getJoinProperties receives them along with the defaults.
	 */
	private static final Collection<IProperty<?>> MANDATORY_PROPERTIES = Arrays
			.asList(new IProperty<?>[] { IDeviceProperties.ModelName,
					SupplyForecastDetailsResource.SuppliesType });

	/**
	 * Grid columns used when the configuration names none: model, serial number, host name,
	 * location, supply type, colorant and expected replacement date.
	 */
	private static final Collection<IProperty<?>> DEFAULT_PROPERTIES = Arrays
			.asList(new IProperty<?>[] { IDeviceProperties.ModelName,
					IDeviceProperties.SerialNumber,
					IDeviceProperties.HostName, IDeviceProperties.Location,
					SupplyForecastDetailsResource.SuppliesType,
					SupplyForecastDetailsResource.ColorantValue,
					SupplyForecastDetailsResource.ExpectedReplacementDate });

	private final ReportType reportType;
	/**
	 * Looks up the device listing services used for the grid, its count and the chart's device
	 * ids.
	 */
	private final IListingManagerService manager;
	/**
	 * Source of the chart's number-to-buy rows.
	 */
	private final IMarkerSuppliesForecastRepository repository;
	/**
	 * Builds the chart model that is serialized into the chart entry.
	 */
	private final IChartModelFactoryService chartModelFactory;
	/**
	 * Resolves resource strings, grid column descriptors and the displayed text of property
	 * values.
	 */
	private final PropertyLocalizer propertyLocalizer;
	/**
	 * Narrows the configured device group to the group ids allowed by the configured managed
	 * domains, for both the grid criteria and the chart's device ids.
	 */
	private final IDeviceGroupManagementService deviceGroupManagementService;

	public MarkerSuppliesForecastDetailsDataProvider(ReportType reportType,
			IListingManagerService manager,
			IMarkerSuppliesForecastRepository repository,
			IChartModelFactoryService chartModelFactory,
			PropertyLocalizer propertyLocalizer,
			IDeviceGroupManagementService deviceManagementService) {
		this.reportType = reportType;
		this.manager = manager;
		this.repository = repository;
		this.chartModelFactory = chartModelFactory;
		this.propertyLocalizer = propertyLocalizer;
		this.deviceGroupManagementService = deviceManagementService;
	}

	@Override
	public ReportType getReportType() {
		return reportType;
	}

	/**
	 * Declares the layout in the order title, parameters, chart, grid; only the grid entry depends
	 * on the configuration, through its column list.
	 */
	@Override
	public List<ReportContentEntry> getReportContentEntries(
			ReportParameterValues parameters) {
		List<ReportContentEntry> elements = new ArrayList<ReportContentEntry>();
		elements.add(new ReportContentEntry(
				ReportContentEntry.EntryType.Title.name()));
		elements.add(new ReportContentEntry(
				ReportContentEntry.EntryType.Parameters.name(),
				getParamsDescriptors()));
		elements.add(new ReportContentEntry(
				ReportContentEntry.EntryType.Chart.name()));

		// get the report configuration
		SupplyHistoryParameters params = new SupplyHistoryParameters(
				((StringWithId) parameters
						.get(CustomReportParameter.getInstance()))
						.getStringValue());
		// Falls back to DEFAULT_PROPERTIES for the grid columns when the configuration sets none.
		params.setColumnIdsIfNull(DEFAULT_PROPERTIES);

		// Column headers are localized descriptors; getExtraProperties supplies headers for the
		// three forecast properties.
		elements.add(new ReportContentEntry(
				ReportContentEntry.EntryType.Grid.name(),
				propertyLocalizer.getLocalizedDescriptors(
						params.getColumnIds(), getExtraProperties()), true,
				Integer.valueOf(10000)));

		return elements;
	}

	/**
	 * Get a list of properties for the report title, parameters, and chart.
	 */
	@Override
	public List<Map<String, String>> getReportContentEntryData(
			ReportContentEntry element, ReportParameterValues parameters) {
		// Dispatches on the entry kind; a grid entry, or any other kind, gets an empty list here
		// because grid rows come from the paged overload.
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		// Retrieve the title of the report template
		if (element.isTitle()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(ReportContentEntry.EntryType.Title.name(),
					propertyLocalizer.getResourceString(TITLE));
			result.add(map);
		}

		// get the report configuration
		else if (element.isParameters()) {
			SupplyHistoryParameters params = new SupplyHistoryParameters(
					((StringWithId) parameters
							.get(CustomReportParameter.getInstance()))
							.getStringValue());

			// ParamsUtils fills the summary for the six listed keys from the configuration, given
			// two localized date formats, one with and one without time of day.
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
													.getResourceString("devicemgt.central.business.report.format.mmddyyyy")) });

			// Supply type and toner type are added beside ParamsUtils's keys; StringIds picks a
			// resource key from the configuration, which is then localized.
			map.put("devicemgt.central.business.report.label.supply.type",
					propertyLocalizer.getResourceString(StringIds
							.idHistory(params)));

			map.put("devicemgt.central.business.report.label.toner.type",
					propertyLocalizer.getResourceString(StringIds
							.colorId(params.getColorantValue())));

			Boolean isAsc = params.isAsc();
			String sort = params.getSort();
			// Sort order is shown only when both a sort column and a direction are set; otherwise
			// "sort by" gets the localized "no sort" text and no sort order key is added.
			if (sort != null && isAsc != null) {
				map.put("devicemgt.central.business.report.columns.sort.order",
						propertyLocalizer
								.getResourceString(StringIds.getSortOrder(isAsc)));
				// The sort column's name is resolved through the extra properties so that forecast
				// columns show the same header as in the grid.
				map.put("devicemgt.central.business.report.columns.sort.by",
						Utils.getCustomisedOrLocalizedColumnName(sort,
								getExtraProperties(), propertyLocalizer));
			} else {
				map.put("devicemgt.central.business.report.columns.sort.by",
						propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.no.sort"));
			}

			result.add(map);
		}

		// Retrieve the chart of the report template
		else if (element.isChart()) {
			Map<String, String> map = new HashMap<String, String>();
			// Builds a bar chart with the period on one axis and the number to buy on the other,
			// fed by getChartEntries, and stores the serialized model under the ChartModel key.
			map.put(ReportContentEntry.EntryType.ChartModel.name(),
					chartModelFactory
							.newChartModel()
							.addType(ChartType.Bar)
							.addAxisNames(
									new AxisNames(
											propertyLocalizer
													.getResourceString("devicemgt.central.business.report.columns.period"),
											propertyLocalizer
													.getResourceString("devicemgt.central.business.report.columns.number.to.buy")))
							.addColor("value", COLOR)
							.addChartEntries(
									getChartEntries(new SupplyHistoryParameters(
											((StringWithId) parameters
													.get(CustomReportParameter
															.getInstance()))
													.getStringValue())))
							.toContentString());
			result.add(map);
		}
		return result;
	}

	/**
	 * If the element is not a grid, always returns 1L.
	 */
	@Override
	public Long getReportContentEntryDataTotal(ReportContentEntry element,
			ReportParameterValues parameters) {

		// Only the grid has rows to count, so every other entry counts as one item.
		if(!element.isGrid()){
			return 1L;
		}
		SupplyHistoryParameters params = new SupplyHistoryParameters(
				((StringWithId) parameters
						.get(CustomReportParameter.getInstance()))
						.getStringValue());

		// Without a device group the grid is empty; the paged overload returns no rows in the same
		// case, so count and rows agree.
		if (params.getDeviceGroupId() == null) {
			return 0L;
		}

		// Uses the same join of configured, default and mandatory properties as the paged
		// overload, so the count covers the same listing.
		IListingService<IResource> service = manager.getService(
				IDevice.class.getName(),
				JoinUtils.getJoinProperties(params.getColumnIds(),
						DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
		// No device listing service means nothing to count.
		if (service == null) {
			return 0L;
		} else {
			Long total;
			try {
				// The count uses the same orders and criteria as the listing but starts at 0 with
				// -1. It is clipped to the configured start and limit.
				total = service.getTotal(service.instanceQueryFilter(0, -1,
						JoinUtils.getOrders(params.getSortWithMode(),
								params.isAsc()), createCriteries(service,
								params)));
				// With a configured window the count is what the window leaves of the total. For
				// example, total 100, start 20, limit 50 gives min(80, 50) = 50; total 30 with
				// start 40 gives min(-10, 50) = -10, raised to 0.
				return params.getStart() != null && params.getLimit() != null
						? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
			} catch (Exception e) {
				// Checked exceptions from the listing service are rethrown unchecked, so the
				// caller gets no partial count.
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public List<Map<String, String>> getReportContentEntryData(
			ReportContentEntry element, ReportParameterValues parameters,
			Integer inStart, Integer inLimit) {
		// Only grid entries have paged rows; other kinds get an empty list.
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		if (!element.isGrid()) {
			return result;
		}
		SupplyHistoryParameters params = new SupplyHistoryParameters(
				((StringWithId) parameters
						.get(CustomReportParameter.getInstance()))
						.getStringValue());

		// Matches the count's rule: no device group, no rows.
		if (params.getDeviceGroupId() == null) {
			return result;
		}

		Integer start;
		Integer limit;
		if (params.getStart() != null && params.getLimit() != null) {
			// The configuration's start and limit define an outer window and inStart is an offset
			// inside it. When the requested offset lies at or past the window's end, the page is
			// empty. Otherwise the offsets add, and the page size is the smaller of the rows left
			// in the window and inLimit. For example, a configured start of 20 and limit of 50,
			// with inStart 40 and inLimit 25, queries from row 60 for 10 rows.
			if (params.getLimit() <= inStart) {   // the page starts past the window's end
				return result;
			}
			start = params.getStart() + inStart;
			limit = Math.min(params.getLimit() - inStart, inLimit);
		} else {
			// Without a configured window the requested page is used as given.
			start = inStart;
			limit = inLimit;
		}

		// Same join as getReportContentEntryDataTotal, so the pages stay consistent with the
		// reported total.
		IListingService<IResource> service = manager.getService(
				IDevice.class.getName(),
				JoinUtils.getJoinProperties(params.getColumnIds(),
						DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
		if (service == null) {
			return result;
		} else {
			List<IResource> list = null;
			try {
				list = service.getListing(service.instanceQueryFilter(start,
						limit,
						JoinUtils.getOrders(params.getSortWithMode(),
								params.isAsc()), createCriteries(service,
								params)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Grid dates are shown date-only, using the localized date pattern.
			Format format = new SimpleDateFormat(
					propertyLocalizer
							.getResourceString("devicemgt.central.business.report.format.mmddyyyy"));
			// Each row carries the properties JoinUtils derives from the configured columns and
			// defaults, one map key per property id.
			Collection<IProperty<?>> props = JoinUtils.getProperties(
					params.getColumnIds(), DEFAULT_PROPERTIES);
			for (IResource resource : list) {
				Map<String, String> entry = new HashMap<String, String>();
				for (IProperty<?> property : props) {
					Object value = resource.getPropertyValue(property);
					String output = null;
					// A non-null expected replacement date is a Calendar and is formatted here;
					// every other property, and a null date, is rendered by the localizer from the
					// resource.
					if (value != null
							&& SupplyForecastDetailsResource.ExpectedReplacementDate
									.getId().equals(property.getId())) {
						output = format.format(((Calendar) value).getTime());
					} else {
						output = propertyLocalizer.getPropertyValue(resource,
								property.getId());
					}
					entry.put(property.getId(), output);
				}
				result.add(entry);
			}

			return result;
		}
	}

	/**
	 * Needs a device group. It uses the configured device ids when there are any, otherwise every
	 * device in the domain-filtered group, and returns no entries when there is no group or no
	 * device.
	 */
	private List<ChartEntry> getChartEntries(SupplyHistoryParameters params) {
		List<ChartEntry> data = new ArrayList<ChartEntry>();

		Collection<Long> deviceIds = null;
		if (params.getDeviceGroupId() == null) {
			return data;
		} else {
			// An empty device list is treated like none, so the chart then covers the whole group.
			if (params.getDeviceIds() == null
					|| !(params.getDeviceIds().size() > 0)) {
				deviceIds = this.getDeviceIds(params);
				if (deviceIds == null || deviceIds.size() <= 0) {
					return data;
				}
			} else {
				deviceIds = params.getDeviceIds();
			}
		}

		// Repository rows carry a time and a number to buy, read below by MarkerSuppliesProperties
		// ids.
		List<Map<String, Object>> rows = repository
				.getNumberToBuy(deviceIds, params);
		// The label granularity follows the span of the range in whole days, truncated: a 60-day
		// range gets month-year labels, while 31 days and 23 hours counts as 31 and keeps day
		// labels.
		long mills = params.getTo().getTimeInMillis()
				- params.getFrom().getTimeInMillis();
		// 1000 * 60 * 60 * 24 is 86,400,000, which fits in an int before it divides the long.
		long days = mills / (1000 * 60 * 60 * 24);
		Format format = new SimpleDateFormat(
				propertyLocalizer
						.getResourceString(days > 31 ? "devicemgt.central.business.report.format.mmyyyy"
								: "devicemgt.central.business.report.format.mmddyyyy"));
		// One chart entry per repository row, in the repository's order, labelled by its formatted
		// time.
		for (Map<String, Object> entry : rows) {

			Calendar time = (Calendar) entry.get(MarkerSuppliesProperties.Time
					.getId());
			Long count = (Long) entry
					.get(MarkerSuppliesProperties.NumberToBuy.getId());
			data.add(new ChartEntry(format.format(time.getTime()), count));
		}

		return data;
	}

	/**
	 * Collects the ids of every device in any group kept by the managed-domain filter, with no
	 * sorting and no paging (start 0, limit -1). The list is empty when no device listing service
	 * exists.
	 */
	private List<Long> getDeviceIds(SupplyHistoryParameters params) {
		List<Long> retVal = new ArrayList<Long>();
		// A plain device service is enough here, since only resource ids are read.
		IListingService<IResource> service = this.manager
				.getService(IDevice.class.getName());
		if (service == null) {
			return retVal;
		} else {
			Long deviceGroupId = params.getDeviceGroupId();

			Collection<Long> groupIds = deviceGroupManagementService
					.filterDeviceGroupIdsByManagedDomainIds(
							params.getManagedDomainIds(), deviceGroupId);
			try {
				retVal = service
						.getResourceIdList(service.instanceQueryFilter(
								0,
								-1,
								null,
								Collections
										.singletonList(service
												.getRestrictionFactory().in(
														IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds
																.getId(),
														groupIds))));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return retVal;
	}

	/**
	 * Headers for the three forecast properties, keyed by property id; colorant values appear
	 * under the "information" label.
	 */
	private Map<String, String> getExtraProperties() {
		Map<String, String> res = new HashMap<String, String>();
		res.put(SupplyForecastDetailsResource.SuppliesType.getId(),
				propertyLocalizer
						.getResourceString("devicemgt.central.business.report.label.supply.type"));
		res.put(SupplyForecastDetailsResource.ColorantValue.getId(),
				propertyLocalizer
						.getResourceString("devicemgt.central.business.report.columns.information"));
		res.put(SupplyForecastDetailsResource.ExpectedReplacementDate.getId(),
				propertyLocalizer
						.getResourceString(EXPECT_REPLACE_DATE));
		return res;
	}

	/**
	 * Turns the configuration into restrictions for the device listing. Each group, device,
	 * domain, colorant and date condition is added only when configured; a supply type condition
	 * is always tried.
	 */
	private List<Object> createCriteries(IListingService<IResource> service,
			SupplyHistoryParameters params) throws Exception {
		IRestrictionFactory restrictionFactory = service
				.getRestrictionFactory();
		List<Object> criteries = new ArrayList<Object>();

		Long deviceGroupId = params.getDeviceGroupId();
		// The group restriction matches devices belonging to any of the domain-filtered group ids.
		if (deviceGroupId != null) {
			Collection<Long> groupIds = deviceGroupManagementService
					.filterDeviceGroupIdsByManagedDomainIds(
							params.getManagedDomainIds(), deviceGroupId);
			criteries.add(restrictionFactory.in(
					IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(),
					groupIds));
		}
		// A device list is applied only when it names devices; an empty one means the whole group.
		if (params.getDeviceIds() != null && !params.getDeviceIds().isEmpty()) {
			criteries.add(restrictionFactory.in(
					IResource.IResourcePropertyIds.ResourceId.getId(),
					params.getDeviceIds()));
		}
		// Restricts devices to the configured managed domains, when any are given.
		if (params.getManagedDomainIds() != null
				&& !params.getManagedDomainIds().isEmpty()) {
			criteries.add(restrictionFactory.in(
					IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(),
					params.getManagedDomainIds()));
		}

		// A configured type narrows the listing to that type. With no type, any of Toner, Opc,
		// Developer, Fuser, TransferUnit or Staples matches. A type not handled by the branches
		// below adds no type restriction.
		IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType = params.getSuppliesType();
		if (suppliesType != null) {
			if (suppliesType.equals(IMarkerSupplies.MarkerSuppliesTypeEnum.Toner)) {
				criteries.add(restrictionFactory.eq(
						SupplyForecastDetailsResource.SuppliesType.getId(),
						IMarkerSupplies.MarkerSuppliesTypeEnum.Toner));
			} else if (suppliesType.equals(IMarkerSupplies.MarkerSuppliesTypeEnum.Opc)) {
				criteries.add(restrictionFactory.eq(
						SupplyForecastDetailsResource.SuppliesType.getId(),
						IMarkerSupplies.MarkerSuppliesTypeEnum.Opc));
			} else if (suppliesType.equals(IMarkerSupplies.MarkerSuppliesTypeEnum.Developer)) {
				criteries.add(restrictionFactory.eq(
						SupplyForecastDetailsResource.SuppliesType.getId(),
						IMarkerSupplies.MarkerSuppliesTypeEnum.Developer));
			} else if (suppliesType.equals(IMarkerSupplies.MarkerSuppliesTypeEnum.Fuser)) {
				criteries.add(restrictionFactory.eq(
						SupplyForecastDetailsResource.SuppliesType.getId(),
						IMarkerSupplies.MarkerSuppliesTypeEnum.Fuser));
			} else if (suppliesType
					.equals(IMarkerSupplies.MarkerSuppliesTypeEnum.TransferUnit)) {
				// TransferUnit needs a sub-kind. Belt matches colorant text containing "Transfer
				// Belt" or "(Belt)", case-insensitively; cleaner matches "cleaner". The belt check
				// is tested first. With neither flag set, no type restriction is added.
				if (params.getIsTransferBelt()) {
					criteries
							.add(restrictionFactory
									.and(restrictionFactory.eq(
											SupplyForecastDetailsResource.SuppliesType
													.getId(),
											IMarkerSupplies.MarkerSuppliesTypeEnum.TransferUnit),
											restrictionFactory
													.or(restrictionFactory.ilike(
															SupplyForecastDetailsResource.ColorantValue
																	.getId(),
															"%Transfer Belt%"),
															restrictionFactory.ilike(
																	SupplyForecastDetailsResource.ColorantValue
																			.getId(),
																	"%(Belt)%"))));
				} else if (params.getIsTransferCleaner()) {
					criteries
							.add(restrictionFactory
									.and(restrictionFactory.eq(
											SupplyForecastDetailsResource.SuppliesType
													.getId(),
											IMarkerSupplies.MarkerSuppliesTypeEnum.TransferUnit),
											restrictionFactory
													.ilike(SupplyForecastDetailsResource.ColorantValue
															.getId(),
															"%cleaner%")));
				}

			} else if (suppliesType.equals(IMarkerSupplies.MarkerSuppliesTypeEnum.Staples)) {
				criteries.add(restrictionFactory.eq(
						SupplyForecastDetailsResource.SuppliesType.getId(),
						IMarkerSupplies.MarkerSuppliesTypeEnum.Staples));
			}
		} else {
			// Nested pairs of or restrictions together accept any of the six supply types named in
			// the branches above.
			criteries
					.add(restrictionFactory
							.or(restrictionFactory
									.or(restrictionFactory
											.or(restrictionFactory
													.eq(SupplyForecastDetailsResource.SuppliesType
															.getId(),
															IMarkerSupplies.MarkerSuppliesTypeEnum.Toner),
													restrictionFactory
															.eq(SupplyForecastDetailsResource.SuppliesType
																	.getId(),
																	IMarkerSupplies.MarkerSuppliesTypeEnum.Opc)),
											restrictionFactory
													.or(restrictionFactory
															.eq(SupplyForecastDetailsResource.SuppliesType
																	.getId(),
																	IMarkerSupplies.MarkerSuppliesTypeEnum.Developer),
															restrictionFactory
																	.eq(SupplyForecastDetailsResource.SuppliesType
																			.getId(),
																			IMarkerSupplies.MarkerSuppliesTypeEnum.Fuser))),
									restrictionFactory
											.or(restrictionFactory
													.eq(SupplyForecastDetailsResource.SuppliesType
															.getId(),
															IMarkerSupplies.MarkerSuppliesTypeEnum.TransferUnit),
													restrictionFactory
															.eq(SupplyForecastDetailsResource.SuppliesType
																	.getId(),
																	IMarkerSupplies.MarkerSuppliesTypeEnum.Staples))));
		}

		// Colorant is matched exactly when configured.
		if (params.getColorantValue() != null) {
			criteries
					.add(restrictionFactory.eq(
							SupplyForecastDetailsResource.ColorantValue.getId(),
							params.getColorantValue()));
		}

		// The lower bound is inclusive: greater than or equal to from, built as gt or eq.
		Calendar from = params.getFrom();
		if (from != null) {
			criteries
					.add(restrictionFactory
							.or(restrictionFactory
									.gt(SupplyForecastDetailsResource.ExpectedReplacementDate
											.getId(), from),
									restrictionFactory
											.eq(SupplyForecastDetailsResource.ExpectedReplacementDate
													.getId(), from)));
		}

		// The upper bound is inclusive as well: less than or equal to to.
		Calendar to = params.getTo();
		if (to != null) {
			criteries
					.add(restrictionFactory
							.or(restrictionFactory
									.lt(SupplyForecastDetailsResource.ExpectedReplacementDate
											.getId(), to),
									restrictionFactory
											.eq(SupplyForecastDetailsResource.ExpectedReplacementDate
													.getId(), to)));
		}
		return criteries;
	}

	/**
	 * Describes the ten parameter fields shown in the summary, each keyed by its resource key and
	 * labelled by its localized text; getReportContentEntryData fills their values under the same
	 * keys.
	 */
	private List<ReportContentEntry.FieldDescriptor> getParamsDescriptors() {
		List<ReportContentEntry.FieldDescriptor> descriptors = new ArrayList<ReportContentEntry.FieldDescriptor>();
		descriptors
				.add(new ReportContentEntry.FieldDescriptor(
						"devicemgt.central.business.report.columns.report.name",
						propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.report.name")));
		descriptors
				.add(new ReportContentEntry.FieldDescriptor(
						"devicemgt.central.business.report.columns.creation.date",
						propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.creation.date")));
		descriptors
				.add(new ReportContentEntry.FieldDescriptor(
						"devicemgt.central.business.report.columns.group",
						propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.group")));
		descriptors
				.add(new ReportContentEntry.FieldDescriptor(
						"devicemgt.central.business.report.columns.devices",
						propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.devices")));
		descriptors
				.add(new ReportContentEntry.FieldDescriptor(
						"devicemgt.central.business.report.columns.managed.domains",
						propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.managed.domains")));
		descriptors
				.add(new ReportContentEntry.FieldDescriptor(
						"devicemgt.central.business.report.label.supply.type",
						propertyLocalizer
								.getResourceString("devicemgt.central.business.report.label.supply.type")));
		descriptors
				.add(new ReportContentEntry.FieldDescriptor(
						"devicemgt.central.business.report.label.toner.type",
						propertyLocalizer
								.getResourceString("devicemgt.central.business.report.label.toner.type")));
		descriptors
				.add(new ReportContentEntry.FieldDescriptor(
						"devicemgt.central.business.report.columns.period",
						propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.period")));
		descriptors
				.add(new ReportContentEntry.FieldDescriptor(
						"devicemgt.central.business.report.columns.sort.order",
						propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.sort.order")));
		descriptors
				.add(new ReportContentEntry.FieldDescriptor(
						"devicemgt.central.business.report.columns.sort.by",
						propertyLocalizer
								.getResourceString("devicemgt.central.business.report.columns.sort.by")));

		return descriptors;
	}
}
