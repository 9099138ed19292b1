/*
 * Translates report-domain values (job types, counter units, supply types, colors, statuses,
 * events, severities, time ranges, coverage ranges and colorants) into string ids for report
 * column and label text. The constants are grouped by report area. Each static method checks its
 * input against a fixed set of values and returns the matching constant, or a general id (ALL,
 * PRINT_COPY_FAX_IN_REPORT, IMPRESSIONS or UNKNOWN) when nothing matches. The class keeps no
 * mutable state, so the methods can be called in any order and from any thread.
 */
package com.samsung.solution.app.reports.central.business.common;

import com.samsung.dpd.sopapi.attributes.CoverageCountRange;
import com.samsung.dpd.sopapi.attributes.CoverageUnit.Colorant;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyHistoryParameters;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyParameters;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.EventType;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyColorEnum;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.xoaframework.devicemanagement.properties.types.IMarkerCounterUnit.JobTypeEnum;
import net.xoaframework.devicemanagement.properties.types.IMarkerCounterUnit.UnitEnum;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.StatusEnum;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

/**
 * Every member is static, so callers use the constants and mapping methods without creating an
 * instance.
 */
public class StringIds {

    // Common
    public static final String GROUP = "devicemgt.central.business.report.columns.group";
    public static final String DEVICES = "devicemgt.central.business.report.columns.devices";
    public static final String REPORT_NAME = "devicemgt.central.business.report.columns.report.name";
    public static final String CREATION_TIME = "devicemgt.central.business.report.columns.creation.date";
    public static final String SORT_ORDER = "devicemgt.central.business.report.columns.sort.order";
    public static final String SORT_BY = "devicemgt.central.business.report.columns.sort.by";
    public static final String ASCENDING = "devicemgt.central.business.report.columns.ascending";
    public static final String DESCENDING = "devicemgt.central.business.report.columns.descending";
    public static final String NOT_SORTED = "devicemgt.central.business.report.columns.no.sort";
    public static final String ALL = "devicemgt.central.business.report.columns.all"; 
    /**
     * These four ids name date and time formats rather than columns, as their "format" key segment
     * shows.
     */
    public static final String DATE = "devicemgt.central.business.report.format.mmddyyyy";
    public static final String DATE_AND_TIME = "devicemgt.central.business.report.format.mmddyyyyhhmm";
    public static final String DATE_MM_YYYY = "devicemgt.central.business.report.format.mmyyyy";
    public static final String MS_TO_DATE_AND_TIME = "devicemgt.central.business.report.format.ms.to.date";
    public static final String PERIOD = "devicemgt.central.business.report.columns.period";
    public static final String MANAGED_DOMAINS = "devicemgt.central.business.report.columns.managed.domains";
    public static final String TYPE = "devicemgt.central.business.report.columns.type";
    public static final String TOTAL = "devicemgt.central.business.report.columns.total";

    // Troubles
    public static final String NUMBER_OF_TROUBLES = "devicemgt.central.business.report.columns.number.of.troubles";
    public static final String NUMBER_OF_DEVICES = "devicemgt.central.business.report.columns.number.of.devices";
    public static final String AVERAGE_TIME = "devicemgt.central.business.report.columns.average.time";
    public static final String MAX_TIME = "devicemgt.central.business.report.columns.max.time";
    public static final String COUNT = "devicemgt.central.business.report.columns.count";
    public static final String DESCRIPTION = "devicemgt.central.business.report.columns.description";

    // Counters
    public static final String PRINT_COPY_FAX_IN_REPORT = "devicemgt.central.business.report.columns.print.copy.fax.in.report";
    public static final String PRINT = "devicemgt.central.business.report.columns.print";
    public static final String COPY = "devicemgt.central.business.report.columns.copy";
    public static final String FAX_IN = "devicemgt.central.business.report.columns.fax.in";
    public static final String FAX_OUT = "devicemgt.central.business.report.columns.fax.out";
    public static final String REPORT = "devicemgt.central.business.report.columns.report";
    public static final String SCAN = "devicemgt.central.business.report.columns.scan";
    public static final String IMPRESSIONS = "devicemgt.central.business.report.columns.impressions";
    public static final String SHEETS = "devicemgt.central.business.report.columns.sheets";

    // Supply
    public static final String SUPPLY_TYPE = "devicemgt.central.business.report.label.supply.type";
    /**
     * OPC and the supply-table ids further down use the ".ext.columns" key prefix, unlike most
     * column ids here, so the prefix cannot be assumed from the group a constant sits in.
     */
    public static final String OPC = "devicemgt.central.business.report.ext.columns.opc";
    public static final String DRUM = "devicemgt.central.business.report.columns.drum";
    public static final String TONER_TYPE = "devicemgt.central.business.report.label.toner.type";
    public static final String TONER = "devicemgt.central.business.report.columns.toner";
    public static final String STATE = "devicemgt.central.business.report.label.state";
    public static final String EVENT_TYPE = "devicemgt.central.business.report.label.event.type";
    public static final String COLOR = "devicemgt.central.business.report.columns.color";
    public static final String CYAN = "devicemgt.central.business.report.columns.cyan";
    public static final String MAGENTA = "devicemgt.central.business.report.columns.magenta";
    public static final String YELLOW = "devicemgt.central.business.report.columns.yellow";
    public static final String BLACK = "devicemgt.central.business.report.columns.black";
    public static final String INSTALL = "devicemgt.central.business.report.columns.install";
    public static final String NORMAL = "devicemgt.central.business.report.columns.normal";
    public static final String LOW = "devicemgt.central.business.report.columns.low";
    public static final String EMPTY = "devicemgt.central.business.report.columns.empty";
    public static final String REPLACE = "devicemgt.central.business.report.columns.replace";
    public static final String NUMBER_OF_REPLACE = "devicemgt.central.business.report.columns.number.of.replace";
    public static final String NUMBER_TO_BUY = "devicemgt.central.business.report.columns.number.to.buy";

    // Alerts
    public static final String ALERT_NAME = "devicemgt.central.business.report.columns.alert.name";
    public static final String INFORMATION = "devicemgt.central.business.report.columns.information";
    public static final String WARNING = "devicemgt.central.business.report.columns.warning";
    public static final String CRITICAL = "devicemgt.central.business.report.columns.critical";
    public static final String SEVERITY_LEVEL = "devicemgt.central.business.report.columns.severity.level";
    public static final String START_DATE = "devicemgt.central.business.report.columns.start.date";

    /**
     * These three ids sit outside the "columns" key space: one is a placeholder message and two
     * are trouble report titles.
     */
    public static final String NO_INFO_AVAILABLE = "devicemgt.central.business.report.no.info.available";
    public static final String TROUBLE_FIX_RATE_BY_SEVERITY_REPORT_TITLE = "devicemgt.central.business.troublemgt.history.severity.recovery";
    public static final String TROUBLE_FIX_RATE_HISTORY_REPORT_TITLE = "devicemgt.central.business.troublemgt.history.trouble.recovery";
    
    /**
     * The default is set first and kept when no branch matches, so a null type or any job type not
     * listed yields PRINT_COPY_FAX_IN_REPORT. Each comparison calls equals on the enum constant,
     * not on the argument, so a null type cannot throw. Example: Scan gives SCAN.
     */
    public static String id(JobTypeEnum type) {
        String stringId = PRINT_COPY_FAX_IN_REPORT;
        if (JobTypeEnum.Print.equals(type)) {
            stringId = PRINT;
        } else if (JobTypeEnum.Copy.equals(type)) {
            stringId = COPY;
        } else if (JobTypeEnum.FaxIn.equals(type)) {
            stringId = FAX_IN;
        } else if (JobTypeEnum.FaxOut.equals(type)) {
            stringId = FAX_OUT;
        } else if (JobTypeEnum.Report.equals(type)) {
            stringId = REPORT;
        } else if (JobTypeEnum.Scan.equals(type)) {
            stringId = SCAN;
        }
        return stringId;
    }

    /**
     * Only Sheets selects SHEETS; every other unit, and null, yields IMPRESSIONS.
     */
    public static String id(UnitEnum type) {
        return UnitEnum.Sheets.equals(type) ? SHEETS : IMPRESSIONS;
    }

    /**
     * Uses the same mapping as id(SupplyParameters) but reads a SupplyHistoryParameters, so the
     * two methods must be changed together to stay consistent. The parameters object itself is
     * dereferenced and must not be null. A null or unlisted supplies type returns ALL.
     */
    public static String idHistory(SupplyHistoryParameters parameters) {
        String stringId = ALL;
        MarkerSuppliesTypeEnum type = parameters.getSuppliesType();
        if (MarkerSuppliesTypeEnum.Toner.equals(type)) {
            stringId = TONER_TYPE;
        } else if (MarkerSuppliesTypeEnum.Opc.equals(type)) {
            stringId = OPC;
        } else if (MarkerSuppliesTypeEnum.Developer.equals(type)) {
            stringId = DEVELOPER;
        } else if (MarkerSuppliesTypeEnum.Fuser.equals(type)) {
            stringId = FUSER;
        } else if (MarkerSuppliesTypeEnum.Staples.equals(type)) {
            stringId = STAPLES;
        } else if (MarkerSuppliesTypeEnum.TransferUnit.equals(type)) {
            // The belt flag is checked before the cleaner flag, so the belt id wins when both are
            // true. A TransferUnit with neither flag set falls through and keeps ALL.
            if (parameters.getIsTransferBelt()) {
                stringId = TRANSFER_BELT;
            } else if (parameters.getIsTransferCleaner()) {
                stringId = TRANSFER_CLEANER;
            }
        }
        return stringId;
    }

    /**
     * Maps the supplies type of the current-supply parameters to a column id. The branches mirror
     * idHistory exactly: toner gives TONER_TYPE, a transfer unit is split by its belt or cleaner
     * flag, and a null or unlisted type gives ALL.
     */
    public static String id(SupplyParameters parameters) {
        String stringId = ALL;
        MarkerSuppliesTypeEnum type = parameters.getSuppliesType();
        if (MarkerSuppliesTypeEnum.Toner.equals(type)) {
            stringId = TONER_TYPE;
        } else if (MarkerSuppliesTypeEnum.Opc.equals(type)) {
            stringId = OPC;
        } else if (MarkerSuppliesTypeEnum.Developer.equals(type)) {
            stringId = DEVELOPER;
        } else if (MarkerSuppliesTypeEnum.Fuser.equals(type)) {
            stringId = FUSER;
        } else if (MarkerSuppliesTypeEnum.Staples.equals(type)) {
            stringId = STAPLES;
        } else if (MarkerSuppliesTypeEnum.TransferUnit.equals(type)) {
            if (parameters.getIsTransferBelt()) {
                stringId = TRANSFER_BELT;
            } else if (parameters.getIsTransferCleaner()) {
                stringId = TRANSFER_CLEANER;
            }
        }
        return stringId;
    }

    /**
     * Matches the color by its text, comparing exactly and case-sensitively against each
     * SupplyColorEnum constant's toString(). A null argument or any other string yields ALL.
     * Example: a type equal to SupplyColorEnum.magenta.toString() gives MAGENTA.
     */
    public static String colorId(String type) {
        String stringId = ALL;
        if (SupplyColorEnum.cyan.toString().equals(type)) {
            stringId = CYAN;
        } else if (SupplyColorEnum.magenta.toString().equals(type)) {
            stringId = MAGENTA;
        } else if (SupplyColorEnum.yellow.toString().equals(type)) {
            stringId = YELLOW;
        } else if (SupplyColorEnum.black.toString().equals(type)) {
            stringId = BLACK;
        }
        return stringId;
    }

    /**
     * Ready is reported as NORMAL. Low and Empty share their ids with the event mapping below.
     * Null and any other status give ALL.
     */
    public static String id(StatusEnum type) {
        String stringId = ALL;
        if (StatusEnum.Ready.equals(type)) {
            stringId = NORMAL;
        } else if (StatusEnum.Low.equals(type)) {
            stringId = LOW;
        } else if (StatusEnum.Empty.equals(type)) {
            stringId = EMPTY;
        }
        return stringId;
    }

    /**
     * Install and Replace have their own ids. Low and Empty reuse the ids from the status mapping.
     * Null and unlisted events give ALL.
     */
    public static String id(EventType type) {
        String stringId = ALL;
        if (EventType.Install.equals(type)) {
            stringId = INSTALL;
        } else if (EventType.Low.equals(type)) {
            stringId = LOW;
        } else if (EventType.Empty.equals(type)) {
            stringId = EMPTY;
        } else if (EventType.Replace.equals(type)) {
            stringId = REPLACE;
        }
        return stringId;
    }

    /**
     * Builds the list in a fixed order (Critical, Warning, Information), whatever the set's
     * iteration order. Severities outside these three are dropped, and an empty set gives an empty
     * list. Example: {Information, Critical} gives [CRITICAL, INFORMATION].
     */
    public static Collection<String> severityIds(Set<TroubleDescriptorSeverity> severities) {
        List<String> res = new ArrayList<String>();
        if (severities.contains(TroubleDescriptorSeverity.Critical)) {
            res.add(CRITICAL);
        }
        if (severities.contains(TroubleDescriptorSeverity.Warning)) {
            res.add(WARNING);
        }
        if (severities.contains(TroubleDescriptorSeverity.Information)) {
            res.add(INFORMATION);
        }
        return res;
    }

    /**
     * Returns ids in order from the shortest range to the longest, independent of the set's order.
     * Ranges not listed are dropped, and an empty set gives an empty list. Example: {MoreOneMonth,
     * LessOneWeek} gives [LESS_ONE_WEEK, MORE_ONE_MONTH].
     */
    public static Collection<String> timeRangeIds(Set<TimeRange> timeRanges) {
        List<String> res = new ArrayList<String>();
        if (timeRanges.contains(TimeRange.LessOneWeek)) {
            res.add(LESS_ONE_WEEK);
        }
        if (timeRanges.contains(TimeRange.OneTwoWeeks)) {
            res.add(ONE_TWO_WEEKS);
        }
        if (timeRanges.contains(TimeRange.TwoWeeksOneMonth)) {
            res.add(TWO_WEEKS_ONE_MONTH);
        }
        if (timeRanges.contains(TimeRange.MoreOneMonth)) {
            res.add(MORE_ONE_MONTH);
        }
        return res;
    }

    /**
     * The Boolean is unboxed for the conditional, so a null argument throws NullPointerException
     * instead of picking a default. true gives ASCENDING and false gives DESCENDING.
     */
    public static String getSortOrder(Boolean asc) {
        return asc ? ASCENDING : DESCENDING;
    }

    /**
     * These range ids are private and reachable only through timeRangeIds. Declaring them after
     * the method is legal, because method bodies may refer to fields declared later in the class.
     */
    private static final String MORE_ONE_MONTH = "devicemgt.central.business.report.columns.more.month";
    private static final String TWO_WEEKS_ONE_MONTH = "devicemgt.central.business.report.columns.two.weeks.one.month";
    private static final String ONE_TWO_WEEKS = "devicemgt.central.business.report.columns.one.two.weeks"; 
    private static final String LESS_ONE_WEEK = "devicemgt.central.business.report.columns.less.one.week";
    
    // Supply Coverage
    private static final String NOT_SUPPORTED = "devicemgm.value.unsupported.row.value";
    private static final String UNKNOWN = "devicemgm.value.unknown.row.value";
    /**
     * MONO is public, unlike its neighbours, because it is also the result id(Colorant) gives for
     * monoTotal.
     */
    public static final String MONO = "devicemgt.central.business.report.columns.mono";
    /**
     * The coverage range ids are private, so callers obtain them only through
     * id(CoverageCountRange).
     */
    private static final String ONE_AND_SEVEN = "devicemgtext.report.item.coverage.range.one.and.seven";
    private static final String SIX_AND_FIFTY = "devicemgtext.report.item.coverage.range.six.and.fifty";
    private static final String SIX_AND_FORTY = "devicemgtext.report.item.coverage.range.six.and.forty";
    private static final String SIX_AND_THIRTY = "devicemgtext.report.item.coverage.range.six.and.thirty";
    private static final String TEN_AND_FIFTY = "devicemgtext.report.item.coverage.range.ten.and.fifty";
    private static final String TEN_AND_FORTY = "devicemgtext.report.item.coverage.range.ten.and.forty";
    private static final String TEN_AND_THIRTY = "devicemgtext.report.item.coverage.range.ten.and.thirty";
    private static final String TWENTY_AND_FIFTY = "devicemgtext.report.item.coverage.range.twenty.and.fifty";
    private static final String TWENTY_AND_FORTY = "devicemgtext.report.item.coverage.range.twenty.and.forty";
    private static final String TWENTY_AND_THIRTY = "devicemgtext.report.item.coverage.range.twenty.and.thirty";
    public static final String DISTRIBUTION = "devicemgtext.report.item.coverage.distribution";
    /**
     * The class count ids come in plain and _LARGE variants and are public, so report code uses
     * them directly instead of through a mapping method.
     */
    public static final String CLASS_1_COUNT = "devicemgtext.report.item.coverage.class1";
    public static final String CLASS_2_COUNT = "devicemgtext.report.item.coverage.class2";
    public static final String CLASS_3_COUNT = "devicemgtext.report.item.coverage.class3";
    public static final String CLASS_1_COUNT_LARGE = "devicemgtext.report.item.coverage.class1large";
    public static final String CLASS_2_COUNT_LARGE = "devicemgtext.report.item.coverage.class2large";
    public static final String CLASS_3_COUNT_LARGE = "devicemgtext.report.item.coverage.class3large";
    public static final String SMALL = "devicemgt.central.business.report.columns.small";
    public static final String LARGE = "devicemgt.central.business.report.columns.large";
    public static final String DEVICE = "devicemgt.central.business.report.columns.device";

    // Supply table
    public static final String TRANSFER_CLEANER = "devicemgt.central.business.report.ext.columns.transfer.cleaner";
    public static final String TRANSFER_BELT = "devicemgt.central.business.report.ext.columns.transfer.belt";
    public static final String DEVELOPER = "devicemgt.central.business.report.ext.columns.developer";
    public static final String FUSER = "devicemgt.central.business.report.ext.columns.fuser";
    public static final String STAPLES = "devicemgt.central.business.report.ext.columns.staples";

    /**
     * Each listed range maps to its own private id, NotSupported gives NOT_SUPPORTED, and the
     * default branch sends any constant without a case to UNKNOWN.
     */
    public static String id(CoverageCountRange coverageCountRange) {
        // This check is needed because a switch on a null enum reference throws
        // NullPointerException. Here null is reported as UNKNOWN instead.
        if (coverageCountRange == null) {
            return UNKNOWN;
        }
        switch (coverageCountRange) {
        case ClassifyOneAndSeven:
            return ONE_AND_SEVEN;
        case ClassifySixAndFifty:
            return SIX_AND_FIFTY;
        case ClassifySixAndForty:
            return SIX_AND_FORTY;
        case ClassifySixAndThirty:
            return SIX_AND_THIRTY;
        case ClassifyTenAndFifty:
            return TEN_AND_FIFTY;
        case ClassifyTenAndForty:
            return TEN_AND_FORTY;
        case ClassifyTenAndThirty:
            return TEN_AND_THIRTY;
        case ClassifyTwentyAndFifty:
            return TWENTY_AND_FIFTY;
        case ClassifyTwentyAndForty:
            return TWENTY_AND_FORTY;
        case ClassifyTwentyAndThirty:
            return TWENTY_AND_THIRTY;
        case NotSupported:
            return NOT_SUPPORTED;
        default:
            return UNKNOWN;
        }
    }

    /**
     * colorTotal maps to the general COLOR id and monoTotal to MONO. The other colorants reuse the
     * color ids also returned by colorId. The null guard exists for the same switch reason as
     * above, and unlisted colorants fall to UNKNOWN.
     */
    public static String id(Colorant colorant) {
        if (colorant == null) {
            return UNKNOWN;
        }
        switch (colorant) {
        case colorBlack:
            return StringIds.BLACK;
        case colorCyan:
            return StringIds.CYAN;
        case colorMagenta:
            return StringIds.MAGENTA;
        case colorTotal:
            return StringIds.COLOR;
        case colorYellow:
            return StringIds.YELLOW;
        case monoTotal:
            return StringIds.MONO;
        case notSupported:
            return NOT_SUPPORTED;
        default:
            return UNKNOWN;
        }

    }
}
