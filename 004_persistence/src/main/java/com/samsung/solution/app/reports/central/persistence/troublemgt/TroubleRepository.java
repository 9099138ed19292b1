/*
 * Reads and writes trouble data through the current Hibernate session of the surrounding
 * transaction, which the class-level @Transactional opens for each public call made through the
 * Spring proxy. Descriptors are found by trouble code and managed domain. Supply levels are found
 * by device or group, either for one code or as maps from code text to level, with defaults taken
 * from the descriptors. saveTroubleDescriptor alone runs in a transaction of its own and
 * serialises its callers. The delete methods run bulk HQL deletes, which bypass entities already
 * loaded in the session.
 */
package com.samsung.solution.app.reports.central.persistence.troublemgt;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleSpecData;

import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/** Troubles, trouble descriptors per managed domain, the trouble spec and supply levels, over Hibernate. */
@Transactional
public class TroubleRepository implements ITroubleRepository {

    private final SessionFactory sessionFactory;
    /**
     * REQUIRES_NEW suspends any caller transaction, so a descriptor saved through this template
     * commits when execute returns, whatever the caller does afterwards.
     */
    private final TransactionTemplate ownTransaction;

    public TroubleRepository(SessionFactory sessionFactory, PlatformTransactionManager transactionManager) {
        this.sessionFactory = sessionFactory;
        this.ownTransaction = new TransactionTemplate(transactionManager);
        this.ownTransaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }

    @Override
    public List<TroubleSpecData> getTroubleSpecList() {
        return session().createQuery("from TroubleSpecData", TroubleSpecData.class).list();
    }

    @Override
    public TroubleDescriptor getTroubleDescriptor(Integer troubleCode, Long managedDomainId) {
        // uniqueResult gives null when nothing matches and throws when more than one row has this
        // code and domain.
        return session().createQuery("from TroubleDescriptor where troubleCode = :code and troubleManagedDomainId = :domain",
                TroubleDescriptor.class).setParameter("code", troubleCode).setParameter("domain", managedDomainId)
                .uniqueResult();
    }

    @Override
    public List<TroubleDescriptor> getTroubleDescriptors(List<Integer> troubleCodes, Long managedDomainId) {
        return session().createQuery("from TroubleDescriptor where troubleCode in (:codes) and troubleManagedDomainId = :domain",
                TroubleDescriptor.class).setParameterList("codes", troubleCodes).setParameter("domain", managedDomainId)
                .list();
    }

    /**
     * Stores a new descriptor, or the one of the same code and domain if that exists already (start-up
     * and domain events may store a domain's descriptors at the same time). Commits at once, in turn.
     */
    @Override
    public void saveTroubleDescriptor(final TroubleDescriptor troubleDescriptor) {
        // Saves on this instance run one at a time, each committing before the next starts, so two
        // saves of the same code and domain cannot both miss the lookup below and insert twice.
        synchronized (ownTransaction) {
            ownTransaction.execute(status -> {
                if (troubleDescriptor.getId() == null) {
                    // Only a descriptor without an id is matched by code and domain; a match lends
                    // its id, so the step below updates the stored row instead of inserting a
                    // second one.
                    TroubleDescriptor stored = getTroubleDescriptor(troubleDescriptor.getTroubleCode(),
                            troubleDescriptor.getTroubleManagedDomainId());
                    if (stored != null) {
                        troubleDescriptor.setId(stored.getId());
                        // The loaded copy is detached, so merge below loads the row again and
                        // copies the given descriptor's state onto it.
                        session().evict(stored);
                    }
                }
                if (troubleDescriptor.getId() == null) {
                    // save inserts the row and assigns the id; merge copies the state onto the
                    // persistent row and leaves the given object detached.
                    session().save(troubleDescriptor);
                } else {
                    session().merge(troubleDescriptor);
                }
                return null;
            });
        }
    }

    @Override
    public Integer getDeviceSupplyLevel(Long deviceId, Integer troubleCode) {
        // null when the device has no level for this code.
        return session().createQuery("select supplyLevel from SupplyLevel where deviceId = :device and troubleCode = :code",
                Integer.class).setParameter("device", deviceId).setParameter("code", troubleCode).uniqueResult();
    }

    @Override
    public Integer getDeviceGroupSupplyLevel(Long groupId, Integer troubleCode) {
        return session().createQuery("select supplyLevel from SupplyLevel where groupId = :group and troubleCode = :code",
                Integer.class).setParameter("group", groupId).setParameter("code", troubleCode).uniqueResult();
    }

    @Override
    public Map<String, Integer> getDeviceSupplyLevel(Long deviceId, Long managedDomainId) {
        return levels(session().createQuery("select troubleCode, supplyLevel from SupplyLevel where deviceId = :device",
                Object[].class).setParameter("device", deviceId).list());
    }

    @Override
    public Map<String, Integer> getDeviceGroupSupplyLevel(Long groupId, Long managedDomainId) {
        return levels(session().createQuery("select troubleCode, supplyLevel from SupplyLevel where groupId = :group",
                Object[].class).setParameter("group", groupId).list());
    }

    @Override
    public Map<String, Integer> getDefaultSupplyLevel(Long managedDomainId) {
        return levels(session().createQuery("select troubleCode, troubleSupplyLevel from TroubleDescriptor"
                + " where troubleManagedDomainId = :domain and troubleSupplyLevel is not null", Object[].class)
                .setParameter("domain", managedDomainId).list());
    }

    /**
     * Keys are the code's text, e.g. code 1234 becomes "1234"; a later row with the same code
     * replaces an earlier one.
     */
    private static Map<String, Integer> levels(List<Object[]> rows) {
        Map<String, Integer> levels = new HashMap<String, Integer>();
        for (Object[] row : rows) {
            levels.put(String.valueOf(row[0]), (Integer) row[1]);
        }
        return levels;
    }

    @Override
    public List<DeviceTrouble> getDeviceTroublesCurrent(Long deviceId) {
        // Current troubles are those without an end date, oldest id first.
        return session().createQuery("from DeviceTrouble where deviceId = :device and troubleDateEnd is null order by id",
                DeviceTrouble.class).setParameter("device", deviceId).list();
    }

    @Override
    public void saveTrouble(DeviceTrouble trouble) {
        // A trouble without an id is inserted; one with an id updates its row.
        session().saveOrUpdate(trouble);
    }

    @Override
    public void deleteOnDeviceRemoved(Long deviceId) {
        // Both deletes run in the single transaction of this call, so they commit or roll back
        // together.
        session().createQuery("delete from DeviceTrouble where deviceId = :device").setParameter("device", deviceId).executeUpdate();
        session().createQuery("delete from SupplyLevel where deviceId = :device").setParameter("device", deviceId).executeUpdate();
    }

    @Override
    public void deleteOnGroupRemoved(Long groupId) {
        session().createQuery("delete from SupplyLevel where groupId = :group").setParameter("group", groupId).executeUpdate();
    }

    @Override
    public void removeManagedDomainDescriptors(Long managedDomainId) {
        session().createQuery("delete from TroubleDescriptor where troubleManagedDomainId = :domain")
                .setParameter("domain", managedDomainId).executeUpdate();
    }

    @Override
    public void removeCurrentTroubleHistory(Calendar date) {
        // Only troubles that ended strictly before the date are removed; open troubles (no end
        // date) are kept, whatever their start.
        session().createQuery("delete from DeviceTrouble where troubleDateEnd is not null and troubleDateEnd < :date")
                .setParameter("date", date).executeUpdate();
    }
}
