package com.samsung.solution.app.reports.central.localapi.supplymgt;

import com.samsung.solution.app.reports.central.localapi.supplymgt.exception.SupplyManagementException;

/** The supply threshold templates of the managed domains and their assignment to models and devices. */
public interface ISupplyThresholdTemplateManager {

    /** Creates the managed domain's default template. */
    void saveThresholdTemplateAsDefault(Long managedDomainId) throws SupplyManagementException, NullPointerException;
}
