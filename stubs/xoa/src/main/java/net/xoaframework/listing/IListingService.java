// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.listing;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.xoaframework.ext.types.IProperty;

/** Lists the resources of one type: restrictions (from getRestrictionFactory) are ANDed. */
public interface IListingService<T> {

    IRestrictionFactory getRestrictionFactory();

    /** A query: rows from start, at most limit rows (-1: all), in that order (null: none). */
    IQueryFilter instanceQueryFilter(int start, int limit, List<ListingOrder> orders, List<Object> criteria)
            throws ListingException;

    /** A query whose rows also carry the given properties. */
    IQueryFilter instanceQueryFilter(int start, int limit, List<ListingOrder> orders, List<Object> criteria,
            Collection<IProperty<?>> properties) throws ListingException;

    List<T> getListing(IQueryFilter filter);

    Long getTotal(IQueryFilter filter);

    /** The ids of the rows (a list the caller may change). */
    List<Long> getResourceIdList(IQueryFilter filter);

    /** The resource whose property has that value, or null. */
    T getResourceById(String propertyId, Long value);

    Iterator<T> getIterator(List<Object> criteria) throws ListingException;

    Iterator<T> getIterator(List<Object> criteria, List<ListingOrder> orders) throws ListingException;
}
