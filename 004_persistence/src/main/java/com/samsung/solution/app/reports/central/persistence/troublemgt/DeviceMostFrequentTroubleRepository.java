/*
 * Ranks trouble codes by how often they were opened within the given groups, devices, period and
 * severities, and looks up the descriptor of a single code. The constructor hands the entity name
 * and its property names to TroubleHistoryRows. getTopTroubles builds its grouped query with that
 * class's Where builder and pages it through page, while getTroubleDescriptor queries directly
 * through session().
 */
package com.samsung.solution.app.reports.central.persistence.troublemgt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleProperties;
import com.samsung.solution.app.reports.central.localapi.troublemgt.dao.IDeviceMostFrequentTroubleRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleDescriptor;

import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * The troubles opened most often (entity DeviceTroubleHistoryResource), over Hibernate. The rows
 * keep no managed domain: the given groups are those of the managed domains.
 */
@Transactional(readOnly = true)
public class DeviceMostFrequentTroubleRepository extends TroubleHistoryRows implements IDeviceMostFrequentTroubleRepository {

    public DeviceMostFrequentTroubleRepository(SessionFactory sessionFactory) {
        super(sessionFactory, "DeviceTroubleHistoryResource", "troubleHistoryDeviceGroupId", "troubleHistoryTime",
                "troubleHistoryTroubleCode", "troubleHistorySeverityLevel");
    }

    @Override
    public List<Map<String, Object>> getTopTroubles(Collection<Long> groupIds, Collection<Long> deviceIds,
            Set<TroubleDescriptorSeverity> severityLevels, Calendar from, Calendar to, int start, int limit,
            Collection<Long> managedDomainIds) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // When none(groupIds) holds, no query is run and the caller gets an empty list.
        if (none(groupIds)) {
            return rows;
        }
        Where where = new Where(groupIds, deviceIds, from, to);
        // The severity condition is added only when severity levels are given, so otherwise every
        // severity counts.
        if (!none(severityLevels)) {
            where.and("r.troubleHistorySeverityLevel in (:severities)", "severities", severityLevels);
        }
        // Codes whose summed opened count is zero are dropped, and the rest come highest first.
        // Ties fall back to ascending code, so start and limit always cut the same order; for
        // example, sums A=4, B=4, C=0 give A then B.
        for (Object[] values : page(where.select("r.troubleHistoryTroubleCode, sum(r.troubleHistoryOpenedCount)",
                " group by r.troubleHistoryTroubleCode having sum(r.troubleHistoryOpenedCount) > 0"
                + " order by sum(r.troubleHistoryOpenedCount) desc, r.troubleHistoryTroubleCode", Object[].class),
                start, limit).list()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            // values[0] is the code and values[1] its sum, in the order of the select clause.
            row.put(TroubleProperties.TroubleCode.getId(), values[0]);
            row.put(TroubleProperties.MaxCount.getId(), values[1]);
            rows.add(row);
        }
        return rows;
    }

    @Override
    public TroubleDescriptor getTroubleDescriptor(Integer troubleCode) {
        // If several descriptors share the code, the one with the lowest id is taken, and no match
        // gives null.
        return session().createQuery("from TroubleDescriptor where troubleCode = :code order by id", TroubleDescriptor.class)
                .setParameter("code", troubleCode).setMaxResults(1).uniqueResult();
    }
}
