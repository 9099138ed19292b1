/*
 * Supplies the report generator with a page coverage summary made of a title entry, a parameters
 * entry and a grid of counts for each colorant and coverage count range. The grid path parses the
 * custom parameter string into device filters and asks the device listing service for matching
 * resource ids. It then loads aggregate rows for those ids from the coverage summary repository,
 * sorts them by range and then colorant in a TreeSet, and turns each requested column into a
 * display string. The total path repeats the device lookup and asks the repository for a count
 * instead. loadAggregates and loadAggregatesCount are the protected hooks a subclass overrides to
 * read from a different source.
 */
package com.samsung.solution.app.reports.central.business.coverage;

import com.samsung.dpd.sopapi.attributes.CoverageCountRange;
import com.samsung.dpd.sopapi.attributes.CoverageUnit;
import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.coverage.model.ICoverageSummaryRepository;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.listing.IRestrictionFactory;
import net.xoaframework.listing.ListingException;
import net.xoaframework.reportgenerator.ReportParameterValues;
import net.xoaframework.reportgenerator.ReportParameterValuesCapability;
import net.xoaframework.reportgenerator.ReportParameterValuesCapabilityCreator;
import net.xoaframework.reportgenerator.ReportParameterValuesCreator;
import net.xoaframework.reportgenerator.ReportType;
import net.xoaframework.solutionplatform.reportgenerator.CommonReportParameters;
import net.xoaframework.solutionplatform.reportgenerator.CustomReportParameter;
import net.xoaframework.solutionplatform.reportgenerator.IReportDataProvider;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithIdList;
import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;
import net.xoaframework.solutionplatform.reportimpl.DeviceParameters;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

import org.apache.commons.lang.ObjectUtils;

/**
 * Implementation of report data provider for page coverage summary report
 *
 */
public class PageCoverageSummaryDataProvider implements IReportDataProvider {

    /**
     * Orders aggregate rows first by coverage count range and then by colorant, using fixed rank
     * tables rather than enum ordinals. Values that are missing or not of the expected enum type
     * rank 0, so such rows sort ahead of all ranked ones.
     */
    private static class AggregateComparator implements Comparator<Map<String, Object>> {
        /**
         * Holds no state, so one shared instance serves every TreeSet built in
         * calculateCoverageCounts.
         */
        public static final AggregateComparator INSTANCE = new AggregateComparator();

        /**
         * Ranks ranges 1 to 10 in the order of the case labels; a non-range object, null, or any
         * constant not listed gives 0.
         */
        private int calculateCoverageCountRangeIndex(Object coverageCountRangeObject) {
            if (!(coverageCountRangeObject instanceof CoverageCountRange)) {
                return 0;
            }
            final CoverageCountRange coverageCountRange = (CoverageCountRange) coverageCountRangeObject;
            switch (coverageCountRange) {
                case ClassifyOneAndSeven:
                    return 1;
                case ClassifySixAndThirty:
                    return 2;
                case ClassifySixAndForty:
                    return 3;
                case ClassifySixAndFifty:
                    return 4;
                case ClassifyTenAndThirty:
                    return 5;
                case ClassifyTenAndForty:
                    return 6;
                case ClassifyTenAndFifty:
                    return 7;
                case ClassifyTwentyAndThirty:
                    return 8;
                case ClassifyTwentyAndForty:
                    return 9;
                case ClassifyTwentyAndFifty:
                    return 10;
                default:
                    return 0;
            }
        }

        /**
         * Ranks black 1, cyan 2, magenta 3, yellow 4, mono total 5 and color total 6, so the
         * per-colorant rows come before the totals; anything else ranks 0.
         */
        private int calculateColorantOrderIndex(Object colorantObject) {
            if (!(colorantObject instanceof CoverageUnit.Colorant)) {
                return 0;
            }

            final CoverageUnit.Colorant colorant = (CoverageUnit.Colorant) colorantObject;

            switch (colorant) {
                case colorBlack:
                    return 1;
                case colorCyan:
                    return 2;
                case colorMagenta:
                    return 3;
                case colorYellow:
                    return 4;
                case monoTotal:
                    return 5;
                case colorTotal:
                    return 6;
                default:
                    return 0;
            }
        }


        /**
         * Null maps sort before non-null ones. Example: two rows both in ClassifyOneAndSeven give
         * 1 - 1 = 0, so colorant decides; colorCyan against colorBlack gives 2 - 1 = 1, which
         * places the black row first.
         */
        public int compare(Map<String, Object> aggregateOne, Map<String, Object> aggregateTwo) {

            if (aggregateOne == null && aggregateTwo == null) {
                return  0;
            }

            if (aggregateOne == null) {
                return -1;
            }

            if (aggregateTwo == null) {
                return +1;
            }

            // Ranks are small non-negative numbers, so plain subtraction cannot overflow. A
            // negative result places aggregateOne first.
            final int coverageCountRangeComparison = calculateCoverageCountRangeIndex(aggregateOne.get("coverageCountRange")) - calculateCoverageCountRangeIndex(aggregateTwo.get("coverageCountRange"));

            if (coverageCountRangeComparison == 0) {
                return calculateColorantOrderIndex(aggregateOne.get("colorant")) - calculateColorantOrderIndex(aggregateTwo.get("colorant"));
            }

            return coverageCountRangeComparison;
        }

    }


    /** Report standard columns */
	public static final StringWithIdList COLUMNS = new StringWithIdList(Arrays.asList(new StringWithId[] {
			new StringWithId("colorant", "Type"),
            new StringWithId("coverageCountRange", "Coverage Count Range"),
            new StringWithId("class1Count", "Class 1 Count"),
            new StringWithId("class2Count", "Class 2 Count"),
            new StringWithId("class3Count", "Class 3 Count"),
            new StringWithId("class1CountLarge", "Class 1 Count Large"),
            new StringWithId("class2CountLarge", "Class 2 Count Large"),
            new StringWithId("class3CountLarge", "Class 3 Count Large")

	}));
	
	/** Template capability creation object */
	protected final ReportParameterValuesCapabilityCreator creator = new ReportParameterValuesCapabilityCreator();
	
	/** Device listing manager service */
	private final IListingManagerService listingManagerService;

	/** Property localizer */
	private final PropertyLocalizer propertyLocalizer;

	/** Coverage summary repository */
	private final ICoverageSummaryRepository coverageSummaryRepository;

	/** Report title */
	private static final String TITLE = "analysismgt.supply.current.page.coverage.summary.displayname.key";
	
	/** Report type */
	private final ReportType reportType;
	
	/**
	 * Stores the collaborators and registers the report-columns capability on the shared creator.
	 * A subclass constructor runs after this one and may add more tags to the same creator.
	 */
	public PageCoverageSummaryDataProvider(ReportType reportType,
									  	   IListingManagerService listingManagerService,
									       ICoverageSummaryRepository coverageSummaryRepository,
									       PropertyLocalizer propertyLocalizer) {
		this.reportType = reportType;
		this.listingManagerService = listingManagerService;
		this.coverageSummaryRepository = coverageSummaryRepository;
		this.propertyLocalizer = propertyLocalizer;
		// The containsTag check keeps the tag from being put a second time.
		if (!this.creator.containsTag(CommonReportParameters.REPORT_COLUMNS)) {
			this.creator.putSafe(CommonReportParameters.REPORT_COLUMNS, CommonReportParameters.reportColumnsCapability);
		}
	}
	
	/**
     * Returns report type 
     */
	public ReportType getReportType() {
		return this.reportType;
	}
	
	/**
     * Returns list of report content entries 
     */
	public List<ReportContentEntry> getReportContentEntries(ReportParameterValues parameters) {
		// Builds three entries in a fixed order: title, then parameters, then grid. The grid
		// headers come from the column ids chosen in the custom parameter, labelled through
		// getReportProperties.
		List<ReportContentEntry> elements = new ArrayList<ReportContentEntry>();
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Title.name()));
		elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Parameters.name(), getParamsDescriptors()));
		// The custom report parameter carries the serialized settings string. If that parameter is
		// absent, the cast yields null and getStringValue throws.
		DeviceParameters deviceParameters = new DeviceParameters(((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());
        elements.add(new ReportContentEntry(ReportContentEntry.EntryType.Grid.name(),
                propertyLocalizer.getLocalizedDescriptors(deviceParameters.getColumnIds(), getReportProperties()),
                true,
                Integer.valueOf(10000)));
		return elements;
	}

	/**
     * Returns report content entry data for specific content entry id and template parameter values
     */
	public List<Map<String, String>> getReportContentEntryData(ReportContentEntry reportContentEntry,
													           ReportParameterValues parameters) {
		// Produces data only for title and parameters entries. Any other entry, including the
		// grid, gets an empty list here; grid rows come from the four-argument overload.
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (reportContentEntry.isTitle()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(ReportContentEntry.EntryType.Title.name(), this.propertyLocalizer.getResourceString(TITLE));
			result.add(map);
		} else if (reportContentEntry.isParameters()) {
			DeviceParameters deviceParameters = new DeviceParameters(((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());
			// ParamsUtils fills the map for the five label keys, using a date format built from a
			// localized pattern.
			Map<String, String> map = ParamsUtils.newParamsEntry(deviceParameters,
                    listingManagerService,
                    new String[] {    "devicemgt.central.business.report.columns.report.name",
                                      "devicemgt.central.business.report.columns.creation.date",
                                      "devicemgt.central.business.report.columns.group",
                                      "devicemgt.central.business.report.columns.devices",
                                      "devicemgt.central.business.report.columns.managed.domains" },
                         new Format[] { new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")) });
			if (deviceParameters.getSort() != null) {
				// A missing ascending flag is treated as ascending.
				Boolean asc = deviceParameters.isAsc() != null ? deviceParameters.isAsc() : true;
				map.put("devicemgt.central.business.report.columns.sort.order", this.propertyLocalizer.getResourceString(StringIds.getSortOrder(asc)));
				// The sort column's label is resolved against the same id-to-label map that the
				// grid headers use.
				map.put("devicemgt.central.business.report.columns.sort.by", Utils.getCustomisedOrLocalizedColumnName(deviceParameters.getSort(),getReportProperties(),propertyLocalizer));
			} else {
				map.put("devicemgt.central.business.report.columns.sort.by", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));
			}
			result.add(map);
		}
		return result;
	}

    /**
     * Return the coverage data for the report in human readable format.
     *
     * @param reportContentEntry
     * @param parameters
     * @param start
     * @param limit
     * @return data for report
     */
	public List<Map<String, String>> getReportContentEntryData(ReportContentEntry reportContentEntry, ReportParameterValues parameters,
                                                               Integer start, Integer limit) {
		// start and limit are not read, so the whole sorted set is returned in one call.
		final List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        if (!reportContentEntry.isGrid()) {
            return result;
        }

		// The settings are parsed as DeviceHistoryParameters so a subclass hook can read the from
		// and to values out of the same string.
		final DeviceHistoryParameters params = new DeviceHistoryParameters(((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());

		final Long deviceGroupId = params.getDeviceGroupId();
        final Collection<String> columnIds = params.getColumnIds();

        // Without a group or a column list, no query is made and an empty grid is returned.
        if (deviceGroupId == null || columnIds == null) {
            return result;
        }

        final Collection<Map<String, Object>> counts;

        try {
            counts = calculateCoverageCounts(params);
        } catch (ListingException e) {
            // The checked listing failure is wrapped so that it propagates unchecked out of this
            // method.
            throw new RuntimeException(e);
        }

        // Iteration follows the TreeSet order, so grid rows come out grouped by range and then by
        // colorant.
        for(Iterator<Map<String, Object>> iter = counts.iterator(); iter.hasNext();) {
			Map<String, Object> aggregate = iter.next();
			Map<String, String> entry = new HashMap<String, String>();

			for (String columnId : columnIds) {
				if ("coverageCountRange".equals(columnId)) {
					// Range and colorant values are enums that are turned into localized labels
					// through StringIds. Every other column goes through ObjectUtils.toString,
					// which turns a null count into an empty string.
					entry.put(columnId, propertyLocalizer.getResourceString(StringIds.id((CoverageCountRange)aggregate.get(columnId))));
				} else if ("colorant".equals(columnId)) {
					entry.put(columnId, propertyLocalizer.getResourceString(StringIds.id((CoverageUnit.Colorant)aggregate.get(columnId))));
				} else {
					entry.put(columnId, ObjectUtils.toString(aggregate.get(columnId)));
				}
			}
			result.add(entry);
        }

		return result;
	}

    /**
     * Returns the total from which database selects data using {@code getReportContentEntryData}.
     *
     * @param reportContentEntry
     * @param parameters
     * @return total
     */
	public Long getReportContentEntryDataTotal(ReportContentEntry reportContentEntry, ReportParameterValues parameters) {
        // A non-grid entry reports a total of 1, matching the single map the two-argument method
        // returns for it.
        if (!reportContentEntry.isGrid()) {
            return 1L;
        }

        final DeviceHistoryParameters params = new DeviceHistoryParameters((((StringWithId) parameters.get(CustomReportParameter
                .getInstance()))).getStringValue());

        final Long deviceGroupId = params.getDeviceGroupId();

        // Unlike the data path, this check needs only a group id and does not look at the column
        // list.
        if (deviceGroupId == null) {
            return 0L;
        }

        final Collection<Long> deviceIds;

        try {
            deviceIds = calculateDeviceIds(params);
        } catch (ListingException e) {
            throw new RuntimeException(e);
        }

        // With no matching devices, the repository is not queried.
        if (deviceIds.isEmpty()) {
            return 0L;
        }

        return loadAggregatesCount(params, deviceIds);
    }
	
	/**
     * Returns report capabilities
     */
	public ReportParameterValuesCapability instanceReportCapabilities() {
		// Captures the creator as it stands, including any tags a subclass constructor has added.
		return creator.capture();
	}

    /**
     * Fetches the total of coverage aggregates records for given device ids.
     * Override this method to process the parameters and also load from a different repository.
     *
     * @param params
     *
     * @param deviceIds
     * @return total of records
     */
    protected Long loadAggregatesCount(final DeviceHistoryParameters params, final Collection<Long> deviceIds) {
        // Counts current aggregates for the devices only; params is left for overrides such as the
        // history report's date window.
        return coverageSummaryRepository.loadCurrentAggregatesCount(deviceIds);
    }

    /**
     * Fetches the coverage aggregates records for given device ids.
     * Override this method to process the parameters and also load from a different repository.
     *
     * @param params
     *
     * @param deviceIds
     * @return coverage aggregates
     */
    protected List<Map<String, Object>> loadAggregates(final DeviceHistoryParameters params, final Collection<Long> deviceIds) {
        return coverageSummaryRepository.loadCurrentAggregates(deviceIds);
    }

    /**
	 * Creates new report value parameters 
	 * @return report parameter values with the standard report columns included
	 */
	public ReportParameterValues instanceReportParameterValues() {
		// This local creator shadows the capability field and builds default values that list the
		// standard COLUMNS.
		ReportParameterValuesCreator creator = new ReportParameterValuesCreator();
		creator.putSafe(CommonReportParameters.REPORT_COLUMNS, COLUMNS);
		return creator.capture();
	}
	
	/**
	 * Collects up to three restrictions: group membership, explicit device ids and managed
	 * domains, skipping null or empty lists. If no device listing service is registered, it
	 * returns an empty list, which callers turn into an empty grid or a total of 0.
	 */
	private Collection<Long> calculateDeviceIds(final DeviceParameters params) throws ListingException {
		IListingService<IResource> service = listingManagerService.getService(IDevice.class.getName());
		if (service == null) {
			return Collections.emptyList();
		}
		IRestrictionFactory filterFactory = service.getRestrictionFactory();

        final List<Object> criteria = new ArrayList<Object>();

		if (params.getDeviceGroupId() != null) {
            criteria.add(filterFactory.eq(IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId(), params.getDeviceGroupId()));
        }

		if (params.getDeviceIds() != null && !params.getDeviceIds().isEmpty()) {
            criteria.add(filterFactory.in(IResource.IResourcePropertyIds.ResourceId.getId(), params.getDeviceIds()));
		}
		
		if (params.getManagedDomainIds() != null && !params.getManagedDomainIds().isEmpty()) {
            criteria.add(filterFactory.in(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(), params.getManagedDomainIds()));
		}

		return service.getResourceIdList(service.instanceQueryFilter(0, -1, null, criteria));
	}
	
	/**
	 * Returns an immutable empty set when no devices match. Otherwise the rows the hook loads are
	 * sorted and returned.
	 */
	private Collection<Map<String, Object>> calculateCoverageCounts(final DeviceHistoryParameters params) throws ListingException {

        final Collection<Long> deviceIds = calculateDeviceIds(params);

		if (deviceIds.isEmpty()) {
			return Collections.emptySet();
		}

		// The TreeSet sorts with AggregateComparator and keeps only one row from any group it
		// compares as equal, meaning rows with the same range and colorant.
		final Collection<Map<String, Object>> result = new TreeSet<Map<String, Object>>(AggregateComparator.INSTANCE);
		result.addAll(loadAggregates(params, deviceIds));

		return result;
	}

	/**
     * Returns list of parameter descriptors except user specified parameters part 
     * @return list of parameter descriptors
     */
	protected List<ReportContentEntry.FieldDescriptor> getParamsDescriptors() {
		// Gives five labelled descriptors whose keys match the label keys passed to ParamsUtils.
		// The history subclass appends its period after these.
		List<ReportContentEntry.FieldDescriptor> descriptors = new ArrayList<ReportContentEntry.FieldDescriptor>();
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.report.name",
                    this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.report.name")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.creation.date",
				this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.creation.date")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.group",
				this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.group")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.devices",
				this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.devices")));
		descriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.managed.domains",
				this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.managed.domains")));
		return descriptors;
	}	
	
	/**
     * Returns message properties   
     * @return map containing message properties
     */
	protected Map<String, String> getReportProperties() {
		// Maps each grid column id in COLUMNS to its localized header. The same map resolves the
		// sort-by label in the parameters entry.
		Map<String, String> res = new HashMap<String, String>();
        res.put("colorant", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.colorant"));
        res.put("coverageCountRange", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.range"));
        res.put("class1Count", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1"));
        res.put("class2Count", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2"));
        res.put("class3Count", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3"));
        res.put("class1CountLarge", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class1large"));
        res.put("class2CountLarge", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class2large"));
        res.put("class3CountLarge", propertyLocalizer.getResourceString("devicemgtext.report.item.coverage.class3large"));
		return res;
	}
}
