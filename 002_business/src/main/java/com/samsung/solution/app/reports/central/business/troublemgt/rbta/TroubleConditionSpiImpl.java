/*
 * Evaluates a rule condition that matches events about alerts whose alert code is one of a chosen
 * set. The constructor decodes the condition's stored bytes into TroubleConditionParams and copies
 * each selected code into troubleSet; evaluate later reads the event from the execution context,
 * finds its alert resource and tests the code against that set.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.rbta;

import com.samsung.solution.app.reports.central.localapi.troublemgt.IAlertResourceProperties;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.rbta.AbstractConditionSpi;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.xoaframework.ext.types.IResource;
import net.xoaframework.ext.types.PropertyImpl;
import net.xoaframework.ext.ui.remote.portal.IRemoteUiPortalService;
import net.xoaframework.rbta.IRule;
import net.xoaframework.spi.rbta.IRuleFactorySpiService;
import net.xoaframework.spi.types.IExecutionContextSpi;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.osgi.service.event.Event;
import org.osgi.service.log.LogService;

public class TroubleConditionSpiImpl extends AbstractConditionSpi {

    /**
     * Selected trouble codes, where a code listed twice is stored once; filled only in the
     * constructor and read by evaluate.
     */
    private final HashSet<Integer> troubleSet = new HashSet<Integer>();

    public TroubleConditionSpiImpl(byte[] binaryValue, IRule rule,
            IRuleFactorySpiService ruleFactorySpiService,
            IRemoteUiPortalService remoteUiPortalService, LogService logService, ObjectMapper mapper)
            throws JsonParseException, JsonMappingException, IOException {
        super(binaryValue, rule, ruleFactorySpiService, remoteUiPortalService, logService);
        // The first two bytes are skipped; the rest is the JSON-encoded parameters
        byte[] dest = new byte[binaryValue.length - 2];
        System.arraycopy(binaryValue, 2, dest, 0, dest.length);
        // The bytes after the skipped prefix are decoded as UTF-8 before Jackson maps them onto
        // TroubleConditionParams.
        TroubleConditionParams params = mapper.readValue(new String(dest, "utf-8"), TroubleConditionParams.class);
        Iterator<JsonNode> iterator = params.getTroublesSelected().getElements();
        while (iterator.hasNext()) {
            JsonNode node = iterator.next();
            troubleSet.add(node.getIntValue());
        }
    }

    @Override
    public boolean evaluate(IExecutionContextSpi executionContext) {
        // Returns false when the context holds no event, the event has no ResourceMap, the mapped
        // alert property yields no resource, or the alert code is missing or not an Integer.
        Event event = (Event) executionContext.getValue(Event.class.getName());
        if (event != null) {
            @SuppressWarnings("unchecked")
            Map<String, String> resourceMap = (Map<String, String>) event
                    .getProperty("ResourceMap");

            Object alertCode = null;
            IResource resource = null;
            if (resourceMap != null) {
                // ResourceMap names, under the Alert key, the event property that holds the alert
                // resource, so the resource is found through this indirection.
                resource = (IResource) event.getProperty(resourceMap.get("Alert"));
            }
            if (resource != null) {
                String propName = IAlertResourceProperties.AlertCode.getId();
                alertCode = resource.getPropertyValue(new PropertyImpl(propName));
            }

            if (alertCode != null && alertCode instanceof Integer) {
                Integer troubleCode = (Integer) alertCode;
                return troubleSet.contains(troubleCode);
            }
        }
        return false;
    }

}
