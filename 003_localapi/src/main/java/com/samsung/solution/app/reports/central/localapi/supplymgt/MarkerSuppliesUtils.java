package com.samsung.solution.app.reports.central.localapi.supplymgt;

import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceMarkerSupplies;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SuppliesThresholdTemplate;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleCodeEnum;

import net.xoaframework.devicemanagement.properties.types.IAlert.CodeEnum;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;

/** Helpers for supplies-table entries. */
public final class MarkerSuppliesUtils {

    /** Waste toner levels are codes, not amounts: 0 means full, 10 nearly full. */
    private static final int WASTE_FULL = 0;
    private static final int WASTE_NEAR_FULL = 10;

    private MarkerSuppliesUtils() {
    }

    /** The entry as the project sees it. */
    public static DeviceMarkerSupplies convertOrigiToCustomMarkerSupplies(IMarkerSupplies entry) {
        DeviceMarkerSupplies ms = new DeviceMarkerSupplies();
        ms.setPrtMarkerSuppliesType(entry.getPrtMarkerSuppliesType());
        ms.setPrtMarkerColorantValue(entry.getPrtMarkerColorantValue());
        ms.setPrtMarkerSuppliesDescription(entry.getPrtMarkerSuppliesDescription());
        ms.setPrtMarkerSuppliesLevel(entry.getPrtMarkerSuppliesLevel());
        ms.setPrtMarkerSuppliesMaxCapacity(entry.getPrtMarkerSuppliesMaxCapacity());
        ms.setPrtMarkerSuppliesSupplyUnit(entry.getPrtMarkerSuppliesSupplyUnit());
        Integer level = entry.getPrtMarkerSuppliesLevel();
        Integer max = entry.getPrtMarkerSuppliesMaxCapacity();
        if (level != null && max != null && level >= 0 && max > 0) {
            ms.setLevelAsPercent(level * 100 / max);
        }
        return ms;
    }

    /**
     * The alert code of a state the thresholds do not decide: a full (SubUnitLifeOver) or nearly
     * full (SubUnitLifeAlmostOver) waste toner tank; null otherwise.
     */
    public static String checkExtraMarkerTrouble(DeviceMarkerSupplies ms) {
        if (ms.getPrtMarkerSuppliesType() == MarkerSuppliesTypeEnum.WasteToner && ms.getPrtMarkerSuppliesLevel() != null) {
            switch (ms.getPrtMarkerSuppliesLevel()) {
            case WASTE_FULL:
                return CodeEnum.SubUnitLifeOver.name();
            case WASTE_NEAR_FULL:
                return CodeEnum.SubUnitLifeAlmostOver.name();
            default:
                break;
            }
        }
        return null;
    }

    /**
     * The alert code of the supply's level against the template's levels (the default levels when the
     * domain has no template): empty/over, almost empty/over, or the early warning (almost low) of a
     * toner, drum (OPC), developer or other unit; null when the level is above them or not known.
     */
    public static String checkCustomMarkerTrouble(DeviceMarkerSupplies ms, SuppliesThresholdTemplate template) {
        Integer percent = ms.getLevelAsPercent();
        MarkerSuppliesTypeEnum type = ms.getPrtMarkerSuppliesType();
        if (percent == null || type == null || type == MarkerSuppliesTypeEnum.WasteToner) {
            return null;
        }
        SuppliesThresholdTemplate levels = template != null ? template : SuppliesThresholdTemplate.initializedToDefaultValue();
        String[] codes;
        switch (type) {
        case Toner:
        case TonerCartridge:
            codes = new String[] {CodeEnum.MarkerTonerEmpty.name(), CodeEnum.MarkerTonerAlmostEmpty.name(),
                    TroubleCodeEnum.MarkerTonerAlmostLow.name()};
            break;
        case Opc:
            codes = new String[] {CodeEnum.MarkerOpcLifeOver.name(), CodeEnum.MarkerOpcLifeAlmostOver.name(),
                    TroubleCodeEnum.MarkerOpcLifeAlmostLow.name()};
            break;
        case Developer:
            codes = new String[] {CodeEnum.MarkerDeveloperEmpty.name(), CodeEnum.MarkerDeveloperAlmostEmpty.name(),
                    TroubleCodeEnum.MarkerDeveloperAlmostLow.name()};
            break;
        default:
            codes = new String[] {CodeEnum.SubUnitLifeOver.name(), CodeEnum.SubUnitLifeAlmostOver.name(),
                    TroubleCodeEnum.SubUnitLifeAlmostLow.name()};
        }
        Integer[] thresholds = {levels.getEmptyLevel(), levels.getLowLevel(), levels.getEarlyWarningLevel()};
        for (int i = 0; i < codes.length; i++) {
            if (thresholds[i] != null && percent <= thresholds[i]) {
                return codes[i];
            }
        }
        return null;
    }
}
