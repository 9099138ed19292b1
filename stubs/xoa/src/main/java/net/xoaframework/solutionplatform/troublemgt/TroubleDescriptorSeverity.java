// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.solutionplatform.troublemgt;

import net.xoaframework.devicemanagement.properties.types.IAlert;

/** How severe a kind of trouble is. */
public enum TroubleDescriptorSeverity {

    Critical(IAlert.SeverityLevelEnum.Critical),
    Warning(IAlert.SeverityLevelEnum.Warning),
    Information(IAlert.SeverityLevelEnum.Other);

    private final IAlert.SeverityLevelEnum severityLevel;

    TroubleDescriptorSeverity(IAlert.SeverityLevelEnum severityLevel) {
        this.severityLevel = severityLevel;
    }

    /** The alert severity of the same level. */
    public IAlert.SeverityLevelEnum getSeverityLevel() {
        return severityLevel;
    }
}
