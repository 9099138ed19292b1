/*
 * Stores, reads and removes each device's down-start record, using the device id as the entity
 * identifier. Every call goes through the current Hibernate session inside the class-level
 * read-write transaction.
 */
package com.samsung.solution.app.reports.central.persistence.troublemgt;

import com.samsung.solution.app.reports.central.localapi.troublemgt.dao.IDeviceStatusDownStartTimeRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceStatusDownStartTime;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/** The down-start records, over Hibernate (one per device, by its id). */
@Transactional
public class DeviceStatusDownStartTimeRepository implements IDeviceStatusDownStartTimeRepository {

    private final SessionFactory sessionFactory;

    public DeviceStatusDownStartTimeRepository(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }

    @Override
    public DeviceStatusDownStartTime get(Long deviceId) {
        // session.get returns null when no record has this id.
        return session().get(DeviceStatusDownStartTime.class, deviceId);
    }

    @Override
    public void add(DeviceStatusDownStartTime record) {
        session().save(record);
    }

    @Override
    public void deleteByDeviceId(Long deviceId) {
        // Loading the record first turns deleting a missing record into a no-op instead of an
        // error.
        DeviceStatusDownStartTime record = get(deviceId);
        if (record != null) {
            session().delete(record);
        }
    }
}
