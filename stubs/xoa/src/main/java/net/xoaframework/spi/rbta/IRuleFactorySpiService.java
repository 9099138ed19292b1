// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.spi.rbta;

import net.xoaframework.rbta.IRule;
import net.xoaframework.spi.types.IDeserializerSpi;

/** Makes a kind of rule condition from its stored bytes. */
public interface IRuleFactorySpiService {

    String getId();

    /** Turns a condition's stored bytes into the condition, for the rule. */
    IDeserializerSpi<IConditionSpi> getConditionDeserializer(IRule rule);
}
