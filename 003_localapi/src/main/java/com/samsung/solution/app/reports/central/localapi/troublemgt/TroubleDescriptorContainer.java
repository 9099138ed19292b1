/*
 * Bundles a device alert with the trouble descriptor found for it, plus either where the trouble
 * was seen or the supply it concerns. Each public constructor fills at most one of those two and
 * leaves the other null, and all of them go through the private constructor. The fields are final,
 * so the bundle does not change after construction.
 */
package com.samsung.solution.app.reports.central.localapi.troublemgt;

import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleSourceEnum;

import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;

/** One trouble a device shows: the alert it comes from, its descriptor and its source. */
public class TroubleDescriptorContainer {

    private final IAlert alert;
    private final ITroubleDescriptor troubleDescriptor;
    private final TroubleSourceEnum troubleSource;
    /**
     * Null unless the supplies constructor built this instance.
     */
    private final IMarkerSupplies markerSupplies;

    public TroubleDescriptorContainer(IAlert alert, ITroubleDescriptor troubleDescriptor, TroubleSourceEnum troubleSource) {
        this(alert, troubleDescriptor, troubleSource, null);
    }

    public TroubleDescriptorContainer(IAlert alert, ITroubleDescriptor troubleDescriptor) {
        // Neither the source nor the supply is known here, so both getters return null.
        this(alert, troubleDescriptor, null, null);
    }

    /** A trouble of a supply of the device's supplies table. */
    public TroubleDescriptorContainer(IAlert alert, ITroubleDescriptor troubleDescriptor, IMarkerSupplies markerSupplies) {
        this(alert, troubleDescriptor, null, markerSupplies);
    }

    private TroubleDescriptorContainer(IAlert alert, ITroubleDescriptor troubleDescriptor,
            TroubleSourceEnum troubleSource, IMarkerSupplies markerSupplies) {
        this.alert = alert;
        this.troubleDescriptor = troubleDescriptor;
        this.troubleSource = troubleSource;
        this.markerSupplies = markerSupplies;
    }

    public IAlert getAlert() {
        return alert;
    }

    public ITroubleDescriptor getTroubleDescriptor() {
        return troubleDescriptor;
    }

    public TroubleSourceEnum getTroubleSource() {
        return troubleSource;
    }

    public IMarkerSupplies getMarkerSupplies() {
        return markerSupplies;
    }
}
