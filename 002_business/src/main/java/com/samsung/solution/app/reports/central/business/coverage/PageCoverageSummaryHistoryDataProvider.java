/*
 * Builds the same coverage summary over a time window. It inherits the device lookup, row sorting
 * and grid formatting from the parent class. The constructor adds begin and end point-in-time
 * capabilities, and the class uses its own title key and lists a period in the parameters entry.
 * Both data hooks are replaced with repository queries bounded by the from and to values of the
 * history parameters.
 */
package com.samsung.solution.app.reports.central.business.coverage;

import com.samsung.solution.app.reports.central.business.common.StringIds;
import com.samsung.solution.app.reports.central.business.common.Utils;
import com.samsung.solution.app.reports.central.localapi.coverage.model.ICoverageSummaryRepository;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.reportgenerator.ReportParameterValues;
import net.xoaframework.reportgenerator.ReportType;
import net.xoaframework.solutionplatform.reportgenerator.CommonReportParameters;
import net.xoaframework.solutionplatform.reportgenerator.CustomReportParameter;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;
import net.xoaframework.solutionplatform.reportimpl.DeviceParameters;
import net.xoaframework.solutionplatform.reportimpl.utils.ParamsUtils;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;
import net.xoaframework.types.PointInTimeCapability;

/**
 * Keeps its own copies of the collaborators because the parent's fields are private.
 */
public class PageCoverageSummaryHistoryDataProvider extends PageCoverageSummaryDataProvider {

	/** Report title */
	private static final String TITLE = "analysismgt.supply.current.page.coverage.summary.history.displayname.key";

	/** Report type */
	private final ReportType reportType;

    /** Device listing manager service */
    private final IListingManagerService listingManagerService;

    /** Coverage summary repository */
    private final ICoverageSummaryRepository coverageSummaryRepository;

    /** Property localizer */
    private final PropertyLocalizer propertyLocalizer;

    /**
     * Calls super constructor
     *
     * @param reportType
     * @param listingManagerService
     * @param coverageSummaryRepository
     * @param propertyLocalizer
     */
	public PageCoverageSummaryHistoryDataProvider(final ReportType reportType, final IListingManagerService listingManagerService,
                                                  final ICoverageSummaryRepository coverageSummaryRepository,
                                                  final PropertyLocalizer propertyLocalizer) {

        // The parent constructor registers the columns capability first; the time tags are then
        // added to that same creator.
        super(reportType, listingManagerService, coverageSummaryRepository, propertyLocalizer);

        this.reportType = reportType;
        this.listingManagerService = listingManagerService;
        this.coverageSummaryRepository = coverageSummaryRepository;
        this.propertyLocalizer = propertyLocalizer;

        // Both time capabilities accept all points in time, and the containsTag checks keep either
        // tag from being added twice.
        if (!this.creator.containsTag(CommonReportParameters.BEGIN_POINT_IN_TIME)) {
            this.creator.putSafe(CommonReportParameters.BEGIN_POINT_IN_TIME, PointInTimeCapability.ALL_TIMES);
        }
        if (!this.creator.containsTag(CommonReportParameters.END_POINT_IN_TIME)) {
            this.creator.putSafe(CommonReportParameters.END_POINT_IN_TIME, PointInTimeCapability.ALL_TIMES);
        }
    }

    /**
     * Returns report type
     */
	@Override
    public ReportType getReportType() {
		// Returns this class's own copy, which holds the same value passed to the parent.
		return this.reportType;
	}

    /**
     * Adds the period to the descriptors.
     *
     * @return parameters descriptors
     */
    @Override
    protected List<ReportContentEntry.FieldDescriptor> getParamsDescriptors() {
        // The period descriptor goes after the parent's five, as the sixth entry, in the same
        // position as the sixth label key given to ParamsUtils below.
        final List<ReportContentEntry.FieldDescriptor> paramsDescriptors = super.getParamsDescriptors();
        paramsDescriptors.add(new ReportContentEntry.FieldDescriptor("devicemgt.central.business.report.columns.period",
                this.propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.period")));
        return paramsDescriptors;
    }

    /**
     * Adds the report period to the parameters entry
     */
    @Override
    public List<Map<String, String>> getReportContentEntryData(ReportContentEntry reportContentEntry,
            ReportParameterValues parameters) {
        // This mirrors the parent method but uses this report's title key and lists the period
        // last in the parameters entry.
        final List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        if (reportContentEntry.isTitle()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(ReportContentEntry.EntryType.Title.name(), this.propertyLocalizer.getResourceString(TITLE));
            result.add(map);
        } else if (reportContentEntry.isParameters()) {
            // The settings string is parsed as the history subtype so its period fields are read
            // along with the device filters.
            DeviceParameters deviceParameters = new DeviceHistoryParameters(((StringWithId)parameters.get(CustomReportParameter.getInstance())).getStringValue());
            // Passes a date-time pattern and a date-only pattern, both localized. How each format
            // is matched to a key is left to ParamsUtils.
            final Map<String, String> map = ParamsUtils.newParamsEntry(deviceParameters,
                                                                       listingManagerService,
                    new String[] { "devicemgt.central.business.report.columns.report.name",
                                   "devicemgt.central.business.report.columns.creation.date",
                                   "devicemgt.central.business.report.columns.group",
                                   "devicemgt.central.business.report.columns.devices",
                                   "devicemgt.central.business.report.columns.managed.domains",
                                   "devicemgt.central.business.report.columns.period" },
                    new Format[] { new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyyhhmm")),
                                   new SimpleDateFormat(propertyLocalizer.getResourceString("devicemgt.central.business.report.format.mmddyyyy")) });
            if (deviceParameters.getSort() != null) {
                // A missing ascending flag is treated as ascending, as in the parent.
                final Boolean asc = deviceParameters.isAsc() != null ? deviceParameters.isAsc() : true;
                map.put("devicemgt.central.business.report.columns.sort.order", this.propertyLocalizer.getResourceString(StringIds.getSortOrder(asc)));
                map.put("devicemgt.central.business.report.columns.sort.by", Utils.getCustomisedOrLocalizedColumnName(deviceParameters.getSort(), super
                        .getReportProperties(), propertyLocalizer));
            } else {
                map.put("devicemgt.central.business.report.columns.sort.by", propertyLocalizer.getResourceString("devicemgt.central.business.report.columns.no.sort"));
            }
            result.add(map);
        }
        return result;
    }

    /**
     * Gets total of records of history aggregate repository.
     *
     * @param params
     * @param deviceIds
     * @return total of records
     */
    @Override
    protected Long loadAggregatesCount(final DeviceHistoryParameters params, final Collection<Long> deviceIds) {
        // Counts aggregates inside the from and to window, so the total covers the same rows that
        // loadAggregates reads.
        return coverageSummaryRepository.loadAggregatesCount(deviceIds, params.getFrom(), params.getTo());
    }

    /**
     * Gets history coverage aggregates.
     *
     * @param params
     * @param deviceIds
     * @return coverage aggregates
     */
    @Override
    protected List<Map<String, Object>> loadAggregates(final DeviceHistoryParameters params, final Collection<Long> deviceIds) {
        // Loads aggregates inside the same window; the parent's TreeSet then sorts them and
        // collapses any rows that share a range and a colorant.
        return coverageSummaryRepository.loadAggregates(deviceIds, params.getFrom(), params.getTo());
    }
}
