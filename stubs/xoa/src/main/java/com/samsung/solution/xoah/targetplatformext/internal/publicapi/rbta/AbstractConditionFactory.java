// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.rbta;

import net.xoaframework.ext.ui.remote.portal.IRemoteUiPortalService;
import net.xoaframework.rbta.IRule;
import net.xoaframework.spi.rbta.IConditionSpi;
import net.xoaframework.spi.rbta.IRuleFactorySpiService;
import net.xoaframework.spi.types.DeserializerException;
import net.xoaframework.spi.types.IDeserializerSpi;

import org.osgi.service.log.LogService;

/**
 * Base of a condition factory: a condition of the resource class (e.g. an alert of a device) is made
 * from its stored bytes by createConditionSpi.
 */
public abstract class AbstractConditionFactory implements IRuleFactorySpiService {

    protected final IRemoteUiPortalService remoteUiPortalService;
    protected final LogService logService;

    protected AbstractConditionFactory(IRemoteUiPortalService remoteUiPortalService, LogService logService,
            String algorithm, String providerId, String resourceClassName, String foreignResourceClassName) {
        this.remoteUiPortalService = remoteUiPortalService;
        this.logService = logService;
    }

    protected abstract IConditionSpi createConditionSpi(byte[] binaryValue, IRule rule) throws DeserializerException;

    @Override
    public IDeserializerSpi<IConditionSpi> getConditionDeserializer(final IRule rule) {
        return binaryValue -> createConditionSpi(binaryValue, rule);
    }
}
