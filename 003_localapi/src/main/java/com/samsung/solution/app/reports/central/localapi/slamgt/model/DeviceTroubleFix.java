/*
 * Holds one tracked trouble entry of a device, filled either through setters or from a platform
 * trouble, with its own id kept apart from the trouble's id.
 */
package com.samsung.solution.app.reports.central.localapi.slamgt.model;

import java.util.Calendar;

import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;

/** A Critical trouble of a device tracked for the operation rate: open while it has no end. */
public class DeviceTroubleFix {

    /**
     * The entry's own id, left null by the factory; troubleId is what links the entry to the
     * platform trouble.
     */
    private Long id;
    private Long deviceId;
    private Long troubleId;
    private Calendar troubleDateBegin;
    /**
     * Null marks the entry as open.
     */
    private Calendar troubleDateEnd;

    /**
     * Takes device, trouble id, begin and end straight from the trouble, so a trouble that has
     * already ended yields an entry that is already closed.
     */
    public static DeviceTroubleFix newDeviceTroubleFix(DeviceTrouble trouble) {
        DeviceTroubleFix fix = new DeviceTroubleFix();
        fix.deviceId = trouble.getDeviceId();
        fix.troubleId = trouble.getId();
        fix.troubleDateBegin = trouble.getTroubleDateBegin();
        fix.troubleDateEnd = trouble.getTroubleDateEnd();
        return fix;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getTroubleId() {
        return troubleId;
    }

    public void setTroubleId(Long troubleId) {
        this.troubleId = troubleId;
    }

    public Calendar getTroubleDateBegin() {
        return troubleDateBegin;
    }

    public void setTroubleDateBegin(Calendar troubleDateBegin) {
        this.troubleDateBegin = troubleDateBegin;
    }

    public Calendar getTroubleDateEnd() {
        return troubleDateEnd;
    }

    /**
     * Setting a value closes the entry; setting null makes it open again.
     */
    public void setTroubleDateEnd(Calendar troubleDateEnd) {
        this.troubleDateEnd = troubleDateEnd;
    }
}
