/*
 * Records one closed trouble as a recovery-time fact keyed by its severity level rather than its
 * code, and dates it at the trouble's end. Each instance is a single occurrence: the count is 1,
 * and the average and maximum equal that one duration.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

public class DeviceRecoveryTimeBySeverityHistoryFact extends DeviceHistoryFact {

    private TroubleDescriptorSeverity troubleSeverityLevel;
    private Long troubleCount;
    private long averageTime;
    private long maximumTime;

    public DeviceRecoveryTimeBySeverityHistoryFact(IDevice device, DeviceTrouble deviceTrouble) {
        super(device, deviceTrouble.getTroubleDateEnd());

        this.troubleSeverityLevel = deviceTrouble.getTroubleSeverityLevel();
        this.troubleCount = 1L;
        // End minus begin in milliseconds. For example, 09:00 to 09:30 gives 1800000, and a null
        // begin or end date throws a NullPointerException here.
        this.averageTime = deviceTrouble.getTroubleDateEnd().getTimeInMillis() - deviceTrouble.getTroubleDateBegin().getTimeInMillis();
        this.maximumTime = averageTime;
    }

    public TroubleDescriptorSeverity getTroubleSeverityLevel() {
        return troubleSeverityLevel;
    }

    public Long getTroubleCount() {
        return troubleCount;
    }

    public long getAverageTime() {
        return averageTime;
    }

    public long getMaximumTime() {
        return maximumTime;
    }

}
