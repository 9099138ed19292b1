/*
 * Supplies the rows of a device supply report through the IReportDataProvider methods.
 * getReportContentEntries declares a title, a parameters block and a grid; the two-argument
 * getReportContentEntryData fills the first two, while the four-argument overload builds the grid.
 * Grid rows come from a device listing narrowed by group, optional device ids and four supply
 * types, one row per resource id, each extended with cyan, magenta, yellow, black and drum
 * replacement counts read from the history repository for the requested period. Rows are then
 * optionally sorted and cut to the requested page, and getReportContentEntryDataTotal counts them
 * by running the same build without paging.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.toner;

import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesProperties;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesLifecycleHistoryRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyColorEnum;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyInformationResource;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
import net.xoaframework.solutionplatform.columns.IResouceLabelService;
import net.xoaframework.solutionplatform.devicemgt.IDeviceGroupManagementService;
import net.xoaframework.solutionplatform.reportgenerator.CustomReportParameter;
import net.xoaframework.solutionplatform.reportgenerator.IReportDataProvider;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

import org.apache.commons.collections.CollectionUtils;

public class TonerReplacementInformationDataProvider implements IReportDataProvider {

	/**
	 * Resource key localized into the single value of the title row.
	 */
	private static final String TITLE = "devicemgt.central.business.supplymgt.current.toner";

	/**
	 * Joined with the selected and default columns when the listing service is looked up, so these
	 * two properties are requested even if the user picked other columns.
	 */
	private static final Collection<IProperty<?>> MANDATORY_PROPERTIES = Arrays.<IProperty<?>>asList(
			  IDeviceProperties.ModelName
			, SupplyInformationResource.ColorantValue
	);
	  
	/**
	 * Columns used when the parameters name none, and also passed to JoinUtils for both the
	 * service lookup and the per-row property list.
	 */
	private static final Collection<IProperty<?>> DEFAULT_PROPERTIES = Arrays.<IProperty<?>>asList(
			  IDeviceProperties.ModelName
			, IDeviceProperties.SerialNumber
			, IDeviceProperties.HostName
			, IDeviceProperties.Location
			, SupplyInformationResource.ColorantValue
			, SupplyInformationResource.Description
			, SupplyInformationResource.MaxCapacity
			, SupplyInformationResource.CurrentLevel
			, SupplyInformationResource.SupplyUnit
			, SupplyInformationResource.ReplaceTime
	);

	private final ReportType reportType;
	/**
	 * Source of the device listing service, and also handed to ParamsUtils when the parameters row
	 * is built.
	 */
	private final IListingManagerService manager;
	private final PropertyLocalizer propertyLocalizer;
	private final IResouceLabelService labelCustomizationService;
	/**
	 * Queried once per grid row for replacement counts within the requested period.
	 */
	private final IMarkerSuppliesLifecycleHistoryRepository repository;
	/**
	 * Narrows the requested device group by the parameters' managed domain ids before it becomes a
	 * listing restriction.
	 */
	private final IDeviceGroupManagementService deviceGroupManagementService;

	public TonerReplacementInformationDataProvider(ReportType reportType, IListingManagerService manager, PropertyLocalizer propertyLocalizer
			, IResouceLabelService labelCustomizationService
			, IMarkerSuppliesLifecycleHistoryRepository repository,
			IDeviceGroupManagementService deviceManagementService) {
		this.reportType = reportType;
		this.manager = manager;
		this.propertyLocalizer = propertyLocalizer;
		this.labelCustomizationService = labelCustomizationService;
		this.repository = repository;
		this.deviceGroupManagementService = deviceManagementService;
	}

	@Override
	public ReportType getReportType() {
		return this.reportType;
	}

	@Override
	public List<ReportContentEntry> getReportContentEntries(ReportParameterValues parameters) {
		List<ReportContentEntry> elements = new ArrayList<ReportContentEntry>();
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Title.name()));
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Parameters.name(), this.getParamsDescriptors()));
		// Requires the parameter values to hold a StringWithId under CustomReportParameter; its
		// string is what DeviceHistoryParameters reads the columns, group, devices and period
		// from.
		DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
		params.setColumnIdsIfNull(DEFAULT_PROPERTIES);
		// Grid columns are the chosen column ids, labelled with help from the extra labels for the
		// five counter columns and two supply columns.
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Grid.name(), new DescriptorLocalizer(this.propertyLocalizer, this.labelCustomizationService).getLocalizedDescriptors(params.getColumnIds(), getExtraProperties()), true, Integer.valueOf(10000)));
		return elements;
	}

	@Override
	public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element, ReportParameterValues parameters) {
		// Returns one map for a title or parameters entry and an empty list for anything else,
		// since grid rows are served only by the four-argument overload.
		List result = new ArrayList();
		Map<String, String> map;
		if (element.isTitle()) {
			map = new HashMap<>();
			map.put(ReportContentEntry.EntryType.Title.name(), this.propertyLocalizer.getResourceString(TITLE));
			result.add(map);
		} else if (element.isParameters()) {
			DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters
					.get(CustomReportParameter.getInstance())).getStringValue());
			// The six label keys and the two date formats, whose patterns come from localized
			// resource strings, are handed to ParamsUtils to build the one parameters row.
			Map<String, String> paramsMap = ParamsUtils.newParamsEntry(params, this.manager
					, new String[] { "devicemgt.central.business.report.columns.report.name"
							, "devicemgt.central.business.report.columns.creation.date"
							, "devicemgt.central.business.report.columns.group"
							, "devicemgt.central.business.report.columns.devices"
							, "devicemgt.central.business.report.columns.managed.domains"
							, "devicemgt.central.business.report.columns.period" }
					, new Format[] { new SimpleDateFormat(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm"))
							, new SimpleDateFormat(this.propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyy")) });
			result.add(paramsMap);
		}

		return result;
	}

	@Override
	public Long getReportContentEntryDataTotal(ReportContentEntry element, ReportParameterValues parameters) {
		// Title and parameters entries each produce exactly one row; the grid count rebuilds all
		// rows with null start and limit so no paging cuts it short.
		if (!element.isGrid()) {
			return Long.valueOf(1L);
		} else {
			List data = this.getReportContentEntryData(element, parameters, null, null);
			return data == null ? Long.valueOf(0L) : Long.valueOf(data.size());
		}
	}

	@Override
	public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element, ReportParameterValues parameters, Integer inStart, Integer inLimit) {
		ArrayList result = new ArrayList();
		// Non-grid entries get an empty list here, mirroring the two-argument overload which
		// serves them.
		if (!element.isGrid()) {
			return result;
		} else {
			DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters
					.get(CustomReportParameter.getInstance())).getStringValue());
			// Without a device group the report is empty rather than listing every device.
			if (params.getDeviceGroupId() == null) {
				return result;
			} else {
				// The whole listing is fetched from offset 0 because rows are merged by resource
				// id and sorted in memory, so paging can only be applied afterwards.
				Integer start = Integer.valueOf(0);
				Integer limit = Integer.valueOf(Integer.MAX_VALUE);
				IListingService<IResource> service = this.manager
						.getService(IDevice.class.getName(), JoinUtils.getJoinProperties(
								params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
				// No listing service for the joined properties means no rows.
				if (service == null) {
					return result;
				} else {
					List<IResource> list = null;

					try {
						list = service.getListing(service.instanceQueryFilter(start
								.intValue(), limit.intValue(), null, this.createCriteries(service, params)));
					} catch (Exception e) {
						// Checked failures from building criteria or reading the listing are
						// rethrown unchecked, so the caller gets no partial grid.
						throw new RuntimeException(e);
					}

					Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);
					Iterator<IResource> iter = list.iterator();
					// Keyed by resource id so the listing, which may return the same resource more
					// than once, yields one row per id.
					HashMap<Long, Map<String, String>> resultColours = new HashMap<>();

					while (iter.hasNext()) {
						IResource resource = iter.next();
						// A resource id already seen is skipped, so each row is built from the
						// first listing item carrying that id.
						if (resultColours.containsKey(resource.getResourceId())) {
							continue;
						}
						Map<String, String> entry = new HashMap<>();
						for (IProperty<?> property : props) {
							// The capacity is read as a Long. Null or negative shows as "?",
							// so -1 becomes "?" and 80 becomes "80".
							if (SupplyInformationResource.MaxCapacity.getId().equals(property.getId())) {
								Long capacity = (Long) resource.getPropertyValue(property);
								entry.put(property.getId(), capacity == null || capacity < 0 ? "?" : String.valueOf(capacity));
							} else {
								// Every other column holds the localized text of the property
								// value.
								entry.put(property.getId(), this.propertyLocalizer.getPropertyValue(resource, property.getId()));
							}
						}
						// Counts are read per resource with a one-element id set and the period
						// bounds from the parameters.
						List<Map<String, Object>> replacements = this.repository
								.getNumberOfReplacements(Collections.singleton(resource.getResourceId())
										, params.getFrom(), params.getTo());
						// All five counters start at zero so every row has all five count columns
						// even when the repository returns nothing.
						Map<String, Long> colours = new HashMap<>();
						colours.put(SupplyColorEnum.cyan.toString(), 0L);
						colours.put(SupplyColorEnum.magenta.toString(), 0L);
						colours.put(SupplyColorEnum.yellow.toString(), 0L);
						colours.put(SupplyColorEnum.black.toString(), 0L);
						colours.put("drum", 0L);
						if (!CollectionUtils.isEmpty(replacements)) {
							for (Map<String, Object> usage : replacements) {
								Long count = (Long) usage.get(MarkerSuppliesProperties.NumberOfReplacements.getId());
								String colour = (String) usage.get(MarkerSuppliesProperties.Color.getId());
								// Records with no count, no colour or a colour outside the five
								// keys are ignored. Example: cyan 3 as Toner and black 2 as Opc
								// give cyan 3, black 2, drum 2, since an Opc record adds to its
								// colour and to the drum.
								if (count != null && colour != null && colours.containsKey(colour)) {
									colours.put(colour, colours.get(colour) + count);
									IMarkerSupplies.MarkerSuppliesTypeEnum toner = (IMarkerSupplies.MarkerSuppliesTypeEnum) usage.get(MarkerSuppliesProperties.TonerType.getId());
									if (IMarkerSupplies.MarkerSuppliesTypeEnum.Opc == toner) {
										colours.put("drum", colours.get("drum") + count);
									}
								}
							}
						}
						// Counts are stored as decimal strings under the colour keys, which the
						// numeric comparator below parses back.
						for (Map.Entry<String, Long> replacement : colours.entrySet()) {
							entry.put(replacement.getKey(), replacement.getValue().toString());
						}
						if (resultColours.containsKey(resource.getResourceId())) {
							Map<String, String> prev = resultColours.get(resource.getResourceId());
							Long cyanPrev = Long.parseLong(prev.get(SupplyColorEnum.cyan.toString()));
							Long cyanAdd = Long.parseLong(entry.get(SupplyColorEnum.cyan.toString()));
							prev.put(SupplyColorEnum.cyan.toString(), String.valueOf(cyanPrev + cyanAdd));
							Long magentaPrev = Long.parseLong(prev.get(SupplyColorEnum.magenta.toString()));
							Long magentaAdd = Long.parseLong(entry.get(SupplyColorEnum.magenta.toString()));
							prev.put(SupplyColorEnum.magenta.toString(), String.valueOf(magentaPrev + magentaAdd));
							Long yellowPrev = Long.parseLong(prev.get(SupplyColorEnum.yellow.toString()));
							Long yellowAdd = Long.parseLong(entry.get(SupplyColorEnum.yellow.toString()));
							prev.put(SupplyColorEnum.yellow.toString(), String.valueOf(yellowPrev + yellowAdd));
							Long blackPrev = Long.parseLong(prev.get(SupplyColorEnum.black.toString()));
							Long blackAdd = Long.parseLong(entry.get(SupplyColorEnum.black.toString()));
							prev.put(SupplyColorEnum.black.toString(), String.valueOf(blackPrev + blackAdd));
							
							Long drumPrev = Long.parseLong(prev.get("drum"));
							Long drumAdd = Long.parseLong(entry.get("drum"));
							prev.put("drum", String.valueOf(drumPrev + drumAdd));
						} else {
							resultColours.put(resource.getResourceId(), entry);
						}
					}
					// Row order here follows the HashMap and is unspecified until the optional
					// sort.
					result.addAll(resultColours.values());

					if (params.getSortWithMode() != null) {
						final String sortWithMode = params.getSortWithMode();
						// When no direction is given the sort is descending.
						final Boolean asc = params.isAsc() == null ? false : params.isAsc().booleanValue();
						HashSet<String> colorants = new HashSet<>();
						colorants.add(SupplyColorEnum.cyan.toString());
						colorants.add(SupplyColorEnum.magenta.toString());
						colorants.add(SupplyColorEnum.yellow.toString());
						colorants.add(SupplyColorEnum.black.toString());
						colorants.add("drum");

						Comparator<Map<String, String>> comparator;
						// Counter columns hold numbers, so they are compared numerically; all
						// other columns are compared as text.
						if (colorants.contains(sortWithMode)) {
							comparator = new Comparator<Map<String, String>>() {

								@Override
								public int compare(Map<String, String> o1, Map<String, String> o2) {
									String r1 = o1.get(sortWithMode);
									String r2 = o2.get(sortWithMode);
									// When ascending, a row missing the value sorts before the
									// other row; when descending, after it. Two rows missing it
									// are equal.
									if (r1 == null) {
										return r2 == null ? 0 : asc.booleanValue() ? -1 : 1;
									} else if (r2 == null) {
										return asc.booleanValue() ? 1 : -1;
									}
									
									// Numeric parsing keeps "9" before "10" when ascending, where
									// a plain string compare would put "10" first.
									Long ri1 = Long.parseLong(r1);
									Long ri2 = Long.parseLong(r2);
									return asc.booleanValue() ? ri1.compareTo(ri2) : ri2.compareTo(ri1);
								}
							};
						} else {
							comparator = new Comparator<Map<String, String>>() {

								@Override
								public int compare(Map<String, String> o1, Map<String, String> o2) {
									String r1 = o1.get(sortWithMode);
									String r2 = o2.get(sortWithMode);
									// Missing values are ordered exactly as in the numeric
									// comparator.
									if (r1 == null) {
										return r2 == null ? 0 : asc.booleanValue() ? -1 : 1;
									} else if (r2 == null) {
										return asc.booleanValue() ? 1 : -1;
									}
									
									// Lowercasing makes the text compare case-insensitive: "apple"
									// then sorts before "Banana" when ascending, while a raw
									// compare would put "Banana" first.
									r1 = r1.toLowerCase(); r2 = r2.toLowerCase();
									return asc.booleanValue() ? r1.compareTo(r2) : r2.compareTo(r1);
								}
							};
						}
						Collections.sort(result, comparator);
					}

					// A start at or past the end gives an empty page. Example: 25 rows and start
					// 30 return nothing.
					if (inStart != null && inStart.intValue() >= result.size()) {
						return Collections.emptyList();
					} else {
						// Missing or negative start or limit returns every row unpaged, which is
						// what the total count relies on.
						if (inStart == null || inLimit == null || inStart.intValue() < 0 || inLimit.intValue() < 0) {
							return result;
						}

						int startIdx = inStart.intValue();
						// The end is clamped to the row count. Example: 25 rows, start 20, limit
						// 10 give end min(30, 25) = 25, so rows 20 to 24.
						int endIdx = Math.min(inStart.intValue() + inLimit.intValue(), result.size());
						// The page is copied into a new list rather than returned as a view of the
						// full result.
						return new ArrayList<>(result.subList(startIdx, endIdx));
					}
				}
			}
		}
	}

	/**
	 * Maps the two supply column ids and the five counter keys to localized header labels for the
	 * grid descriptors.
	 */
	private Map<String, String> getExtraProperties() {
		Map<String, String> res = new HashMap();
		res.put(SupplyInformationResource.ColorantValue.getId(), this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.inforamtion"));
		res.put(SupplyInformationResource.Description.getId(), this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.description"));
		res.put(SupplyColorEnum.black.toString(), this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.black"));
		res.put(SupplyColorEnum.cyan.toString(), this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.cyan"));
		res.put(SupplyColorEnum.magenta.toString(), this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.magenta"));
		res.put(SupplyColorEnum.yellow.toString(), this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.yellow"));
		res.put("drum", this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.drum"));
		return res;
	}

	/**
	 * Builds the listing restrictions, each added as its own list element: group membership,
	 * optional device ids, supply type and replace time.
	 */
	private List<Object> createCriteries(IListingService<IResource> service, DeviceHistoryParameters params)
			throws Exception {
		IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
		List<Object> criteries = new ArrayList();
		Long deviceGroupId = params.getDeviceGroupId();
		if (deviceGroupId != null) {
			// The group id is first filtered against the parameters' managed domain ids, and the
			// resulting ids are matched against every group a device belongs to.
			criteries.add(restrictionFactory.
				in(IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId()
						, this.deviceGroupManagementService.filterDeviceGroupIdsByManagedDomainIds(params.getManagedDomainIds(), deviceGroupId))
			);
		}

		// A null or empty device id list adds no restriction, so every device in the group is
		// kept.
		if (params.getDeviceIds() != null && !params.getDeviceIds().isEmpty()) {
			criteries.add(restrictionFactory
					.in(IResource.IResourcePropertyIds.ResourceId.getId()
							, params.getDeviceIds()));
		}

		// Two nested ors accept any of four supply types: Toner, TonerCartridge, Opc or Developer.
		criteries.add(restrictionFactory.
				or(restrictionFactory.or(
						  restrictionFactory.eq(SupplyInformationResource.SuppliesType.getId(), IMarkerSupplies.MarkerSuppliesTypeEnum.Toner)
						, restrictionFactory.eq(SupplyInformationResource.SuppliesType.getId(), IMarkerSupplies.MarkerSuppliesTypeEnum.TonerCartridge))
				, restrictionFactory.or(
						  restrictionFactory.eq(SupplyInformationResource.SuppliesType.getId(), IMarkerSupplies.MarkerSuppliesTypeEnum.Opc)
						, restrictionFactory.eq(SupplyInformationResource.SuppliesType.getId(), IMarkerSupplies.MarkerSuppliesTypeEnum.Developer))
		));
		criteries.add(restrictionFactory
				.eq(SupplyInformationResource.ReplaceTime.getId(), null));
		return criteries;
	}

	/**
	 * Builds nine parameter descriptors in display order, each pairing a resource key with its
	 * localized label, for the parameters entry.
	 */
	private List<ReportContentEntry.FieldDescriptor> getParamsDescriptors() {
		ArrayList descriptors = new ArrayList();
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.report.name", this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.report.name")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.creation.date", this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.creation.date")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.group", this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.group")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.devices", this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.devices")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.managed.domains", this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.managed.domains")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.label.supply.type", this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.label.supply.type")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.label.toner.type", this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.label.toner.type")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.label.state", this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.label.state")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.period", this.propertyLocalizer
				.getResourceString("devicemgt.central.business.report.columns.period")));
		return descriptors;
	}

}
