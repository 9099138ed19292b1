/*
 * Supplies a page coverage history report to the report framework: a title, a parameters block,
 * and a grid whose columns group coverage figures by colour, by coverage class, and by small or
 * large size. The stored report settings arrive as one string under CustomReportParameter, and
 * every method parses them into a fresh DeviceHistoryParameters, so no request state is kept
 * between calls. getReportContentEntries lays out the three entries. getReportContentEntryData
 * fills the title and parameters, its paged overload fills grid rows from the device listing
 * service, and getReportContentEntryDataTotal counts grid rows using the same criteria from
 * createCriteries. Both grid methods give no rows when no device group is stored, and both narrow
 * results to a start and limit stored in the settings when both are present.
 */
package com.samsung.solution.app.reports.central.business.coverage;

import static com.samsung.solution.app.reports.central.business.common.StringIds.getSortOrder;
import static com.samsung.solution.app.reports.central.business.common.StringIds.id;
import static com.samsung.solution.app.reports.central.localapi.coverage.model.DeviceCoverageCountHistoricalAggregate.*;
import static net.xoaframework.solutionplatform.reportimpl.utils.ReportsUtils.createFieldDescriptor;

import com.samsung.dpd.sopapi.attributes.CoverageCountRange;
import com.samsung.solution.app.reports.central.business.common.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.devicemanagement.types.IDevice.IDeviceHostManagedPropertyIds;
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
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.EntryType;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.FieldDescriptor;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;
import net.xoaframework.solutionplatform.reportimpl.utils.ReportsUtils;

/**
 * Holds only the collaborators given at construction plus one capability creator. Each content
 * method rebuilds what it needs from its arguments, so the settings of one report run are never
 * kept in a field.
 */
public class PageCoverageHistoryDataProvider implements IReportDataProvider {

    /**
     * Resource key of the report title, resolved through propertyLocalizer in the title branch of
     * getReportContentEntryData.
     */
    private static final String TITLE = "analysismgt.supply.current.page.coverage.history.displayname.key";

    /**
     * The 41 columns used when the stored settings name none: four device identity columns, the
     * coverage range, then 18 coverage properties shown as small and 18 shown as large.
     * getReportContentEntries installs this list through setColumnIdsIfNull, and it is the base
     * that custom column ids are picked out against. Both grid methods also hand it to JoinUtils
     * for their joins and property lookups.
     */
    @SuppressWarnings("unchecked")
    private static final List<IProperty<?>> DEFAULT_PROPERTIES = Arrays.asList(IDeviceProperties.ModelName,
            IDeviceProperties.SerialNumber, IDeviceProperties.HostName, IDeviceProperties.Location,
            CoverageCountRangeProperty,
            CoverageClass1ColorProperty, CoverageClass1MonoProperty, CoverageClass1YellowProperty,
            CoverageClass1MagentaProperty, CoverageClass1CyanProperty, CoverageClass1BlackProperty,
            CoverageClass2ColorProperty, CoverageClass2MonoProperty, CoverageClass2YellowProperty,
            CoverageClass2MagentaProperty, CoverageClass2CyanProperty, CoverageClass2BlackProperty,
            CoverageClass3ColorProperty, CoverageClass3YellowProperty, CoverageClass3MagentaProperty,
            CoverageClass3CyanProperty, CoverageClass3MonoProperty, CoverageClass3BlackProperty,
            CoverageClass1ColorLargeProperty, CoverageClass1MonoLargeProperty, CoverageClass1YellowLargeProperty,
            CoverageClass1MagentaLargeProperty, CoverageClass1CyanLargeProperty, CoverageClass2ColorLargeProperty,
            CoverageClass2MonoLargeProperty, CoverageClass2YellowLargeProperty,
            CoverageClass2MagentaLargeProperty, CoverageClass2CyanLargeProperty, CoverageClass1BlackLargeProperty,
            CoverageClass2BlackLargeProperty, CoverageClass3ColorLargeProperty, CoverageClass3MonoLargeProperty,
            CoverageClass3YellowLargeProperty, CoverageClass3MagentaLargeProperty, CoverageClass3CyanLargeProperty,
            CoverageClass3BlackLargeProperty);
    /**
     * Passed as the third argument of JoinUtils.getJoinProperties when grid rows are listed. It
     * names only ModelName and CoverageClass1ColorProperty.
     */
    @SuppressWarnings("unchecked")
    private static final Collection<IProperty<?>> MANDATORY_PROPERTIES = Arrays.asList(IDeviceProperties.ModelName,
            CoverageClass1ColorProperty);

    /**
     * Nothing in this class configures this creator; instanceReportCapabilities returns what it
     * captures, and the same instance is reused on every call.
     */
    private final ReportParameterValuesCapabilityCreator creator = new ReportParameterValuesCapabilityCreator();
    /**
     * Returned unchanged by getReportType.
     */
    private final ReportType reportType;
    /**
     * Supplies the device listing service to both grid methods and is handed to
     * ParamsUtils.newParamsEntry for the parameters block.
     */
    private final IListingManagerService manager;
    /**
     * Resolves every label, title and date pattern, and turns resource property values into
     * display text for grid cells.
     */
    private final PropertyLocalizer propertyLocalizer;

    /**
     * Stores the three collaborators as given. The report type is only returned, while the service
     * manager and the localizer are used by the content methods.
     */
    public PageCoverageHistoryDataProvider(ReportType reportType, IListingManagerService manager, PropertyLocalizer propertyLocalizer) {
        this.reportType = reportType;
        this.manager = manager;
        this.propertyLocalizer = propertyLocalizer;
    }

    @Override
    public ReportType getReportType() {
        return reportType;
    }

    @Override
    public List<ReportContentEntry> getReportContentEntries(final ReportParameterValues parameters) {
        // Entries are added in display order: title, parameters, grid. The grid is later
        // recognised by comparing an entry id with EntryType.Grid.name(), so the id given here
        // must keep that name.
        List<ReportContentEntry> entries = new ArrayList<ReportContentEntry>();
        entries.add(new ReportContentEntry(EntryType.Title.name()));
        entries.add(new ReportContentEntry(EntryType.Parameters.name(),
                getParamsDescriptors()));
        // The value under CustomReportParameter is cast to StringWithId, so a value of any other
        // type fails here with a ClassCastException. The parsed settings carry the column ids,
        // sort, device group, device and domain ids, date range and optional window.
        final DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId) parameters.get(CustomReportParameter
                        .getInstance())).getStringValue());
        // When the stored settings name no columns, the 41 defaults are installed, so the custom
        // and grouped descriptor lists below both work from the same ids.
        params.setColumnIdsIfNull(DEFAULT_PROPERTIES);
        // Column ids that ReportsUtils.getCustomColumnsIdsOnly picks out against
        // DEFAULT_PROPERTIES get descriptors from propertyLocalizer, with an empty map of label
        // overrides.
        List<FieldDescriptor> customColumnsDescriptors = propertyLocalizer.getLocalizedDescriptors(
                ReportsUtils.getCustomColumnsIdsOnly(params.getColumnIds(),
                        DEFAULT_PROPERTIES), new HashMap<String, String>(0));
        
        // The grouped colour and class headers come from getFieldDescriptors, built from the same
        // column ids.
        List<FieldDescriptor> defaultReportColumnsDescriptors = getFieldDescriptors(params.getColumnIds());
        
        // A new list is made so that adding the custom descriptors leaves the list returned by
        // getFieldDescriptors unchanged.
        List<FieldDescriptor> allDescriptors = new ArrayList<FieldDescriptor>(defaultReportColumnsDescriptors);
        allDescriptors.addAll(customColumnsDescriptors);
        // Both sets are ordered by ReportsUtils.sortDescriptorsByCustomSortFromUI against the
        // column id order held in the stored settings.
        List<FieldDescriptor> sortedDescriptors = ReportsUtils.sortDescriptorsByCustomSortFromUI(allDescriptors,
                params.getColumnIds());
        // The grid entry carries the sorted descriptors with the flag true and the number 10000,
        // which this class passes through without reading.
        entries.add(new ReportContentEntry(EntryType.Grid.name(),
                sortedDescriptors, true, 10000));
        // The three entries are returned in the order the report shows them.
        return entries;
    }
    
    /**
     * These ids are also keys written by the parameters branch of getReportContentEntryData, so a
     * label here must match a key there.
     */
    protected List<FieldDescriptor> getParamsDescriptors() {
        // Each of the six descriptors uses one key both as its id and as the resource key of its
        // label. The order matches the key array in the parameters branch of
        // getReportContentEntryData.
        List<FieldDescriptor> descriptors = new ArrayList<FieldDescriptor>();
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.report.name", propertyLocalizer.
                getResourceString("devicemgt.central.business.report.columns.report.name")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.creation.date", propertyLocalizer.
                getResourceString("devicemgt.central.business.report.columns.creation.date")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.group", propertyLocalizer.
                getResourceString("devicemgt.central.business.report.columns.group")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.devices", propertyLocalizer.
                getResourceString("devicemgt.central.business.report.columns.devices")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.managed.domains", propertyLocalizer.
                getResourceString("devicemgt.central.business.report.columns.managed.domains")));
        descriptors.add(new FieldDescriptor("devicemgt.central.business.report.columns.period", propertyLocalizer.
                getResourceString("devicemgt.central.business.report.columns.period")));
        return descriptors;
    }
    
    /**
     * Builds a new map on each call, from coverage property id to localized label. It holds the
     * coverage range plus 18 small and 18 large coverage properties, 37 entries in all. Device
     * columns such as ModelName and Location have no entry. getFieldDescriptors and the sort label
     * of the parameters branch pass this map to Utils.getCustomisedOrLocalizedColumnName.
     */
    protected Map<String, String> getReportProperties() {
        final Map<String, String> res = new HashMap<String, String>();
        res.put(CoverageCountRangeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.range"));
        res.put(CoverageClass1ColorProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1color"));
        res.put(CoverageClass1MonoProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1mono"));
        res.put(CoverageClass1YellowProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1yellow"));
        res.put(CoverageClass1MagentaProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1magenta"));
        res.put(CoverageClass1CyanProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1cyan"));
        res.put(CoverageClass1BlackProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1black"));
        res.put(CoverageClass2ColorProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2color"));
        res.put(CoverageClass2MonoProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2mono"));
        res.put(CoverageClass2YellowProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2yellow"));
        res.put(CoverageClass2MagentaProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2magenta"));
        res.put(CoverageClass2CyanProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2cyan"));
        res.put(CoverageClass2BlackProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2black"));
        res.put(CoverageClass3ColorProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3color"));
        res.put(CoverageClass3MonoProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3mono"));
        res.put(CoverageClass3YellowProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3yellow"));
        res.put(CoverageClass3MagentaProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3magenta"));
        res.put(CoverageClass3CyanProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3cyan"));
        res.put(CoverageClass3BlackProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3black"));
        
        // The large-size properties follow the same pattern, and each label key ends in Large.
        res.put(CoverageClass1ColorLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1colorLarge"));
        res.put(CoverageClass1MonoLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1monoLarge"));
        res.put(CoverageClass1YellowLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1yellowLarge"));
        res.put(CoverageClass1MagentaLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1magentaLarge"));
        res.put(CoverageClass1CyanLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1cyanLarge"));
        res.put(CoverageClass1BlackLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class1blackLarge"));
        res.put(CoverageClass2ColorLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2colorLarge"));
        res.put(CoverageClass2MonoLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2monoLarge"));
        res.put(CoverageClass2YellowLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2yellowLarge"));
        res.put(CoverageClass2MagentaLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2magentaLarge"));
        res.put(CoverageClass2CyanLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2cyanLarge"));
        res.put(CoverageClass2BlackLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class2blackLarge"));
        res.put(CoverageClass3ColorLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3colorLarge"));
        res.put(CoverageClass3MonoLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3monoLarge"));
        res.put(CoverageClass3YellowLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3yellowLarge"));
        res.put(CoverageClass3MagentaLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3magentaLarge"));
        res.put(CoverageClass3CyanLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3cyanLarge"));
        res.put(CoverageClass3BlackLargeProperty.getId(), propertyLocalizer.getResourceString(
                "devicemgtext.report.item.coverage.class3blackLarge"));
                
        return res;
    }
    
    /**
     * Builds the grid header tree. A device group holds the identity columns and the coverage
     * range. Six colour groups follow (black, cyan, magenta, yellow, color, mono), each with
     * class1, class2 and class3 subgroups that hold a small and a large leaf. Every level is
     * gathered through ReportsUtils.asFieldDescriptorList, which receives resultColumns each time.
     * For example, a chosen CoverageClass2CyanLargeProperty id sits under cyan, then cyan.class2,
     * as the leaf labelled with the large string.
     */
    protected List<FieldDescriptor> getFieldDescriptors(final Collection<String> columnIds) {
        // Only the five leaves of the device group read this map; the coverage leaves take the
        // fixed small and large labels instead.
        Map<String, String> reportProperties = getReportProperties();
        // A copy is made so that the extra ids below do not change the caller's collection.
        Collection<String> resultColumns = new ArrayList<String>();
        resultColumns.addAll(columnIds);
        // The 25 ids added here are the group ids that the createFieldDescriptor calls below use:
        // device, then each of the six colours followed by its three class subgroups. They sit
        // beside the chosen column ids in resultColumns, which every asFieldDescriptorList call
        // receives.
        resultColumns.add("device");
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
        
        // A colour group added later would keep this pattern of four ids here, matched by a
        // createFieldDescriptor branch with the same ids below.
        resultColumns.add("color");
        resultColumns.add("color.class1");
        resultColumns.add("color.class2");
        resultColumns.add("color.class3");
        
        resultColumns.add("mono");
        resultColumns.add("mono.class1");
        resultColumns.add("mono.class2");
        resultColumns.add("mono.class3");

        // The device leaves are named through Utils.getCustomisedOrLocalizedColumnName with
        // reportProperties. Every class subgroup uses the class1, class2 or class3 resource
        // string, and every leaf uses the small or large string. The small leaf holds the plain
        // coverage property and the large leaf its Large counterpart, for example
        // CoverageClass1BlackProperty and CoverageClass1BlackLargeProperty under black.class1.
        return ReportsUtils.asFieldDescriptorList(resultColumns,
                createFieldDescriptor("device", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.devices"),
                ReportsUtils.asFieldDescriptorList(resultColumns, 
                        new FieldDescriptor(IDeviceProperties.ModelName.getId(),
                                Utils.getCustomisedOrLocalizedColumnName(IDeviceProperties.ModelName.getId(), reportProperties, propertyLocalizer)),
                        new FieldDescriptor(IDeviceProperties.SerialNumber.getId(),
                                Utils.getCustomisedOrLocalizedColumnName(IDeviceProperties.SerialNumber.getId(), reportProperties, propertyLocalizer)),                            
                        new FieldDescriptor(IDeviceProperties.HostName.getId(),
                                Utils.getCustomisedOrLocalizedColumnName(IDeviceProperties.HostName.getId(), reportProperties, propertyLocalizer)),
                        new FieldDescriptor(IDeviceProperties.Location.getId(),
                                Utils.getCustomisedOrLocalizedColumnName(IDeviceProperties.Location.getId(), reportProperties, propertyLocalizer)),
                        new FieldDescriptor(CoverageCountRangeProperty.getId(),
                                Utils.getCustomisedOrLocalizedColumnName(CoverageCountRangeProperty.getId(), reportProperties, propertyLocalizer)))),
                        
                        createFieldDescriptor("black", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.black"),
                                ReportsUtils.asFieldDescriptorList(resultColumns,
                                        createFieldDescriptor("black.class1", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,
                                                        new FieldDescriptor(CoverageClass1BlackProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),                        
                                                        new FieldDescriptor(CoverageClass1BlackLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))),
                                        createFieldDescriptor("black.class2", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                        new FieldDescriptor(CoverageClass2BlackProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),
                                                        new FieldDescriptor(CoverageClass2BlackLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))),
                                        createFieldDescriptor("black.class3", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                        new FieldDescriptor(CoverageClass3BlackProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),
                                                        new FieldDescriptor(CoverageClass3BlackLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))))),
                                                                
                        createFieldDescriptor("cyan", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.cyan"),
                                ReportsUtils.asFieldDescriptorList(resultColumns,
                                        createFieldDescriptor("cyan.class1", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,
                                                        new FieldDescriptor(CoverageClass1CyanProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),                        
                                                        new FieldDescriptor(CoverageClass1CyanLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))),
                                        createFieldDescriptor("cyan.class2", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                        new FieldDescriptor(CoverageClass2CyanProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),
                                                        new FieldDescriptor(CoverageClass2CyanLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))),
                                        createFieldDescriptor("cyan.class3", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                        new FieldDescriptor(CoverageClass3CyanProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),
                                                        new FieldDescriptor(CoverageClass3CyanLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))))),
                                                                
                        createFieldDescriptor("magenta", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.magenta"),
                                ReportsUtils.asFieldDescriptorList(resultColumns,
                                        createFieldDescriptor("magenta.class1", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,
                                                        new FieldDescriptor(CoverageClass1MagentaProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),                        
                                                        new FieldDescriptor(CoverageClass1MagentaLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))),
                                        createFieldDescriptor("magenta.class2", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                        new FieldDescriptor(CoverageClass2MagentaProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),
                                                        new FieldDescriptor(CoverageClass2MagentaLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))),
                                        createFieldDescriptor("magenta.class3", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                        new FieldDescriptor(CoverageClass3MagentaProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),
                                                        new FieldDescriptor(CoverageClass3MagentaLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))))),
                                                                
                        createFieldDescriptor("yellow", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.yellow"),
                                ReportsUtils.asFieldDescriptorList(resultColumns,
                                        createFieldDescriptor("yellow.class1", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,
                                                        new FieldDescriptor(CoverageClass1YellowProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),                        
                                                        new FieldDescriptor(CoverageClass1YellowLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))),
                                        createFieldDescriptor("yellow.class2", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                        new FieldDescriptor(CoverageClass2YellowProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),
                                                        new FieldDescriptor(CoverageClass2YellowLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))),
                                        createFieldDescriptor("yellow.class3", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                        new FieldDescriptor(CoverageClass3YellowProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),
                                                        new FieldDescriptor(CoverageClass3YellowLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))))),
                                                                
                                                                
                                createFieldDescriptor("color", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.color"),
                                        ReportsUtils.asFieldDescriptorList(resultColumns,
                                                createFieldDescriptor("color.class1", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1"),
                                                        ReportsUtils.asFieldDescriptorList(resultColumns,
                                                                new FieldDescriptor(CoverageClass1ColorProperty.getId(), propertyLocalizer
                                                                        .getResourceString("devicemgt.central.business.report.columns.small")),                        
                                                                new FieldDescriptor(CoverageClass1ColorLargeProperty.getId(), propertyLocalizer
                                                                        .getResourceString("devicemgt.central.business.report.columns.large")))),
                                                createFieldDescriptor("color.class2", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2"),
                                                        ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                                new FieldDescriptor(CoverageClass2ColorProperty.getId(), propertyLocalizer
                                                                        .getResourceString("devicemgt.central.business.report.columns.small")),
                                                                new FieldDescriptor(CoverageClass2ColorLargeProperty.getId(), propertyLocalizer
                                                                        .getResourceString("devicemgt.central.business.report.columns.large")))),
                                                createFieldDescriptor("color.class3", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3"),
                                                        ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                                new FieldDescriptor(CoverageClass3ColorProperty.getId(), propertyLocalizer
                                                                        .getResourceString("devicemgt.central.business.report.columns.small")),
                                                                new FieldDescriptor(CoverageClass3ColorLargeProperty.getId(), propertyLocalizer
                                                                        .getResourceString("devicemgt.central.business.report.columns.large")))))),
                                                                        
                                                                        
                                                                        
                        createFieldDescriptor("mono", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.mono"),
                                ReportsUtils.asFieldDescriptorList(resultColumns,
                                        createFieldDescriptor("mono.class1", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,
                                                        new FieldDescriptor(CoverageClass1MonoProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),                        
                                                        new FieldDescriptor(CoverageClass1MonoLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))),
                                        createFieldDescriptor("mono.class2", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                        new FieldDescriptor(CoverageClass2MonoProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),
                                                        new FieldDescriptor(CoverageClass2MonoLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large")))),
                                        createFieldDescriptor("mono.class3", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3"),
                                                ReportsUtils.asFieldDescriptorList(resultColumns,                            
                                                        new FieldDescriptor(CoverageClass3MonoProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.small")),
                                                        new FieldDescriptor(CoverageClass3MonoLargeProperty.getId(), propertyLocalizer
                                                                .getResourceString("devicemgt.central.business.report.columns.large"))))))
                                                                        
                );               
                                                                
    }      

    @Override
    public List<Map<String, String>> getReportContentEntryData(
            final ReportContentEntry reportContentEntry, final ReportParameterValues parameters) {
        // Serves only the title and parameters entries. Any other entry, the grid included, gets
        // an empty list here, because grid rows come from the paged overload.
        List<Map<String, String>> result = new ArrayList<>();
        if (reportContentEntry.isTitle()) {
            Map<String, String> map = new HashMap<String, String>();
            // The title map has one key, the Title entry type name, which holds the localized
            // TITLE.
            map.put(EntryType.Title.name(), propertyLocalizer.getResourceString(TITLE));
            result.add(map);
        } else if (reportContentEntry.isParameters()) {
            // The settings are parsed again from the same CustomReportParameter string, with the
            // same cast as in getReportContentEntries.
            DeviceHistoryParameters deviceHistoryParameters = new DeviceHistoryParameters(
                    ((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
            // ParamsUtils.newParamsEntry receives the six keys that getParamsDescriptors uses as
            // ids. It also receives two SimpleDateFormat instances, built from the localized
            // patterns under the mmddyyyyhhmm and mmddyyyy keys, in that order.
            Map<String, String> map = ParamsUtils.newParamsEntry(deviceHistoryParameters, manager, new String[] {
                    "devicemgt.central.business.report.columns.report.name",
                    "devicemgt.central.business.report.columns.creation.date",
                    "devicemgt.central.business.report.columns.group",
                    "devicemgt.central.business.report.columns.devices",
                    "devicemgt.central.business.report.columns.managed.domains",
                    "devicemgt.central.business.report.columns.period" }, new Format[] {
                    new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")),
                    new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyy")) });  
            // Sort keys are added only when a sort column is stored. Otherwise only sort.by is
            // set, to the no-sort string, and the map has no sort.order key.
            if (deviceHistoryParameters.getSort() != null) {
                // A missing direction counts as ascending, so a stored sort column with no
                // direction shows the label for getSortOrder(true).
                Boolean asc = deviceHistoryParameters.isAsc() != null ? deviceHistoryParameters.isAsc() : true;
                map.put("devicemgt.central.business.report.columns.sort.order", propertyLocalizer.getResourceString(getSortOrder(asc)));
                // The sort column is named the same way as grid column headers, with
                // getReportProperties supplying labels for coverage ids.
                map.put("devicemgt.central.business.report.columns.sort.by", Utils.getCustomisedOrLocalizedColumnName(deviceHistoryParameters.getSort(),
                        getReportProperties(), propertyLocalizer));
            } else {
                map.put("devicemgt.central.business.report.columns.sort.by",
                        propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));
            }
            
            // Only one map is added, so the parameters entry always has a single row.
            result.add(map);
        }

        return result;
    }

    @Override
    public Long getReportContentEntryDataTotal(final ReportContentEntry reportContentEntry, final ReportParameterValues parameters) {
        // Entries other than the grid count as one row each; only the grid is counted through the
        // listing service.
        if (!reportContentEntry.getId().equals(EntryType.Grid.name())) {
            return 1L;
        }

        DeviceHistoryParameters params = new DeviceHistoryParameters(
                ((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());

        // Without a device group the grid has zero rows, which matches the paged overload
        // returning an empty list in that case.
        if (params.getDeviceGroupId() == null) {
            return 0L;
        }
        // Fetches the device listing service joined for the chosen columns, with
        // DEFAULT_PROPERTIES given as both the base and the third argument. A missing service
        // counts as zero rows.
        @SuppressWarnings("unchecked")
        IListingService<IResource> service = (IListingService<IResource>) manager.getService(IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES, DEFAULT_PROPERTIES));

        if (service == null) {
            return 0L;
        }

        try {
            // The count uses start 0, limit -1, and the same orders and createCriteries output as
            // the paged listing. The stored window then clamps it. For example, with stored start
            // 100 and limit 50, a total of 130 gives 30 and a total of 400 gives 50. A total of 80
            // gives 0, because Math.max lifts the negative 80 - 100 to zero.
            Long total = service.getTotal(service.instanceQueryFilter(0, -1, JoinUtils.getOrders(params.getSortWithMode(),
                    params.isAsc()), createCriteries(service, params)));
            // With a stored window the pages hold only its rows.
            return params.getStart() != null && params.getLimit() != null
                    ? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
        } catch (Exception e) {
            // Any exception from building criteria or counting is rethrown wrapped in a
            // RuntimeException, with the original as its cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns the stored filters into restrictions made by the service's own factory. The list holds
     * one restriction per filter that is set, and is empty when none is.
     */
    @SuppressWarnings("unchecked")
    private List<Object> createCriteries(final IListingService<IResource> service, final DeviceHistoryParameters params) throws Exception {

        IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
        List<Object> criteries = new ArrayList<Object>();

        // The group restriction compares AllGroupResourceIds with the stored group id using eq.
        if (params.getDeviceGroupId() != null) {
            criteries.add(restrictionFactory.eq(IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(),
                    params.getDeviceGroupId()));
        }

        // A null or empty device id list adds no restriction, so every device that passes the
        // other criteria stays in. A non-empty list keeps only resources whose ResourceId is in
        // it.
        if (params.getDeviceIds() != null && !params.getDeviceIds().isEmpty()) {
            criteries.add(restrictionFactory.in(IResource.IResourcePropertyIds.ResourceId.getId(), params.getDeviceIds()));
        }

        // Managed domain ids work the same way, against ManagedDomainResourceId.
        if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty()) {
            criteries.add(restrictionFactory.in(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(),
                    params.getManagedDomainIds()));
        }

        Calendar from = params.getFrom();
        Calendar to = params.getTo();

        // Combining gt with eq makes the lower bound inclusive, so rows whose CoverageDayProperty
        // equals from are kept. A missing from leaves the range open on that side.
        if (from != null) {
            criteries.add(restrictionFactory.or(
                    restrictionFactory.gt(CoverageDayProperty.getId(), from),
                    restrictionFactory.eq(CoverageDayProperty.getId(), from)));
        }
        // The upper bound is inclusive in the same way, through lt or eq, and a missing to leaves
        // that side open.
        if (to != null) {
            criteries.add(restrictionFactory.or(
                    restrictionFactory.lt(CoverageDayProperty.getId(), to),
                    restrictionFactory.eq(CoverageDayProperty.getId(), to)));
        }
        return criteries;
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(final ReportContentEntry reportContentEntry,
            final ReportParameterValues parameters, Integer inStart, final Integer inLimit) {
        // Serves grid rows one page at a time. Every other entry, and settings without a device
        // group, give an empty list.
        List<Map<String, String>> result = new ArrayList<>();

        if (!reportContentEntry.getId().equals(EntryType.Grid.name())) {
            return result;
        }

        DeviceHistoryParameters params = new DeviceHistoryParameters(
                ((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());

        if (params.getDeviceGroupId() == null) {
            return result;
        }

        final Integer start;
        final Integer limit;

        // When the stored parameters carry their own start and limit, the caller's start becomes
        // an offset inside that stored window, and the page is capped by the rows left in it. For
        // example, stored start 100 and limit 50 with inStart 20 and inLimit 40 query from 120 with
        // a limit of 30; with inStart 50 or more the page is empty. When either stored value is
        // null, the caller's start and limit are used unchanged.
        if (params.getStart() != null && params.getLimit() != null) {
            if (params.getLimit() <= inStart) {
                return result;
            }
            start = params.getStart() + inStart;
            limit = Math.min(params.getLimit() - inStart, inLimit);
        } else {
            // Without a complete stored window, the caller's start and limit go to the listing as
            // given.
            start = inStart;
            limit = inLimit;
        }

        // Joins for the chosen columns over DEFAULT_PROPERTIES, with MANDATORY_PROPERTIES as the
        // third argument. A missing service yields an empty page.
        @SuppressWarnings("unchecked")
        IListingService<IResource> service = (IListingService<IResource>) manager.getService(IDevice.class.getName(),
                JoinUtils.getJoinProperties(params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
        
        if (service == null) {
            return result;
        }

        final List<IResource> list;
        try {
            // instanceQueryFilter gets the window start and limit computed above, the stored sort
            // from getSortWithMode with its direction, and the same createCriteries output the
            // total uses. Failures are rethrown wrapped in a RuntimeException.
            list = service.getListing(service.instanceQueryFilter(start, limit, JoinUtils.getOrders(params.getSortWithMode(),
                    params.isAsc()), createCriteries(service, params)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The properties read for each row come from the stored column ids with DEFAULT_PROPERTIES
        // as the base. Each becomes one map entry, keyed by the same property id that the grid
        // leaf descriptors use.
        final Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);
        for (Iterator<IResource> iter = list.iterator(); iter.hasNext();) {
            IResource resource = iter.next();
            // One map is built per listed resource, and rows keep the listing order.
            Map<String, String> entry = new HashMap<String, String>();
            for (IProperty<?> property : props) {
                // the coverage range is an enum value that is shown through its localized resource string
                if (CoverageCountRangeProperty.equals(property)) {
                    // The range value is cast to CoverageCountRange and passed through id, and the
                    // result is used as a resource key; a value of another type would fail the
                    // cast.
                    entry.put(property.getId(), propertyLocalizer.getResourceString(id((CoverageCountRange) resource
                            .getPropertyValue(CoverageCountRangeProperty))));
                    // Continuing here skips the generic lookup below, so the localized range text
                    // is not overwritten.
                    continue;
                }
                // Every other property is turned into text by propertyLocalizer, from the resource
                // and the property id.
                entry.put(property.getId(), propertyLocalizer.getPropertyValue(resource, property.getId()));
            }
            result.add(entry);
        }

        return result;
    }

    @Override
    public ReportParameterValuesCapability instanceReportCapabilities() {
        // Returns what the shared creator captures; nothing in this class sets it up first.
        return this.creator.capture();
    }

    @Override
    public ReportParameterValues instanceReportParameterValues() {
        // A new creator is made on each call, so the returned parameter values start with nothing
        // set.
        ReportParameterValuesCreator creator = new ReportParameterValuesCreator();
        return creator.capture();
    }

}
