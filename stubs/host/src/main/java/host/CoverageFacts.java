/*
 * Declares on the given HostFacts the keys and the set or summed columns of four coverage feeds,
 * taking the per-device Class counters from the fields of DeviceCoverageCountAggregate by
 * reflection and keying the daily feed by the start of the fact's day.
 */
package host;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BiConsumer;
import java.util.function.Function;

import com.samsung.solution.app.reports.central.localapi.coverage.model.CoverageCountFact;
import com.samsung.solution.app.reports.central.localapi.coverage.model.CoverageCountHistoricalFact;
import com.samsung.solution.app.reports.central.localapi.coverage.model.DeviceCoverageCountAggregate;
import com.samsung.solution.app.reports.central.localapi.coverage.model.DeviceCoverageCountFact;
import com.samsung.solution.app.reports.central.localapi.coverage.model.DeviceCoverageCountHistoricalFact;

import net.xoaframework.ext.types.IProperty;

/**
 * The resources coverage facts feed (hbm/coverage.hbm.xml): a device's counters per colorant and
 * range, and per device (each current fact sets them); the pages counted per colorant and range at
 * each time, and per device and day (the historical facts add up).
 */
final class CoverageFacts {

    static void feed(HostFacts facts) {
        HostFacts.Feed<CoverageCountFact> current = facts.feed(CoverageCountFact.class, "CoverageCountSummary")
                .key("deviceId", CoverageCountFact::getDeviceResourceId)
                .key("summaryColorant", CoverageCountFact::getColorant)
                .key("summaryCoverageCountRange", CoverageCountFact::getCoverageCountRange);
        counts("summary", current::set);
        HostFacts.Feed<CoverageCountHistoricalFact> history = facts.feed(CoverageCountHistoricalFact.class,
                "CoverageCountSummaryHistory")
                .key("deviceId", CoverageCountFact::getDeviceResourceId)
                .key("summaryHistoryColorant", CoverageCountFact::getColorant)
                .key("summaryHistoryCoverageCountRange", CoverageCountFact::getCoverageCountRange)
                .key("summaryHistoryTimeStamp", CoverageCountHistoricalFact::getTimeStamp);
        counts("summaryHistory", history::sum);

        HostFacts.Feed<DeviceCoverageCountFact> device = facts.feed(DeviceCoverageCountFact.class,
                "DeviceCoverageCountAggregate")
                .key("deviceId", DeviceCoverageCountFact::getDeviceResourceId)
                .set("currentCoverageCountRange", DeviceCoverageCountFact::getCoverageCountRange);
        HostFacts.Feed<DeviceCoverageCountHistoricalFact> daily = facts.feed(DeviceCoverageCountHistoricalFact.class,
                "DeviceCoverageCountHistoricalAggregate")
                .key("deviceId", DeviceCoverageCountFact::getDeviceResourceId)
                .key("historicalCoverageDay", fact -> day(fact.getTimeStamp()))
                .set("historicalCoverageCountRange", DeviceCoverageCountFact::getCoverageCountRange);
        for (Field field : DeviceCoverageCountAggregate.class.getFields()) {
            String counter = id(field).substring("currentCoverage".length());
            if (counter.startsWith("Class")) {
                device.set("currentCoverage" + counter, fact -> fact.getCounts().get(counter));
                daily.sum("historicalCoverage" + counter, fact -> fact.getCounts().get(counter));
            }
        }
    }

    private static <F extends CoverageCountFact> void counts(String prefix, BiConsumer<String, Function<F, Long>> feed) {
        feed.accept(prefix + "Class1Count", CoverageCountFact::getClass1Count);
        feed.accept(prefix + "Class2Count", CoverageCountFact::getClass2Count);
        feed.accept(prefix + "Class3Count", CoverageCountFact::getClass3Count);
        feed.accept(prefix + "Class1CountLarge", CoverageCountFact::getClass1CountLarge);
        feed.accept(prefix + "Class2CountLarge", CoverageCountFact::getClass2CountLarge);
        feed.accept(prefix + "Class3CountLarge", CoverageCountFact::getClass3CountLarge);
    }

    private static String id(Field property) {
        try {
            return ((IProperty<?>) property.get(null)).getId();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The start of the time's day. */
    private static Calendar day(Calendar time) {
        Calendar day = (Calendar) time.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private CoverageFacts() {
    }
}
