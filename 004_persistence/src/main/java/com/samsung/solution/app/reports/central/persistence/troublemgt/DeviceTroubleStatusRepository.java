/*
 * Adds up the critical, warning and information trouble counts over the given groups, devices and
 * period into at most one report row. The constructor gives TroubleHistoryRows the entity name,
 * its group property and its time property, and the query is built with that class's Where
 * builder.
 */
package com.samsung.solution.app.reports.central.persistence.troublemgt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleProperties;
import com.samsung.solution.app.reports.central.localapi.troublemgt.dao.IDeviceTroubleStatusRepository;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/** The troubles opened per severity (entity DeviceTroubleStatusHistoryResource), over Hibernate. */
@Transactional(readOnly = true)
public class DeviceTroubleStatusRepository extends TroubleHistoryRows implements IDeviceTroubleStatusRepository {

    public DeviceTroubleStatusRepository(SessionFactory sessionFactory) {
        super(sessionFactory, "DeviceTroubleStatusHistoryResource", "troubleStatusDeviceGroupId", "troubleStatusTime");
    }

    @Override
    public List<Map<String, Object>> getGroupTroubles(Collection<Long> groupIds, Collection<Long> deviceIds,
            Calendar from, Calendar to) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // When none(groupIds) holds, no query is run and the result is an empty list.
        if (none(groupIds)) {
            return rows;
        }
        // An aggregate select with no group by returns exactly one row holding the three sums.
        Object[] sums = new Where(groupIds, deviceIds, from, to).select("sum(r.troubleStatusCriticalCount),"
                + " sum(r.troubleStatusWarningCount), sum(r.troubleStatusInformationCount)", "", Object[].class)
                .uniqueResult();
        // Sums over no matching rows are null, so a null critical sum leaves the list empty.
        // Otherwise, for example, sums 2, 0 and 5 give one row with Critical=2, Warning=0 and
        // Information=5.
        if (sums[0] != null) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put(TroubleProperties.Critical.getId(), sums[0]);
            row.put(TroubleProperties.Warning.getId(), sums[1]);
            row.put(TroubleProperties.Information.getId(), sums[2]);
            rows.add(row);
        }
        return rows;
    }
}
