/*
 * Builds a proactive supplies forecast report with four parts: a title, a parameters block, a bar
 * chart of how many supplies to buy per period, and a paged grid of forecast rows.
 * getReportContentEntries declares these entries in layout order. The framework then fills title,
 * parameters and chart through getReportContentEntryData, and the grid through
 * getReportContentEntryDataTotal and the paged getReportContentEntryData overload. Each of these
 * rebuilds SupplyHistoryParameters from the custom report parameter string. The grid and chart
 * paths resolve devices the same way: explicit device ids if present, otherwise a device listing
 * query for the chosen group and managed domains.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.report.proactive;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.business.supplymgt.report.SuppliesLocalizationUtils;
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
import net.xoaframework.solutionplatform.devicemgt.IDeviceGroupManagementService;
import net.xoaframework.solutionplatform.reportgenerator.CustomReportParameter;
import net.xoaframework.solutionplatform.reportgenerator.IChartModelFactoryService;
import net.xoaframework.solutionplatform.reportgenerator.IReportDataProvider;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

import org.apache.log4j.Logger;

public class MarkerSuppliesForecastDataProvider implements IReportDataProvider
{
	
	/**
	 * Used only to warn when the chart is asked for without both period dates.
	 */
	private final static Logger logger = Logger.getLogger(MarkerSuppliesForecastDataProvider.class);
	
	private final static String TITLE = "devicemgt.central.business.supplymgt.forecast.forecast";
	
	/**
	 * Fill colour for the chart's single "value" series.
	 */
	private static final Color COLOR = new Color(217, 241, 169);

	/**
	 * Grid columns used when the saved parameters name none. The paged grid query also passes them
	 * to JoinUtils.getProperties.
	 */
	private final static Collection<IProperty<?>> DEFAULT_PROPERTIES = Arrays.asList( new IProperty<?>[] {
	        IDeviceProperties.ModelName, MarkerSuppliesProperties.TonerType, MarkerSuppliesProperties.NumberToBuy});

	private final ReportType reportType;
	
	private final IListingManagerService manager;

	private final IMarkerSuppliesForecastRepository repository;
	
	private final IChartModelFactoryService chartModelFactory;

	private final PropertyLocalizer propertyLocalizer;
	
	private final IDeviceGroupManagementService deviceGroupManagementService;
	
	public MarkerSuppliesForecastDataProvider(
	        ReportType reportType,
            IListingManagerService manager,
	        IMarkerSuppliesForecastRepository repository,
	        IChartModelFactoryService chartModelFactory,
	        PropertyLocalizer propertyLocalizer,
	        IDeviceGroupManagementService deviceManagementService)
	{
		super();
		this.reportType = reportType;
		this.manager = manager;
		this.repository = repository;
		this.chartModelFactory = chartModelFactory;
		this.propertyLocalizer = propertyLocalizer;
		this.deviceGroupManagementService = deviceManagementService;
	}

	@Override
	public ReportType getReportType()
	{
		return this.reportType;
	}

		/**
		 * The order in which entries are added is the order the report lays them out. Only the
		 * grid entry carries field descriptors built from the chosen columns.
		 */
		@Override
	public List<ReportContentEntry> getReportContentEntries(ReportParameterValues parameters)
	{
		List<ReportContentEntry> elements = new ArrayList<ReportContentEntry>();

		// title
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Title.name()));

		// params
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Parameters.name(), getParamsDescriptors()));

		// chart
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Chart.name()));

		// table
		SupplyHistoryParameters params = new SupplyHistoryParameters(((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());
		// Default columns are filled in first, so a report saved without a column choice still
		// gets model, toner type and number-to-buy columns. getExtraProperties supplies the labels
		// for the columns that are not device properties.
		params.setColumnIdsIfNull(DEFAULT_PROPERTIES);
		
		elements.add(new ReportContentEntry(
		                                ReportContentEntry.EntryType.Grid.name(),
		                                this.propertyLocalizer.getLocalizedDescriptors(params.getColumnIds(), getExtraProperties()), true, 10000));

		return elements;
	}

	/**
	 * Fills the title, parameters and chart entries. A grid entry, or any other type, gets an
	 * empty list here, because grid rows come only from the paged overload.
	 */
	@Override
	public List<Map<String, String>> getReportContentEntryData(
	        ReportContentEntry element, ReportParameterValues parameters)
	{
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		if (element.isTitle())
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put(ReportContentEntry.EntryType.Title.name(), this.propertyLocalizer.getResourceString(TITLE));
			result.add(map);

		} else if (element.isParameters())
		{
			SupplyHistoryParameters params = new SupplyHistoryParameters(
			                                ((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());
			// ParamsUtils fills the six shared keys from the parameters and the listing manager,
			// using one date-and-time format and one date-only format.
			Map<String, String> map = ParamsUtils.newParamsEntry(params, this.manager,
			                                new String[] {"devicemgt.central.business.report.columns.report.name", 
			                                        "devicemgt.central.business.report.columns.creation.date", 
			                                        "devicemgt.central.business.report.columns.group", 
			                                        "devicemgt.central.business.report.columns.devices",
			                                        "devicemgt.central.business.report.columns.managed.domains",
			                                        "devicemgt.central.business.report.columns.period" },
			                                new Format[] {
			                                        new SimpleDateFormat(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")),
			                                        new SimpleDateFormat(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyy")) });
			map.put("devicemgt.central.business.report.label.supply.type", this.propertyLocalizer.getResourceString(StringIds.idHistory(params)));
			map.put("devicemgt.central.business.report.label.toner.type", this.propertyLocalizer.getResourceString(StringIds.colorId(params.getColorantValue())));

			String sort = params.getSort();
			Boolean isAsc = params.isAsc();

			// The sort order and a named sort column appear only when both the column and its
			// direction are saved. Otherwise the sort-order key is left out and sort-by shows the
			// localized "no sort" text.
			if ((sort != null) && (isAsc != null))
			{
				map.put("devicemgt.central.business.report.columns.sort.order", this.propertyLocalizer.getResourceString(StringIds.getSortOrder(isAsc)));
				map.put(
				        "devicemgt.central.business.report.columns.sort.by",
				        Utils.getCustomisedOrLocalizedColumnName(sort, getExtraProperties(),
				                                this.propertyLocalizer));
			} else
			{
				map.put("devicemgt.central.business.report.columns.sort.by", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));
			}

			result.add(map);
			
		} else if (element.isChart())
		{
			Map<String, String> map = new HashMap<String, String>();
			// Bar chart with the period on one axis and number to buy on the other. Its entries
			// come from getChartData, so a missing group or missing dates yield a chart with no
			// bars.
			map.put(ReportContentEntry.EntryType.ChartModel.name(), this.chartModelFactory.newChartModel().addType(ChartType.Bar)
			        .addAxisNames(new AxisNames(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.period"),
			                                this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.number.to.buy")))
			        .addColor("value", COLOR).addChartEntries(getChartData(parameters)).toContentString());
			result.add(map);
		}

		return result;
	}

	/**
	 * Non-grid entries always count as one row.
	 */
	@Override
	public Long getReportContentEntryDataTotal(ReportContentEntry element, ReportParameterValues parameters)
	{
		if (!element.isGrid())
		{
			return 1L;
		}

		Collection<Long> deviceIds = null;
		SupplyHistoryParameters params = new SupplyHistoryParameters(
		                ((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());

		// Without a device group the total is 0, even when explicit device ids are present. The
		// paged overload and getChartData apply the same rule, so counts and rows agree.
		if (params.getDeviceGroupId() == null)
		{
			return 0l;
		}
		
		// Explicit device ids take precedence over the group lookup. An empty lookup result means
		// nothing to count.
		if ((params.getDeviceIds() != null) && (params.getDeviceIds().size() > 0))
		{
			deviceIds = params.getDeviceIds();
		} else
		{
			deviceIds = getDeviceIds(params);
			if ((deviceIds == null) || (deviceIds.size() <= 0))
				return 0l;
		}
		
		Long total = this.repository.getTotal(deviceIds, params);
		// The repository total is clipped to the saved start/limit window. With a total of 100,
		// start 20 and limit 50 the result is min(80, 50) = 50. With a total of 30 it is 10. With
		// a total of 10, 10 - 20 = -10 is raised to 0.
		return params.getStart() != null && params.getLimit() != null
				? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
	}
	
	/**
	 * Resolves the group's devices through the device listing service, passing 0 and -1 as the
	 * query window. Returns an empty list when no such service is registered, and callers treat
	 * that as an empty report.
	 */
	private List<Long> getDeviceIds(SupplyHistoryParameters params)
	{
		List<Long> retVal = new ArrayList<Long>();
		IListingService<IResource> service = this.manager.getService(IDevice.class.getName());

		if (service == null) {
			return retVal;
		}

		try {
			retVal = service.getResourceIdList(service.instanceQueryFilter(0, -1, null, createCriteries(service, params)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return retVal;
	}

	/**
	 * Returns one page of grid rows as strings keyed by property id. Non-grid entries, a missing
	 * group and an empty device set all give an empty list.
	 */
	@Override
	public List<Map<String, String>> getReportContentEntryData(
	        ReportContentEntry element, ReportParameterValues parameters, Integer inStart,
	        Integer inLimit)
	{
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		if (!element.isGrid())
		{
			return result;
		}

		Collection<Long> deviceIds = null;
		SupplyHistoryParameters params = new SupplyHistoryParameters(
		                ((StringWithId)parameters.get(CustomReportParameter.getInstance()))
		                                .getStringValue());
		
		if (params.getDeviceGroupId() == null)
		{
			return result;
		}
		
		if ((params.getDeviceIds() != null) && (params.getDeviceIds().size() > 0))
		{
			deviceIds = params.getDeviceIds();
		} else
		{
			deviceIds = getDeviceIds(params);
			if ((deviceIds == null) || (deviceIds.size() <= 0))
				return result;
		}
		
		Integer start, limit;
		if (params.getStart() != null && params.getLimit() != null)
		{
			// The caller's page is taken relative to the saved start/limit window. With a saved
			// start of 20 and limit of 50, an inStart of 10 and inLimit of 100 query from row 30
			// with limit 40. An inStart at or past the window's end returns no rows.
			if (params.getLimit() <= inStart)   // the page starts past the window's end
				return result;
			start = params.getStart() + inStart;
			limit = Math.min(params.getLimit() - inStart, inLimit);
		} else
		{
			// With no saved window, the caller's page is passed through unchanged.
			start = inStart;
			limit = inLimit;
		}
				
		// Sorting uses the saved column and direction, and is applied by the repository before the
		// start/limit page is cut.
		List<Map<String, Object>> rows = this.repository.getList(deviceIds, params, params.getSortWithMode(),
		                                        params.isAsc(), start, limit);
		// The columns emitted per row are the saved column ids, with DEFAULT_PROPERTIES as the
		// fallback. This keeps the rows aligned with the descriptors declared in
		// getReportContentEntries.
		Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);

		for (Map<String, Object> row : rows)
		{
			Map<String, String> entry = new HashMap<String, String>();

			for (IProperty<?> prop : props)
			{
				Object value = row.get(prop.getId());
				String output;
				// A missing value becomes an empty string, so every chosen column has a key in
				// every row map.
				if (value == null)
				{
					output = "";
				} else if (MarkerSuppliesProperties.TonerType.getId().equals(prop.getId()))
				{
					output = SuppliesLocalizationUtils.localizeSupplyType(this.propertyLocalizer, value.toString());
				} else
				{
					output = row.get(prop.getId()).toString();	
				}
				
				entry.put(prop.getId(), output);
			}
			
			result.add(entry);
		}

		return result;
	}

	/**
	 * Builds one chart point per repository row. The label is the row's time and the value is its
	 * number to buy.
	 */
	private List<ChartEntry> getChartData(ReportParameterValues parameters)
	{
		List<ChartEntry> data = new ArrayList<ChartEntry>();

		Collection<Long> deviceIds = null;
		SupplyHistoryParameters params = new SupplyHistoryParameters(
		                ((StringWithId)parameters.get(CustomReportParameter.getInstance()))
		                                .getStringValue());
		
		if (params.getDeviceGroupId() == null)
		{
			return data;
		}
		
		if ((params.getDeviceIds() != null) && (params.getDeviceIds().size() > 0))
		{
			deviceIds = params.getDeviceIds();
		} else
		{
			deviceIds = getDeviceIds(params);
			if ((deviceIds == null) || (deviceIds.size() <= 0))
				return data;
		}
		
		Calendar from = params.getFrom();
		Calendar to = params.getTo();

		if ((from != null) && (to != null))
		{
			long mills = to.getTimeInMillis() - from.getTimeInMillis();
			// Whole days via integer division. A 40-day range gives 40 > 31, so labels use
			// month/year. An exactly 31-day range, or a range shorter than a day (0), keeps
			// month/day/year labels.
			long days = mills / (1000 * 60 * 60 * 24);

			Format format = new SimpleDateFormat(this.propertyLocalizer
			                .getResourceString((days > 31) ? "devicemgt.central.business.report.format.mmyyyy"
			                                : "devicemgt.central.business.report.format.mmddyyyy"));
			
			// The casts below expect each row to hold a Calendar under Time and a Long under
			// NumberToBuy. Points are added in the order the repository returns the rows.
			List<Map<String, Object>> rows = this.repository.getNumberToBuy(deviceIds, params);

			for (Map<String, Object> row : rows)
			{
				Calendar time = (Calendar) row.get(MarkerSuppliesProperties.Time.getId());
				Long count = (Long) row.get(MarkerSuppliesProperties.NumberToBuy.getId());
				data.add(new ChartEntry(format.format(time.getTime()), count));
			}
		} else
		{
			// If either date is missing, the chart is empty and a warning is logged rather than an
			// exception thrown.
			MarkerSuppliesForecastDataProvider.logger
			                .warn(
			                	"No dates specified for the chart from=" + from
			                                + " to=" + to + ". Return empty chart");
		}

		return data;
	}

	/**
	 * Labels for grid columns that are not device properties, keyed by column id. They are used
	 * both for the grid descriptors and to name the sort column in the parameters block.
	 */
	private Map<String, String> getExtraProperties()
	{
		Map<String, String> res = new HashMap<String, String>();
		res.put(MarkerSuppliesProperties.TonerType.getId(),
		                this.propertyLocalizer.getResourceString("devicemgt.central.business.report.label.toner.type"));
		res.put("suppliesType",
		                this.propertyLocalizer.getResourceString("devicemgt.central.business.report.label.supply.type"));
		res.put(MarkerSuppliesProperties.NumberToBuy.getId(),
		                this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.number.to.buy"));

		return res;
	}

	/**
	 * Builds the device listing restrictions. The group restriction matches devices whose group
	 * ids fall in the set returned by filterDeviceGroupIdsByManagedDomainIds for the group and the
	 * saved domains. The domain restriction is added only for a non-empty domain list. Every
	 * current caller has already checked for a non-null group, so the group restriction is always
	 * present.
	 */
	private List<Object> createCriteries(IListingService<IResource> service, SupplyHistoryParameters params) throws Exception
	{
		IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
		List<Object> criteries = new ArrayList<Object>();
		
		Long deviceGroupId = params.getDeviceGroupId();
		
		if(deviceGroupId != null) {
			criteries.add(restrictionFactory.in(IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(), 
					this.deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(params.getManagedDomainIds(), deviceGroupId)));
		}
		
		if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty())
		{
			criteries.add(restrictionFactory.in(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(), 
							params.getManagedDomainIds()));
		}
		
		return criteries;
	}
	
	/**
	 * Declares the ten parameter fields in display order. Each key matches a key written by the
	 * parameters branch of getReportContentEntryData. The sort-order field has no value when no
	 * sort is saved.
	 */
	private List<ReportContentEntry.FieldDescriptor> getParamsDescriptors()
	{
		List<ReportContentEntry.FieldDescriptor> descriptors = new ArrayList<ReportContentEntry.FieldDescriptor>();

		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.report.name", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.report.name")));	
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.creation.date", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.creation.date")));		
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.group", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.group")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.devices", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.devices")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.managed.domains", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.managed.domains")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.label.supply.type", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.label.supply.type")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.label.toner.type", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.label.toner.type")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.period", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.period")));		
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.sort.order", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.order")));		
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.sort.by", this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.by")));					

		return descriptors;
	}
}
