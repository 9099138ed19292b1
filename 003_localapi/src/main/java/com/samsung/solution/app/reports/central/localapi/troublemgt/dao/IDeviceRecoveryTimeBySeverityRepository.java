package com.samsung.solution.app.reports.central.localapi.troublemgt.dao;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

/**
 * Recovery times of the troubles that closed, per severity, over the rows the recovery-time facts
 * left for the given device groups (none when there are no groups) in a period (an absent bound
 * is open).
 */
public interface IDeviceRecoveryTimeBySeverityRepository {

    /** The number of severities recovered. */
    Long getTotal(Collection<Long> groupIds, Calendar from, Calendar to);

    /**
     * A row per severity, keyed by TroubleProperties ids: TroubleSeverityLevel, Count,
     * NumberOfDevices, MaximumTime (Long), AverageTime (Double); sorted by one of these ids
     * (ascending unless asc is false), then paged.
     */
    List<Map<String, Object>> getList(Collection<Long> groupIds, Calendar from, Calendar to, String sortWithMode,
            Boolean asc, Integer start, Integer limit);

    /** The troubles of the severity recovered (0 when none). */
    Long getDevicesTroublesCurrentCount(Collection<Long> groupIds, TroubleDescriptorSeverity severity, Calendar from,
            Calendar to);
}
