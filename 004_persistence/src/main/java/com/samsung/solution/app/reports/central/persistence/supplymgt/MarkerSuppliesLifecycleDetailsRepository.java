/*
 * Looks up, creates, updates and deletes supply lifecycle records and their level history rows
 * through the transaction's Hibernate session. A lifecycle counts as current while its replaceTime
 * is null, and getCurrent finds the newest such record for a device's supply. The update methods
 * load the stored record by id and copy the named values onto it, so the session writes the
 * changes at flush. Level history is saved row by row, read through Criteria and removed with a
 * bulk delete.
 */
package com.samsung.solution.app.reports.central.persistence.supplymgt;

import java.util.Calendar;
import java.util.List;

import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesLifecycleDetailsRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesLevelHistoryResource;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesLifecycleDetails;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * Supplies' lifecycle records and level history, over Hibernate. Records handed in may be detached:
 * the updates write only the values they name onto the stored row.
 */
@Transactional
@SuppressWarnings({"deprecation", "unchecked"})
public class MarkerSuppliesLifecycleDetailsRepository implements IMarkerSuppliesLifecycleDetailsRepository {

    private final SessionFactory sessionFactory;

    public MarkerSuppliesLifecycleDetailsRepository(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }

    private MarkerSuppliesLifecycleDetails load(Long lifecycleId) {
        return session().get(MarkerSuppliesLifecycleDetails.class, lifecycleId);
    }

    @Override
    public MarkerSuppliesLifecycleDetails getCurrent(Long deviceId, IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType, String colorantValue) {
        // A null type or colorant is matched with is null. Among open records the highest
        // supplyLifecycleUid wins, and setMaxResults(1) keeps uniqueResult from throwing when
        // several are open.
        Query<MarkerSuppliesLifecycleDetails> query = session().createQuery("from MarkerSuppliesLifecycleDetails"
                + " where ForeignResourceId = :device and replaceTime is null"
                + (suppliesType == null ? " and suppliesType is null" : " and suppliesType = :type")
                + (colorantValue == null ? " and colorantValue is null" : " and colorantValue = :colorant")
                + " order by supplyLifecycleUid desc", MarkerSuppliesLifecycleDetails.class).setParameter("device", deviceId);
        // Each parameter is bound only when the clause names it, since Hibernate rejects a
        // parameter the query does not contain.
        if (suppliesType != null) {
            query.setParameter("type", suppliesType);
        }
        if (colorantValue != null) {
            query.setParameter("colorant", colorantValue);
        }
        return query.setMaxResults(1).uniqueResult();
    }

    @Override
    public MarkerSuppliesLifecycleDetails getCurrent(Long lifecycleId) {
        return load(lifecycleId);
    }

    @Override
    public MarkerSuppliesLifecycleDetails add(MarkerSuppliesLifecycleDetails details) {
        // save assigns the identifier on the same instance, so the returned record carries its id
        // and stays managed.
        session().save(details);
        return details;
    }

    @Override
    public void saveLevelHistory(MarkerSuppliesLevelHistoryResource levelHistory) {
        session().save(levelHistory);
    }

    @Override
    public void setReplace(MarkerSuppliesLifecycleDetails details) {
        // The handed-in record is never attached. Only the replace time and the page count from
        // empty to replace reach the stored row; the other columns keep their stored values.
        MarkerSuppliesLifecycleDetails stored = load(details.getId());
        stored.setReplaceTime(details.getReplaceTime());
        stored.setPageCountFromEmptyToReplace(details.getPageCountFromEmptyToReplace());
    }

    @Override
    public void updateLevelAndStatusAndExpectedRepalcementDate(Long lifecycleId, Integer level, Integer levelAsPercent,
            Integer emptyPages, IMarkerSupplies.StatusEnum status, Calendar expectedReplacementDate, Calendar lastUpdateTime) {
        MarkerSuppliesLifecycleDetails stored = load(lifecycleId);
        stored.setCurrentLevel(level);
        // The percent value goes into currentRemaining and the raw level into currentLevel.
        stored.setCurrentRemaining(levelAsPercent);
        stored.setEmptyPages(emptyPages);
        stored.setStatus(status);
        stored.setExpectedReplacementDate(expectedReplacementDate);
        stored.setLastUpdateTime(lastUpdateTime);
    }

    @Override
    public void updateStatus(MarkerSuppliesLifecycleDetails details) {
        // Copies eleven descriptive and level values. replaceTime, lowTime, emptyTime,
        // expectedReplacementDate and the page counts stay as stored, so this call cannot undo
        // setLow, setEmpty or setReplace.
        MarkerSuppliesLifecycleDetails stored = load(details.getId());
        stored.setSuppliesDescription(details.getSuppliesDescription());
        stored.setSuppliesSerialNumber(details.getSuppliesSerialNumber());
        stored.setSupplyUnit(details.getSupplyUnit());
        stored.setMaxCapacity(details.getMaxCapacity());
        stored.setCurrentLevel(details.getCurrentLevel());
        stored.setCurrentRemaining(details.getCurrentRemaining());
        stored.setStatus(details.getStatus());
        stored.setEmptyPages(details.getEmptyPages());
        stored.setAverageCoverage(details.getAverageCoverage());
        stored.setReplaceCount(details.getReplaceCount());
        stored.setLastUpdateTime(details.getLastUpdateTime());
    }

    @Override
    public void setLow(Long lifecycleId, Calendar lowTime, Long pageCountFromFirstUpdateToLow) {
        MarkerSuppliesLifecycleDetails stored = load(lifecycleId);
        stored.setLowTime(lowTime);
        stored.setPageCountFromFirstUpdateToLow(pageCountFromFirstUpdateToLow);
    }

    @Override
    public void setEmpty(Long lifecycleId, Calendar emptyTime, Long pageCountFromLowToEmpty) {
        MarkerSuppliesLifecycleDetails stored = load(lifecycleId);
        stored.setEmptyTime(emptyTime);
        stored.setPageCountFromLowToEmpty(pageCountFromLowToEmpty);
    }

    @Override
    public void deleteLevelHistory(Long lifecycleId) {
        // Bulk HQL delete that runs at once in the database without loading rows, so history rows
        // already loaded in this session stay in it.
        session().createQuery("delete from MarkerSuppliesLevelHistoryResource where lifecycleId = :id")
                .setParameter("id", lifecycleId).executeUpdate();
    }

    @Override
    public void delete(Long lifecycleId) {
        MarkerSuppliesLifecycleDetails stored = load(lifecycleId);
        // An id with no record is ignored rather than passed to delete.
        if (stored != null) {
            session().delete(stored);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<MarkerSuppliesLevelHistoryResource> getSuppliesLevelHistory(Long lifecycleId, Order order) {
        // Filters by lifecycle id and sorts by the caller's Order.
        return session().createCriteria(MarkerSuppliesLevelHistoryResource.class).add(Restrictions.eq("lifecycleId", lifecycleId))
                .addOrder(order).list();
    }

    @Override
    @Transactional(readOnly = true)
    public List<Long> getResourceIdList(List<Object> criteria) {
        // Projects only the id, ordered by supplyLifecycleUid ascending. Each element of criteria
        // must be a Hibernate Criterion or the cast throws ClassCastException, and an empty list
        // returns every record's id.
        Criteria query = session().createCriteria(MarkerSuppliesLifecycleDetails.class)
                .setProjection(Projections.id()).addOrder(Order.asc(MarkerSuppliesLifecycleDetails.SupplyLifecycleUid.getId()));
        for (Object criterion : criteria) {
            query.add((Criterion) criterion);
        }
        return query.list();
    }
}
