// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.solutionplatform.listing;

import java.util.List;

/** One page of a list and the size of the whole list. */
public class ListWithTotal<T> {

    private final List<T> list;
    private final long total;

    public ListWithTotal(List<T> list, long total) {
        this.list = list;
        this.total = total;
    }

    public List<T> getList() {
        return list;
    }

    public long getTotal() {
        return total;
    }
}
