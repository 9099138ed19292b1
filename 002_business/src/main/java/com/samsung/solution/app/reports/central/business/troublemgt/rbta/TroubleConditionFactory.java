/*
 * Creates trouble-code rule conditions for the rule framework, building on
 * AbstractConditionFactory, which receives the portal service, log service and identifying strings
 * given to the constructor. getConditionDeserializer creates the shared Jackson ObjectMapper on
 * first use and then delegates to the superclass; createConditionSpi turns a condition's stored
 * bytes into a TroubleConditionSpiImpl that parses them with that mapper. Any Jackson parse,
 * mapping or I/O failure is logged and rethrown as a DeserializerException with code
 * InvalidParameterValue.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.rbta;

import com.samsung.solution.xoah.targetplatformext.internal.publicapi.rbta.AbstractConditionFactory;

import java.io.IOException;

import net.xoaframework.ext.ui.remote.portal.IRemoteUiPortalService;
import net.xoaframework.rbta.IRule;
import net.xoaframework.spi.rbta.IConditionSpi;
import net.xoaframework.spi.types.DeserializerException;
import net.xoaframework.spi.types.IDeserializerSpi;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.osgi.service.log.LogService;

public class TroubleConditionFactory extends AbstractConditionFactory {
    private static final Logger logger = Logger.getLogger(TroubleConditionFactory.class);

    /**
     * Created lazily by getConditionDeserializer and shared by every condition this factory
     * builds; createConditionSpi passes it as it stands, so that method needs
     * getConditionDeserializer to have run first.
     */
    private ObjectMapper mapper;

    public TroubleConditionFactory(IRemoteUiPortalService remoteUiPortalService,
            LogService logService, String algorithm, String providerId, String resourceClassName,
            String foreignResourceClassName) {
        super(remoteUiPortalService, logService, algorithm, providerId, resourceClassName,
                foreignResourceClassName);

    }

    @Override
    public String getId() {
        // The factory is identified by its fully qualified class name.
        return TroubleConditionFactory.class.getName();
    }

    @Override
    protected IConditionSpi createConditionSpi(byte[] binaryValue, IRule rule)
            throws DeserializerException {
        try {
            return new TroubleConditionSpiImpl(binaryValue, rule, this, remoteUiPortalService,
                    logService, mapper);
        } catch (JsonParseException e) {
            logger.error(e.getMessage(), e);
            throw new DeserializerException(null,
                    DeserializerException.DeserializerExceptionCode.InvalidParameterValue, e);
        } catch (JsonMappingException e) {
            logger.error(e.getMessage(), e);
            throw new DeserializerException(null,
                    DeserializerException.DeserializerExceptionCode.InvalidParameterValue, e);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new DeserializerException(null,
                    DeserializerException.DeserializerExceptionCode.InvalidParameterValue, e);
        }
    }

    @Override
    public IDeserializerSpi<IConditionSpi> getConditionDeserializer(IRule rule) {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        return super.getConditionDeserializer(rule);
    }

}
