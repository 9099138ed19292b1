/*
 * Stores and queries DeviceTroubleFix entries through the Hibernate session bound to the current
 * Spring transaction. Each entry ties a device id to a trouble id, with a begin date and an end
 * date that stays null while the trouble is open. closeTrouble sets the end date, the count and
 * last-closed queries split on it, and delete removes one device's entries for a trouble. Field
 * changes on loaded entries are written when the transaction flushes.
 */
package com.samsung.solution.app.reports.central.persistence.slamgt;

import java.util.Calendar;

import com.samsung.solution.app.reports.central.localapi.slamgt.dao.IDeviceTroubleFixRepository;
import com.samsung.solution.app.reports.central.localapi.slamgt.model.DeviceTroubleFix;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/** The Critical troubles tracked for the operation rate, over Hibernate. */
@Transactional
public class DeviceTroubleFixRepository implements IDeviceTroubleFixRepository {

    private final SessionFactory sessionFactory;

    public DeviceTroubleFixRepository(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }

    @Override
    public void add(DeviceTroubleFix fix) {
        session().save(fix);
    }

    @Override
    public void closeTrouble(Long troubleId, Calendar troubleDateEnd) {
        // Every entry of the trouble is closed, whatever its device. The loaded entries are
        // managed, so setting the end date is enough and the update is written at flush.
        for (DeviceTroubleFix fix : session().createQuery("from DeviceTroubleFix where troubleId = :trouble",
                DeviceTroubleFix.class).setParameter("trouble", troubleId).list()) {
            fix.setTroubleDateEnd(troubleDateEnd);
        }
    }

    @Override
    public Long getTroubleTotalNumber(Long deviceId, boolean closed) {
        // The clause is picked from two fixed strings, so only deviceId is bound. count(*) yields
        // 0 rather than null when nothing matches.
        return session().createQuery("select count(*) from DeviceTroubleFix where deviceId = :device and troubleDateEnd is "
                + (closed ? "not null" : "null"), Long.class).setParameter("device", deviceId).uniqueResult();
    }

    @Override
    public DeviceTroubleFix getFirstOpenedEntry(Long deviceId) {
        // The earliest troubleDateBegin wins, with the lower id breaking ties. setMaxResults(1)
        // keeps uniqueResult from throwing on several rows, and null comes back when there are
        // none.
        return session().createQuery("from DeviceTroubleFix where deviceId = :device order by troubleDateBegin, id",
                DeviceTroubleFix.class).setParameter("device", deviceId).setMaxResults(1).uniqueResult();
    }

    @Override
    public DeviceTroubleFix getLastClosedEntry(Long deviceId) {
        return session().createQuery("from DeviceTroubleFix where deviceId = :device and troubleDateEnd is not null"
                + " order by troubleDateEnd desc, id desc", DeviceTroubleFix.class)
                .setParameter("device", deviceId).setMaxResults(1).uniqueResult();
    }

    @Override
    public void delete(Long deviceId, Long troubleId) {
        // Each matching entry is loaded and removed through the session one at a time; when none
        // match, nothing happens.
        for (DeviceTroubleFix fix : session().createQuery("from DeviceTroubleFix where deviceId = :device"
                + " and troubleId = :trouble", DeviceTroubleFix.class)
                .setParameter("device", deviceId).setParameter("trouble", troubleId).list()) {
            session().delete(fix);
        }
    }
}
