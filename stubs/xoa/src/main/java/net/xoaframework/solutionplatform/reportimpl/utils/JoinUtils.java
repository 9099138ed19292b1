// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportimpl.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.listing.ListingOrder;

/** Picks a report's columns among the properties a provider offers, and its listing order. */
public final class JoinUtils {

    private JoinUtils() {
    }

    /** A new list of the properties of a, then those of b. */
    public static Collection<IProperty<?>> addAll(Collection<? extends IProperty<?>> a, Collection<? extends IProperty<?>> b) {
        List<IProperty<?>> all = new ArrayList<IProperty<?>>(a);
        all.addAll(b);
        return all;
    }

    /**
     * The offered properties whose ids are among the column ids, in the column ids' order (all of
     * them, in their order, when the column ids are null); ids of no offered property are skipped.
     */
    public static Collection<IProperty<?>> getProperties(Collection<String> columnIds, Collection<? extends IProperty<?>> offered) {
        if (columnIds == null) {
            return new ArrayList<IProperty<?>>(offered);
        }
        List<IProperty<?>> properties = new ArrayList<IProperty<?>>();
        for (String id : columnIds) {
            for (IProperty<?> property : offered) {
                if (property.getId().equals(id) && !properties.contains(property)) {
                    properties.add(property);
                }
            }
        }
        return properties;
    }

    /** The properties a listing joins: the chosen columns (getProperties) and the mandatory ones. */
    public static Collection<IProperty<?>> getJoinProperties(Collection<String> columnIds,
            Collection<? extends IProperty<?>> offered, Collection<? extends IProperty<?>> mandatory) {
        Collection<IProperty<?>> properties = getProperties(columnIds, offered);
        if (mandatory != null) {
            for (IProperty<?> property : mandatory) {
                if (!properties.contains(property)) {
                    properties.add(property);
                }
            }
        }
        return properties;
    }

    /** The listing order by the sort column (ascending unless asc is false); none without a sort. */
    public static List<ListingOrder> getOrders(String sortWithMode, Boolean asc) {
        if (sortWithMode == null || sortWithMode.isEmpty()) {
            return Collections.emptyList();
        }
        List<ListingOrder> orders = new ArrayList<ListingOrder>();
        orders.add(new ListingOrder(sortWithMode, !Boolean.FALSE.equals(asc)));
        return orders;
    }
}
