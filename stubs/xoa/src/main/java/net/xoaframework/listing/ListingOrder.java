// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.listing;

/** Sort a listing by a property. */
public class ListingOrder {

    private final String property;
    private final boolean ascending;

    public ListingOrder(String property, boolean ascending) {
        this.property = property;
        this.ascending = ascending;
    }

    public String getProperty() {
        return property;
    }

    public boolean isAscending() {
        return ascending;
    }
}
