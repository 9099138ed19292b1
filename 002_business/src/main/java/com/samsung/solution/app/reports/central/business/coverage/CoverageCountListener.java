/*
 * Turns a device's coverage count table update into reporting facts and passes them to the fact
 * aggregator. handleEvent accepts only multi-property device updates that carry the coverage
 * table, and checks that every unit in the new table shares one coverage count range. It then
 * builds two kinds of facts from the same units. Current facts come from the new table as it
 * stands. Historical facts are stamped with the event time and come from per-unit deltas against
 * the value the device resource reports for the same property. createCountFacts groups units into
 * one fact per colorant and range, while createDeviceCoverageCountFact packs all units into a
 * single per-device fact; the aggregator given to the constructor is the only state kept.
 */
package com.samsung.solution.app.reports.central.business.coverage;

import com.samsung.dpd.sopapi.attributes.CoverageCountRange;
import com.samsung.dpd.sopapi.attributes.CoverageUnit;
import com.samsung.dpd.sopapi.attributes.CoverageUnit.Colorant;
import com.samsung.dpd.sopapi.attributes.CoverageUnit.CountClass;
import com.samsung.dpd.sopapi.attributes.CoverageUnit.PageType;
import com.samsung.solution.app.devicemgtext.common.localapi.IStorableDeviceExtProperties;
import com.samsung.solution.app.reports.central.localapi.coverage.model.CoverageCountFact;
import com.samsung.solution.app.reports.central.localapi.coverage.model.CoverageCountHistoricalFact;
import com.samsung.solution.app.reports.central.localapi.coverage.model.DeviceCoverageCountFact;
import com.samsung.solution.app.reports.central.localapi.coverage.model.DeviceCoverageCountHistoricalFact;
import com.samsung.solution.xoah.targetplatformext.aggregator.IFactAggregator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.event.XoaPropertyChangedEvent;
import net.xoaframework.ext.types.IResource;

import org.apache.log4j.Logger;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class CoverageCountListener implements EventHandler {

    private final static Logger logger = Logger.getLogger(CoverageCountListener.class);

    /**
     * Receives every fact built here through processFact; the listener keeps no other state
     * between events.
     */
    private final IFactAggregator factAggregator;

    public CoverageCountListener(IFactAggregator factAggregator) {
        this.factAggregator = factAggregator;
    }

    @Override
    public void handleEvent(Event event) {
        // Only this topic is handled; every other topic returns at once without logging anything.
        if (!"net/xoaframework/devicemanagement/device/properties/UPDATED_MULTIPLE".equals(event.getTopic())) {
            return;
        }

        // The resource key must be a device; anything else, including a missing property, is
        // logged as an error and dropped. Its resource id is then set on every fact built below.
        Object device = event.getProperty("EventResourceKey");
        if (!(device instanceof IDevice)) {
            logger.error("No device came for event. Ignore event");
            return;
        }

        Long deviceId = ((IDevice) device).getResourceId();

        @SuppressWarnings("unchecked")
        Map<String, XoaPropertyChangedEvent> props = (Map<String, XoaPropertyChangedEvent>) event
                .getProperty("DeviceUpdatedMultiplePropertiesKey");

        // Events without a property map, or whose changed properties do not include the coverage
        // count table, are ignored without logging.
        if (props == null
                || !props.containsKey(IStorableDeviceExtProperties.ScmHrPrinterCoverageCountTableProperty.getId())) {
            return;
        }
        XoaPropertyChangedEvent propertyEvent = props
                .get(IStorableDeviceExtProperties.ScmHrPrinterCoverageCountTableProperty.getId());

        // Baseline for the deltas: the table as the device resource reports it while the event is
        // handled. If it is null, calculateDelta treats it as empty and every delta becomes zero.
        @SuppressWarnings("unchecked")
        List<CoverageUnit> previousData = (List<CoverageUnit>) ((IResource) device)
                .getPropertyValue(IStorableDeviceExtProperties.ScmHrPrinterCoverageCountTableProperty);

        // A new value that is not a List counts as missing, so a null or empty table drops the
        // event with a warning.
        @SuppressWarnings("unchecked")
        List<CoverageUnit> currentData = propertyEvent.getNewValue() instanceof List ? (List<CoverageUnit>) propertyEvent
                .getNewValue() : null;

        if (currentData == null || currentData.isEmpty()) {
            logger.warn("Null data came for deviceId=\"" + deviceId + "\". Ignoring event.");
            return;
        }

        // check if coverage range equal for all units. If not equal - ignore
        // data
        Iterator<CoverageUnit> currentDataIterator = currentData.iterator();
        // All units must share the first unit's range. A first unit with no range drops the event,
        // and so does any later unit whose range does not equal the first. Since nothing is sent
        // before these checks, either all facts for the table go out or none do.
        CoverageCountRange range = currentDataIterator.next().getCoverageCountRange();
        if (range == null) {
            logger.warn("Null coverage range data came for deviceId=\"" + deviceId + "\". Ignoring event.");
            return;
        }
        while (currentDataIterator.hasNext()) {
            CoverageCountRange comparedRange = currentDataIterator.next().getCoverageCountRange();
            if (!range.equals(comparedRange)) {
                logger.warn("Different coverage range data came for deviceId=\"" + deviceId + "\".[" + range + " and "
                        + comparedRange + "] Ignoring event.");
                return;
            }
        }

        // A null time selects plain current facts, one per colorant within the single range
        // checked above.
        Collection<CoverageCountFact> coverageFacts = createCountFacts(deviceId, currentData, null);

        // The event time stamps every historical fact; if it is absent, the local time at handling
        // is used instead.
        Calendar time = propertyEvent.getTime();
        if (time == null) {
            logger.warn("Wrong data came: no timeStamp for deviceId=\"" + deviceId + "\". Set current time.");
            time = Calendar.getInstance();
        }

        logger.info("Processing coverageData(size=" + currentData.size() + ") for device id=\"" + deviceId + "\"");

        // Delta holds one unit per current unit, in the same order, carrying the count increase
        // since previousData; for example, a previous 120 and a current 150 for the same colorant,
        // page type, class and range give 30.
        List<CoverageUnit> delta = calculateDelta(deviceId, previousData, currentData);
        Collection<CoverageCountFact> coverageHistoricalFacts = createCountFacts(deviceId, delta, time);

        // Both device facts come from one builder: a null time gives the plain fact, and a time
        // gives the historical subtype stamped with it.
        DeviceCoverageCountFact deviceCoverageCountFact = createDeviceCoverageCountFact(deviceId, currentData, null);
        DeviceCoverageCountFact deviceCoverageCountHistoricalFact = createDeviceCoverageCountFact(deviceId, delta, time);

        // Facts are handed over in this order: historical per-colorant facts, current per-colorant
        // facts, the current device fact, then the historical device fact.
        for (CoverageCountFact fact : coverageHistoricalFacts) {
            factAggregator.processFact(fact);
        }

        for (CoverageCountFact fact : coverageFacts) {
            factAggregator.processFact(fact);
        }

        if (deviceCoverageCountFact != null) {
            factAggregator.processFact(deviceCoverageCountFact);
        }
        if (deviceCoverageCountHistoricalFact != null) {
            factAggregator.processFact(deviceCoverageCountHistoricalFact);
        }
    }

    /**
     * Packs all units into one fact for the device, with one field per count class, page size and
     * colorant, 36 fields in all. A unit missing its colorant, page type, count class or value is
     * logged and skipped, and a colorant outside the six handled ones is skipped silently. If two
     * units map to the same field, the later unit's value wins.
     */
    private DeviceCoverageCountFact createDeviceCoverageCountFact(Long deviceId, Collection<CoverageUnit> coverageUnits,
            Calendar time) {
        DeviceCoverageCountFact fact;
        if (time == null) {
            fact = new DeviceCoverageCountFact();
        } else {
            fact = new DeviceCoverageCountHistoricalFact();
            ((DeviceCoverageCountHistoricalFact) fact).setTimeStamp(time);
        }
        fact.setDeviceResourceId(deviceId);
        // Ends as the range of the last unit in the list, whether or not that unit was valid, and
        // stays null for an empty list; handleEvent has already required all ranges to be equal.
        CoverageCountRange countRange = null;
        for (CoverageUnit coverageUnit : coverageUnits) {
            countRange = coverageUnit.getCoverageCountRange();
            Colorant currentColorant = coverageUnit.getColorant();
            PageType currentPageType = coverageUnit.getPageType();
            Long value = coverageUnit.getCountValue();
            CountClass currentCountClass = coverageUnit.getCountClass();
            if (currentColorant == null || currentPageType == null || currentCountClass == null || value == null) {
                logger.warn("Wrong data came for deviceId=\"" + deviceId + "\": " + coverageUnit);
            } else {
                // Any page type other than largePage fills the plain fields. A count class other
                // than the three handled here matches no branch and sets nothing.
                if (CountClass.classOne.equals(currentCountClass)) {
                    if (PageType.largePage.equals(currentPageType)) {
                        if (Colorant.colorBlack.equals(currentColorant)) {
                            fact.setCoverageClass1BlackLarge(value);
                        } else if (Colorant.colorCyan.equals(currentColorant)) {
                            fact.setCoverageClass1CyanLarge(value);
                        } else if (Colorant.colorMagenta.equals(currentColorant)) {
                            fact.setCoverageClass1MagentaLarge(value);
                        } else if (Colorant.colorYellow.equals(currentColorant)) {
                            fact.setCoverageClass1YellowLarge(value);
                        } else if (Colorant.colorTotal.equals(currentColorant)) {
                            fact.setCoverageClass1ColorLarge(value);
                        } else if (Colorant.monoTotal.equals(currentColorant)) {
                            fact.setCoverageClass1MonoLarge(value);
                        }
                    } else {
                        if (Colorant.colorBlack.equals(currentColorant)) {
                            fact.setCoverageClass1Black(value);
                        } else if (Colorant.colorCyan.equals(currentColorant)) {
                            fact.setCoverageClass1Cyan(value);
                        } else if (Colorant.colorMagenta.equals(currentColorant)) {
                            fact.setCoverageClass1Magenta(value);
                        } else if (Colorant.colorYellow.equals(currentColorant)) {
                            fact.setCoverageClass1Yellow(value);
                        } else if (Colorant.colorTotal.equals(currentColorant)) {
                            fact.setCoverageClass1Color(value);
                        } else if (Colorant.monoTotal.equals(currentColorant)) {
                            fact.setCoverageClass1Mono(value);
                        }
                    }
                } else if (CountClass.classTwo.equals(currentCountClass)) {
                    if (PageType.largePage.equals(currentPageType)) {
                        if (Colorant.colorBlack.equals(currentColorant)) {
                            fact.setCoverageClass2BlackLarge(value);
                        } else if (Colorant.colorCyan.equals(currentColorant)) {
                            fact.setCoverageClass2CyanLarge(value);
                        } else if (Colorant.colorMagenta.equals(currentColorant)) {
                            fact.setCoverageClass2MagentaLarge(value);
                        } else if (Colorant.colorYellow.equals(currentColorant)) {
                            fact.setCoverageClass2YellowLarge(value);
                        } else if (Colorant.colorTotal.equals(currentColorant)) {
                            fact.setCoverageClass2ColorLarge(value);
                        } else if (Colorant.monoTotal.equals(currentColorant)) {
                            fact.setCoverageClass2MonoLarge(value);
                        }
                    } else {
                        if (Colorant.colorBlack.equals(currentColorant)) {
                            fact.setCoverageClass2Black(value);
                        } else if (Colorant.colorCyan.equals(currentColorant)) {
                            fact.setCoverageClass2Cyan(value);
                        } else if (Colorant.colorMagenta.equals(currentColorant)) {
                            fact.setCoverageClass2Magenta(value);
                        } else if (Colorant.colorYellow.equals(currentColorant)) {
                            fact.setCoverageClass2Yellow(value);
                        } else if (Colorant.colorTotal.equals(currentColorant)) {
                            fact.setCoverageClass2Color(value);
                        } else if (Colorant.monoTotal.equals(currentColorant)) {
                            fact.setCoverageClass2Mono(value);
                        }
                    }
                } else if (CountClass.classThree.equals(currentCountClass)) {
                    if (PageType.largePage.equals(currentPageType)) {
                        if (Colorant.colorBlack.equals(currentColorant)) {
                            fact.setCoverageClass3BlackLarge(value);
                        } else if (Colorant.colorCyan.equals(currentColorant)) {
                            fact.setCoverageClass3CyanLarge(value);
                        } else if (Colorant.colorMagenta.equals(currentColorant)) {
                            fact.setCoverageClass3MagentaLarge(value);
                        } else if (Colorant.colorYellow.equals(currentColorant)) {
                            fact.setCoverageClass3YellowLarge(value);
                        } else if (Colorant.colorTotal.equals(currentColorant)) {
                            fact.setCoverageClass3ColorLarge(value);
                        } else if (Colorant.monoTotal.equals(currentColorant)) {
                            fact.setCoverageClass3MonoLarge(value);
                        }
                    } else {
                        if (Colorant.colorBlack.equals(currentColorant)) {
                            fact.setCoverageClass3Black(value);
                        } else if (Colorant.colorCyan.equals(currentColorant)) {
                            fact.setCoverageClass3Cyan(value);
                        } else if (Colorant.colorMagenta.equals(currentColorant)) {
                            fact.setCoverageClass3Magenta(value);
                        } else if (Colorant.colorYellow.equals(currentColorant)) {
                            fact.setCoverageClass3Yellow(value);
                        } else if (Colorant.colorTotal.equals(currentColorant)) {
                            fact.setCoverageClass3Color(value);
                        } else if (Colorant.monoTotal.equals(currentColorant)) {
                            fact.setCoverageClass3Mono(value);
                        }
                    }
                }
            }
        }
        fact.setCoverageCountRange(countRange);
        return fact;
    }

    /**
     * Returns a list of the same size and order as currentData, each element built by
     * calculateDeltaUnit. A null previous table counts as empty, so every unit then gets a zero
     * delta.
     */
    private List<CoverageUnit> calculateDelta(Long deviceId, List<CoverageUnit> previousData,
            List<CoverageUnit> currentData) {
        if (previousData == null) {
            previousData = Collections.emptyList();
        }
        List<CoverageUnit> result = new ArrayList<>();

        for (CoverageUnit currentUnit : currentData) {
            result.add(calculateDeltaUnit(deviceId, currentUnit, previousData));
        }
        return result;
    }

    /**
     * Shared zero count for every delta unit that has no usable baseline or whose counter went
     * backwards.
     */
    private final static Long ZERO = 0L;

    /**
     * Finds the first previous unit with the same colorant, page type, count class and range,
     * where null matches only null. It returns a unit built from currentUnit whose count is the
     * increase over that previous value. No match, a null previous or current value, or a current
     * value below the previous one all give a zero count rather than a negative or missing one.
     */
    private CoverageUnit calculateDeltaUnit(Long deviceId, CoverageUnit currentUnit, List<CoverageUnit> previousData) {
        // find related old value
        Colorant currentColorant = currentUnit.getColorant();
        PageType currentPageType = currentUnit.getPageType();
        CountClass currentCountClass = currentUnit.getCountClass();
        CoverageCountRange currentCoverageCountRange = currentUnit.getCoverageCountRange();
        for (CoverageUnit previousUnit : previousData) {
            // A null key field in the current unit matches only a previous unit whose same field
            // is also null.
            if ((currentColorant == null && previousUnit.getColorant() != null)
                    || (currentPageType == null && previousUnit.getPageType() != null)
                    || (currentCountClass == null && previousUnit.getCountClass() != null)
                    || (currentCoverageCountRange == null && previousUnit.getCoverageCountRange() != null)) {
                continue;
            }

            // A non-null key field must equal the previous unit's field. The first previous unit
            // that passes both checks decides the result, because every branch below returns.
            if ((currentColorant != null && !currentColorant.equals(previousUnit.getColorant()))
                    || (currentPageType != null && !currentPageType.equals(previousUnit.getPageType()))
                    || (currentCountClass != null && !currentCountClass.equals(previousUnit.getCountClass()))
                    || (currentCoverageCountRange != null && !currentCoverageCountRange.equals(previousUnit
                            .getCoverageCountRange()))) {
                // one of the parameters is different
                continue;
            }
            // we got previous value.
            Long previousValue = previousUnit.getCountValue();
            Long currentValue = currentUnit.getCountValue();
            // With no previous count, this reading is the first for the key, so nothing is counted
            // yet.
            if (previousValue == null) {
                logger.debug("new data set: deviceId=\"" + deviceId + "\" newValue=\"" + currentUnit + "\", oldValue=\""
                        + previousData + "\"");

                CoverageUnit cleanUnit = new CoverageUnit(currentUnit);
                cleanUnit.setCountValue(ZERO);
                return cleanUnit;

            } else {
                // if previous value is OK
                if (currentValue == null) {
                    logger.warn("Wrong data came: deviceId=\"" + deviceId + "\" newValue=\"" + currentUnit
                            + "\", oldValue=\"" + previousData + "\"");

                    CoverageUnit delta = new CoverageUnit(currentUnit);
                    delta.setCountValue(ZERO);
                    return delta;
                } else {
                    // Counters are expected to grow: 150 after 120 records 30. A drop, such as 80
                    // after 120, is logged and recorded as zero, so a historical fact never gets a
                    // negative delta.
                    if (previousValue <= currentValue) {
                        logger.debug("Data updated: deviceId=\"" + deviceId + "\" newValue=\"" + currentUnit
                                + "\", oldValue=\"" + previousData + "\"");

                        CoverageUnit delta = new CoverageUnit(currentUnit);
                        delta.setCountValue(currentValue - previousValue);
                        return delta;
                    } else {
                        logger.warn("Wrong data came: deviceId=\"" + deviceId + "\" newValue=\"" + currentUnit
                                + "\", oldValue=\"" + previousData + "\"");
                        // zero delta
                        CoverageUnit delta = new CoverageUnit(currentUnit);
                        delta.setCountValue(ZERO);
                        return delta;
                    }
                }
            }
        }
        // No previous unit matched this key, so the first reading gets a zero delta.
        logger.debug("new data set: deviceId=\"" + deviceId + "\" newValue=\"" + currentUnit + "\", oldValue=\""
                + previousData + "\"");
        CoverageUnit cleanUnit = new CoverageUnit(currentUnit);
        cleanUnit.setCountValue(ZERO);
        return cleanUnit;
    }

    /**
     * Builds one fact per colorant and range, each holding up to six counts: classes one to three
     * for normal pages and for large pages. With a time, the facts are the historical subtype
     * stamped with it; without one, they are plain current facts. A null deviceId or null data is
     * logged and returns an empty collection. Example: (colorBlack, classOne, normal, 10) and
     * (colorBlack, classTwo, largePage, 5) in one range give a single fact with class1Count 10 and
     * class2CountLarge 5.
     */
    public Collection<CoverageCountFact> createCountFacts(Long deviceId, List<CoverageUnit> coverageData, Calendar time) {
        if (deviceId == null || coverageData == null) {
            logger.error("Wrong data came: deviceId=\"" + deviceId + "\" coverageData=\"" + coverageData + "\"");
            return Collections.emptyList();
        }

        Map<String, CoverageCountFact> currentMappedData = new HashMap<>();
        for (CoverageUnit coverageUnit : coverageData) {

            // The key joins colorant and range as text, so a null colorant or null range becomes
            // the text null and still forms its own group.
            String key = String.valueOf(coverageUnit.getColorant()) + String.valueOf(coverageUnit.getCoverageCountRange());

            CoverageCountFact countFact = currentMappedData.get(key);
            if (countFact == null) {
                if (time != null) {
                    countFact = new CoverageCountHistoricalFact();
                    ((CoverageCountHistoricalFact) countFact).setTimeStamp(time);

                } else {
                    countFact = new CoverageCountFact();
                }
                countFact.setDeviceResourceId(deviceId);
                countFact.setColorant(coverageUnit.getColorant());
                countFact.setCoverageCountRange(coverageUnit.getCoverageCountRange());
                // A notSupported unit gets a fact that is never stored. Its counts are written to
                // that unreturned object, and the next unit with the same key builds a fresh one,
                // so no notSupported fact reaches the result.
                if (Colorant.notSupported.equals(coverageUnit.getColorant())) {

                    logger.warn("Wrong data came: coverageUnit notSupported for deviceId=\"" + deviceId
                            + "\". Ignore this data.");
                } else {
                    currentMappedData.put(key, countFact);
                }
            }

            CountClass coverageCountClass = coverageUnit.getCountClass();
            // A unit with no count class still creates or reuses its group's fact but sets no
            // count on it.
            if (coverageCountClass == null) {
                logger.warn("Wrong data came: no coverageCountClass for deviceId=\"" + deviceId
                        + "\". Ignore this data.");
            } else if (PageType.largePage.equals(coverageUnit.getPageType())) {
                // Reached only for largePage units. Each class sets its own Large count, taken as
                // given even when null, and a later unit of the same class in the group overwrites
                // it.
                switch (coverageCountClass) {
                case classOne: {
                    countFact.setClass1CountLarge(coverageUnit.getCountValue());
                    break;
                }
                case classTwo: {
                    countFact.setClass2CountLarge(coverageUnit.getCountValue());
                    break;
                }
                case classThree: {
                    countFact.setClass3CountLarge(coverageUnit.getCountValue());
                    break;
                }

                // Runs for any CountClass constant beyond the three handled, leaving the fact
                // unchanged.
                default:
                    logger.warn("Wrong data came for deviceId=\"" + deviceId + "\". coverageCountClass=\""
                            + coverageCountClass + "\"Ignore this data.");
                }
            } else {
                // Every page type other than largePage, including null, lands here and fills the
                // plain class counts.
                switch (coverageCountClass) {
                case classOne: {
                    countFact.setClass1Count(coverageUnit.getCountValue());
                    break;
                }
                case classTwo: {
                    countFact.setClass2Count(coverageUnit.getCountValue());
                    break;
                }
                case classThree: {
                    countFact.setClass3Count(coverageUnit.getCountValue());
                    break;
                }

                default:
                    logger.warn("Wrong data came for deviceId=\"" + deviceId + "\". coverageCountClass=\""
                            + coverageCountClass + "\"Ignore this data.");
                }
            }
        }
        // prepare result
        Collection<CoverageCountFact> result = new HashSet<>();
        // The grouped facts are returned in a HashSet, so their order does not follow the input.
        for (Entry<String, CoverageCountFact> entry : currentMappedData.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }
}
