/*
 * Supplies the data for a report of trouble recovery times grouped by severity level, made of four
 * entries: title, parameters, a pie chart and a grid. Each call re-parses the report's custom
 * parameter string into DeviceHistoryParameters, and the chosen device group id is narrowed to the
 * managed domains through the group management service before the repository is queried.
 * getReportContentEntries declares the entries, the non-paged data method fills the title,
 * parameters and chart, and the paged method fills the grid. getReportContentEntryDataTotal counts
 * grid rows against the same stored start/limit window that the paged method uses, so the two stay
 * consistent.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.report.history;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleProperties;
import com.samsung.solution.app.reports.central.localapi.troublemgt.dao.IDeviceRecoveryTimeBySeverityRepository;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartEntry;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartType;

import java.text.Format;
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
import net.xoaframework.solutionplatform.reportgenerator.IChartModelFactoryService;
import net.xoaframework.solutionplatform.reportgenerator.IReportDataProvider;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;
import net.xoaframework.solutionplatform.reportimpl.utils.ChartHelper;
import net.xoaframework.solutionplatform.reportimpl.utils.FormatHelper;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

import org.apache.commons.lang.ObjectUtils;

public class DeviceRecoveryTimeBySeverityDataProvider implements IReportDataProvider
{
	/**
	 * Grid columns used when the stored parameters choose none, in display order: severity, count,
	 * number of devices, average time, maximum time; also handed to JoinUtils when resolving the
	 * chosen columns to properties.
	 */
	private static final Collection<IProperty<?>> DEFAULT_PROPERTIES =
			Arrays.asList(TroubleProperties.TroubleSeverityLevel, TroubleProperties.Count,
					TroubleProperties.NumberOfDevices, TroubleProperties.AverageTime, TroubleProperties.MaximumTime);
	private final ReportType reportType;
	private final IListingManagerService manager;

	private final IDeviceRecoveryTimeBySeverityRepository repository;
	private final IChartModelFactoryService chartModelFactory;
	private final PropertyLocalizer propertyLocalizer;
	private final IDeviceGroupManagementService deviceGroupManagementService;

	/**
	 * Stores the injected collaborators as given, with no null checks; every later method depends
	 * on them.
	 */
	public DeviceRecoveryTimeBySeverityDataProvider(ReportType reportType, IListingManagerService manager,
			IDeviceRecoveryTimeBySeverityRepository repository, IChartModelFactoryService chartModelFactory,
			PropertyLocalizer propertyLocalizer, IDeviceGroupManagementService deviceManagementService)
	{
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
		return reportType;
	}

	/**
	 * Declares the entries in the order title, parameters, chart, grid. Only the grid depends on
	 * the parameters: its column descriptors come from the stored column ids, or
	 * DEFAULT_PROPERTIES when none are set, localized with the headers from getExtraProperties.
	 * The cast assumes the custom parameter value is a StringWithId; any other type throws
	 * ClassCastException.
	 */
	@Override
	public List<ReportContentEntry> getReportContentEntries(ReportParameterValues parameters)
	{
		List<ReportContentEntry> elements = new ArrayList<ReportContentEntry>();
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Title.name()));
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Parameters.name(), getParamsDescriptors()));
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Chart.name()));

		DeviceHistoryParameters params =
				new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
		params.setColumnIdsIfNull(DEFAULT_PROPERTIES);
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Grid.name(), propertyLocalizer
				.getLocalizedDescriptors(params.getColumnIds(), getExtraProperties()), true, 10000));
		return elements;
	}

	/**
	 * Returns one map for a title, parameters or chart entry and an empty list for anything else,
	 * including the grid, which only the paged overload fills.
	 */
	@Override
	public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element, ReportParameterValues parameters)
	{
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		if (element.isTitle())
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put(ReportContentEntry.EntryType.Title.name(),
					propertyLocalizer.getResourceString("devicemgt.central.business.troublemgt.history.severity.recovery"));
			result.add(map);
		}
		else if (element.isParameters())
		{
			DeviceHistoryParameters params =
					new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());

			// The six label keys are the same ids that getParamsDescriptors declares, so each
			// value lands under its column; the two SimpleDateFormat instances are built from
			// localized pattern strings.
			Map<String, String> map =
					ParamsUtils
							.newParamsEntry(
									params,
									manager,
									new String[] { "devicemgt.central.business.report.columns.report.name", "devicemgt.central.business.report.columns.creation.date",
											"devicemgt.central.business.report.columns.group", "devicemgt.central.business.report.columns.devices",
											"devicemgt.central.business.report.columns.managed.domains", "devicemgt.central.business.report.columns.period" },
									new Format[] { new SimpleDateFormat(
											propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")),
											new SimpleDateFormat(propertyLocalizer
													.getResourceString("devicemgt.central.business.report.format.mmddyyyy")) });

			// Sort order and sort-by are both written only when the sort column and the direction
			// are set. Otherwise only sort-by is written, with a "no sort" text, and the
			// sort-order field stays absent from the map.
			if (params.getSort() != null && params.isAsc() != null)
			{
				map.put("devicemgt.central.business.report.columns.sort.order",
						propertyLocalizer.getResourceString(StringIds.getSortOrder(params.isAsc())));
				map.put("devicemgt.central.business.report.columns.sort.by",
						Utils.getCustomisedOrLocalizedColumnName(params.getSort(), getExtraProperties(), propertyLocalizer));
			}
			else
			{
				map.put("devicemgt.central.business.report.columns.sort.by",
						propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));
			}

			result.add(map);
		}
		else if (element.isChart())
		{

			Map<String, String> map = new HashMap<String, String>();
			// The colours are keyed by the same localized labels that getChartData gives its
			// entries, so changing a label key in one place but not the other breaks the colour
			// match.
			map.put(ReportContentEntry.EntryType.ChartModel.name(), chartModelFactory.newChartModel().addType(ChartType.Pie)
					.addChartEntries(getChartData(parameters))
					.addColor(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.critical"), ChartHelper.colorCritical)
					.addColor(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.warning"), ChartHelper.colorWarning)
					.addColor(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.information"),
							ChartHelper.colorInformation)
					.addNoDataMessage(propertyLocalizer.getResourceString("devicemgt.central.business.report.no.info.available"))
					.toContentString());
			result.add(map);
		}
		return result;
	}

	/**
	 * Non-grid entries count as a single row. For the grid, the repository total is clipped to the
	 * stored window when one is set.
	 */
	@Override
	public Long getReportContentEntryDataTotal(ReportContentEntry element, ReportParameterValues parameters)
	{
		if (element.isGrid() == false)
		{
			return 1L;
		}
		DeviceHistoryParameters params =
				new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());

		Long deviceGroupId = params.getDeviceGroupId();
		// With no device group selected, the grid is empty, as in the paged method.
		if (deviceGroupId == null)
		{
			return 0L;
		}
		Collection<Long> groupIds =
				deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(params.getManagedDomainIds(), deviceGroupId);

		// This counts rows for the group ids narrowed to the managed domains, over the from/to
		// period, clipped to the stored window.
		Long total = repository.getTotal(groupIds, params.getFrom(), params.getTo());
		// Worked case with a stored start of 100 and limit of 50: a total of 300 gives min(200,
		// 50) = 50, a total of 130 gives 30, and a total of 90 gives min(-10, 50) = -10, which max
		// raises to 0.
		return params.getStart() != null && params.getLimit() != null
				? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
	}

	/**
	 * Fills one grid page. Rows come from the repository as maps keyed by property id and are
	 * turned into display strings for the chosen columns. Non-grid entries, and reports with no
	 * device group, get an empty list.
	 */
	@Override
	public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element, ReportParameterValues parameters,
			Integer inStart, Integer inLimit)
	{
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		if (element.isGrid() == false)
		{
			return result;
		}

		DeviceHistoryParameters params =
				new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());

		Long deviceGroupId = params.getDeviceGroupId();

		if (deviceGroupId == null)
		{
			return result;
		}

		// Without a stored window the requested page is passed to the repository unchanged.
		Integer start = inStart;
		Integer limit = inLimit;
		if (params.getStart() != null && params.getLimit() != null)
		{
			// When the stored report carries its own window, the requested page is taken relative
			// to it. For example, stored start 100, limit 50 and requested start 20, limit 30 give
			// start 120 and limit 30; requested start 40 gives start 140 and limit 10. Because
			// inStart is unboxed here, it must not be null when both stored values are set.
			if (params.getLimit() <= inStart)   // the page starts past the window's end
			{
				return result;
			}
			else
			{
				start = params.getStart() + inStart;
				limit = Math.min(params.getLimit() - inStart, inLimit);
			}
		}

		// The same group filtering, period, sort column with its mode, and direction as the total,
		// so the page and the count cover the same rows.
		List<Map<String, Object>> aggregates =
				repository.getList(
						deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(params.getManagedDomainIds(), deviceGroupId),
						params.getFrom(), params.getTo(), params.getSortWithMode(), params.isAsc(), start, limit);

		// An empty page skips the lookup of the format string and the column resolution.
		if (aggregates.isEmpty())
		{
			return result;
		}
		// Pattern used to render millisecond durations for the average and maximum time columns.
		String format = propertyLocalizer.getResourceString("devicemgt.central.business.report.format.ms.to.date");
		// Resolves the stored column ids to properties, passing DEFAULT_PROPERTIES in; the order
		// of the result sets the order in which each row's keys are filled.
		Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);
		for (Map<String, Object> aggregate : aggregates)
		{
			Map<String, String> entry = new HashMap<String, String>();

			for (IProperty<?> prop : props)
			{
				// A column the repository did not return gives null here and falls to the last
				// branch, which writes an empty string.
				Object value = aggregate.get(prop.getId());

				// The casts in these branches assume the repository types: severity as
				// TroubleDescriptorSeverity, average as Double, maximum as Long. Any other type
				// throws ClassCastException.
				if (value != null && TroubleProperties.TroubleSeverityLevel.getId().equals(prop.getId()))
				{
					entry.put(TroubleProperties.TroubleSeverityLevel.getId(), getLocalizedLevel(((TroubleDescriptorSeverity) value)));
				}
				else if (value != null && TroubleProperties.AverageTime.getId().equals(prop.getId()))
				{
					// The average is fractional, so it is rounded to whole milliseconds before
					// formatting; for example, 1500.5 becomes 1501 and 1500.4 becomes 1500.
					final double averageTime = (Double) value;
					entry.put(TroubleProperties.AverageTime.getId(),
							FormatHelper.millisToDateString(Math.round(averageTime), format));
				}
				else if (value != null && TroubleProperties.MaximumTime.getId().equals(prop.getId()))
				{
					final Long maximumTime = (Long) value;
					entry.put(TroubleProperties.MaximumTime.getId(), FormatHelper.millisToDateString(maximumTime, format));
				}
				else
				{
					// Count, number of devices and any other column are written with toString, and
					// a null value becomes "".
					entry.put(prop.getId(), ObjectUtils.toString(value, ""));
				}
			}
			result.add(entry);
		}

		return result;
	}

	/**
	 * Maps the three known severity levels to their localized labels; any other value, including
	 * null, yields an empty string.
	 */
	private String getLocalizedLevel(TroubleDescriptorSeverity level)
	{
		if (TroubleDescriptorSeverity.Critical.equals(level))
		{
			return propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.critical");
		}
		else if (TroubleDescriptorSeverity.Warning.equals(level))
		{
			return propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.warning");
		}
		else if (TroubleDescriptorSeverity.Information.equals(level))
		{
			return propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.information");
		}
		return "";
	}

	/**
	 * Builds a map from each default column's property id to its localized header. It is rebuilt
	 * on each call and used both for the grid descriptors and for the sort-by column name.
	 */
	private Map<String, String> getExtraProperties()
	{
		Map<String, String> res = new HashMap<String, String>();
		res.put(TroubleProperties.TroubleSeverityLevel.getId(),
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.severity.level"));
		res.put(TroubleProperties.Count.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.count"));
		res.put(TroubleProperties.NumberOfDevices.getId(),
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.number.of.devices"));
		res.put(TroubleProperties.AverageTime.getId(),
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.average.time"));
		res.put(TroubleProperties.MaximumTime.getId(),
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.max.time"));
		return res;
	}

	/**
	 * Produces the pie chart counts for the chosen group, narrowed to the managed domains, over
	 * the from/to period. It makes one repository call per severity, always in critical, warning,
	 * information order.
	 */
	private List<ChartEntry> getChartData(ReportParameterValues parameters)
	{

		DeviceHistoryParameters params =
				new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
		Long deviceGroupId = params.getDeviceGroupId();
		if (deviceGroupId == null)
		{
			// With no device group the chart still gets all three entries, each with a count of
			// zero.
			return getChartData(0L, 0L, 0L);
		}
		Collection<Long> groupIds =
				deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(params.getManagedDomainIds(), deviceGroupId);
		Long criticals =
				repository.getDevicesTroublesCurrentCount(groupIds, TroubleDescriptorSeverity.Critical, params.getFrom(), params.getTo());
		Long warnings =
				repository.getDevicesTroublesCurrentCount(groupIds, TroubleDescriptorSeverity.Warning, params.getFrom(), params.getTo());
		Long infos =
				repository.getDevicesTroublesCurrentCount(groupIds, TroubleDescriptorSeverity.Information, params.getFrom(), params.getTo());
		return getChartData(criticals, warnings, infos);
	}

	/**
	 * The labels use the same resource keys as the chart's addColor calls, so each entry picks up
	 * its severity colour.
	 */
	private List<ChartEntry> getChartData(Long criticals, Long warnings, Long infos)
	{
		List<ChartEntry> data = new ArrayList<ChartEntry>();

		data.add(new ChartEntry(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.critical"), criticals));
		data.add(new ChartEntry(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.warning"), warnings));
		data.add(new ChartEntry(propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.information"), infos));
		return data;
	}

	/**
	 * Declares the eight parameter fields: the six handled by ParamsUtils plus sort order and
	 * sort-by. Each id is its resource key, matching the keys written into the parameters map, and
	 * each label is that key localized.
	 */
	private List<ReportContentEntry.FieldDescriptor> getParamsDescriptors()
	{
		List<ReportContentEntry.FieldDescriptor> descriptors = new ArrayList<ReportContentEntry.FieldDescriptor>();
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.report.name",
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.report.name")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.creation.date",
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.creation.date")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.group",
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.group")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.devices",
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.devices")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.managed.domains",
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.managed.domains")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.period",
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.period")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.sort.order",
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.order")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.sort.by",
				propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.sort.by")));
		return descriptors;
	}
}
