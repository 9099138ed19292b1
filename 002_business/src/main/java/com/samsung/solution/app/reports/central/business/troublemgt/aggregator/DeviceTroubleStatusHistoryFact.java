/*
 * Turns one trouble into a status fact dated at its begin time, with 1 in the counter matching its
 * severity and 0 in the other two; DeviceTroublePersistentHookImpl creates it only for opened
 * troubles.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

public class DeviceTroubleStatusHistoryFact extends DeviceHistoryFact {

    private Long criticalCount;
    private Long warningCount;
    private Long informationCount;

    public DeviceTroubleStatusHistoryFact(IDevice device, DeviceTrouble deviceTrouble) {
        super(device, deviceTrouble.getTroubleDateBegin());

        // A severity other than Critical, Warning or Information leaves all three counts at 0, and
        // a null severity throws here.
        this.criticalCount = deviceTrouble.getTroubleSeverityLevel().equals(TroubleDescriptorSeverity.Critical) ? 1L : 0L;
        this.warningCount = deviceTrouble.getTroubleSeverityLevel().equals(TroubleDescriptorSeverity.Warning) ? 1L : 0L;
        this.informationCount = deviceTrouble.getTroubleSeverityLevel().equals(TroubleDescriptorSeverity.Information) ? 1L : 0L;
    }

    public Long getCriticalCount() {
        return criticalCount;
    }

    public Long getWarningCount() {
        return warningCount;
    }

    public Long getInformationCount() {
        return informationCount;
    }
}
