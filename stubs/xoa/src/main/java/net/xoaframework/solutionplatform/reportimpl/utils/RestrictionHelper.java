// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportimpl.utils;

import java.util.List;

import net.xoaframework.ext.types.IResource.IResourcePropertyIds;
import net.xoaframework.listing.IRestrictionFactory;

/** Combines listing restrictions. */
public final class RestrictionHelper {

    private RestrictionHelper() {
    }

    /** The OR of the restrictions; of none, a restriction nothing meets. */
    public static Object or(IRestrictionFactory factory, List<Object> restrictions) {
        if (restrictions.isEmpty()) {
            return factory.not(factory.or(factory.eq(IResourcePropertyIds.ResourceId.getId(), null),
                    factory.ne(IResourcePropertyIds.ResourceId.getId(), null)));
        }
        Object result = restrictions.get(0);
        for (Object restriction : restrictions.subList(1, restrictions.size())) {
            result = factory.or(result, restriction);
        }
        return result;
    }
}
