/*
 * Turns raw supply values into localized text through PropertyLocalizer resource keys. Colorant
 * and supply-type strings are parsed into enums first, and a value that does not parse is returned
 * unchanged. Supply units are mapped straight from their enum. Average coverage turns an integer
 * in hundredths of a percent into a formatted percentage, falling back to a built-in format. All
 * members are static, and the private constructor blocks instantiation.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.report;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

public class SuppliesLocalizationUtils {
    public static final String EMPTY_STRING = "";
    public static final String NOT_SUPPORTED = "devicemgm.value.unsupported.row.value";

    /*
     * Colorant
     */
    public enum ColorantValues {
        BLACK, YELLOW, MAGENTA, CYAN
    }

    public static final String COLORANT_BLACK_KEY = "devicemgt.alertmgt.alertmarkersupplycolor.black";
    public static final String COLORANT_YELLOW_KEY = "devicemgt.alertmgt.alertmarkersupplycolor.yellow";
    public static final String COLORANT_MAGENTA_KEY = "devicemgt.alertmgt.alertmarkersupplycolor.magenta";
    public static final String COLORANT_CYAN_KEY = "devicemgt.alertmgt.alertmarkersupplycolor.cyan";

    /**
     * Matching ignores case through toUpperCase, so "Cyan" maps to the cyan key, while "white"
     * makes valueOf throw and is returned as "white"; a null value throws NullPointerException
     * before the try can help.
     */
    public static String localizeColorantValue(PropertyLocalizer propertyLocalizer, String value) {
        try {
            ColorantValues colorValue = ColorantValues.valueOf(value.toUpperCase());
            switch (colorValue) {
            case BLACK:
                return propertyLocalizer.getResourceString(COLORANT_BLACK_KEY);
            case YELLOW:
                return propertyLocalizer.getResourceString(COLORANT_YELLOW_KEY);
            case MAGENTA:
                return propertyLocalizer.getResourceString(COLORANT_MAGENTA_KEY);
            case CYAN:
                return propertyLocalizer.getResourceString(COLORANT_CYAN_KEY);
            default:
                return value;
            }
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /*
     * Supply types
     */
    public static final String TONER_KEY = "devicemgt.central.business.supplymgt.supplytype.toner";
    public static final String OPC_KEY = "devicemgt.central.business.supplymgt.supplytype.opc";
    public static final String DEVELOPER_KEY = "devicemgt.central.business.supplymgt.supplytype.developer";

    /**
     * Unlike colorants, the name must match the enum constant exactly, so "toner" fails valueOf
     * and comes back unchanged; any parsed constant other than these three also returns the input
     * string.
     */
    public static String localizeSupplyType(PropertyLocalizer propertyLocalizer, String value) {

        try {
            IMarkerSupplies.MarkerSuppliesTypeEnum type = IMarkerSupplies.MarkerSuppliesTypeEnum.valueOf(value);

            switch (type) {
            case Toner:
                return propertyLocalizer.getResourceString(TONER_KEY);
            case Opc:
                return propertyLocalizer.getResourceString(OPC_KEY);
            case Developer:
                return propertyLocalizer.getResourceString(DEVELOPER_KEY);
            default:
                return value;
            }
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /*
     * Supply unit
     */
    public static final String IMPRESSIONS_KEY = "devicemgt.central.business.report.columns.impressions";
    public static final String SHEETS_KEY = "devicemgt.central.business.report.columns.sheets";
    public static final String PERCENT_KEY = "devicemgt.central.business.report.columns.percent";

    /**
     * There is no try block, so a null type throws NullPointerException at the switch; any
     * constant not listed is returned as its toString text.
     */
    public static String localizeSupplyUnit(PropertyLocalizer propertyLocalizer,
            IMarkerSupplies.MarkerSuppliesSupplyUnitEnum type) {
        switch (type) {
        case Impressions:
            return propertyLocalizer.getResourceString(IMPRESSIONS_KEY);
        case Sheets:
            return propertyLocalizer.getResourceString(SHEETS_KEY);
        case Percent:
            return propertyLocalizer.getResourceString(PERCENT_KEY);
        default:
            return type.toString();
        }
    }

    /*
     * Coverage
     */
    public static final String COVERAGE_FORMAT_KEY = "devicemgt.central.business.report.coverage.format";

    /**
     * Only an Integer is accepted, so a Long, a Double or null all give the unsupported text.
     */
    public static String localizeAverageCoverage(PropertyLocalizer propertyLocalizer, Object level) {
        if (!(level instanceof Integer)) {
            return propertyLocalizer.getResourceString(NOT_SUPPORTED);
        }

        Integer levelInteger = (Integer) level;

        if (levelInteger < 0) {
            return propertyLocalizer.getResourceString(NOT_SUPPORTED);
        }

        // Fall back to a default format when the resource key is not localized.
        String supplyCoverageFormat = propertyLocalizer.getResourceString(COVERAGE_FORMAT_KEY);
        // A lookup result equal to the key itself is taken to mean no translation exists.
        if (COVERAGE_FORMAT_KEY.equals(supplyCoverageFormat)) {
            supplyCoverageFormat = "%.2f %%";
        }

        // Dividing by 100.0 keeps the fraction: 1234 gives 12.34, and the default format prints
        // "12.34 %", since %% writes a literal percent sign.
        return String.format(supplyCoverageFormat, Double.valueOf(levelInteger / 100.0));
    }

    /**
     * Private so the class is used only through its static members.
     */
    private SuppliesLocalizationUtils() {
    }
}
