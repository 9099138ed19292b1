/*
 * Reads and creates each managed domain's MarkerSuppliesChangeThreshold, stored under the domain
 * id as its key, and falls back to DEFAULT_MIN and DEFAULT_MAX when a domain has no row.
 */
package com.samsung.solution.app.reports.central.persistence.supplymgt;

import com.samsung.solution.app.reports.central.localapi.supplymgt.IMarkerSuppliesChangeThresholdManager;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesChangeThreshold;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * The domains' replacement-detection levels, over Hibernate: a rise from below 20 % to above 80 %
 * by default.
 */
@Transactional
public class MarkerSuppliesChangeThresholdManager implements IMarkerSuppliesChangeThresholdManager {

    static final int DEFAULT_MIN = 20;
    static final int DEFAULT_MAX = 80;

    private final SessionFactory sessionFactory;

    public MarkerSuppliesChangeThresholdManager(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    @Transactional(readOnly = true)
    public MarkerSuppliesChangeThreshold getSettings(Long managedDomainId) {
        // A null domain skips the lookup and gets the defaults. The defaults object built below is
        // new and not saved, so changing it stores nothing.
        MarkerSuppliesChangeThreshold settings = managedDomainId == null ? null
                : sessionFactory.getCurrentSession().get(MarkerSuppliesChangeThreshold.class, managedDomainId);
        return settings != null ? settings : new MarkerSuppliesChangeThreshold(managedDomainId, DEFAULT_MIN, DEFAULT_MAX);
    }

    @Override
    public void createDefaultSettings(Long managedDomainId) {
        // Inserts only when the domain has no row yet, so an existing domain's levels are kept and
        // a repeated call changes nothing.
        if (sessionFactory.getCurrentSession().get(MarkerSuppliesChangeThreshold.class, managedDomainId) == null) {
            sessionFactory.getCurrentSession().save(new MarkerSuppliesChangeThreshold(managedDomainId, DEFAULT_MIN, DEFAULT_MAX));
        }
    }
}
