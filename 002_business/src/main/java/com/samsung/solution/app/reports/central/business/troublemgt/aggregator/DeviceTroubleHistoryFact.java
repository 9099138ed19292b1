/*
 * Builds a trouble-history fact keyed by both trouble code and severity, dated at the trouble's
 * begin time whether it reports an opening or a closing. The two static factories are the only way
 * to create one, and they pick which counter is set. An opening sets openedCount to 1, while a
 * closing sets closedCount to 1 and fills the average and maximum with the trouble's duration.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

public class DeviceTroubleHistoryFact extends DeviceHistoryFact {

    private Integer troubleCode;
    private TroubleDescriptorSeverity troubleSeverityLevel;
    private Long openedCount;
    private Long closedCount;
    private Long averageTime;
    private Long maximumTime;

    private DeviceTroubleHistoryFact(IDevice device, DeviceTrouble deviceTrouble, Boolean opened) {
        super(device, deviceTrouble.getTroubleDateBegin());

        // Every counter starts at zero, so the side that an opening or closing fact does not use
        // is 0 rather than null.
        this.openedCount = 0L;
        this.closedCount = 0L;
        this.averageTime = 0L;
        this.maximumTime = 0L;

        this.troubleCode = deviceTrouble.getTroubleCode();
        this.troubleSeverityLevel = deviceTrouble.getTroubleSeverityLevel();

        if (opened) {
            this.openedCount = 1L;
        } else {
            this.closedCount = 1L;
            // Closed troubles carry their duration in milliseconds. For example, begin 12:00 and
            // end 12:10 give 600000, which is set as both the average and the maximum.
            Long time = deviceTrouble.getTroubleDateEnd().getTimeInMillis() - deviceTrouble.getTroubleDateBegin().getTimeInMillis();
            this.averageTime = time;
            this.maximumTime = time;
        }
    }

    public Integer getTroubleCode() {
        return troubleCode;
    }

    public TroubleDescriptorSeverity getTroubleSeverityLevel() {
        return troubleSeverityLevel;
    }

    public Long getOpenedCount() {
        return openedCount;
    }

    public Long getClosedCount() {
        return closedCount;
    }

    public Long getAverageTime() {
        return averageTime;
    }

    public Long getMaximumTime() {
        return maximumTime;
    }

    public static DeviceTroubleHistoryFact newOnDeviceTroubleOpened(IDevice device, DeviceTrouble deviceTrouble) {
        return new DeviceTroubleHistoryFact(device, deviceTrouble, true);
    }

    public static DeviceTroubleHistoryFact newOnDeviceTroubleClosed(IDevice device, DeviceTrouble deviceTrouble) {
        return new DeviceTroubleHistoryFact(device, deviceTrouble, false);
    }
}
