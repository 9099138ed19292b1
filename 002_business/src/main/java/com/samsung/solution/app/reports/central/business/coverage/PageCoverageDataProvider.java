/*
 * Supplies a page-coverage report to the report generator: a title, a parameter block and a grid
 * of devices with their coverage counts. getReportContentEntries declares the three entries and
 * builds the grid's nested column header from getFieldDescriptors. The plain
 * getReportContentEntryData fills the title and parameter entries. getReportContentEntryDataTotal
 * and the paged getReportContentEntryData query the device listing service for the grid rows.
 * Every request parses the saved report settings again from the custom report parameter string
 * into DeviceParameters, so no per-report state is kept between calls, and the count and page
 * queries share createCriteries, the join properties and the ordering.
 */
package com.samsung.solution.app.reports.central.business.coverage;

import static net.xoaframework.solutionplatform.reportimpl.utils.ReportsUtils.asFieldDescriptorList;
import static net.xoaframework.solutionplatform.reportimpl.utils.ReportsUtils.createFieldDescriptor;

import com.samsung.dpd.sopapi.attributes.CoverageCountRange;
import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.coverage.model.DeviceCoverageCountAggregate;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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
import net.xoaframework.reportgenerator.ReportParameterValuesCapability;
import net.xoaframework.reportgenerator.ReportParameterValuesCapabilityCreator;
import net.xoaframework.reportgenerator.ReportParameterValuesCreator;
import net.xoaframework.reportgenerator.ReportType;
import net.xoaframework.solutionplatform.reportgenerator.CustomReportParameter;
import net.xoaframework.solutionplatform.reportgenerator.IReportDataProvider;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.FieldDescriptor;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportimpl.DeviceParameters;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;
import net.xoaframework.solutionplatform.reportimpl.utils.ReportsUtils;

/**
 * Apart from the report type, listing manager and localizer given to the constructor, it holds no
 * state. Each public method rebuilds what it needs from the parameter values passed in, so one
 * instance can serve repeated requests for different saved reports.
 */
public class PageCoverageDataProvider implements IReportDataProvider {

	/**
	 * Resource key of the report title. It is resolved through the localizer only when the title
	 * entry's data is requested, so the title follows the localizer's current strings.
	 */
	private static final String TITLE = "analysismgt.supply.current.page.coverage.displayname.key";

	/**
	 * Column set used when the saved settings name no columns (see setColumnIdsIfNull). It is also
	 * the reference list for separating custom columns and for computing join properties. It holds
	 * 41 properties: model, serial, host, location and the coverage range, then 18 small and 18
	 * large coverage values, one per class (3) and colour group (6).
	 */
	private static final List<IProperty<?>> DEFAULT_PROPERTIES = Arrays.asList(new IProperty<?>[] {
			IDeviceProperties.ModelName, IDeviceProperties.SerialNumber, IDeviceProperties.HostName,
			IDeviceProperties.Location, DeviceCoverageCountAggregate.CoverageCountRangeProperty,
			DeviceCoverageCountAggregate.CoverageClass1ColorProperty, DeviceCoverageCountAggregate.CoverageClass1MonoProperty,
			DeviceCoverageCountAggregate.CoverageClass1YellowProperty, DeviceCoverageCountAggregate.CoverageClass1MagentaProperty,
			DeviceCoverageCountAggregate.CoverageClass1CyanProperty, DeviceCoverageCountAggregate.CoverageClass1BlackProperty,
			DeviceCoverageCountAggregate.CoverageClass2ColorProperty, DeviceCoverageCountAggregate.CoverageClass2MonoProperty,
			DeviceCoverageCountAggregate.CoverageClass2YellowProperty, DeviceCoverageCountAggregate.CoverageClass2MagentaProperty,
			DeviceCoverageCountAggregate.CoverageClass2CyanProperty, DeviceCoverageCountAggregate.CoverageClass2BlackProperty,
			DeviceCoverageCountAggregate.CoverageClass3ColorProperty, DeviceCoverageCountAggregate.CoverageClass3MonoProperty,
			DeviceCoverageCountAggregate.CoverageClass3YellowProperty, DeviceCoverageCountAggregate.CoverageClass3MagentaProperty,
			DeviceCoverageCountAggregate.CoverageClass3CyanProperty, DeviceCoverageCountAggregate.CoverageClass3BlackProperty,
			DeviceCoverageCountAggregate.CoverageClass1ColorLargeProperty, DeviceCoverageCountAggregate.CoverageClass1YellowLargeProperty,
			DeviceCoverageCountAggregate.CoverageClass1MagentaLargeProperty, DeviceCoverageCountAggregate.CoverageClass1CyanLargeProperty,
			DeviceCoverageCountAggregate.CoverageClass1BlackLargeProperty, DeviceCoverageCountAggregate.CoverageClass2ColorLargeProperty,
			DeviceCoverageCountAggregate.CoverageClass2MonoLargeProperty, DeviceCoverageCountAggregate.CoverageClass2YellowLargeProperty,
			DeviceCoverageCountAggregate.CoverageClass2MagentaLargeProperty, DeviceCoverageCountAggregate.CoverageClass2CyanLargeProperty,
			DeviceCoverageCountAggregate.CoverageClass2BlackLargeProperty, DeviceCoverageCountAggregate.CoverageClass3ColorLargeProperty,
			DeviceCoverageCountAggregate.CoverageClass1MonoLargeProperty, DeviceCoverageCountAggregate.CoverageClass3MonoLargeProperty,
			DeviceCoverageCountAggregate.CoverageClass3YellowLargeProperty, DeviceCoverageCountAggregate.CoverageClass3MagentaLargeProperty,
			DeviceCoverageCountAggregate.CoverageClass3CyanLargeProperty, DeviceCoverageCountAggregate.CoverageClass3BlackLargeProperty
			});

	/**
	 * Passed with the chosen and default columns to JoinUtils.getJoinProperties each time the
	 * device listing service is obtained, in both the count query and the page query.
	 */
	private static final Collection<IProperty<?>> MANDATORY_PROPERTIES = Arrays.asList(new IProperty<?>[] {
			IDeviceProperties.ModelName, DeviceCoverageCountAggregate.CoverageClass1ColorProperty
			} );

	/**
	 * Used only by instanceReportCapabilities. Nothing is set on it before capture, so the
	 * capability it yields is whatever an unconfigured creator produces.
	 */
	private final ReportParameterValuesCapabilityCreator creator = new ReportParameterValuesCapabilityCreator();
	private final ReportType reportType;
	/**
	 * Source of the device listing service for both grid queries. It is also handed to ParamsUtils
	 * when the parameter entry is filled.
	 */
	private final IListingManagerService manager;

	/**
	 * Resolves every resource key, column label and cell text in this report, so all output
	 * follows its locale and resource bundle.
	 */
	private final PropertyLocalizer propertyLocalizer;

	/**
	 * Stores the three collaborators as given. None is checked for null, so a missing manager or
	 * localizer only fails when a method first uses it.
	 */
	public PageCoverageDataProvider(ReportType reportType, IListingManagerService manager, PropertyLocalizer propertyLocalizer) {
		this.reportType = reportType;
		this.manager = manager;
		this.propertyLocalizer = propertyLocalizer;
	}

	@Override
	public ReportType getReportType() {
		return reportType;
	}

	/**
	 * Declares the report layout in this order: title, parameter block, then grid. Only
	 * descriptors are built here. The data for each entry comes later from the two
	 * getReportContentEntryData overloads, which tell the entries apart by their type.
	 */
	@Override
	public List<ReportContentEntry> getReportContentEntries(ReportParameterValues parameters) {
		List<ReportContentEntry> entries = new ArrayList<ReportContentEntry>();
		// The title entry carries no field descriptors. The parameter entry carries the five rows
		// from getParamsDescriptors.
		entries.add(new ReportContentEntry(ReportContentEntry.EntryType.Title.name()));
		entries.add(new ReportContentEntry(ReportContentEntry.EntryType.Parameters.name(), getParamsDescriptors()));

		// The saved settings arrive as the string value of the custom report parameter. That value
		// must be a StringWithId: a null value fails on getStringValue, and another type fails the
		// cast. Every grid and parameter method below repeats this parsing.
		DeviceParameters params = new DeviceParameters(((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());
		// The 41 default columns are filled in only when the saved settings name none, so a saved
		// selection is kept exactly as chosen.
		params.setColumnIdsIfNull(DEFAULT_PROPERTIES);
		// Columns that ReportsUtils.getCustomColumnsIdsOnly picks out from the chosen ids,
		// measured against the defaults, get plain localized descriptors. The empty map means no
		// label overrides are supplied for them.
		List<FieldDescriptor> customColumnsDescriptors = propertyLocalizer.getLocalizedDescriptors(ReportsUtils.getCustomColumnsIdsOnly(
			params.getColumnIds(), DEFAULT_PROPERTIES), new HashMap<String, String>(0));
		// The nested coverage header tree is built from the same chosen ids. The custom
		// descriptors are appended after it, into a new list, before the final reorder.
		List<FieldDescriptor> defaultReportColumnsDescriptors = getFieldDescriptors(params.getColumnIds());
		List<FieldDescriptor> allDescriptors = new ArrayList<FieldDescriptor>(defaultReportColumnsDescriptors);
		allDescriptors.addAll(customColumnsDescriptors);
		// The combined list is reordered by ReportsUtils.sortDescriptorsByCustomSortFromUI against
		// the chosen column ids, so the order saved with the report drives the grid's column
		// order.
		List<FieldDescriptor> sortedDescriptors = ReportsUtils.sortDescriptorsByCustomSortFromUI(allDescriptors, params.getColumnIds());

		// The grid entry carries the sorted descriptors. Its rows are supplied by
		// getReportContentEntryDataTotal and the paged getReportContentEntryData, not by the plain
		// overload.
		entries.add(new ReportContentEntry(ReportContentEntry.EntryType.Grid.name(), sortedDescriptors, true, 10000));

		return entries;
	}

	/**
	 * Describes the five rows of the parameter block. Each row is keyed by its resource key and
	 * labelled with the localized text of that key. The same five keys are passed to
	 * ParamsUtils.newParamsEntry when the parameter data is filled, so keep both lists in step
	 * when adding or removing a row. The sort rows added later in getReportContentEntryData have
	 * no descriptor here.
	 */
	protected List<FieldDescriptor> getParamsDescriptors() {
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
		return descriptors;
	}

	/**
	 * Builds the grid header: the device columns, then for each colour the small
	 * and large coverage of each coverage class.
	 */
	protected List<FieldDescriptor> getFieldDescriptors(Collection<String> columnIds) {
		// Labels for the device-group leaves come from this map when it holds the id. Of those
		// five leaves, only the coverage range id is a key in it, so the model, serial, host and
		// location labels depend on how Utils.getCustomisedOrLocalizedColumnName treats an id the
		// map lacks.
		Map<String, String> reportProperties = getReportProperties();
		// Works on a copy, so the caller's collection is left unchanged. The copy holds the chosen
		// ids plus every group id used in the tree. All group ids are added whatever was chosen,
		// because each level of the tree, group nodes as well as leaves, is passed to
		// asFieldDescriptorList with this same collection.
		Collection<String> resultColumns = new ArrayList<>();
		resultColumns.addAll(columnIds);
		resultColumns.add("device");

		// Four ids per colour group: the group itself and its three class nodes. They are added in
		// the same order in which the tree below nests them.
		resultColumns.add("black");
		resultColumns.add("black.class1");
		resultColumns.add("black.class2");
		resultColumns.add("black.class3");

		resultColumns.add("cyan");
		resultColumns.add("cyan.class1");
		resultColumns.add("cyan.class2");
		resultColumns.add("cyan.class3");

		resultColumns.add("magenta");
		resultColumns.add("magenta.class1");
		resultColumns.add("magenta.class2");
		resultColumns.add("magenta.class3");

		resultColumns.add("yellow");
		resultColumns.add("yellow.class1");
		resultColumns.add("yellow.class2");
		resultColumns.add("yellow.class3");

		resultColumns.add("color");
		resultColumns.add("color.class1");
		resultColumns.add("color.class2");
		resultColumns.add("color.class3");

		resultColumns.add("mono");
		resultColumns.add("mono.class1");
		resultColumns.add("mono.class2");
		resultColumns.add("mono.class3");

		// Top level of the header: a device group followed by six colour groups in the order
		// black, cyan, magenta, yellow, color, mono. Each colour group has three class nodes, and
		// each class node has a small leaf and a large leaf whose ids are the matching
		// DeviceCoverageCountAggregate properties, giving 36 coverage leaves. Device leaves get
		// customised or localized names, while coverage leaves reuse the shared small and large
		// labels, so their class and colour show only through the parent nodes.
		return ReportsUtils.asFieldDescriptorList(
			resultColumns,
			new FieldDescriptor[] {
				createFieldDescriptor("device", propertyLocalizer
					.getResourceString("devicemgt.central.business.report.columns.devices"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
						new FieldDescriptor(IDeviceProperties.ModelName.getId(), Utils.getCustomisedOrLocalizedColumnName(IDeviceProperties.ModelName.getId(), reportProperties, propertyLocalizer)),
						new FieldDescriptor(IDeviceProperties.SerialNumber.getId(), Utils.getCustomisedOrLocalizedColumnName(IDeviceProperties.SerialNumber.getId(), reportProperties, propertyLocalizer)),
						new FieldDescriptor(IDeviceProperties.HostName.getId(), Utils.getCustomisedOrLocalizedColumnName(IDeviceProperties.HostName.getId(), reportProperties, propertyLocalizer)),
						new FieldDescriptor(IDeviceProperties.Location.getId(), Utils.getCustomisedOrLocalizedColumnName(IDeviceProperties.Location.getId(), reportProperties, propertyLocalizer)),
						new FieldDescriptor(DeviceCoverageCountAggregate.CoverageCountRangeProperty.getId(), Utils.getCustomisedOrLocalizedColumnName(DeviceCoverageCountAggregate.CoverageCountRangeProperty.getId(), reportProperties, propertyLocalizer))})
					),

				createFieldDescriptor("black", propertyLocalizer
					.getResourceString("devicemgt.central.business.report.columns.black"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
						createFieldDescriptor("black.class1", propertyLocalizer
							.getResourceString("devicemgtext.report.item.coverage.class1"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1BlackProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1BlackLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
							),
						createFieldDescriptor("black.class2", propertyLocalizer
							.getResourceString("devicemgtext.report.item.coverage.class2"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2BlackProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2BlackLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
							),
						createFieldDescriptor("black.class3", propertyLocalizer
							.getResourceString("devicemgtext.report.item.coverage.class3"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3BlackProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3BlackLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
							)
						})
					),
				createFieldDescriptor("cyan", propertyLocalizer
						.getResourceString("devicemgt.central.business.report.columns.cyan"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
							createFieldDescriptor("cyan.class1", propertyLocalizer
								.getResourceString("devicemgtext.report.item.coverage.class1"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1CyanProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1CyanLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
								),
							createFieldDescriptor("cyan.class2", propertyLocalizer
								.getResourceString("devicemgtext.report.item.coverage.class2"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2CyanProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2CyanLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
								),
							createFieldDescriptor("cyan.class3", propertyLocalizer
								.getResourceString("devicemgtext.report.item.coverage.class3"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3CyanProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3CyanLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
								)
							})
						),
				createFieldDescriptor("magenta", propertyLocalizer
						.getResourceString("devicemgt.central.business.report.columns.magenta"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
							createFieldDescriptor("magenta.class1", propertyLocalizer
								.getResourceString("devicemgtext.report.item.coverage.class1"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1MagentaProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1MagentaLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
								),
							createFieldDescriptor("magenta.class2", propertyLocalizer
								.getResourceString("devicemgtext.report.item.coverage.class2"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2MagentaProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2MagentaLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
								),
							createFieldDescriptor("magenta.class3", propertyLocalizer
								.getResourceString("devicemgtext.report.item.coverage.class3"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3MagentaProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3MagentaLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
								)
							})
						),
				createFieldDescriptor("yellow", propertyLocalizer
						.getResourceString("devicemgt.central.business.report.columns.yellow"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
							createFieldDescriptor("yellow.class1", propertyLocalizer
								.getResourceString("devicemgtext.report.item.coverage.class1"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1YellowProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1YellowLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
								),
							createFieldDescriptor("yellow.class2", propertyLocalizer
								.getResourceString("devicemgtext.report.item.coverage.class2"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2YellowProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2YellowLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
								),
							createFieldDescriptor("yellow.class3", propertyLocalizer
								.getResourceString("devicemgtext.report.item.coverage.class3"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3YellowProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
									new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3YellowLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
								)
							})
						),
				createFieldDescriptor("color", propertyLocalizer
					.getResourceString("devicemgt.central.business.report.columns.color"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
						createFieldDescriptor("color.class1", propertyLocalizer
							.getResourceString("devicemgtext.report.item.coverage.class1"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1ColorProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1ColorLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
							),
						createFieldDescriptor("color.class2", propertyLocalizer
							.getResourceString("devicemgtext.report.item.coverage.class2"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2ColorProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2ColorLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
							),
						createFieldDescriptor("color.class3", propertyLocalizer
							.getResourceString("devicemgtext.report.item.coverage.class3"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3ColorProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3ColorLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
							)
						})
					),
				createFieldDescriptor("mono", propertyLocalizer
					.getResourceString("devicemgt.central.business.report.columns.mono"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
						createFieldDescriptor("mono.class1", propertyLocalizer
							.getResourceString("devicemgtext.report.item.coverage.class1"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1MonoProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass1MonoLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
							),
						createFieldDescriptor("mono.class2", propertyLocalizer
							.getResourceString("devicemgtext.report.item.coverage.class2"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2MonoProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass2MonoLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
							),
						createFieldDescriptor("mono.class3", propertyLocalizer
							.getResourceString("devicemgtext.report.item.coverage.class3"), asFieldDescriptorList(resultColumns, new FieldDescriptor[] {
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3MonoProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.small")),
								new FieldDescriptor(DeviceCoverageCountAggregate.CoverageClass3MonoLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.large")) } )
							)
						})
					)
				});
	}

	/**
	 * Maps the coverage range id and all 36 coverage ids to their own localized labels, one
	 * resource key per property. The map is rebuilt on each call, both in getFieldDescriptors and
	 * when the sort-by row is filled, so a changed resource string shows on the next request.
	 * Device property ids are not keys here.
	 */
	protected Map<String, String> getReportProperties() {
		Map<String, String> res = new HashMap<>();
		res.put(DeviceCoverageCountAggregate.CoverageCountRangeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.range"));

		res.put(DeviceCoverageCountAggregate.CoverageClass1ColorProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1color"));
		res.put(DeviceCoverageCountAggregate.CoverageClass1MonoProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1mono"));
		res.put(DeviceCoverageCountAggregate.CoverageClass1YellowProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1yellow"));
		res.put(DeviceCoverageCountAggregate.CoverageClass1MagentaProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1magenta"));
		res.put(DeviceCoverageCountAggregate.CoverageClass1CyanProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1cyan"));
		res.put(DeviceCoverageCountAggregate.CoverageClass1BlackProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1black"));

		res.put(DeviceCoverageCountAggregate.CoverageClass2ColorProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2color"));
		res.put(DeviceCoverageCountAggregate.CoverageClass2MonoProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2mono"));
		res.put(DeviceCoverageCountAggregate.CoverageClass2YellowProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2yellow"));
		res.put(DeviceCoverageCountAggregate.CoverageClass2MagentaProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2magenta"));
		res.put(DeviceCoverageCountAggregate.CoverageClass2CyanProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2cyan"));
		res.put(DeviceCoverageCountAggregate.CoverageClass2BlackProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2black"));

		res.put(DeviceCoverageCountAggregate.CoverageClass3ColorProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3color"));
		res.put(DeviceCoverageCountAggregate.CoverageClass3MonoProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3mono"));
		res.put(DeviceCoverageCountAggregate.CoverageClass3YellowProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3yellow"));
		res.put(DeviceCoverageCountAggregate.CoverageClass3MagentaProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3magenta"));
		res.put(DeviceCoverageCountAggregate.CoverageClass3CyanProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3cyan"));
		res.put(DeviceCoverageCountAggregate.CoverageClass3BlackProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3black"));

		// The large-size ids follow the same class-by-colour layout as the small ones above, with
		// resource keys ending in Large.
		res.put(DeviceCoverageCountAggregate.CoverageClass1ColorLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1colorLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass1MonoLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1monoLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass1YellowLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1yellowLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass1MagentaLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1magentaLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass1CyanLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1cyanLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass1BlackLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1blackLarge"));

		res.put(DeviceCoverageCountAggregate.CoverageClass2ColorLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2colorLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass2MonoLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2monoLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass2YellowLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2yellowLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass2MagentaLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2magentaLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass2CyanLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2cyanLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass2BlackLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2blackLarge"));

		res.put(DeviceCoverageCountAggregate.CoverageClass3ColorLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3colorLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass3MonoLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3monoLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass3YellowLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3yellowLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass3MagentaLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3magentaLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass3CyanLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3cyanLarge"));
		res.put(DeviceCoverageCountAggregate.CoverageClass3BlackLargeProperty.getId(), propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3blackLarge"));
		return res;
	}

	/**
	 * Fills the title and parameter entries, one map each. Any other entry, the grid included,
	 * gets an empty list here, because grid rows come from the paged overload further down.
	 */
	@Override
	public List<Map<String, String>> getReportContentEntryData(ReportContentEntry reportContentEntry,
		ReportParameterValues parameters) {

		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (reportContentEntry.isTitle()) {
			Map<String, String> map = new HashMap<String, String>();
			// The map is keyed by the title entry-type name, the same name the title entry was
			// created with in getReportContentEntries.
			map.put(ReportContentEntry.EntryType.Title.name(), propertyLocalizer.getResourceString(TITLE));
			result.add(map);

		} else if (reportContentEntry.isParameters()) {
			DeviceParameters deviceParameters = new DeviceParameters(((StringWithId)parameters
				.get(CustomReportParameter.getInstance())).getStringValue());
			// The keys match getParamsDescriptors. The two date formats are SimpleDateFormat
			// instances built on every call from pattern strings read from resources, so the
			// printed dates follow the localizer's patterns.
			Map<String, String> map = ParamsUtils.newParamsEntry(deviceParameters, manager, new String[] {
				"devicemgt.central.business.report.columns.report.name", "devicemgt.central.business.report.columns.creation.date", "devicemgt.central.business.report.columns.group",
				"devicemgt.central.business.report.columns.devices", "devicemgt.central.business.report.columns.managed.domains" }, new Format[] {
				new SimpleDateFormat(propertyLocalizer
					.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")),
				new SimpleDateFormat(propertyLocalizer
					.getResourceString("devicemgt.central.business.report.format.mmddyyyy")) });

			// The sort rows are written after ParamsUtils builds the map, so they replace any
			// value it put under the same keys. With a sort column, an unset direction counts as
			// ascending; for example, a saved sort with no direction shows the ascending label.
			// Without a sort column, only the sort-by row is set, to the no-sort text, and no
			// sort-order row appears.
			if (deviceParameters.getSort() != null) {
				Boolean asc = deviceParameters.isAsc() != null ? deviceParameters.isAsc() : true;
				map.put("devicemgt.central.business.report.columns.sort.order", propertyLocalizer
					.getResourceString(StringIds.getSortOrder(asc)));
				// The sort column is labelled the same way as the device leaves, through the
				// report property map. A coverage column chosen for sorting therefore shows its
				// own coverage label.
				map.put("devicemgt.central.business.report.columns.sort.by", Utils.getCustomisedOrLocalizedColumnName(deviceParameters.getSort(), getReportProperties(), propertyLocalizer));
			} else {
				map.put("devicemgt.central.business.report.columns.sort.by", propertyLocalizer
					.getResourceString("devicemgt.central.business.report.columns.no.sort"));
			}
			result.add(map);
		}
		return result;
	}

	/**
	 * Gives the generator a row count for each entry. Non-grid entries count as one row, matching
	 * the single map the plain getReportContentEntryData returns for the title and parameters. The
	 * grid count is 0 without a device group or without a listing service, which are the same
	 * cases in which the paged overload returns no rows.
	 */
	@Override
	public Long getReportContentEntryDataTotal(ReportContentEntry reportContentEntry, ReportParameterValues parameters) {

		if (!reportContentEntry.getId().equals(ReportContentEntry.EntryType.Grid.name())) {
			return 1l;
		}
		
		DeviceParameters params = new DeviceParameters(((StringWithId)parameters
				.get(CustomReportParameter.getInstance())).getStringValue());
		// A device group is required for any grid data. Without one, no query runs.
		if (params.getDeviceGroupId() == null) {
			return 0l;
		}
		
		// Obtains the device listing service with join properties derived from the chosen, default
		// and mandatory columns. Column ids are used here as parsed, without the default fill done
		// in getReportContentEntries. The paged overload asks with the same arguments.
		IListingService<IResource> service = manager.getService(
			IDevice.class.getName(),
			JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
		if (service == null) {
			return 0l;
		}
		try {
			// Counts with the same ordering and criteria as the page query, passing start 0 and
			// limit -1 to instanceQueryFilter. Worked clamp, with saved start 20 and saved limit
			// 50: a total of 100 gives min(80, 50) = 50; a total of 30 gives min(10, 50) = 10; a
			// total of 10 gives min(-10, 50) = -10, which max raises to 0.
			Long total = service.getTotal(
					service.instanceQueryFilter(0, -1, JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()),
							createCriteries(service, params)));
			// With a saved window the pages hold only its rows.
			return params.getStart() != null && params.getLimit() != null
					? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
					
		} catch(Exception e) {
			// Checked failures from the listing service or from criteria building surface as
			// unchecked exceptions, with the original exception kept as the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the query criteria from the saved settings. A group restriction on
	 * AllGroupResourceIds is added when a group is set. Inclusion restrictions on resource id and
	 * on managed-domain id are added when those lists are non-empty. Both callers return early
	 * without a group, so on their paths the group restriction is always present. How the entries
	 * in the returned list combine is left to the listing service.
	 */
	private List<Object> createCriteries(IListingService<IResource> service, DeviceParameters params)
			throws Exception {
		IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
		List<Object> criteries = new ArrayList<>();
		if (params.getDeviceGroupId() != null) {
			criteries.add(restrictionFactory.eq(
				IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(), params.getDeviceGroupId()));
		}
		// Null and empty device lists are both skipped, so an empty selection adds no restriction
		// rather than matching no devices. The managed-domain list below is handled the same way.
		if (params.getDeviceIds() != null && !params.getDeviceIds().isEmpty()) {
			criteries.add(restrictionFactory.in(IResource.IResourcePropertyIds.ResourceId.getId(),
				params.getDeviceIds()));
		}
		if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty()) {
			criteries.add(restrictionFactory.in(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(),
				params.getManagedDomainIds()));
		}

		return criteries;
	}


	/**
	 * Returns one page of grid rows, each a map from property id to display text. For any other
	 * entry, or when no device group is set, it returns an empty list without querying.
	 */
	@Override
	public List<Map<String, String>> getReportContentEntryData(ReportContentEntry reportContentEntry,
		ReportParameterValues parameters, Integer inStart, Integer inLimit) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		if (!reportContentEntry.getId().equals(ReportContentEntry.EntryType.Grid.name())) {
			return result;
		}

		DeviceParameters params = new DeviceParameters(((StringWithId)parameters
				.get(CustomReportParameter.getInstance())).getStringValue());

		if (params.getDeviceGroupId() == null) {
			return result;
		}

		// Effective query offset and page size once the saved window, if any, has been applied.
		Integer start;
		Integer limit;

		// The caller's inStart and inLimit are read as an offset and page size inside the window
		// set by the saved start and limit, and the window is used only when both are set. For
		// example, a saved start 20 and limit 50 with inStart 10 and inLimit 100 query from row 30
		// with limit 40, the rows left in the window. With inStart 50 or more the page is empty and
		// no query runs. On this path inStart and inLimit are unboxed, so they must not be null.
		if (params.getStart() != null && params.getLimit() != null) {
			if (params.getLimit() <= inStart) {
				return result;
			}
			start = params.getStart() + inStart;
			limit = Math.min(params.getLimit() - inStart, inLimit);
		} else {
			// getReportContentEntryDataTotal clamps its count by the same window, so a caller
			// paging from 0 up to that total stays inside the window.
			start = inStart;
			limit = inLimit;
		}

		// Same service request as in the count, so the column joins agree between the count and
		// the pages.
		IListingService<IResource> service = manager.getService(
			IDevice.class.getName(),
			JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));

		if (service == null) {
			return result;
		}

		List<IResource> list = null;

		// Ordering is built by JoinUtils.getOrders from the saved sort column with its mode and
		// direction. The criteria come from createCriteries. Failures are rethrown unchecked, as
		// in the count.
		try {
			list = service
					.getListing(service.instanceQueryFilter(start, limit,
							JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()), createCriteries(service, params)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The output columns are chosen by JoinUtils.getProperties from the chosen ids and the
		// defaults. Each row map gets one entry per property in that collection, keyed by property
		// id.
		Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);
		for (Iterator<IResource> iter = list.iterator(); iter.hasNext();) {
			IResource resource = iter.next();
			Map<String, String> entry = new HashMap<String, String>();
			for (IProperty<?> property:props) {

				// The coverage range value is stored as a CoverageCountRange, so it is turned into
				// a resource key by StringIds.id and then localized. This cast requires the stored
				// value to be of that type. All other properties are formatted by the localizer
				// directly from the resource and property id.
				if(DeviceCoverageCountAggregate.CoverageCountRangeProperty.equals(property)) {
					entry.put(property.getId(), propertyLocalizer.getResourceString(StringIds.id((CoverageCountRange) resource.getPropertyValue(DeviceCoverageCountAggregate.CoverageCountRangeProperty))));
				} else {
					entry.put(property.getId(), propertyLocalizer.getPropertyValue(resource, property.getId()));
				}
			}
			result.add(entry);
		}

		return result;

	}

	/**
	 * Returns the capability captured from the field creator, which nothing configures.
	 */
	@Override
	public ReportParameterValuesCapability instanceReportCapabilities() {
		return creator.capture();
	}

	@Override
	public ReportParameterValues instanceReportParameterValues() {
		// A new local creator shadows the field of the same name, so each call captures and
		// returns its own unconfigured parameter set.
		ReportParameterValuesCreator creator = new ReportParameterValuesCreator();
		return creator.capture();
	}

}
