/*
 * Holds a trouble's code, description and severity, built from explicit values or from a
 * TroubleDescriptorEnum constant. Severity is the only field that can change after construction,
 * and only through its setter.
 */
package com.samsung.solution.app.reports.central.business.troublemgt;

import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorEnum;

import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

public class DefaultTroubleDescriptorImpl implements ITroubleDescriptor {
    private Integer code;
    private String description;
    /**
     * Every constructor assigns this field, so the Critical default never survives construction,
     * and a null argument leaves severity null.
     */
    private TroubleDescriptorSeverity severityLevel = TroubleDescriptorSeverity.Critical;

    public DefaultTroubleDescriptorImpl(Integer code, TroubleDescriptorSeverity severityLevel, String description) {
        this.code = code;
        this.severityLevel = severityLevel;
        this.description = description;
    }

    /**
     * The description stays null with this constructor.
     */
    public DefaultTroubleDescriptorImpl(Integer code, TroubleDescriptorSeverity severityLevel) {
        this.code = code;
        this.severityLevel = severityLevel;
    }

    public DefaultTroubleDescriptorImpl(TroubleDescriptorEnum troubleDescriptorEnum) {
        this.code = troubleDescriptorEnum.getCode();
        this.severityLevel = troubleDescriptorEnum.getSeverity();
        // The description holds the enum's string key, not resolved display text.
        this.description = troubleDescriptorEnum.getStringKey();
    }


    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public String getTroubleDescription() {
        return description;
    }

    /**
     * The persistence implementation uses this to replace the base severity with the stored custom
     * severity.
     */
    public void setSeverityLevel(TroubleDescriptorSeverity severityLevel) {
        this.severityLevel = severityLevel;
    }

    @Override
    public TroubleDescriptorSeverity getSeverityLevel() {
        return severityLevel;
    }
}
