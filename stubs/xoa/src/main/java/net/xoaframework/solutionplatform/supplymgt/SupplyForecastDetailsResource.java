// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.solutionplatform.supplymgt;

import java.util.Calendar;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * The supplies' forecasts the host keeps from the forecast facts: a row per device and supply with
 * its latest expected replacement date. Its properties are named by the ids below; the device is
 * deviceId.
 */
public final class SupplyForecastDetailsResource {

    public static final IProperty<IMarkerSupplies.MarkerSuppliesTypeEnum> SuppliesType =
            new PropertyImpl<IMarkerSupplies.MarkerSuppliesTypeEnum>("forecastSuppliesType");
    public static final IProperty<String> ColorantValue = new PropertyImpl<String>("forecastColorantValue");
    public static final IProperty<Calendar> ExpectedReplacementDate = new PropertyImpl<Calendar>("forecastExpectedReplacementDate");

    private SupplyForecastDetailsResource() {
    }
}
