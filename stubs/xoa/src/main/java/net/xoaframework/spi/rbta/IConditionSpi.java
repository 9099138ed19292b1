// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.spi.rbta;

import net.xoaframework.spi.types.IExecutionContextSpi;

/** A rule's condition. */
public interface IConditionSpi {

    /** Does the condition hold in this context (e.g. for the event that triggered the rule)? */
    boolean evaluate(IExecutionContextSpi executionContext);
}
