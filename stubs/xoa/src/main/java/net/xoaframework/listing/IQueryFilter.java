// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.listing;

import java.util.List;

/** A listing query: its restrictions, order and page. */
public interface IQueryFilter {

    List<Object> getCriteria();

    List<ListingOrder> getOrder();
}
