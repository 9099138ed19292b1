package com.samsung.solution.app.reports.central.persistence.supplymgt;

import java.util.List;

import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyListSettings;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.ISuppliesThresholdTemplateRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.IDeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SuppliesThresholdTemplate;

import net.xoaframework.solutionplatform.listing.ListWithTotal;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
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

    @Override
    public ListWithTotal<SuppliesThresholdTemplate> getThresholdTemplateList(SupplyListSettings settings) {
        List<SuppliesThresholdTemplate> list = session().createQuery(
                "from SuppliesThresholdTemplate where domainId = :domain order by resourceId", SuppliesThresholdTemplate.class)
                .setParameter("domain", settings.getManagedDomainId()).list();
        return new ListWithTotal<SuppliesThresholdTemplate>(list, list.size());
    }

    @Override
    public IDeviceAssociatedWithTemplate getDeviceTemplateAssoc(Long templateId, Long deviceId, Long managedDomainId) {
        return session().createQuery("from DeviceAssociatedWithTemplate where thresholdTemplate.resourceId = :template"
                + " and deviceId = :device and domainId = :domain", DeviceAssociatedWithTemplate.class)
                .setParameter("template", templateId).setParameter("device", deviceId)
                .setParameter("domain", managedDomainId).setMaxResults(1).uniqueResult();
    }

    @Override
    public SuppliesThresholdTemplate getDeviceTemplate(Long managedDomainId, Long deviceId) {
        return session().createQuery("select a.thresholdTemplate from DeviceAssociatedWithTemplate a"
                + " where a.domainId = :domain and a.deviceId = :device", SuppliesThresholdTemplate.class)
                .setParameter("domain", managedDomainId).setParameter("device", deviceId).setMaxResults(1).uniqueResult();
    }

    @Override
    public SuppliesThresholdTemplate getModelTemplate(Long managedDomainId, String modelName) {
        return session().createQuery("select a.thresholdTemplate from ModelAssociatedWithTemplate a"
                + " where a.domainId = :domain and a.modelName = :model", SuppliesThresholdTemplate.class)
                .setParameter("domain", managedDomainId).setParameter("model", modelName).setMaxResults(1).uniqueResult();
    }

    @Override
    public SuppliesThresholdTemplate getDefaultThresholdTemplate(Long managedDomainId) {
        return session().createQuery("from SuppliesThresholdTemplate where domainId = :domain and defaultTemplate = true",
                SuppliesThresholdTemplate.class).setParameter("domain", managedDomainId).setMaxResults(1).uniqueResult();
    }
}
