/*
 * Adapts one supply-forecast condition to the rule framework. The constructor decodes the stored
 * bytes into SupplyForecastConditionParams. evaluate tests the supply event found in the execution
 * context against those params, and getStringForReplacement supplies the localized supply name.
 * Bad parameter values caught during construction mark the condition invalid instead of throwing,
 * and an invalid condition always evaluates to false.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.rbta;

import com.samsung.solution.xoah.targetplatformext.internal.publicapi.rbta.AbstractConditionSpi;

import java.io.IOException;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.ext.ui.remote.portal.IRemoteUiPortalService;
import net.xoaframework.rbta.IRule;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;
import net.xoaframework.spi.rbta.IRuleFactorySpiService;
import net.xoaframework.spi.types.IExecutionContextSpi;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.osgi.service.event.Event;
import org.osgi.service.log.LogService;

/**
 * This is the recipe service spi implementation class for supply forecast condition
 */
public class SupplyForecastConditionSpiImpl extends AbstractConditionSpi {

    private SupplyForecastConditionParams supplyParams;
    private Boolean bIsValid = true; // Whether the condition parameters were initialized successfully.
    PropertyLocalizer propertyLocalizer;


    public SupplyForecastConditionSpiImpl(byte[] binaryValue, IRule rule, IRuleFactorySpiService ruleFactorySpiService,
            IRemoteUiPortalService remoteUiPortalService, LogService logService, ObjectMapper mapper, PropertyLocalizer propertyLocalizer)
            throws JsonParseException, JsonMappingException, IOException {

        super(binaryValue, rule, ruleFactorySpiService, remoteUiPortalService, logService);

        this.propertyLocalizer = propertyLocalizer;

        try {
            // The first two bytes are skipped and the rest is decoded as UTF-8 JSON. A value
            // shorter than two bytes throws NegativeArraySizeException, which the catch below
            // handles.
            byte[] dest = new byte[binaryValue.length - 2];
            System.arraycopy(binaryValue, 2, dest, 0, dest.length);
            // Jackson builds the params through setData, then init parses the array. If init
            // returns false, the condition is also marked invalid.
            supplyParams = mapper.readValue(new String(dest, "utf-8"), SupplyForecastConditionParams.class);
            bIsValid = supplyParams.init();
        } catch (RuntimeException ex) {
            bIsValid = false;
            logService.log(LogService.LOG_ERROR,
                "Supplies forecast RBTA Exception. " +
                "Failed to initialize supply forecast condition. Message =  " + ex.getMessage());
        }
    }

    public boolean evaluate(IExecutionContextSpi executionContext) {
        // Short-circuits before the event is read, so invalid params are never touched.
        if (!bIsValid) { return false; }

        try {
            // Event properties are cast directly. A missing event, a property of the wrong type,
            // or a missing time (unboxing null) throws, lands in the catch block and yields false.
            Event event = (Event) executionContext.getValue(Event.class.getName());
            MarkerSuppliesTypeEnum supplyType = (MarkerSuppliesTypeEnum) event.getProperty("SupplyForecastRbtaType");
            String colorantValue = (String) event.getProperty("SupplyForecastRbtaColorant");
            long forecastTime = (Long) event.getProperty("SupplyForecastRbtaTime");

            return supplyParams.checkRbtaCondition(supplyType, colorantValue, forecastTime);
        } catch (RuntimeException ex) {
            logService.log(LogService.LOG_ERROR,
                "Supplies forecast RBTA Exception. " +
                "Failed to evaluate supply forecast condition. Message =  " + ex.getMessage());
        }

        return false;
    }

    @Override
    protected String getStringForReplacement() {
        String forReplace = null, errorMessage = null;

        try {
            // Runtime exceptions from the lookup are kept only as a message, so the framework
            // receives null instead of an exception.
            forReplace = supplyParams.getStringForReplacement(propertyLocalizer);
        } catch (RuntimeException ex) {
            errorMessage = ex.getMessage();
        }

        // A null result is logged whatever its cause. After an exception the log includes its
        // message. With no localizer or no translation, the message reads null.
        if (forReplace == null)
            logService.log(LogService.LOG_ERROR,
                "Supplies forecast RBTA Exception. " +
                "Failed to localize supply forecast condition. Message =  " + errorMessage);

        return forReplace;
    }

}
