package host;

import java.util.Calendar;
import java.util.GregorianCalendar;

import com.samsung.solution.app.reports.central.business.supplymgt.MarkerSuppliesForecastDetailsHistoryFact;
import com.samsung.solution.app.reports.central.business.supplymgt.MarkerSuppliesLifecycleHistoryFact;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyLifecycleResource;

import net.xoaframework.solutionplatform.supplymgt.SupplyForecastDetailsResource;

/**
 * The resources supply facts feed (hbm/supplylifecycle.hbm.xml): a supply's latest forecast (each
 * forecast fact sets it), and per supply and day of replacement the units replaced and the pages
 * they printed from install to replacement (added up).
 */
final class SupplyFacts {

    static void feed(HostFacts facts) {
        facts.feed(MarkerSuppliesForecastDetailsHistoryFact.class, "SupplyForecastDetailsResource")
                .key("deviceId", MarkerSuppliesForecastDetailsHistoryFact::getDeviceId)
                .key(SupplyForecastDetailsResource.SuppliesType.getId(), MarkerSuppliesForecastDetailsHistoryFact::getSuppliesType)
                .key(SupplyForecastDetailsResource.ColorantValue.getId(), MarkerSuppliesForecastDetailsHistoryFact::getColorantValue)
                .set("forecastModelName", MarkerSuppliesForecastDetailsHistoryFact::getModelName)
                .set(SupplyForecastDetailsResource.ExpectedReplacementDate.getId(),
                        MarkerSuppliesForecastDetailsHistoryFact::getExpectedReplacementDate);

        facts.feed(MarkerSuppliesLifecycleHistoryFact.class, "SupplyLifecycleResource")
                .key("deviceId", MarkerSuppliesLifecycleHistoryFact::getDeviceId)
                .key(SupplyLifecycleResource.SuppliesType.getId(), MarkerSuppliesLifecycleHistoryFact::getSuppliesType)
                .key(SupplyLifecycleResource.ColorantValue.getId(), MarkerSuppliesLifecycleHistoryFact::getColorantValue)
                .key(SupplyLifecycleResource.Time.getId(), fact -> day(fact.getReplaceTime()))
                .sum(SupplyLifecycleResource.TotalNumberOfReplacements.getId(), fact -> 1L)
                .sum(SupplyLifecycleResource.TotalPageCountFromInstallToReplace.getId(),
                        MarkerSuppliesLifecycleHistoryFact::getPageCountFromInstallToReplace);
    }

    private static Calendar day(Calendar time) {
        return new GregorianCalendar(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
    }

    private SupplyFacts() {
    }
}
