/*
 * Produces a report of marker supplies on managed devices, made of a title entry, a parameters
 * entry and a grid of supply rows. getReportContentEntries declares the three entries and the
 * grid's columns. The non-paged getReportContentEntryData fills the title and parameters rows.
 * getReportContentEntryDataTotal and the paged getReportContentEntryData query the device listing
 * service for the grid, building the same joins, orders and criteria through createCriteries so
 * that counts and rows agree. Every public method re-parses SupplyParameters from the custom
 * report parameter string, so no state is kept between calls beyond the three constructor-injected
 * fields.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.report.current;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.business.supplymgt.report.SuppliesLocalizationUtils;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyParameters;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyInformationResource;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.devicemanagement.types.IDevice.IDeviceHostManagedPropertyIds;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.ext.types.IResource.IResourcePropertyIds;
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
import net.xoaframework.solutionplatform.reportimpl.utils.JoinUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

public class MarkerSuppliesInformationDataProvider implements IReportDataProvider {

    /**
     * Resource key for the report title, resolved through propertyLocalizer when the title row is
     * built.
     */
    private static final String TITLE = "devicemgt.central.business.supplymgt.current.info";

    /**
     * Passed as the mandatory set to JoinUtils.getJoinProperties in both grid queries, next to the
     * selected columns and the defaults.
     */
    private static final Collection<IProperty<?>> MANDATORY_PROPERTIES = Arrays.asList(
        IDeviceProperties.ModelName,
        SupplyInformationResource.ColorantValue);
    
    /**
     * Column set applied by setColumnIdsIfNull when the saved parameters carry no column ids. It
     * is also handed to JoinUtils for the join and for the property list that drives each grid
     * row.
     */
    private static final Collection<IProperty<?>> DEFAULT_PROPERTIES = Arrays.asList(
        IDeviceProperties.ModelName,
        IDeviceProperties.SerialNumber,
        IDeviceProperties.HostName,
        IDeviceProperties.Location,
        SupplyInformationResource.ColorantValue,
        SupplyInformationResource.Description,
        SupplyInformationResource.MaxCapacity,
        SupplyInformationResource.CurrentLevel,
        SupplyInformationResource.SupplyUnit,
        SupplyInformationResource.CSerialNumber,
        SupplyInformationResource.InstallDate,
        SupplyInformationResource.ModelId,
        SupplyInformationResource.Impressions);

    /**
     * Returned unchanged by getReportType.
     */
    private final ReportType reportType;

    /**
     * Source of the IDevice listing service for grid queries, and passed to ParamsUtils when the
     * parameters row is built.
     */
    private final IListingManagerService manager;

    /**
     * Resolves resource strings for labels and turns resource property values into display text.
     */
    private final PropertyLocalizer propertyLocalizer;

    public MarkerSuppliesInformationDataProvider(ReportType reportType,
                                                 IListingManagerService manager, PropertyLocalizer propertyLocalizer) {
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

        List<ReportContentEntry> elements = new ArrayList<ReportContentEntry>();
        elements.add(new ReportContentEntry(EntryType.Title.name()));
        elements.add(new ReportContentEntry(EntryType.Parameters.name(), getParamsDescriptors()));
        
        // Requires the custom report parameter to be present and to be a StringWithId; its string
        // value is parsed into the supply filter, window and column settings.
        SupplyParameters params = new SupplyParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
        params.setColumnIdsIfNull(DEFAULT_PROPERTIES);
        elements.add(new ReportContentEntry(EntryType.Grid.name(),
            propertyLocalizer.getLocalizedDescriptors(params.getColumnIds(), getExtraProperties()),
            true,
            10000));

        return elements;
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element,
            ReportParameterValues parameters) {

        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        
        if (element.isTitle()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(EntryType.Title.name(), propertyLocalizer.getResourceString(TITLE));
            result.add(map);
        } else if (element.isParameters()) {
            // The parameters row is a single map whose keys match the descriptor ids that
            // getParamsDescriptors builds.
            SupplyParameters params = new SupplyParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
            
            // The five keys are the first five descriptor ids. Dates are formatted with a
            // SimpleDateFormat whose pattern comes from the resource bundle, so an invalid
            // localized pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException.
            Map<String, String> map = ParamsUtils.newParamsEntry(params, manager, 
                new String[] {
                    "devicemgt.central.business.report.columns.report.name",
                    "devicemgt.central.business.report.columns.creation.date",
                    "devicemgt.central.business.report.columns.group",
                    "devicemgt.central.business.report.columns.devices",
                    "devicemgt.central.business.report.columns.managed.domains"
                },
                new Format[] {
                    new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm"))
                });
            
            // Supply type, toner type and state are shown as localized strings looked up through
            // the StringIds key helpers.
            map.put("devicemgt.central.business.report.label.supply.type",
                propertyLocalizer.getResourceString(StringIds.id(params)));
            map.put("devicemgt.central.business.report.label.toner.type",
                propertyLocalizer.getResourceString(StringIds.colorId(params.getColorantValue())));
            map.put("devicemgt.central.business.report.label.state",
                propertyLocalizer.getResourceString(StringIds.id(params.getStatus())));
            
            String sort = params.getSort();
            Boolean isAsc = params.isAsc();
            // Sort order is reported only when both a sort column and a direction are set.
            // Otherwise the map has no sort-order key, and sort-by shows the localized no-sort
            // text.
            if (sort != null && isAsc != null) {
                map.put("devicemgt.central.business.report.columns.sort.order", 
                    propertyLocalizer.getResourceString(StringIds.getSortOrder(isAsc)));
                // The column name is looked up with getExtraProperties, so supply columns show the
                // same labels as the grid headers.
                map.put("devicemgt.central.business.report.columns.sort.by",
                    Utils.getCustomisedOrLocalizedColumnName(sort, getExtraProperties(), propertyLocalizer));
            } else {
                map.put("devicemgt.central.business.report.columns.sort.by", 
                    propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));
            }

            result.add(map);
        }

        return result;
    }

    /**
     * The grid total must use the same join, orders and criteria as the paged listing, clipped to
     * the saved window, so that the count matches the rows returned. Title and parameters each
     * produce exactly one row, hence 1.
     */
    @Override
    public Long getReportContentEntryDataTotal(ReportContentEntry element,
            ReportParameterValues parameters) {

        // Only the grid is counted from the listing; the title and parameters entries fall through
        // to the fixed count below.
        if (element.isGrid()) {
            SupplyParameters params = new SupplyParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
            // Without a device group the grid is reported as empty. This matches the paged data
            // method, which returns no rows in the same case.
            if (params.getDeviceGroupId() == null) {
                return 0L;
            }
            // The service is requested for the IDevice type with the join built from the selected,
            // default and mandatory properties. The paged data method requests it the same way.
            IListingService<IResource> service = 
                manager.getService(IDevice.class.getName(), 
                    JoinUtils.getJoinProperties(
                        params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));               
            // An unavailable listing service yields a zero count rather than an error.
            if (service == null) {
                return 0L;
            }
            
            try {                
                // Counted from offset 0 with limit -1 instead of a page, using the same orders and
                // criteria as the listing.
                Long total = service.getTotal(
                    service.instanceQueryFilter(
                        0, -1,
                        JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()), 
                        createCriteries(service, params)));
                // Clips the count to the saved window. With total 120, start 20 and limit 50, the
                // count is min(100, 50) = 50. With total 30 it is min(10, 50) = 10. With total 10
                // the difference is -10, so max returns 0.
                return params.getStart() != null && params.getLimit() != null
                    ? Math.max(0L, Math.min(total - params.getStart(), params.getLimit())) : total;
            } catch (Exception e) {
                // Checked exceptions from the listing service are rethrown unchecked with the
                // cause kept.
                throw new RuntimeException(e);
            }
        }

        return 1L;
    }

    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry element,
            ReportParameterValues parameters, Integer inStart, Integer inLimit) {

        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        
        // Only the grid has paged data; title and parameters entries return an empty list.
        if (element.isGrid()) {
            SupplyParameters params = new SupplyParameters(((StringWithId) parameters.get(CustomReportParameter.getInstance())).getStringValue());
            // A missing device group gives no rows, in line with the zero total.
            if (params.getDeviceGroupId() == null) {
                return result;
            }

            // When no saved window exists, the caller's start and limit are passed to the query
            // unchanged.
            Integer start = inStart;
            Integer limit = inLimit;
            
            // Saved parameters can carry their own window, and the caller's page is taken inside
            // it. For example, with params start 20 and limit 50 and a caller start of 30 and
            // limit 100, the query uses start 50 and limit 20 (the rows left in the window). With a
            // caller start of 50 or more, the page is empty.
            if (params.getStart() != null && params.getLimit() != null) {
                if (params.getLimit() <= inStart) {   // the page starts past the window's end
                    return result;
                } 
                start = params.getStart() + inStart;
                limit = Math.min(params.getLimit() - inStart, inLimit);
            }

            // Same service lookup as the total, so rows and count come from the same joined view.
            IListingService<IResource> service = 
                manager.getService(IDevice.class.getName(), JoinUtils.getJoinProperties(
                    params.getColumnIds(), DEFAULT_PROPERTIES, MANDATORY_PROPERTIES));
            if (service == null) {
                return result;
            }
            List<IResource> list = null;
            try {
                // Orders and criteria match those used for the total. Only start and limit differ.
                list = service.getListing(
                    service.instanceQueryFilter(start, limit, 
                        JoinUtils.getOrders(params.getSortWithMode(), params.isAsc()), 
                        createCriteries(service, params)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            Map<String, String> map;
            String propertyId;
            // The properties read for each row come from the chosen columns with the defaults as
            // fallback. Each row map is keyed by property id.
            Collection<IProperty<?>> props = JoinUtils.getProperties(params.getColumnIds(), DEFAULT_PROPERTIES);
            for (IResource resource : list) {
                map = new HashMap<String, String>();
                for(IProperty<?> property : props) {
                    propertyId = property.getId();
                    String value;

                    // Capacity and level are shown as plain numbers only when they are
                    // non-negative. For example, 500 becomes "500", while -3 or null become an
                    // empty string. The cast requires the listing to return these values as Long.
                    if (SupplyInformationResource.MaxCapacity.getId().equals(propertyId)) {
                        Long capacity = (Long) resource.getPropertyValue(property);
                        map.put(propertyId, capacity != null && capacity >= 0 ? String.valueOf(capacity) : "");
                    } else if (SupplyInformationResource.CurrentLevel.getId().equals(propertyId)) {
                        Long level = (Long) resource.getPropertyValue(property);
                        map.put(propertyId, level != null && level >= 0 ? String.valueOf(level) : "");
                    } else if (SupplyInformationResource.ColorantValue.getId().equals(propertyId)) {
                        // Colorant text is localized through SuppliesLocalizationUtils; a null
                        // value gives an empty cell.
                        value = (String) resource.getPropertyValue(property);
                        map.put(propertyId, value != null ? 
                            SuppliesLocalizationUtils.localizeColorantValue(propertyLocalizer, value) : "");
                    } else if (SupplyInformationResource.SupplyUnit.getId().equals(propertyId)) {
                        // The supply unit is expected as a MarkerSuppliesSupplyUnitEnum and is
                        // localized; null gives an empty cell.
                        IMarkerSupplies.MarkerSuppliesSupplyUnitEnum mUnit = 
                            (IMarkerSupplies.MarkerSuppliesSupplyUnitEnum) resource.getPropertyValue(property);
                        value = mUnit != null ? SuppliesLocalizationUtils.localizeSupplyUnit(propertyLocalizer, mUnit) : "";
                        map.put(propertyId, value);
                    } else if (SupplyInformationResource.AverageCoverage.getId().equals(propertyId)) {
                        // Average coverage passes the raw property value straight to the
                        // localizer, without a null check here.
                        map.put(propertyId, SuppliesLocalizationUtils.localizeAverageCoverage(
                            propertyLocalizer, resource.getPropertyValue(property)));
                    } else {
                        // Every other column uses the generic property localizer, looked up by
                        // property id.
                        map.put(propertyId, propertyLocalizer.getPropertyValue(resource, propertyId));
                    }
                }

                // One map per listed resource, added in the order the listing returned them.
                result.add(map);
            }
        }

        return result;
    }

    /**
     * Maps supply property ids to localized column headings. It is rebuilt on each call and used
     * both for the grid descriptors and for the sort-by label. It also covers AverageCoverage and
     * ReplaceCount, which are not default columns.
     */
    private Map<String, String> getExtraProperties() {
        final Map<String, String> res = new HashMap<String, String>();
        res.put(SupplyInformationResource.ColorantValue.getId(), 
            propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.inforamtion"));
        res.put(SupplyInformationResource.Description.getId(), 
            propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.description"));
        res.put(SupplyInformationResource.MaxCapacity.getId(), 
            propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.max.capacity"));
        res.put(SupplyInformationResource.CurrentLevel.getId(), 
            propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.current.level"));
        res.put(SupplyInformationResource.SupplyUnit.getId(), 
            propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.supply.unit"));
        res.put(SupplyInformationResource.CSerialNumber.getId(), 
            propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.cserial.number"));
        res.put(SupplyInformationResource.InstallDate.getId(), 
            propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.install.date"));
        res.put(SupplyInformationResource.Impressions.getId(), 
            propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.impressions"));
        res.put(SupplyInformationResource.ModelId.getId(), 
             propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.supply.model.name"));
        res.put(SupplyInformationResource.AverageCoverage.getId(), 
            propertyLocalizer.getResourceString("devicemgt.central.business.supplymgt.coverage"));
        res.put(SupplyInformationResource.ReplaceCount.getId(), 
            propertyLocalizer.getResourceString("devicemgt.central.business.supplymgt.replace.count"));
        return res;
    }

    /**
     * Builds the restriction list shared by the total and listing queries, so both must keep
     * calling it with the same parameters. Filters are added in this sequence: group, device ids,
     * managed domains, supply type, colorant, status. The ReplaceTime criterion is appended last
     * on every call.
     */
    private List<Object> createCriteries(IListingService<IResource> service, SupplyParameters params) throws Exception {
        IRestrictionFactory restrictionFactory = service.getRestrictionFactory();
        List<Object> criteries = new ArrayList<Object>(); 
        if (params.getDeviceGroupId() != null) {
            criteries.add(restrictionFactory.eq(
                IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(), 
                params.getDeviceGroupId()));
        }

        // A null or empty id list adds no restriction, so it does not narrow the devices.
        if (params.getDeviceIds() != null && !params.getDeviceIds().isEmpty()) {
            criteries.add(restrictionFactory.in(
                IResourcePropertyIds.ResourceId.getId(), params.getDeviceIds()));
        }

        // Managed domains follow the same rule: null or empty adds nothing.
        if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty()) {
            criteries.add(restrictionFactory.in(
                IResourcePropertyIds.ManagedDomainResourceId.getId(), params.getManagedDomainIds()));
        }
            
        // Toner, Opc, Developer, Fuser and Staples each add an equality on the supply type.
        // TransferUnit is narrowed further by colorant text. Any other enum value adds no type
        // restriction.
        MarkerSuppliesTypeEnum suppliesType = params.getSuppliesType();
        if (suppliesType != null) {
            if (suppliesType.equals(MarkerSuppliesTypeEnum.Toner)) {
                criteries.add(restrictionFactory.eq(
                    SupplyInformationResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Toner));
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.Opc)) {
                criteries.add(restrictionFactory.eq(
                    SupplyInformationResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Opc));
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.Developer)) {
                criteries.add(restrictionFactory.eq(
                    SupplyInformationResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Developer));
            }  else if (suppliesType.equals(MarkerSuppliesTypeEnum.Fuser)) {
                criteries.add(restrictionFactory.eq(
                    SupplyInformationResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Fuser));
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.TransferUnit)) {
                // The belt flag is checked before the cleaner flag, so when both are set only belt
                // entries are selected. If neither is set, TransferUnit adds no restriction at
                // all. Both flags are unboxed, so they must be non-null here. The belt match
                // accepts colorant values containing "Transfer Belt" or "(Belt)".
                if (params.getIsTransferBelt()) {
                    criteries.add(restrictionFactory.and(
                        restrictionFactory.eq(SupplyInformationResource.SuppliesType.getId(), 
                            MarkerSuppliesTypeEnum.TransferUnit),
                        restrictionFactory.or(
                            restrictionFactory.ilike(SupplyInformationResource.ColorantValue.getId(), 
                                "%Transfer Belt%"),
                            restrictionFactory.ilike(SupplyInformationResource.ColorantValue.getId(), 
                                "%(Belt)%"))));
                } else if (params.getIsTransferCleaner()) {
                    // Cleaner units are the TransferUnit entries whose colorant value contains
                    // "cleaner".
                    criteries.add(restrictionFactory.and(
                        restrictionFactory.eq(SupplyInformationResource.SuppliesType.getId(), 
                            MarkerSuppliesTypeEnum.TransferUnit),
                        restrictionFactory.ilike(SupplyInformationResource.ColorantValue.getId(), 
                            "%cleaner%")));
                }
            } else if (suppliesType.equals(MarkerSuppliesTypeEnum.Staples)) {
                criteries.add(restrictionFactory.eq(
                    SupplyInformationResource.SuppliesType.getId(), MarkerSuppliesTypeEnum.Staples));
            }
        }
        
        // Colorant and status each restrict the rows only when the saved parameters set them.
        if (params.getColorantValue() != null) {
            criteries.add(restrictionFactory.eq(
                SupplyInformationResource.ColorantValue.getId(), params.getColorantValue()));
        }
    
        if (params.getStatus() != null) {
            criteries.add(restrictionFactory.eq(
                SupplyInformationResource.Status.getId(), params.getStatus()));
        }
        // Always restricts the grid to supplies whose ReplaceTime is null.
        criteries.add(restrictionFactory.eq(
            SupplyInformationResource.ReplaceTime.getId(), null));
        return criteries;
    }

    /**
     * Builds ten descriptors for the parameters block. Each id is a resource key and each label is
     * that key's localized string. The ids must match the keys put into the parameters row by
     * getReportContentEntryData, including the two sort keys.
     */
    private List<FieldDescriptor> getParamsDescriptors() {
        List<FieldDescriptor> descriptors= new ArrayList<FieldDescriptor>();
        
        descriptors.add(new FieldDescriptor(
            "devicemgt.central.business.report.columns.report.name", 
            propertyLocalizer.getResourceString(
                "devicemgt.central.business.report.columns.report.name")));
        descriptors.add(new FieldDescriptor(
            "devicemgt.central.business.report.columns.creation.date", 
            propertyLocalizer.getResourceString(
                "devicemgt.central.business.report.columns.creation.date")));
        descriptors.add(new FieldDescriptor(
            "devicemgt.central.business.report.columns.group", 
            propertyLocalizer.getResourceString(
                "devicemgt.central.business.report.columns.group")));
        descriptors.add(new FieldDescriptor(
            "devicemgt.central.business.report.columns.devices", 
            propertyLocalizer.getResourceString(
                "devicemgt.central.business.report.columns.devices")));
        descriptors.add(new FieldDescriptor(
            "devicemgt.central.business.report.columns.managed.domains", 
            propertyLocalizer.getResourceString(
                "devicemgt.central.business.report.columns.managed.domains")));
        descriptors.add(new FieldDescriptor(
            "devicemgt.central.business.report.label.supply.type", 
            propertyLocalizer.getResourceString(
                "devicemgt.central.business.report.label.supply.type")));
        descriptors.add(new FieldDescriptor(
            "devicemgt.central.business.report.label.toner.type", 
            propertyLocalizer.getResourceString(
                "devicemgt.central.business.report.label.toner.type")));
        descriptors.add(new FieldDescriptor(
            "devicemgt.central.business.report.label.state", 
            propertyLocalizer.getResourceString(
                "devicemgt.central.business.report.label.state")));
        descriptors.add(new FieldDescriptor(
            "devicemgt.central.business.report.columns.sort.order", 
            propertyLocalizer.getResourceString(
                "devicemgt.central.business.report.columns.sort.order")));
        descriptors.add(new FieldDescriptor(
            "devicemgt.central.business.report.columns.sort.by", 
            propertyLocalizer.getResourceString(
                "devicemgt.central.business.report.columns.sort.by")));
        
        return descriptors;
    }
}
