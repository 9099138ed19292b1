/*
 * Builds supply-forecast rule conditions on top of AbstractConditionFactory.
 * getConditionDeserializer makes sure a shared Jackson ObjectMapper exists and then defers to the
 * base class. createConditionSpi hands the raw condition bytes, the rule, this factory, the portal
 * and log services, the mapper and the localizer to a new SupplyForecastConditionSpiImpl. JSON
 * parse or mapping failures from that constructor are logged and rethrown as a
 * DeserializerException with code InvalidParameterValue.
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

public class SupplyForecastConditionFactory extends AbstractConditionFactory {

    private static final Logger logger = Logger.getLogger(SupplyForecastConditionFactory.class);

    /**
     * Created lazily by getConditionDeserializer and reused for every condition built afterwards.
     * createConditionSpi passes it as is, so it is null there unless getConditionDeserializer has
     * run first.
     */
    private ObjectMapper mapper;
    /**
     * Handed to each condition so that it can look up the localized supply name used in its
     * description.
     */
    PropertyLocalizer propertyLocalizer;

    public SupplyForecastConditionFactory(
        IRemoteUiPortalService remoteUiPortalService, LogService logService, PropertyLocalizer propertyLocalizer,
        String algorithm, String providerId, String resourceClassName, String foreignResourceClassName) {

        super(remoteUiPortalService, logService, algorithm, providerId, resourceClassName, foreignResourceClassName);
        this.propertyLocalizer = propertyLocalizer;
    }

    /** {@inheritDoc} */
    @Override
    public String getId() {
        // The fully qualified class name serves as the factory id.
        return SupplyForecastConditionFactory.class.getName();
    }

    @Override
    protected IConditionSpi createConditionSpi(byte[] binaryValue, IRule rule) throws DeserializerException {
        try {
            return new SupplyForecastConditionSpiImpl(
                binaryValue, rule, this, remoteUiPortalService, logService, mapper, propertyLocalizer);
        } catch (JsonParseException e) {
            logger.error(e.getMessage(), e);
            throw new DeserializerException(null, DeserializerException.DeserializerExceptionCode.InvalidParameterValue, e);
        } catch (JsonMappingException e) {
            logger.error(e.getMessage(), e);
            throw new DeserializerException(null, DeserializerException.DeserializerExceptionCode.InvalidParameterValue, e);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new DeserializerException(null, DeserializerException.DeserializerExceptionCode.InvalidParameterValue, e);
        }
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public IDeserializerSpi<IConditionSpi> getConditionDeserializer(IRule rule) {
        if (mapper == null) { mapper = new ObjectMapper(); }
        return super.getConditionDeserializer(rule);
    }

}
