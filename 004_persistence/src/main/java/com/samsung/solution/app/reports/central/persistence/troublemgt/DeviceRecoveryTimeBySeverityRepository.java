/*
 * Reports recovery times grouped by severity level and counts the troubles of one severity.
 * getTotal and getList hand straight to the total and list methods of RecoveryTimeRows, which the
 * constructor sets up with the entity, a property prefix, the severity-level property and
 * TroubleSeverityLevel as the output key. getDevicesTroublesCurrentCount builds its own sum with
 * the inherited Where builder.
 */
package com.samsung.solution.app.reports.central.persistence.troublemgt;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleProperties;
import com.samsung.solution.app.reports.central.localapi.troublemgt.dao.IDeviceRecoveryTimeBySeverityRepository;

import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/** Recovery times per severity (entity DeviceRecoveryTimeBySeverity), over Hibernate. */
@Transactional(readOnly = true)
public class DeviceRecoveryTimeBySeverityRepository extends RecoveryTimeRows
        implements IDeviceRecoveryTimeBySeverityRepository {

    public DeviceRecoveryTimeBySeverityRepository(SessionFactory sessionFactory) {
        super(sessionFactory, "DeviceRecoveryTimeBySeverity", "recoveryBySeverity", "recoveryBySeverityLevel",
                TroubleProperties.TroubleSeverityLevel.getId());
    }

    @Override
    public Long getTotal(Collection<Long> groupIds, Calendar from, Calendar to) {
        return total(groupIds, from, to);
    }

    @Override
    public List<Map<String, Object>> getList(Collection<Long> groupIds, Calendar from, Calendar to, String sortWithMode,
            Boolean asc, Integer start, Integer limit) {
        return list(groupIds, from, to, sortWithMode, asc, start, limit);
    }

    @Override
    public Long getDevicesTroublesCurrentCount(Collection<Long> groupIds, TroubleDescriptorSeverity severity,
            Calendar from, Calendar to) {
        // When none(groupIds) holds, zero is returned without running a query.
        if (none(groupIds)) {
            return 0L;
        }
        // No device collection is passed to Where here; the groups, the period and the one
        // severity are the only restrictions given.
        Long count = new Where(groupIds, null, from, to).and("r.recoveryBySeverityLevel = :severity", "severity", severity)
                .select("sum(r.recoveryBySeverityTroubleCount)", "", Long.class).uniqueResult();
        // A sum over no matching rows comes back null and is reported as 0.
        return count == null ? 0L : count;
    }
}
