/*
 * Carries a failed or refused supply management request as an exception: a message code for the
 * user, an enum code for the cause, and a plain message passed to the base exception.
 */
package com.samsung.solution.app.reports.central.localapi.supplymgt.exception;

import net.xoaframework.ext.types.AbstractBaseException;
import net.xoaframework.messagecode.IMessageCode;

/** A supply management request refused or failed: the message the user sees and why. */
public class SupplyManagementException extends AbstractBaseException {

    private static final long serialVersionUID = 1L;

    /** Why the request failed. */
    public enum SupplyManagementExceptionCode {
        NullPointerException, HibernateError, UnavailableInput, ListingServiceError
    }

    /**
     * Transient, so serialization leaves it out and it reads back as null after the exception is
     * deserialized.
     */
    private final transient IMessageCode messageCode;
    private final SupplyManagementExceptionCode code;

    public SupplyManagementException(IMessageCode messageCode, SupplyManagementExceptionCode code, String message) {
        super(message);
        this.messageCode = messageCode;
        this.code = code;
    }

    public IMessageCode getMessageCode() {
        return messageCode;
    }

    public SupplyManagementExceptionCode getCode() {
        return code;
    }
}
