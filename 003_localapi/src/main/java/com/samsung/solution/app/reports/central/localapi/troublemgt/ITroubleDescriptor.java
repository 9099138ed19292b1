package com.samsung.solution.app.reports.central.localapi.troublemgt;

import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

/** A kind of trouble: its code, description (a resource key or a spec category) and severity. */
public interface ITroubleDescriptor {

    Integer getCode();

    String getTroubleDescription();

    TroubleDescriptorSeverity getSeverityLevel();
}
