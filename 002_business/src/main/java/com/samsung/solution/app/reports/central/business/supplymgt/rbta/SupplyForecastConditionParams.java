/*
 * Holds the settings of one supply condition and tests supply events against them. Jackson fills
 * the data array through setData. init or initReplaced must then run to parse it into a supply
 * type, a color and, for forecasts, a time period before any check is made. checkRbtaCondition
 * matches a supply type, colorant text and forecast time against these settings.
 * checkReplacedRbtaCondition applies the same type and color test with no time window, and
 * getStringForReplacement picks a localized name for the configured supply.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.rbta;

import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyColorEnum;

import java.util.Calendar;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;

public class SupplyForecastConditionParams {

    /**
     * The JSON array read by init. Element 0 is the supply type, element 1 the colorant and
     * element 2 the period name. Elements 3 and 4 are the custom start and end times as numeric
     * text.
     */
    private ArrayNode data;

    public void setData(ArrayNode data) {
        this.data = data;
    }

    public ArrayNode getData() {
        return data;
    }

    /**
     * Names must match the period text in the JSON exactly, because init resolves them with
     * valueOf. Any other text throws IllegalArgumentException.
     */
    private static enum SupplyPeriod {
        today, week, month, next3month, next6month, year, nextyear, custom
    }

    /**
     * Set only by initReplaced. When true, the period elements are not read and no time test is
     * applied.
     */
    private Boolean isSupplyReplaced = false;

    private MarkerSuppliesTypeEnum supplyType;
    private SupplyColorEnum supplyColor;
    private String jsonSupplyType;
    private String jsonColorantValue;
    private String jsonPeriodType;
    /**
     * Transfer units share one MarkerSuppliesTypeEnum value, so these flags record whether the
     * condition asked for the belt or the cleaner.
     */
    private Boolean isSupplyTransferBelt = false;
    private Boolean isSupplyTransferCleaner = false;
    /**
     * Matched as substrings of lower-cased text, not as whole words.
     */
    private final String beltKey = "belt",
            cleanerKey = "cleaner",
            allKey = "all";

    private SupplyPeriod supplyPeriod;

    /**
     * Bounds are epoch milliseconds, and checkRbtaCondition treats both ends as inclusive.
     */
    private static class Interval {

        public Interval(Long from, Long to) {
            this.fromPeriod = from;
            this.toPeriod = to;
        }

        public long fromPeriod;
        public long toPeriod;
    }

    // Holds the custom time interval if supplyPeriod is custom, otherwise null.
    private Interval supplyPeriodInterval;


    /**
     * Sets the replaced flag before init, so init reads only the type and colorant elements.
     */
    public boolean initReplaced() {
        isSupplyReplaced = true;
        return init();
    }

    /**
     * Returns false when a required element is missing, and keeps any fields already parsed.
     * Unknown type, color or period names throw IllegalArgumentException from valueOf instead of
     * returning false.
     */
    public boolean init() {
        JsonNode jsonNode = data.get(0);
        if (jsonNode == null) { return false; }
        jsonSupplyType = jsonNode.asText();

        jsonNode = data.get(1);
        if (jsonNode == null) { return false; }
        jsonColorantValue = jsonNode.asText();
        // Only the exact text all leaves supplyType null, so that any supply type matches. For
        // example, TransferBelt becomes TransferUnit with the belt flag set, because it contains
        // belt but not cleaner.
        if (jsonSupplyType.equals(allKey)) {
            supplyType = null;
        } else {
            if (getIsTransferBelt(jsonSupplyType)) {
                supplyType = MarkerSuppliesTypeEnum.TransferUnit;
                isSupplyTransferBelt = true;
            } else if (getIsTransferCleaner(jsonSupplyType)) {
                supplyType = MarkerSuppliesTypeEnum.TransferUnit;
                isSupplyTransferCleaner = true;
            } else {
                supplyType = IMarkerSupplies.MarkerSuppliesTypeEnum.valueOf(jsonSupplyType);
            }
        }

        // Unlike the type, the colorant only has to contain all, so text such as allColors also
        // means any color.
        if (jsonColorantValue.contains(allKey)) {
            supplyColor = null;
        } else {
            supplyColor = SupplyColorEnum.valueOf(jsonColorantValue);
        }

        if (!isSupplyReplaced) {
            jsonNode = data.get(2);
            if (jsonNode == null) { return false; }
            jsonPeriodType = jsonNode.asText();
            supplyPeriod = SupplyPeriod.valueOf(jsonPeriodType);

            if (supplyPeriod == SupplyPeriod.custom) {
                // Get custom time period.
                JsonNode jsonNodeFrom = data.get(3), jsonNodeTo = data.get(4);
                if (jsonNodeFrom == null || jsonNodeTo == null) { return false; }
                // Long.valueOf throws NumberFormatException when either bound is not plain integer
                // text.
                supplyPeriodInterval = new Interval(Long.valueOf(jsonNodeFrom.asText()), Long.valueOf(jsonNodeTo.asText()));
            }
        }

        return true;
    }

    /** This function use rbta conditions for supply replacement. */
    public Boolean checkReplacedRbtaCondition(IMarkerSupplies.MarkerSuppliesTypeEnum targetSupplyType, String targetColor) {
        // Forecast conditions never match here. The 0L time has no effect, because
        // checkRbtaCondition skips the time test when the replaced flag is set.
        if (!isSupplyReplaced) { return false; }
        return checkRbtaCondition(targetSupplyType, targetColor, 0L);
    }

    /** This function use current rbta conditions for supply type, supply color and prognoised supply 'n' period to 'm' period
     * alos use target values from supplies property 'targetSupplyType' and target supplies color (string within)*/
    public Boolean checkRbtaCondition(MarkerSuppliesTypeEnum targetSupplyType, String targetColor, Long targetTime) {
        // A null supplyType, meaning all types, skips the type test entirely.
        if (supplyType != null) {
            // For transfer units, the target color text tells belt from cleaner. Text naming
            // neither, or no text, passes this step.
            if (targetSupplyType == IMarkerSupplies.MarkerSuppliesTypeEnum.TransferUnit &&
                targetSupplyType == supplyType && targetColor != null) {
                if (getIsTransferBelt(targetColor)) {
                    if (!isSupplyTransferBelt) { return false; }
                } else {
                    if (getIsTransferCleaner(targetColor)) {
                        if (!isSupplyTransferCleaner) { return false; }
                    }
                }
            }

            // Applies to every target type. For example, a configured Toner rejects a Fuser target
            // here.
            if (supplyType != targetSupplyType) { return false; }
        }

        if (supplyColor != null) {
            if (targetColor == null || targetColor.isEmpty()) { return false; }
            // Compares the enum's toString text with the target text ignoring case, so values that
            // differ only in letter case match.
            if (!supplyColor.toString().toLowerCase().equals(targetColor.toLowerCase())) { return false; }
        }

        if (!isSupplyReplaced) {
            Interval timeInterval = null;

            if (supplyPeriod != SupplyPeriod.custom) {
                // Calculate the period boundaries starting from the current date
                Calendar calendarNow = Calendar.getInstance();
                Calendar calendarFrom = (Calendar) calendarNow.clone();
                Calendar calendarTo = null;

                // Every built-in period starts at local midnight of its first day.
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND, 0);
                calendarFrom.set(Calendar.MILLISECOND, 0);

                switch (supplyPeriod) {
                case today:
                    calendarTo = (Calendar) calendarFrom.clone();
                    // Adding one to DAY_OF_YEAR relies on the lenient Calendar to roll over, so on
                    // 31 December the end becomes 1 January of the next year.
                    calendarTo.set(Calendar.DAY_OF_YEAR, calendarFrom.get(Calendar.DAY_OF_YEAR) + 1);
                    break;
                case week:
                    // Moves to the Monday of the current week as the default locale defines the
                    // week. Where weeks begin on Sunday and today is Sunday, this start is the
                    // following day.
                    calendarFrom.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    calendarTo = (Calendar) calendarFrom.clone();
                    calendarTo.set(Calendar.DAY_OF_YEAR, calendarFrom.get(Calendar.DAY_OF_YEAR) + 7);
                    break;
                case month:
                    calendarFrom.set(Calendar.DAY_OF_MONTH, 1);
                    calendarTo = (Calendar) calendarFrom.clone();
                    // A MONTH value past 11 rolls into the next year. For example, December plus 1
                    // gives 1 January of the following year.
                    calendarTo.set(Calendar.MONTH, calendarFrom.get(Calendar.MONTH) + 1);
                    break;
                case next3month:
                    calendarFrom.set(Calendar.DAY_OF_MONTH, 1);
                    calendarTo = (Calendar) calendarFrom.clone();
                    // Starting from 1 November, adding 3 gives 1 February of the next year, so the
                    // window covers the current month and the two after it.
                    calendarTo.set(Calendar.MONTH, calendarFrom.get(Calendar.MONTH) + 3);
                    break;
                case next6month:
                    calendarFrom.set(Calendar.DAY_OF_MONTH, 1);
                    calendarTo = (Calendar) calendarFrom.clone();
                    calendarTo.set(Calendar.MONTH, calendarFrom.get(Calendar.MONTH) + 6);
                    break;
                case year:
                    calendarFrom.set(Calendar.DAY_OF_YEAR, 1);
                    calendarTo = (Calendar) calendarFrom.clone();
                    calendarTo.set(Calendar.YEAR, calendarFrom.get(Calendar.YEAR) + 1);
                    break;
                case nextyear:
                    calendarFrom.set(Calendar.DAY_OF_YEAR, 1);
                    // Both bounds move one year ahead, so the window runs from 1 January next year
                    // up to 1 January of the year after.
                    calendarFrom.set(Calendar.YEAR, calendarFrom.get(Calendar.YEAR) + 1);
                    calendarTo = (Calendar) calendarFrom.clone();
                    calendarTo.set(Calendar.YEAR, calendarFrom.get(Calendar.YEAR) + 1);
                    break;
                default:
                    return false;
                }

                timeInterval = new Interval(calendarFrom.getTimeInMillis(), calendarTo.getTimeInMillis());
            } else {
                timeInterval = supplyPeriodInterval;
            }

            // Both ends are inclusive, so a forecast exactly at the next midnight still matches
            // today.
            if (targetTime < timeInterval.fromPeriod || targetTime > timeInterval.toPeriod) { return false; }
        }

        return true;
    }

    /**
     * Returns null when no localizer is given or when the key has no translation.
     */
    public String getStringForReplacement(PropertyLocalizer propertyLocalizer) {
        if (propertyLocalizer == null) { return null; }

        String stringId = "devicemgt.central.business.report.columns.all";

        // Calling equals on the constant means a null supplyType, meaning all types, does not
        // throw and leaves the all key in place.
        if (MarkerSuppliesTypeEnum.Toner.equals(supplyType)) {
            stringId = "devicemgt.central.business.report.columns.toner";
        } else if (MarkerSuppliesTypeEnum.Opc.equals(supplyType)) {
            stringId = "devicemgt.central.business.report.ext.columns.opc";
        } else if (MarkerSuppliesTypeEnum.Developer.equals(supplyType)) {
            stringId = "devicemgt.central.business.report.ext.columns.developer";
        } else if (MarkerSuppliesTypeEnum.Fuser.equals(supplyType)) {
            stringId = "devicemgt.central.business.report.ext.columns.fuser";
        } else if (MarkerSuppliesTypeEnum.Staples.equals(supplyType)) {
            stringId = "devicemgt.central.business.report.ext.columns.staples";
        } else if (MarkerSuppliesTypeEnum.TransferUnit.equals(supplyType)) {
            // A TransferUnit named directly, with neither belt nor cleaner in its text, keeps the
            // all key.
            if (isSupplyTransferBelt) {
                stringId = "devicemgt.central.business.report.ext.columns.transfer.belt";
            } else if (isSupplyTransferCleaner) {
                stringId = "devicemgt.central.business.report.ext.columns.transfer.cleaner";
            }
        }

        String translated = propertyLocalizer.getResourceString(stringId);
        // A result identical to the key counts as untranslated and becomes null.
        if (translated.equals(stringId)) { translated = null; }

        return translated;
    }

    /**
     * True for text that contains belt but not cleaner, ignoring case. For example, Transfer Belt
     * Cleaner counts as a cleaner, not a belt.
     */
    private Boolean getIsTransferBelt(String unit) {
        String lowerUnit = unit.toLowerCase();
        if (lowerUnit.contains(beltKey) && !lowerUnit.contains(cleanerKey)) {
            return true;
        } else
            return false;
    }

    /**
     * Any text that contains cleaner, ignoring case, counts as a cleaner whether or not it also
     * names a belt.
     */
    private Boolean getIsTransferCleaner(String unit) {
        String lowerUnit = unit.toLowerCase();
        if (lowerUnit.contains(cleanerKey)) {
            return true;
        } else
            return false;
    }

}
