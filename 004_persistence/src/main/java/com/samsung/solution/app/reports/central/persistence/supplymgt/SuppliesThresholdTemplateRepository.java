/*
 * Lists, reads, saves, locks and deletes supply threshold templates and their assignments to
 * devices (DeviceAssociatedWithTemplate) and to models (ModelAssociatedWithTemplate). Most queries
 * are filtered by managed domain id. The class runs read-only by default, and the methods that
 * write or take PESSIMISTIC_WRITE row locks declare their own writable transaction. Several reads
 * for display evict what they return, so later changes on those objects are not written back,
 * while the locking lookups return managed rows for the caller to change and save.
 */
package com.samsung.solution.app.reports.central.persistence.supplymgt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.LockModeType;
import javax.persistence.PersistenceException;

import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyListSettings;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.ISuppliesThresholdTemplateRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.IDeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.ModelAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SuppliesThresholdTemplate;

import net.xoaframework.solutionplatform.listing.ListWithTotal;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.springframework.transaction.annotation.Transactional;

/** Supply threshold templates and their assignments to devices and models, over Hibernate. */
@Transactional(readOnly = true)
public class SuppliesThresholdTemplateRepository implements ISuppliesThresholdTemplateRepository {

    private final SessionFactory sessionFactory;

    public SuppliesThresholdTemplateRepository(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }

    /** The properties a template list sorts by. */
    private static final List<String> TEMPLATE_SORTS = Arrays.asList("templateName", "templateDesc", "defaultTemplate",
            "createDate", "modifyDate");

    @Override
    public ListWithTotal<SuppliesThresholdTemplate> getThresholdTemplateList(SupplyListSettings settings) {
        // One where clause feeds both the count and the page query, so the total counts the same
        // filtered templates the page is cut from.
        String where = " from SuppliesThresholdTemplate t where t.domainId = :domain";
        boolean search = StringUtils.isNotBlank(settings.getSearch());
        // The search is a case-insensitive substring match: both columns are lowercased and the
        // term is lowercased and wrapped in %, so a % or _ inside the term also acts as a
        // wildcard.
        if (search) {
            where += " and (lower(t.templateName) like :search or lower(t.templateDesc) like :search)";
        }
        // Only Default or NonDefault, in any case, filter. Default binds true, NonDefault binds
        // false, and any other value lists both kinds.
        boolean filter = "Default".equalsIgnoreCase(settings.getFilter()) || "NonDefault".equalsIgnoreCase(settings.getFilter());
        if (filter) {
            where += " and t.defaultTemplate = :isDefault";
        }
        String sort = TEMPLATE_SORTS.contains(settings.getSort()) ? "t." + settings.getSort() : "t.resourceId";
        Query<Long> count = session().createQuery("select count(*)" + where, Long.class);
        Query<SuppliesThresholdTemplate> page = session().createQuery("select t" + where + order(sort, settings),
                SuppliesThresholdTemplate.class);
        // Binds each parameter to both queries, checking the same flags that added its clause, so
        // the two queries stay in step.
        for (Query<?> query : Arrays.<Query<?>>asList(count, page)) {
            query.setParameter("domain", settings.getManagedDomainId());
            if (search) {
                query.setParameter("search", "%" + settings.getSearch().toLowerCase() + "%");
            }
            if (filter) {
                query.setParameter("isDefault", "Default".equalsIgnoreCase(settings.getFilter()));
            }
        }
        // The listed templates are evicted before returning, so changes callers make on them are
        // not written.
        List<SuppliesThresholdTemplate> list = paged(page, settings).list();
        list.forEach(this::detached);
        return new ListWithTotal<SuppliesThresholdTemplate>(list, count.uniqueResult());
    }

    /** " order by" the property, ascending unless the settings' dir is "desc". */
    private static String order(String property, SupplyListSettings settings) {
        // Any dir other than desc in any case, null included, sorts ascending.
        return " order by " + property + ("desc".equalsIgnoreCase(settings.getDir()) ? " desc" : " asc");
    }

    /** The query limited to the settings' page (all rows for a limit of 0 or less). */
    private static <T> Query<T> paged(Query<T> query, SupplyListSettings settings) {
        if (settings.getLimit() > 0) {
            // A negative start is read as 0.
            query.setFirstResult(Math.max(settings.getStart(), 0)).setMaxResults(settings.getLimit());
        }
        return query;
    }

    /** The template, no longer managed by the session (callers change its name to show it). */
    private SuppliesThresholdTemplate detached(SuppliesThresholdTemplate template) {
        // uniqueResult can yield null, which passes through without an evict.
        if (template != null) {
            session().evict(template);
        }
        return template;
    }

    @Override
    public SuppliesThresholdTemplate getThresholdTemplate(Long templateId, Long managedDomainId) {
        // Also filtered by domain, so a template id from another domain returns null.
        return detached(session().createQuery("from SuppliesThresholdTemplate where resourceId = :id and domainId = :domain",
                SuppliesThresholdTemplate.class).setParameter("id", templateId).setParameter("domain", managedDomainId)
                .uniqueResult());
    }

    /** A duplicate name in the domain comes out as Spring's DataIntegrityViolationException. */
    @Override
    @Transactional
    public void saveThresholdTemplate(SuppliesThresholdTemplate template) {
        try {
            session().saveOrUpdate(template);
            // Flushing inside the try makes the insert or update, and any constraint violation,
            // happen here rather than at commit, where the translation below would not see it.
            session().flush();
        } catch (PersistenceException e) {
            // Only a HibernateException cause is translated by Spring; any other
            // PersistenceException is rethrown unchanged.
            throw e.getCause() instanceof HibernateException
                    ? SessionFactoryUtils.convertHibernateAccessException((HibernateException) e.getCause()) : e;
        }
    }

    @Override
    @Transactional
    public void deleteThresholdTemplate(List<Long> templateIds, Long managedDomainId) {
        // Bulk delete that runs at once in the database. It removes no device or model association
        // rows; the two by-template-id delete methods below remove those.
        session().createQuery("delete from SuppliesThresholdTemplate where resourceId in (:ids) and domainId = :domain")
                .setParameterList("ids", templateIds).setParameter("domain", managedDomainId).executeUpdate();
    }

    @Override
    public List<Long> getAllManagedDomainId() {
        // Each domain that has at least one template, listed once.
        return session().createQuery("select distinct domainId from SuppliesThresholdTemplate", Long.class).list();
    }

    @Override
    public SuppliesThresholdTemplate getModelTemplate(Long managedDomainId, Long modelMappingId) {
        // The path a.thresholdTemplate is an inner join, so a mapping without a template gives
        // null just as a missing mapping does.
        return detached(session().createQuery("select a.thresholdTemplate from ModelAssociatedWithTemplate a"
                + " where a.domainId = :domain and a.id = :id", SuppliesThresholdTemplate.class)
                .setParameter("domain", managedDomainId).setParameter("id", modelMappingId).uniqueResult());
    }

    @Override
    @Transactional
    public IDeviceAssociatedWithTemplate getDeviceMappingInfo(Long managedDomainId, Long deviceId) {
        // PESSIMISTIC_WRITE locks the row until this writable transaction ends, so another
        // transaction's locking read of it waits. The row stays managed, so changes made on it are
        // written at flush, and setMaxResults(1) tolerates duplicate rows.
        return session().createQuery("from DeviceAssociatedWithTemplate where domainId = :domain and deviceId = :device",
                DeviceAssociatedWithTemplate.class).setParameter("domain", managedDomainId).setParameter("device", deviceId)
                .setLockMode(LockModeType.PESSIMISTIC_WRITE).setMaxResults(1).uniqueResult();
    }

    @Override
    @Transactional
    public ModelAssociatedWithTemplate getModelMappingInfo(Long managedDomainId, Long modelMappingId) {
        // Same lock as the device lookup, keyed by mapping id; with no row limit, uniqueResult
        // throws if the id matches more than one row.
        return session().createQuery("from ModelAssociatedWithTemplate where domainId = :domain and id = :id",
                ModelAssociatedWithTemplate.class).setParameter("domain", managedDomainId).setParameter("id", modelMappingId)
                .setLockMode(LockModeType.PESSIMISTIC_WRITE).uniqueResult();
    }

    @Override
    @Transactional
    public ModelAssociatedWithTemplate getModelMappingInfo(Long managedDomainId, String modelName) {
        // Looks the model up by name rather than by mapping id, with the same lock, taking one row
        // if several match.
        return session().createQuery("from ModelAssociatedWithTemplate where domainId = :domain and modelName = :model",
                ModelAssociatedWithTemplate.class).setParameter("domain", managedDomainId).setParameter("model", modelName)
                .setLockMode(LockModeType.PESSIMISTIC_WRITE).setMaxResults(1).uniqueResult();
    }

    @Override
    public List<Long> getModelMappingIdList(SupplyListSettings settings) {
        // Only the domain id is read from the settings: every mapping id of the domain comes back
        // in ascending order, with no paging.
        return session().createQuery("select id from ModelAssociatedWithTemplate where domainId = :domain order by id", Long.class)
                .setParameter("domain", settings.getManagedDomainId()).list();
    }

    @Override
    public ListWithTotal<ModelAssociatedWithTemplate> getModelMappingList(SupplyListSettings settings) {
        // templateName (any case) sorts by the joined template's name, modelName and assignedDate
        // (exact case) by the mapping's own field, and anything else by id.
        String sort = "templateName".equalsIgnoreCase(settings.getSort()) ? "t.templateName"
                : Arrays.asList("modelName", "assignedDate").contains(settings.getSort()) ? "a." + settings.getSort() : "a.id";
        // The left join keeps mappings that have no template in the list.
        List<ModelAssociatedWithTemplate> list = paged(session().createQuery("select a from ModelAssociatedWithTemplate a"
                + " left join a.thresholdTemplate t where a.domainId = :domain" + order(sort, settings), ModelAssociatedWithTemplate.class)
                .setParameter("domain", settings.getManagedDomainId()), settings).list();
        // Each mapping and its template are evicted, so changes callers make on the listed objects
        // are not written back.
        for (ModelAssociatedWithTemplate mapping : list) {
            session().evict(mapping);
            detached(mapping.getThresholdTemplate());
        }
        // The total counts all of the domain's mappings, the same set the page is cut from.
        return new ListWithTotal<ModelAssociatedWithTemplate>(list, session().createQuery("select count(*) from"
                + " ModelAssociatedWithTemplate where domainId = :domain", Long.class)
                .setParameter("domain", settings.getManagedDomainId()).uniqueResult());
    }

    @Override
    public List<ModelAssociatedWithTemplate> getModelMappingInfoWithNoTemplate(List<Long> modelMappingIds, Long managedDomainId) {
        List<ModelAssociatedWithTemplate> result = new ArrayList<ModelAssociatedWithTemplate>();
        // An id with no stored mapping gets a new mapping with that id and domain, not saved here.
        // Mappings that already have a template are left out, and the rest keep input order.
        for (Long id : modelMappingIds) {
            ModelAssociatedWithTemplate mapping = session().createQuery("from ModelAssociatedWithTemplate where domainId = :domain"
                    + " and id = :id", ModelAssociatedWithTemplate.class).setParameter("domain", managedDomainId)
                    .setParameter("id", id).uniqueResult();
            if (mapping == null) {
                mapping = new ModelAssociatedWithTemplate();
                mapping.setId(id);
                mapping.setDomainId(managedDomainId);
            }
            if (mapping.getThresholdTemplate() == null) {
                result.add(mapping);
            }
        }
        return result;
    }

    @Override
    public List<IDeviceAssociatedWithTemplate> getDeviceMappingInfoWithNoTemplate(List<Long> deviceIds, Long managedDomainId) {
        List<IDeviceAssociatedWithTemplate> result = new ArrayList<IDeviceAssociatedWithTemplate>();
        for (Long deviceId : deviceIds) {
            // Reuses getDeviceMappingInfo's query; the cast holds because that query reads
            // DeviceAssociatedWithTemplate. New unsaved mappings and the template check work as in
            // the model version above.
            DeviceAssociatedWithTemplate mapping = (DeviceAssociatedWithTemplate) getDeviceMappingInfo(managedDomainId, deviceId);
            if (mapping == null) {
                mapping = new DeviceAssociatedWithTemplate();
                mapping.setDeviceId(deviceId);
                mapping.setDomainId(managedDomainId);
            }
            if (mapping.getThresholdTemplate() == null) {
                result.add(mapping);
            }
        }
        return result;
    }

    @Override
    public IDeviceAssociatedWithTemplate getDeviceTemplateAssoc(Long templateId, Long deviceId, Long managedDomainId) {
        // Matches only when the device is assigned this very template; null when it has another
        // template or none.
        return session().createQuery("from DeviceAssociatedWithTemplate where thresholdTemplate.resourceId = :template"
                + " and deviceId = :device and domainId = :domain", DeviceAssociatedWithTemplate.class)
                .setParameter("template", templateId).setParameter("device", deviceId)
                .setParameter("domain", managedDomainId).setMaxResults(1).uniqueResult();
    }

    @Override
    public SuppliesThresholdTemplate getDeviceTemplate(Long managedDomainId, Long deviceId) {
        // Inner join through a.thresholdTemplate: null when the device has no mapping or its
        // mapping has no template, and a found template is evicted.
        return detached(session().createQuery("select a.thresholdTemplate from DeviceAssociatedWithTemplate a"
                + " where a.domainId = :domain and a.deviceId = :device", SuppliesThresholdTemplate.class)
                .setParameter("domain", managedDomainId).setParameter("device", deviceId).setMaxResults(1).uniqueResult());
    }

    @Override
    public SuppliesThresholdTemplate getModelTemplate(Long managedDomainId, String modelName) {
        // Unlike the lookup by mapping id, the template found by model name is returned without
        // eviction.
        return session().createQuery("select a.thresholdTemplate from ModelAssociatedWithTemplate a"
                + " where a.domainId = :domain and a.modelName = :model", SuppliesThresholdTemplate.class)
                .setParameter("domain", managedDomainId).setParameter("model", modelName).setMaxResults(1).uniqueResult();
    }

    @Override
    public SuppliesThresholdTemplate getDefaultThresholdTemplate(Long managedDomainId) {
        // setMaxResults(1) returns a single row even if several templates are marked default; null
        // when none is.
        return session().createQuery("from SuppliesThresholdTemplate where domainId = :domain and defaultTemplate = true",
                SuppliesThresholdTemplate.class).setParameter("domain", managedDomainId).setMaxResults(1).uniqueResult();
    }

    /** Locks the domain's default template row: template assignment in the domain goes one at a time. */
    @Override
    @Transactional
    public SuppliesThresholdTemplate getAndLockThresholdTemplate(Long managedDomainId, String modelName, Long deviceId) {
        // The lock lasts until the surrounding transaction ends; a domain without a default
        // template gets null and nothing is locked.
        return session().createQuery("from SuppliesThresholdTemplate where domainId = :domain and defaultTemplate = true",
                SuppliesThresholdTemplate.class).setParameter("domain", managedDomainId)
                .setLockMode(LockModeType.PESSIMISTIC_WRITE).setMaxResults(1).uniqueResult();
    }

    @Override
    @Transactional
    public SuppliesThresholdTemplate getAndLockThresholdTemplate(Long templateId) {
        // Loads by id with a row lock through LockOptions; null when no template has that id.
        return session().get(SuppliesThresholdTemplate.class, templateId, new LockOptions(LockMode.PESSIMISTIC_WRITE));
    }

    @Override
    @Transactional
    public void saveDeviceAssociatedWithTemplate(DeviceAssociatedWithTemplate association) {
        // saveOrUpdate inserts an association without an id and updates one that has an id.
        session().saveOrUpdate(association);
    }

    @Override
    @Transactional
    public void saveDeviceAssociatedWithTemplate(List<IDeviceAssociatedWithTemplate> associations) {
        // Saves each association in list order within one transaction; an empty list does nothing.
        associations.forEach(session()::saveOrUpdate);
    }

    @Override
    @Transactional
    public void saveModelAssociatedWithTemplate(ModelAssociatedWithTemplate association) {
        session().saveOrUpdate(association);
    }

    @Override
    @Transactional
    public void saveModelAssociatedWithTemplate(List<ModelAssociatedWithTemplate> associations) {
        associations.forEach(session()::saveOrUpdate);
    }

    @Override
    @Transactional
    public void deleteDeviceAssociatedWithTemplateByTemplateId(List<Long> templateIds, Long managedDomainId) {
        // Bulk delete of every device association in the domain that points at any of the
        // templates; it runs at once and bypasses objects already loaded in the session.
        session().createQuery("delete from DeviceAssociatedWithTemplate where thresholdTemplate.resourceId in (:ids)"
                + " and domainId = :domain").setParameterList("ids", templateIds).setParameter("domain", managedDomainId)
                .executeUpdate();
    }

    @Override
    @Transactional
    public void deleteModelAssociatedWithTemplateByTempalteId(List<Long> templateIds, Long managedDomainId) {
        // The same delete for model associations.
        session().createQuery("delete from ModelAssociatedWithTemplate where thresholdTemplate.resourceId in (:ids)"
                + " and domainId = :domain").setParameterList("ids", templateIds).setParameter("domain", managedDomainId)
                .executeUpdate();
    }

    @Override
    @Transactional
    public void deleteModelAssociatedWithTemplate(List<Long> modelMappingIds, Long managedDomainId) {
        // Deletes model associations by their own ids rather than by template.
        session().createQuery("delete from ModelAssociatedWithTemplate where id in (:ids) and domainId = :domain")
                .setParameterList("ids", modelMappingIds).setParameter("domain", managedDomainId).executeUpdate();
    }

    @Override
    @Transactional
    public void deleteDeviceAssociatedWithTemplate(List<Long> deviceIds, Long managedDomainId) {
        // Deletes the listed devices' associations in the domain, whatever their template.
        session().createQuery("delete from DeviceAssociatedWithTemplate where deviceId in (:ids) and domainId = :domain")
                .setParameterList("ids", deviceIds).setParameter("domain", managedDomainId).executeUpdate();
    }

    @Override
    @Transactional
    public void deleteDeviceAssociatedInfo(Long deviceId, Long managedDomainId) {
        // Single-device form of the delete above.
        session().createQuery("delete from DeviceAssociatedWithTemplate where deviceId = :device and domainId = :domain")
                .setParameter("device", deviceId).setParameter("domain", managedDomainId).executeUpdate();
    }
}
