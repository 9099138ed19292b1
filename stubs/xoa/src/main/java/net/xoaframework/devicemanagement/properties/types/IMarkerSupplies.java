// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.devicemanagement.properties.types;

/** One entry of a device's marker supplies table (prtMarkerSuppliesTable of the Printer MIB). */
public interface IMarkerSupplies {

    enum MarkerSuppliesTypeEnum {
        Other, Unknown, Toner, WasteToner, Opc, Developer, FuserOil, Fuser, FuserOilWick, FuserCleaningPad,
        TransferUnit, TonerCartridge, FuserOiler, Staples
    }

    /** prtMarkerSuppliesSupplyUnit. */
    enum MarkerSuppliesSupplyUnitEnum {
        Other, Impressions, Sheets, Percent
    }

    /** The state of a supply judged from its level. */
    enum StatusEnum {
        Ready, Low, Empty, Missing
    }

    MarkerSuppliesTypeEnum getPrtMarkerSuppliesType();

    String getPrtMarkerSuppliesDescription();

    /** The colorant name ("black", "cyan", "magenta", "yellow"...) or null. */
    String getPrtMarkerColorantValue();

    /** The level in supply units; negative values are the MIB's special codes (-2 unknown, -3 some left). */
    Integer getPrtMarkerSuppliesLevel();

    Integer getPrtMarkerSuppliesMaxCapacity();

    MarkerSuppliesSupplyUnitEnum getPrtMarkerSuppliesSupplyUnit();
}
