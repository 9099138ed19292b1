package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

/** A device's assignment to a threshold template. */
public interface IDeviceAssociatedWithTemplate {
}
