// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.ext.types;

import java.util.Collection;

/** A bag of parameter properties (e.g. a notification's settings). */
public interface IParameter {

    IParameter addParameter(IProperty<?> property) throws InvalidParameterException;

    IParameter removeParameter(IProperty<?> property);

    /** The stored property with the same id, or null. */
    IProperty<?> getParameterValue(IProperty<?> property);

    Collection<IProperty<?>> getInitializedParameters();

    Collection<IProperty<?>> getRequiredParameters();

    boolean supports(IProperty<?> property);

    String getVersion();
}
