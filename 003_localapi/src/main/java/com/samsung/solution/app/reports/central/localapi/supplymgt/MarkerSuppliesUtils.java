package com.samsung.solution.app.reports.central.localapi.supplymgt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceMarkerSupplies;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesLifecycleDetails;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SuppliesThresholdTemplate;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorEnum;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleCodeEnum;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IAlert.CodeEnum;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.listing.IRestrictionFactory;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/** Helpers for supplies-table entries. */
public final class MarkerSuppliesUtils {

    /** Waste toner levels are codes, not amounts: 0 means full, 10 nearly full. */
    private static final int WASTE_FULL = 0;
    private static final int WASTE_NEAR_FULL = 10;

    /** The most ids one SQL IN list takes. */
    private static final int SUB_LIST_SIZE = 1000;

    /** The supplies whose lifecycle is tracked. */
    private static final EnumSet<MarkerSuppliesTypeEnum> SUPPORTED = EnumSet.of(MarkerSuppliesTypeEnum.Toner,
            MarkerSuppliesTypeEnum.TonerCartridge, MarkerSuppliesTypeEnum.WasteToner, MarkerSuppliesTypeEnum.Opc,
            MarkerSuppliesTypeEnum.Developer, MarkerSuppliesTypeEnum.Fuser, MarkerSuppliesTypeEnum.TransferUnit,
            MarkerSuppliesTypeEnum.Staples);

    private MarkerSuppliesUtils() {
    }

    /** The ids in order, in chunks small enough for an SQL IN list. */
    public static List<List<Long>> getSubLists(List<Long> ids) {
        List<List<Long>> subLists = new ArrayList<List<Long>>();
        for (int i = 0; i < ids.size(); i += SUB_LIST_SIZE) {
            subLists.add(new ArrayList<Long>(ids.subList(i, Math.min(i + SUB_LIST_SIZE, ids.size()))));
        }
        return subLists;
    }

    public static MarkerSuppliesTypeEnum getDeviceMarkerSuppliesType(IMarkerSupplies entry) {
        return entry.getPrtMarkerSuppliesType();
    }

    /** The entry's colorant in lower case ("black", "cyan"...); null for a supply of no colour. */
    public static String getDeviceMarkerSuppliesColorantValue(IMarkerSupplies entry, List<IMarkerSupplies> table) {
        String colorant = entry.getPrtMarkerColorantValue();
        return colorant == null || colorant.trim().isEmpty() ? null : colorant.trim().toLowerCase();
    }

    public static boolean isToner(MarkerSuppliesTypeEnum type) {
        return type == MarkerSuppliesTypeEnum.Toner || type == MarkerSuppliesTypeEnum.TonerCartridge;
    }

    /** Whether the lifecycle of supplies of the type is tracked; false for none. */
    public static boolean isSupported(MarkerSuppliesTypeEnum type) {
        return type != null && SUPPORTED.contains(type);
    }

    /**
     * The entry of the device's table as the lifecycle sees it: the device, the unit's details and the
     * device's page counter. A level the device does not measure keeps its code (-2 unknown, -3 some
     * left) as its percent.
     */
    public static DeviceMarkerSupplies convertOrigiToCustomMarkerSupplies(IDevice device, IMarkerSupplies entry,
            List<IMarkerSupplies> table) {
        DeviceMarkerSupplies ms = convertOrigiToCustomMarkerSupplies(entry);
        ms.setDeviceId(device.getResourceId());
        ms.setPrtMarkerColorantValue(getDeviceMarkerSuppliesColorantValue(entry, table));
        if (entry.getPrtMarkerSuppliesLevel() != null && entry.getPrtMarkerSuppliesLevel() < 0) {
            ms.setLevelAsPercent(entry.getPrtMarkerSuppliesLevel());
        }
        ms.setDevicePagesPrinted(device.getPropertyValue(IDeviceProperties.MarkerLifeCount));
        return ms;
    }

    public static String markerSuppliesToString(String label, IMarkerSupplies entry) {
        return label + ": " + entry.getPrtMarkerSuppliesType() + " " + entry.getPrtMarkerColorantValue() + " \""
                + entry.getPrtMarkerSuppliesDescription() + "\" level " + entry.getPrtMarkerSuppliesLevel() + "/"
                + entry.getPrtMarkerSuppliesMaxCapacity() + " " + entry.getPrtMarkerSuppliesSupplyUnit() + ", serial "
                + entry.getSerialNumber();
    }

    /**
     * The supply's status by its percent against the levels (by trouble code as text) of toner empty
     * (TonerNo) and toner low: at or below them Empty, Low; else, or for a level not measured, Ready.
     */
    public static IMarkerSupplies.StatusEnum checkSuppliesStatus(DeviceMarkerSupplies ms, Map<String, Integer> levels) {
        Integer percent = ms.getLevelAsPercent();
        if (percent == null || percent < 0 || levels == null) {
            return IMarkerSupplies.StatusEnum.Ready;
        }
        Integer empty = levels.get(String.valueOf(TroubleDescriptorEnum.TonerNo.getCode()));
        Integer low = levels.get(String.valueOf(TroubleDescriptorEnum.TonerLow.getCode()));
        if (empty != null && percent <= empty) {
            return IMarkerSupplies.StatusEnum.Empty;
        }
        if (low != null && percent <= low) {
            return IMarkerSupplies.StatusEnum.Low;
        }
        return IMarkerSupplies.StatusEnum.Ready;
    }

    /** Pages printed from the lifecycle's first reading to this one; 0 when not known. */
    public static Long getPageCountFromFirstUpdateToLow(DeviceMarkerSupplies ms, MarkerSuppliesLifecycleDetails details) {
        return pagesSince(ms.getDevicePagesPrinted(), details.getPageCountOnFirstUpdate());
    }

    /** Pages printed from the lifecycle's Low to this reading; 0 when not known. */
    public static Long getPageCountFromLowToEmpty(DeviceMarkerSupplies ms, MarkerSuppliesLifecycleDetails details) {
        Long onFirstUpdate = details.getPageCountOnFirstUpdate();
        Long toLow = details.getPageCountFromFirstUpdateToLow();
        return pagesSince(ms.getDevicePagesPrinted(), onFirstUpdate == null || toLow == null ? null : onFirstUpdate + toLow);
    }

    private static Long pagesSince(Long pagesPrinted, Long pagesBefore) {
        if (pagesPrinted == null || pagesBefore == null || pagesPrinted < pagesBefore) {
            return 0L;
        }
        return pagesPrinted - pagesBefore;
    }

    /** The stored types a supply type stands for: toner takes in toner cartridges. */
    private static Collection<MarkerSuppliesTypeEnum> storedTypes(MarkerSuppliesTypeEnum type) {
        return isToner(type) ? Arrays.asList(MarkerSuppliesTypeEnum.Toner, MarkerSuppliesTypeEnum.TonerCartridge)
                : Arrays.asList(type);
    }

    /** A listing restriction to lifecycle records of the supply type. */
    public static Object makeSupplyTypeRestriciton(IRestrictionFactory rf, MarkerSuppliesTypeEnum type) {
        return makeSupplyTypeRestriciton(rf, type, MarkerSuppliesLifecycleDetails.SuppliesType.getId());
    }

    /** A listing restriction of the property to the supply type. */
    public static Object makeSupplyTypeRestriciton(IRestrictionFactory rf, MarkerSuppliesTypeEnum type, String propertyId) {
        return rf.in(propertyId, storedTypes(type));
    }

    /** A Hibernate criterion of the property to the supply type. */
    public static Criterion makeSupplyTypeRestriciton(MarkerSuppliesTypeEnum type, String propertyName) {
        return Restrictions.in(propertyName, storedTypes(type));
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
        ms.setSerialNumber(entry.getSerialNumber());
        ms.setModelId(entry.getModelId());
        ms.setAverageCoverage(entry.getAverageCoverage());
        ms.setReplaceCount(entry.getReplaceCount());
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
