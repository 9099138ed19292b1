/*
 * A mutable bean with a no-argument constructor and a getter/setter pair per field, holding one
 * trouble code's settings within one managed domain. It does no checks, so any field stays null
 * until set.
 */
package com.samsung.solution.app.reports.central.localapi.troublemgt.model;

import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

/**
 * A kind of trouble as a managed domain has it: its default severity, the severity the domain set
 * (custom) and, for supply troubles, the supply level it starts at. One per code and domain.
 */
public class TroubleDescriptor {

    /**
     * Row identity; null on a new instance until assigned.
     */
    private Long id;
    private Integer troubleCode;
    private TroubleDescriptorSeverity troubleSeverityLevel;
    /**
     * Kept apart from troubleSeverityLevel, so the default and the domain's own choice are both
     * available. Nothing here chooses between them.
     */
    private TroubleDescriptorSeverity troubleCustomSeverityLevel;
    /**
     * Boxed, so a trouble that is not a supply trouble can leave it null.
     */
    private Integer troubleSupplyLevel;
    private Long troubleManagedDomainId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTroubleCode() {
        return troubleCode;
    }

    public void setTroubleCode(Integer troubleCode) {
        this.troubleCode = troubleCode;
    }

    public TroubleDescriptorSeverity getTroubleSeverityLevel() {
        return troubleSeverityLevel;
    }

    public void setTroubleSeverityLevel(TroubleDescriptorSeverity troubleSeverityLevel) {
        this.troubleSeverityLevel = troubleSeverityLevel;
    }

    public TroubleDescriptorSeverity getTroubleCustomSeverityLevel() {
        return troubleCustomSeverityLevel;
    }

    public void setTroubleCustomSeverityLevel(TroubleDescriptorSeverity troubleCustomSeverityLevel) {
        this.troubleCustomSeverityLevel = troubleCustomSeverityLevel;
    }

    public Integer getTroubleSupplyLevel() {
        return troubleSupplyLevel;
    }

    public void setTroubleSupplyLevel(Integer troubleSupplyLevel) {
        this.troubleSupplyLevel = troubleSupplyLevel;
    }

    public Long getTroubleManagedDomainId() {
        return troubleManagedDomainId;
    }

    public void setTroubleManagedDomainId(Long troubleManagedDomainId) {
        this.troubleManagedDomainId = troubleManagedDomainId;
    }
}
