package com.samsung.solution.app.reports.central.localapi.slamgt.dao;

import java.util.Calendar;

import com.samsung.solution.app.reports.central.localapi.slamgt.model.DeviceTroubleFix;

/** The Critical troubles tracked for the operation rate, one entry per trouble. */
public interface IDeviceTroubleFixRepository {

    void add(DeviceTroubleFix fix);

    /** Ends the entry of that trouble (none: nothing). */
    void closeTrouble(Long troubleId, Calendar troubleDateEnd);

    /** The device's entries that are closed (true) or open (false). */
    Long getTroubleTotalNumber(Long deviceId, boolean closed);

    /** The device's entry that began first, open or closed; null if none. */
    DeviceTroubleFix getFirstOpenedEntry(Long deviceId);

    /** The device's closed entry that ended last; null if none. */
    DeviceTroubleFix getLastClosedEntry(Long deviceId);

    void delete(Long deviceId, Long troubleId);
}
