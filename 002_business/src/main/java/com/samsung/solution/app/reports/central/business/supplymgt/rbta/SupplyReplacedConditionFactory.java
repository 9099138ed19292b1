/*
 * Builds supply-replaced rule conditions on top of AbstractConditionFactory.
 * getConditionDeserializer creates one Jackson ObjectMapper on first use and then defers to the
 * base class. createConditionSpi passes the raw condition bytes, the rule, this factory, the
 * portal and log services, the mapper and the localizer to a new SupplyReplacedConditionSpiImpl.
 * Jackson parse and mapping exceptions thrown while building it are logged and turned into a
 * DeserializerException with code InvalidParameterValue, so the base class sees only that checked
 * exception.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.rbta;

import com.samsung.solution.xoah.targetplatformext.internal.publicapi.rbta.AbstractConditionFactory;

import java.io.IOException;

import net.xoaframework.ext.ui.remote.portal.IRemoteUiPortalService;
import net.xoaframework.rbta.IRule;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;
import net.xoaframework.spi.rbta.IConditionSpi;
import net.xoaframework.spi.types.DeserializerException;
import net.xoaframework.spi.types.IDeserializerSpi;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.osgi.service.log.LogService;

public class SupplyReplacedConditionFactory extends
        AbstractConditionFactory {

    private static final Logger logger = Logger
            .getLogger(SupplyReplacedConditionFactory.class);
    
    /**
     * Created on the first getConditionDeserializer call and shared by every condition this
     * factory builds afterwards. createConditionSpi reads the field without creating it, so it is
     * still null there if getConditionDeserializer has not run.
     */
    private ObjectMapper mapper;
    /**
     * Handed unchanged to every condition this factory creates.
     */
    PropertyLocalizer propertyLocalizer;

    public SupplyReplacedConditionFactory(
            IRemoteUiPortalService remoteUiPortalService, LogService logService, 
            PropertyLocalizer propertyLocalizer,
            String algorithm,
            String providerId, String resourceClassName,
            String foreignResourceClassName) {

        super(remoteUiPortalService, logService, algorithm, providerId,
                resourceClassName, foreignResourceClassName);
        
        this.propertyLocalizer = propertyLocalizer;
    }

    /** {@inheritDoc} */
    @Override
    public String getId() {
        // The fully qualified class name serves as the factory id.
        return SupplyReplacedConditionFactory.class.getName();
    }

    @Override
    protected IConditionSpi createConditionSpi(byte[] binaryValue, IRule rule)
            throws DeserializerException {
        try {
            return new SupplyReplacedConditionSpiImpl(binaryValue, rule, this,
                    remoteUiPortalService, logService, mapper, propertyLocalizer);
        } catch (JsonParseException e) {
            logger.error(e.getMessage(), e);
            throw new DeserializerException(null,
                    DeserializerException.DeserializerExceptionCode.InvalidParameterValue,
                    e);
        } catch (JsonMappingException e) {
            logger.error(e.getMessage(), e);
            throw new DeserializerException(null,
                    DeserializerException.DeserializerExceptionCode.InvalidParameterValue,
                    e);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new DeserializerException(null,
                    DeserializerException.DeserializerExceptionCode.InvalidParameterValue,
                    e);
        }
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public IDeserializerSpi<IConditionSpi> getConditionDeserializer(IRule rule) {
        // The null check keeps a single mapper per factory, created on the first deserializer
        // request.
        if (mapper == null) { mapper = new ObjectMapper(); }
        return super.getConditionDeserializer(rule);
    }
    
}
