package com.samsung.solution.app.reports.central.localapi.troublemgt.dao;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Recovery times of the troubles that closed, per trouble code, over the rows the recovery-time
 * facts left for the given device groups (none when there are no groups) in a period (an absent
 * bound is open).
 */
public interface IDeviceRecoveryTimeRepository {

    /** The number of trouble codes recovered. */
    Long getTotal(Collection<Long> groupIds, Calendar from, Calendar to);

    /**
     * A row per trouble code, keyed by TroubleProperties ids: TroubleCode (Integer), Count,
     * NumberOfDevices, MaximumTime (Long), AverageTime (Double); sorted by one of these ids
     * (ascending unless asc is false), then paged.
     */
    List<Map<String, Object>> getList(Collection<Long> groupIds, Calendar from, Calendar to, String sortWithMode,
            Boolean asc, Integer start, Integer limit);
}
