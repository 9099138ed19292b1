package host;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.samsung.solution.xoah.targetplatformext.aggregator.IFactAggregator;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.metamodel.spi.MetamodelImplementor;
import org.hibernate.query.Query;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Stand-in for the host's fact aggregator: keeps each fact it is handed as rows of the resource the
 * fact feeds, a mapped entity of the project's database (004_persistence hbm files), in the caller's
 * transaction (or its own). Each fact type has a Feed: the row's key properties (e.g. device, time,
 * and one row for each of the device's groups) and the properties the fact adds to (sums), raises
 * (maxima) or sets. A fact whose key matches a kept row adds to that row; otherwise a row is added.
 * Each area adds its facts' feeds in its own class (e.g. TroubleFacts).
 */
class HostFacts implements IFactAggregator {

    private final Supplier<ApplicationContext> persistence;
    private final Map<Class<?>, Feed<?>> feeds = new HashMap<Class<?>, Feed<?>>();

    HostFacts(Supplier<ApplicationContext> persistence) {
        this.persistence = persistence;
    }

    /** The feed of a fact type into a resource (entity name). */
    <F> Feed<F> feed(Class<F> type, String entity) {
        Feed<F> feed = new Feed<F>(entity);
        feeds.put(type, feed);
        return feed;
    }

    /** How a listing rolls a device's rows of a resource up over a period (see HostListing). */
    enum RollUp { KEY, EACH, SUM, MAX }

    /**
     * What a property of a fed resource is to its rows: a key (or a set value), the key with a row
     * for each of a fact's values (EACH), a sum or a maximum; null if no fact feeds it.
     */
    RollUp rollUp(String property) {
        for (Feed<?> feed : feeds.values()) {
            if (feed.sums.containsKey(property)) {
                return RollUp.SUM;
            }
            if (feed.maxima.containsKey(property)) {
                return RollUp.MAX;
            }
            if (property.equals(feed.eachKey)) {
                return RollUp.EACH;
            }
            if (feed.keys.containsKey(property) || feed.sets.containsKey(property)) {
                return RollUp.KEY;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void processFact(Object fact) {
        Feed<Object> feed = (Feed<Object>) feeds.get(fact.getClass());
        if (feed == null) {
            throw new IllegalArgumentException("No resource is fed by facts of " + fact.getClass().getName());
        }
        ApplicationContext context = persistence.get();
        SessionFactory sessionFactory = context.getBean(SessionFactory.class);
        new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(status -> {
            feed.keep(sessionFactory.getCurrentSession(), fact);
            return null;
        });
    }

    /**
     * rows ENTITY [DEVICE]: the rows the project's database keeps for an entity (e.g. a resource
     * facts feed), all or those of a device (its deviceId), property name to value.
     */
    static class Rows implements Host.Command {
        @Override
        public Object run(Host host, String args) throws Exception {
            String[] words = args.trim().split("\\s+");
            ApplicationContext context = host.getBundle().getParent();
            SessionFactory sessionFactory = context.getBean(SessionFactory.class);
            String entity = null;
            for (String name : ((MetamodelImplementor) sessionFactory.getMetamodel()).entityPersisters().keySet()) {
                if (name.equals(words[0]) || name.endsWith("." + words[0])) {
                    entity = name;
                }
            }
            if (entity == null) {
                throw new IllegalArgumentException("No entity " + words[0]);
            }
            String name = entity;
            ClassMetadata metadata = sessionFactory.getClassMetadata(entity);
            return new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(status -> {
                Session session = sessionFactory.getCurrentSession();
                Query<?> query = session.createQuery("from " + name + (words.length > 1 ? " where deviceId = :device" : "")
                        + " order by " + metadata.getIdentifierPropertyName());
                if (words.length > 1) {
                    query.setParameter("device", Long.valueOf(words[1]));
                }
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Object row : query.list()) {
                    Map<String, Object> values = new LinkedHashMap<String, Object>();
                    values.put(metadata.getIdentifierPropertyName(), metadata.getIdentifier(row, (SharedSessionContractImplementor) session));
                    String[] names = metadata.getPropertyNames();
                    Object[] properties = metadata.getPropertyValues(row);
                    for (int i = 0; i < names.length; i++) {
                        if (metadata.getPropertyTypes()[i].isCollectionType()) {
                            continue;
                        }
                        values.put(names[i], properties[i] instanceof Calendar
                                ? String.format("%tF %<tT", properties[i]) : properties[i]);
                    }
                    rows.add(values);
                }
                return rows;
            });
        }
    }

    /** How facts of one type become rows of a resource. */
    static final class Feed<F> {

        private final String entity;
        private final Map<String, Function<F, ?>> keys = new LinkedHashMap<String, Function<F, ?>>();
        private final Map<String, Function<F, Long>> sums = new LinkedHashMap<String, Function<F, Long>>();
        private final Map<String, Function<F, Long>> maxima = new LinkedHashMap<String, Function<F, Long>>();
        private final Map<String, Function<F, ?>> sets = new LinkedHashMap<String, Function<F, ?>>();
        private String eachKey;
        private Function<F, Collection<?>> each;

        Feed(String entity) {
            this.entity = entity;
        }

        Feed<F> key(String property, Function<F, ?> value) {
            keys.put(property, value);
            return this;
        }

        /** A key with one row for each of the fact's values (e.g. each group of the device). */
        @SuppressWarnings("unchecked")
        Feed<F> keyEach(String property, Function<F, ? extends Collection<?>> values) {
            eachKey = property;
            each = (Function<F, Collection<?>>) values;
            return this;
        }

        Feed<F> sum(String property, Function<F, Long> value) {
            sums.put(property, value);
            return this;
        }

        Feed<F> max(String property, Function<F, Long> value) {
            maxima.put(property, value);
            return this;
        }

        /** A property each fact sets (the row keeps the last fact's value). */
        Feed<F> set(String property, Function<F, ?> value) {
            sets.put(property, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        void keep(Session session, F fact) {
            Collection<?> values = each == null ? Collections.singletonList(null) : each.apply(fact);
            for (Object value : values) {
                Map<String, Object> key = new LinkedHashMap<String, Object>();
                keys.forEach((property, f) -> key.put(property, f.apply(fact)));
                if (each != null) {
                    key.put(eachKey, value);
                }
                StringBuilder where = new StringBuilder();
                List<Object> parameters = new ArrayList<Object>();
                key.forEach((property, v) -> {
                    where.append(where.length() == 0 ? " where " : " and ").append(property);
                    if (v == null) {
                        where.append(" is null");
                    } else {
                        where.append(" = ?").append(parameters.size());
                        parameters.add(v);
                    }
                });
                Query<?> query = session.createQuery("from " + entity + where);
                for (int i = 0; i < parameters.size(); i++) {
                    query.setParameter(i, parameters.get(i));
                }
                Map<String, Object> row = (Map<String, Object>) query.setMaxResults(1).uniqueResult();
                boolean added = row == null;
                if (added) {
                    row = new HashMap<String, Object>(key);
                }
                for (Map.Entry<String, Function<F, Long>> sum : sums.entrySet()) {
                    row.put(sum.getKey(), orZero(row.get(sum.getKey())) + orZero(sum.getValue().apply(fact)));
                }
                for (Map.Entry<String, Function<F, Long>> max : maxima.entrySet()) {
                    Long v = max.getValue().apply(fact);
                    Object old = row.get(max.getKey());
                    row.put(max.getKey(), old == null || v != null && v > orZero(old) ? v : old);
                }
                for (Map.Entry<String, Function<F, ?>> set : sets.entrySet()) {
                    row.put(set.getKey(), set.getValue().apply(fact));
                }
                if (added) {
                    session.save(entity, row);
                }
            }
        }

        private static long orZero(Object v) {
            return v == null ? 0L : ((Number) v).longValue();
        }
    }
}
