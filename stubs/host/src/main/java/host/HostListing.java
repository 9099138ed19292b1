package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleManager;

import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.devicemanagement.types.IDeviceGroup;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.ext.types.PropertyImpl;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.listing.IQueryFilter;
import net.xoaframework.listing.IRestrictionFactory;
import net.xoaframework.listing.ListingOrder;
import net.xoaframework.listing.Restriction;
import net.xoaframework.listing.RestrictionFactory;
import net.xoaframework.manageddomain.IManagedDomain;
import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;

import org.hibernate.SessionFactory;
import org.hibernate.metamodel.spi.MetamodelImplementor;
import org.hibernate.persister.entity.EntityPersister;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Stand-in for the host's listing manager: lists the host's devices, managed domains and device
 * groups (HostData), evaluating the restrictions against each row's properties, then sorting and
 * paging. A device listing asked to join properties of the project's resources (entities of its
 * database with a deviceId, whose property names are the joined properties' ids, declared by its
 * class as IProperty constants unless it is a map entity) lists each device
 * once per row each such resource keeps for it, with that row's properties (once, without them,
 * when it keeps none); after the restrictions, a device's rows of the resources facts feed are
 * rolled up (see rollUp); a device trouble's Description is its code's text. A listing of a
 * resource the project stores lists that entity's rows.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class HostListing implements IListingManagerService {

    private final HostData data;
    private final Supplier<ApplicationContext> persistence;
    private final BundleContext context;
    private final HostFacts facts;

    HostListing(HostData data, Supplier<ApplicationContext> persistence, BundleContext context, HostFacts facts) {
        this.data = data;
        this.persistence = persistence;
        this.context = context;
        this.facts = facts;
    }

    @Override
    public IListingService getService(String resourceClassName) {
        if (IDevice.class.getName().equals(resourceClassName)) {
            return new Listing<IDevice>(() -> new ArrayList<IDevice>(data.devices.values()));
        }
        if (IManagedDomain.class.getName().equals(resourceClassName)) {
            return new Listing<IManagedDomain>(() -> new ArrayList<IManagedDomain>(data.domains.values()));
        }
        if (IDeviceGroup.class.getName().equals(resourceClassName)) {
            return new Listing<IDeviceGroup>(() -> new ArrayList<IDeviceGroup>(data.groups.values()));
        }
        SessionFactory sessionFactory = persistence.get().getBean(SessionFactory.class);
        EntityPersister stored = ((MetamodelImplementor) sessionFactory.getMetamodel()).entityPersisters().get(resourceClassName);
        return stored == null ? null : new Listing<IResource>(() -> stored(stored));
    }

    /** The rows of a resource the project stores (an entity of its database), each with its properties. */
    private List<IResource> stored(EntityPersister resource) {
        ApplicationContext context = persistence.get();
        SessionFactory sessionFactory = context.getBean(SessionFactory.class);
        return new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(status -> {
            List<IResource> result = new ArrayList<IResource>();
            for (Object row : sessionFactory.getCurrentSession().createQuery("from " + resource.getEntityName()).list()) {
                HostData.Resource listed = new HostData.Resource();
                listed.values.putAll(values(resource, row));
                listed.values.put(IResource.IResourcePropertyIds.ResourceId.getId(), listed.values.get(resource.getIdentifierPropertyName()));
                result.add(listed);
            }
            return result;
        });
    }

    /** An entity's (object or map) properties by name, its identifier too. */
    private static Map<String, Object> values(EntityPersister resource, Object row) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put(resource.getIdentifierPropertyName(), row instanceof Map ? ((Map) row).get(resource.getIdentifierPropertyName())
                : resource.getIdentifier(row, null));
        for (String name : resource.getPropertyNames()) {
            values.put(name, resource.getPropertyValue(row, name));
        }
        return values;
    }

    @Override
    public IListingService getService(String resourceClassName, Collection<IProperty<?>> joinProperties) {
        if (!IDevice.class.getName().equals(resourceClassName) || joinProperties == null) {
            return getService(resourceClassName);
        }
        SessionFactory sessionFactory = persistence.get().getBean(SessionFactory.class);
        Map<EntityPersister, List<String>> joined = new LinkedHashMap<EntityPersister, List<String>>();
        for (EntityPersister resource : ((MetamodelImplementor) sessionFactory.getMetamodel()).entityPersisters().values()) {
            List<String> names = new ArrayList<String>(Arrays.asList(resource.getPropertyNames()));
            if (names.remove("deviceId")) {
                Class<?> type = resource.getMappedClass();
                if (type != null && !Map.class.isAssignableFrom(type) && declares(resource, resource.getIdentifierPropertyName())) {
                    names.add(resource.getIdentifierPropertyName());
                }
                for (IProperty<?> property : joinProperties) {
                    if (names.contains(property.getId()) && declares(resource, property.getId())) {
                        joined.put(resource, names);
                    }
                }
            }
        }
        return joined.isEmpty() ? getService(resourceClassName) : new Listing<IDevice>(() -> join(joined), rows -> rollUp(rows, joinProperties));
    }

    /** Does the resource have the property: an entity of a class declaring it (IProperty constants), or a map. */
    private static boolean declares(EntityPersister resource, String propertyId) {
        Class<?> type = resource.getMappedClass();
        if (type == null || Map.class.isAssignableFrom(type)) {
            return true;
        }
        for (java.lang.reflect.Field field : type.getFields()) {
            try {
                if (IProperty.class.isAssignableFrom(field.getType()) && java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && propertyId.equals(((IProperty<?>) field.get(null)).getId())) {
                    return true;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Each device joined with the rows of the resources (entity: property names). */
    private List<IDevice> join(Map<EntityPersister, List<String>> resources) {
        ApplicationContext context = persistence.get();
        SessionFactory sessionFactory = context.getBean(SessionFactory.class);
        return new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(status -> {
            List<IDevice> result = new ArrayList<IDevice>();
            for (HostData.Device device : data.devices.values()) {
                List<HostData.Device> rows = Collections.singletonList(device);
                for (Map.Entry<EntityPersister, List<String>> resource : resources.entrySet()) {
                    List<Object> kept = sessionFactory.getCurrentSession()
                            .createQuery("from " + resource.getKey().getEntityName() + " where deviceId = :device")
                            .setParameter("device", device.getResourceId()).list();
                    List<HostData.Device> next = kept.isEmpty() ? rows : new ArrayList<HostData.Device>();
                    for (HostData.Device row : kept.isEmpty() ? Collections.<HostData.Device>emptyList() : rows) {
                        for (Object entity : kept) {
                            HostData.Device joined = row.copy();
                            Map<String, Object> values = values(resource.getKey(), entity);
                            resource.getValue().forEach(name -> joined.values.put(name, values.get(name)));
                            if (entity instanceof DeviceTrouble) {
                                joined.values.put(DeviceTrouble.Description.getId(), description((DeviceTrouble) entity));
                            }
                            next.add(joined);
                        }
                    }
                    rows = next;
                }
                result.addAll(rows);
            }
            return result;
        });
    }

    /**
     * A device's rows of the resources facts feed become one row per value of the joined keys
     * (not per time, nor per key that was not asked for): their sums added, their maxima the
     * largest, the rest the first row's. A fact kept once for each of the device's groups counts
     * once.
     */
    private List<IDevice> rollUp(List<IDevice> rows, Collection<IProperty<?>> joinProperties) {
        Collection<String> asked = new ArrayList<String>();
        joinProperties.forEach(property -> asked.add(property.getId()));
        Map<Map<String, Object>, HostData.Device> fed = new HashMap<Map<String, Object>, HostData.Device>();
        Set<Map<String, Object>> seen = new HashSet<Map<String, Object>>();
        List<IDevice> result = new ArrayList<IDevice>();
        for (IDevice device : rows) {
            HostData.Device row = (HostData.Device) device;
            Map<String, Object> fact = new HashMap<String, Object>(row.values);
            fact.keySet().removeIf(property -> facts.rollUp(property) == HostFacts.RollUp.EACH);
            if (fact.size() < row.values.size() && !seen.add(fact)) {
                continue;
            }
            Map<String, Object> key = new HashMap<String, Object>();
            boolean fromFacts = false;
            for (Map.Entry<String, Object> value : row.values.entrySet()) {
                HostFacts.RollUp rollUp = facts.rollUp(value.getKey());
                fromFacts |= rollUp != null;
                if (rollUp == null || rollUp == HostFacts.RollUp.KEY && asked.contains(value.getKey())
                        && !(value.getValue() instanceof Calendar)) {
                    key.put(value.getKey(), value.getValue());
                }
            }
            HostData.Device kept = fromFacts ? fed.get(key) : null;
            if (kept == null) {
                kept = row.copy();
                result.add(kept);
                if (fromFacts) {
                    fed.put(key, kept);
                }
                continue;
            }
            for (Map.Entry<String, Object> value : row.values.entrySet()) {
                HostFacts.RollUp rollUp = facts.rollUp(value.getKey());
                if (rollUp != HostFacts.RollUp.SUM && rollUp != HostFacts.RollUp.MAX || value.getValue() == null) {
                    continue;
                }
                long add = ((Number) value.getValue()).longValue();
                Number old = (Number) kept.values.get(value.getKey());
                if (old == null || rollUp == HostFacts.RollUp.MAX && add > old.longValue()) {
                    kept.values.put(value.getKey(), add);
                } else if (rollUp == HostFacts.RollUp.SUM) {
                    kept.values.put(value.getKey(), old.longValue() + add);
                }
            }
        }
        return result;
    }

    /** A trouble's description: its code's text, as the trouble manager the bundle registered gives it. */
    private String description(DeviceTrouble trouble) {
        ServiceReference<ITroubleManager> ref = context.getServiceReference(ITroubleManager.class);
        return ref == null ? null : context.getService(ref).getTroubleDescription(trouble.getTroubleCode());
    }

    static Object value(IResource row, String propertyId) {
        return row.getPropertyValue(new PropertyImpl<Object>(propertyId));
    }

    static final class Query implements IQueryFilter {
        final int start;
        final int limit;
        final List<ListingOrder> orders;
        final List<Object> criteria;

        Query(int start, int limit, List<ListingOrder> orders, List<Object> criteria) {
            this.start = start;
            this.limit = limit;
            this.orders = orders;
            this.criteria = criteria;
        }

        @Override
        public List<Object> getCriteria() {
            return criteria;
        }

        @Override
        public List<ListingOrder> getOrder() {
            return orders;
        }
    }

    static final class Listing<T extends IResource> implements IListingService<T> {

        private final Supplier<List<T>> rows;
        private final UnaryOperator<List<T>> rollUp;

        Listing(Supplier<List<T>> rows) {
            this(rows, UnaryOperator.identity());
        }

        /** Rows rolled up after the restrictions, before sorting and paging. */
        Listing(Supplier<List<T>> rows, UnaryOperator<List<T>> rollUp) {
            this.rows = rows;
            this.rollUp = rollUp;
        }

        @Override
        public IRestrictionFactory getRestrictionFactory() {
            return new RestrictionFactory();
        }

        @Override
        public IQueryFilter instanceQueryFilter(int start, int limit, List<ListingOrder> orders, List<Object> criteria) {
            return new Query(start, limit, orders, criteria);
        }

        @Override
        public IQueryFilter instanceQueryFilter(int start, int limit, List<ListingOrder> orders, List<Object> criteria,
                Collection<IProperty<?>> properties) {
            return new Query(start, limit, orders, criteria);
        }

        private List<T> matching(List<Object> criteria, List<ListingOrder> orders) {
            List<T> result = new ArrayList<T>();
            for (T row : rows.get()) {
                Function<String, Object> values = id -> value(row, id);
                if (Restriction.matchesAll(criteria, values)) {
                    result.add(row);
                }
            }
            result = rollUp.apply(result);
            if (orders != null) {
                Comparator<T> order = (a, b) -> 0;
                for (ListingOrder o : orders) {
                    Comparator<T> by = Comparator.comparing(row -> comparable(value(row, o.getProperty())),
                            Comparator.nullsFirst(Comparator.naturalOrder()));
                    order = order.thenComparing(o.isAscending() ? by : by.reversed());
                }
                result.sort(order);
            }
            return result;
        }

        /** A value as sorted: itself, or its text (e.g. a joined entity's). */
        private static Comparable comparable(Object value) {
            return value == null || value instanceof Comparable ? (Comparable) value : value.toString();
        }

        @Override
        public List<T> getListing(IQueryFilter filter) {
            Query q = (Query) filter;
            List<T> all = matching(q.criteria, q.orders);
            int from = Math.min(Math.max(q.start, 0), all.size());
            int to = q.limit < 0 ? all.size() : Math.min(all.size(), from + q.limit);
            return new ArrayList<T>(all.subList(from, to));
        }

        @Override
        public Long getTotal(IQueryFilter filter) {
            return (long) matching(filter.getCriteria(), null).size();
        }

        @Override
        public List<Long> getResourceIdList(IQueryFilter filter) {
            List<Long> ids = new ArrayList<Long>();
            for (T row : getListing(filter)) {
                ids.add(row.getResourceId());
            }
            return ids;
        }

        @Override
        public T getResourceById(String propertyId, Long value) {
            for (T row : rows.get()) {
                if (value != null && value.equals(value(row, propertyId))) {
                    return row;
                }
            }
            return null;
        }

        @Override
        public Iterator<T> getIterator(List<Object> criteria) {
            return matching(criteria, null).iterator();
        }

        @Override
        public Iterator<T> getIterator(List<Object> criteria, List<ListingOrder> orders) {
            return matching(criteria, orders).iterator();
        }
    }
}
