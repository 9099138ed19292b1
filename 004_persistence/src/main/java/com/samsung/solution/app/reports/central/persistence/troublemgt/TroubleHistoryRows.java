package com.samsung.solution.app.reports.central.persistence.troublemgt;

import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;

/**
 * Reads the rows trouble facts left in a resource (hbm/aggregator.hbm.xml): the host's fact
 * aggregator keeps a fact once for each group of its device (the device's groups and their
 * parents), so rows of a group and its sub-groups are read once per fact: the first row of each
 * device, time and key among the given groups.
 */
abstract class TroubleHistoryRows {

    private final SessionFactory sessionFactory;
    private final String entity;
    private final String group;
    private final String time;
    private final String[] keys;

    /** The resource's entity name, its group and time properties, and the keys of its facts. */
    TroubleHistoryRows(SessionFactory sessionFactory, String entity, String group, String time, String... keys) {
        this.sessionFactory = sessionFactory;
        this.entity = entity;
        this.group = group;
        this.time = time;
        this.keys = keys;
    }

    Session session() {
        return sessionFactory.getCurrentSession();
    }

    /** A filter of the rows r: the given groups, devices (all when none) and period. */
    final class Where {
        final StringBuilder text = new StringBuilder();
        final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

        Where(Collection<Long> groupIds, Collection<Long> deviceIds, Calendar from, Calendar to) {
            text.append(" from ").append(entity).append(" r where r.").append(group).append(" in (:groups)");
            parameters.put("groups", groupIds);
            if (deviceIds != null && !deviceIds.isEmpty()) {
                and("r.deviceId in (:devices)", "devices", deviceIds);
            }
            if (from != null) {
                and("r." + time + " >= :from", "from", from);
            }
            if (to != null) {
                and("r." + time + " <= :to", "to", to);
            }
            text.append(" and not exists (from ").append(entity).append(" o where o.deviceId = r.deviceId and o.")
                    .append(time).append(" = r.").append(time);
            for (String key : keys) {
                text.append(" and o.").append(key).append(" = r.").append(key);
            }
            text.append(" and o.").append(group).append(" in (:groups) and o.id < r.id)");
        }

        Where and(String condition, String name, Object value) {
            text.append(" and ").append(condition);
            parameters.put(name, value);
            return this;
        }

        /** The query "select COLUMNS" over these rows, then the rest (grouping, order). */
        <T> Query<T> select(String columns, String rest, Class<T> type) {
            Query<T> query = session().createQuery("select " + columns + text + rest, type);
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                if (parameter.getValue() instanceof Collection) {
                    query.setParameterList(parameter.getKey(), (Collection<?>) parameter.getValue());
                } else {
                    query.setParameter(parameter.getKey(), parameter.getValue());
                }
            }
            return query;
        }
    }

    static boolean none(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    /** The query's rows from start (when given), at most limit (when given). */
    static <T> Query<T> page(Query<T> query, Integer start, Integer limit) {
        if (start != null) {
            query.setFirstResult(start);
        }
        if (limit != null && limit >= 0) {
            query.setMaxResults(limit);
        }
        return query;
    }
}
