// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.listing;

import java.util.Collection;

import net.xoaframework.ext.types.IProperty;

/**
 * Gives the listing service of a resource type (named by its interface's class name). The services
 * come untyped: callers assign or cast them to the listing of their resource type.
 */
@SuppressWarnings("rawtypes")
public interface IListingManagerService {

    /** The listing of that resource type, or null when none is (yet) available. */
    IListingService getService(String resourceClassName);

    /**
     * The listing of that resource type whose rows also carry the given properties of other resources
     * joined to them (e.g. the rows a project resource keeps per device).
     */
    IListingService getService(String resourceClassName, Collection<IProperty<?>> joinProperties);
}
