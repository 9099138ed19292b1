package com.samsung.solution.app.reports.central.localapi.troublemgt;

import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleDescriptor;

import net.xoaframework.devicemanagement.types.IDevice;

/** Keeps trouble descriptors per managed domain. */
public interface ITroubleDescriptorPersist {

    /** The descriptor as stored for the device's managed domain (stored first if missing); null if none. */
    ITroubleDescriptor getPersistentTroubleDescriptor(ITroubleDescriptor descriptor, IDevice device);

    /** Stores the descriptor for the managed domain and returns the stored row. */
    TroubleDescriptor makePersistentTroubleDescriptor(ITroubleDescriptor descriptor, Long managedDomainId);
}
