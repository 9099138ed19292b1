/*
 * Reports recovery times per trouble code for the given groups and period, as a total and as a
 * sorted, paged list. Both methods delegate to RecoveryTimeRows, which the constructor sets up
 * with the DeviceRecoveryTimeByAlert entity, the recoveryByAlert prefix, the trouble-code property
 * and TroubleCode as the key of output rows.
 */
package com.samsung.solution.app.reports.central.persistence.troublemgt;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleProperties;
import com.samsung.solution.app.reports.central.localapi.troublemgt.dao.IDeviceRecoveryTimeRepository;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/** Recovery times per trouble code (entity DeviceRecoveryTimeByAlert), over Hibernate. */
@Transactional(readOnly = true)
public class DeviceRecoveryTimeRepository extends RecoveryTimeRows implements IDeviceRecoveryTimeRepository {

    public DeviceRecoveryTimeRepository(SessionFactory sessionFactory) {
        super(sessionFactory, "DeviceRecoveryTimeByAlert", "recoveryByAlert", "recoveryByAlertTroubleCode",
                TroubleProperties.TroubleCode.getId());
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
}
