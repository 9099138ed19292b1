// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.listing;

import net.xoaframework.ext.types.AbstractBaseException;

/** A listing query failed. */
public class ListingException extends AbstractBaseException {

    private static final long serialVersionUID = 1L;

    public ListingException(String message) {
        super(message);
    }

    public ListingException(String message, Throwable cause) {
        super(message, cause);
    }
}
