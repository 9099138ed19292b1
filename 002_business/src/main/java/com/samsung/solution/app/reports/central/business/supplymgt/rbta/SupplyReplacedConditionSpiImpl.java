/*
 * Parses a stored rule condition and checks it against supply-replaced events. The constructor
 * drops two leading bytes, parses the rest as UTF-8 JSON into SupplyForecastConditionParams, and
 * lets initReplaced set the validity flag. evaluate reads the supply type and colorant from the
 * context's Event and hands them to the params for the check. getStringForReplacement asks the
 * params for localized text. Runtime failures are logged and become false or null instead of
 * propagating.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.rbta;

import com.samsung.solution.xoah.targetplatformext.internal.publicapi.rbta.AbstractConditionSpi;

import java.io.IOException;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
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

public class SupplyReplacedConditionSpiImpl extends AbstractConditionSpi {
    private SupplyForecastConditionParams supplyParams = null;
    /**
     * Set once in the constructor; when false, evaluate returns false without touching
     * supplyParams, which may still be null after a failed parse.
     */
    private Boolean bIsValid = true;
    PropertyLocalizer propertyLocalizer = null;

    public SupplyReplacedConditionSpiImpl(final byte[] binaryValue, final IRule rule,
            final IRuleFactorySpiService ruleFactorySpiService, final IRemoteUiPortalService remoteUiPortalService,
            LogService logService, ObjectMapper mapper, PropertyLocalizer propertyLocalizer) throws JsonParseException,
            JsonMappingException, IOException {
        super(binaryValue, rule, ruleFactorySpiService, remoteUiPortalService, logService);

        this.propertyLocalizer = propertyLocalizer;

        try {
            // Skip the two leading bytes before the JSON payload.
            byte[] dest = new byte[binaryValue.length - 2];
            // A 10-byte value gives an 8-byte payload copied from index 2; a value under 2 bytes
            // makes the array size negative and throws NegativeArraySizeException, which the catch
            // below turns into an invalid rule.
            System.arraycopy(binaryValue, 2, dest, 0, dest.length);

            this.supplyParams = mapper.readValue(new String(dest, "utf-8"), SupplyForecastConditionParams.class);
            // Validity comes from the params' own check, so valid JSON can still yield an invalid
            // rule.
            this.bIsValid = this.supplyParams.initReplaced();
        } catch (RuntimeException ex) {
            this.bIsValid = false;
            logService.log(LogService.LOG_ERROR,
                    "Supplies replaced RBTA Exception. Failed to initialize supply replaced condition. Message =  "
                            + ex.getMessage());
        }
    }

    @Override
    public boolean evaluate(final IExecutionContextSpi execContext) {
        if (!this.bIsValid) {
            // Rule is invalid, skip evaluation.
            return false;
        }

        // A missing event gives a NullPointerException, and a property of another type gives a
        // ClassCastException; both end in the catch below as a logged false.
        try {
            // Get supply replaced event.
            Event eventValue = (Event) execContext.getValue(Event.class.getName());
            IMarkerSupplies.MarkerSuppliesTypeEnum supplyType = (IMarkerSupplies.MarkerSuppliesTypeEnum) eventValue
                    .getProperty("SupplyReplacedRbtaType");
            String colorantValue = (String) eventValue
                    .getProperty("SupplyReplacedRbtaColorant");

            return this.supplyParams.checkReplacedRbtaCondition(supplyType, colorantValue);
        } catch (RuntimeException ex) {
            this.logService.log(LogService.LOG_ERROR,
                    "Supplies replaced RBTA Exception. Failed to evaluate supply replaced condition. Message =  "
                            + ex.getMessage());
            return false;
        }
    }

    /**
     * Returns null on failure, whether the params returned null or threw; errorMessage stays null
     * in the first case, so the log then shows null as the message.
     */
    protected String getStringForReplacement() {
        String forReplace = null;
        String errorMessage = null;
        try {
            forReplace = this.supplyParams.getStringForReplacement(propertyLocalizer);
        } catch (RuntimeException ex) {
            forReplace = null;
            errorMessage = ex.getMessage();
        }

        if (forReplace == null) {
            logService
                    .log(LogService.LOG_ERROR,
                            "Supplies replaced RBTA Exception. Failed to localize supply replaced condition. Message =  "
                                    + errorMessage);
        }
        return forReplace;
    }
}
