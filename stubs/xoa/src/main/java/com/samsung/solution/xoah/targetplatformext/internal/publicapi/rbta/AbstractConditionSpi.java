// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.rbta;

import net.xoaframework.ext.ui.remote.portal.IRemoteUiPortalService;
import net.xoaframework.rbta.IRule;
import net.xoaframework.spi.rbta.IConditionSpi;
import net.xoaframework.spi.rbta.IRuleFactorySpiService;
import net.xoaframework.spi.types.IExecutionContextSpi;

import org.osgi.service.log.LogService;

/** Base of a condition made from its stored bytes for a rule. */
public abstract class AbstractConditionSpi implements IConditionSpi {

    protected final IRemoteUiPortalService remoteUiPortalService;
    protected final LogService logService;

    protected AbstractConditionSpi(byte[] binaryValue, IRule rule, IRuleFactorySpiService ruleFactorySpiService,
            IRemoteUiPortalService remoteUiPortalService, LogService logService) {
        this.remoteUiPortalService = remoteUiPortalService;
        this.logService = logService;
    }

    @Override
    public abstract boolean evaluate(IExecutionContextSpi executionContext);

    /** The text the rule's messages show for this condition; none unless a condition gives one. */
    protected String getStringForReplacement() {
        return null;
    }
}
