// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.listing;

import java.util.Collection;

/**
 * Makes the restrictions a listing query takes. On a property whose value is a collection (e.g. the
 * groups of a device) eq means "contains" and in means "intersects"; eq/ne with null mean is (not) null;
 * ilike is case-insensitive with % and _ wildcards.
 */
public interface IRestrictionFactory {

    Object eq(String propertyId, Object value);

    Object ne(String propertyId, Object value);

    Object lt(String propertyId, Object value);

    Object gt(String propertyId, Object value);

    Object ilike(String propertyId, String pattern);

    Object in(String propertyId, Collection<?> values);

    Object between(String propertyId, Object low, Object high);

    Object and(Object left, Object right);

    Object or(Object left, Object right);

    Object not(Object restriction);
}
