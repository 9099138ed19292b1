package com.samsung.solution.app.reports.central.localapi.troublemgt.resolver;

import java.util.Collection;
import java.util.List;

import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorContainer;
import com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.visitor.ITroubleResolverVisitor;

import net.xoaframework.devicemanagement.types.IDevice;

/** Finds troubles of some kinds in a device's data. */
public interface ITroubleResolver {

    /**
     * How the two octets of a device's detected error state make a number: FORWARD takes the first
     * octet as the high byte, REVERSE as the low byte; IGNORE reads no error state.
     */
    enum DetectedErrorStateByteOrder {
        FORWARD, REVERSE, IGNORE
    }

    /** The troubles found, or null/empty when none. */
    Collection<TroubleDescriptorContainer> getTroubles(IDevice device);

    void accept(ITroubleResolverVisitor visitor);

    /** The codes of the troubles this resolver finds. */
    List<Integer> getTroubleDescriptorCodes(long managedDomainId);
}
