package com.samsung.solution.app.reports.central.localapi.supplymgt;

import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesChangeThreshold;

/** The per-domain levels that tell a supply replacement from a suspicious level rise. */
public interface IMarkerSuppliesChangeThresholdManager {

    /** The domain's settings; the defaults when the domain has none stored. Never null. */
    MarkerSuppliesChangeThreshold getSettings(Long managedDomainId);

    /** Stores the default settings for a new domain. */
    void createDefaultSettings(Long managedDomainId);
}
