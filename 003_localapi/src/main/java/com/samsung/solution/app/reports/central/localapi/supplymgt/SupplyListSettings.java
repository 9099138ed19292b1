package com.samsung.solution.app.reports.central.localapi.supplymgt;

/** Which supplies list (or threshold templates) to give: the managed domain's. */
public class SupplyListSettings {

    private Long managedDomainId;

    public Long getManagedDomainId() {
        return managedDomainId;
    }

    public void setManagedDomainId(Long managedDomainId) {
        this.managedDomainId = managedDomainId;
    }
}
