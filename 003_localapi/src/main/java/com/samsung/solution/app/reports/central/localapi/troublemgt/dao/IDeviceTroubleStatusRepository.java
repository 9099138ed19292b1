package com.samsung.solution.app.reports.central.localapi.troublemgt.dao;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The troubles opened per severity, over the rows the trouble-status facts left. */
public interface IDeviceTroubleStatusRepository {

    /**
     * One row, keyed by TroubleProperties.Critical, Warning and Information (Long sums), for the
     * given groups, devices (all when none are given) and period (an absent bound is open); no
     * row when nothing opened there.
     */
    List<Map<String, Object>> getGroupTroubles(Collection<Long> groupIds, Collection<Long> deviceIds, Calendar from,
            Calendar to);
}
