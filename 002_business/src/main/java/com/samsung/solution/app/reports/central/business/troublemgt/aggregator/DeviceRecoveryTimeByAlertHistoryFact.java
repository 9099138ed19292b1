/*
 * Records one closed trouble as a recovery-time fact keyed by its trouble code and dated at the
 * moment the trouble ended. Each instance is a single occurrence, so the count is 1 and the
 * average and maximum hold the same duration.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;

public class DeviceRecoveryTimeByAlertHistoryFact extends DeviceHistoryFact {

    private Integer troubleCode;
    private Long troubleCount;
    private long averageTime;
    private long maximumTime;

    public DeviceRecoveryTimeByAlertHistoryFact(IDevice device, DeviceTrouble deviceTrouble) {
        super(device, deviceTrouble.getTroubleDateEnd());
        this.troubleCode = deviceTrouble.getTroubleCode();
        this.troubleCount = 1L;
        // Duration in milliseconds from begin to end. A trouble begun at 10:00:00 and ended at
        // 10:05:00 gives 300000.
        this.averageTime = deviceTrouble.getTroubleDateEnd().getTimeInMillis() - deviceTrouble.getTroubleDateBegin().getTimeInMillis();
        this.maximumTime = averageTime;
    }

    public Integer getTroubleCode() {
        return troubleCode;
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
