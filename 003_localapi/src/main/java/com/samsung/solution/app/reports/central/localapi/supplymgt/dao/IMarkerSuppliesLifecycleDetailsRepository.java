package com.samsung.solution.app.reports.central.localapi.supplymgt.dao;

import java.util.Calendar;
import java.util.List;

import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesLevelHistoryResource;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesLifecycleDetails;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;

import org.hibernate.criterion.Order;

/** Stores the supplies' lifecycle records and their level history (callers hold the transaction). */
public interface IMarkerSuppliesLifecycleDetailsRepository {

    /** The open lifecycle of the device's supply of that type and colorant, or null. */
    MarkerSuppliesLifecycleDetails getCurrent(Long deviceId, IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType, String colorantValue);

    /** The lifecycle record, or null. */
    MarkerSuppliesLifecycleDetails getCurrent(Long lifecycleId);

    /** Inserts the record; returns it with its id. */
    MarkerSuppliesLifecycleDetails add(MarkerSuppliesLifecycleDetails details);

    void saveLevelHistory(MarkerSuppliesLevelHistoryResource levelHistory);

    /** Closes the lifecycle: stores its replace time and the pages printed from empty to replace. */
    void setReplace(MarkerSuppliesLifecycleDetails details);

    void updateLevelAndStatusAndExpectedRepalcementDate(Long lifecycleId, Integer level, Integer levelAsPercent, Integer emptyPages,
            IMarkerSupplies.StatusEnum status, Calendar expectedReplacementDate, Calendar lastUpdateTime);

    /** Stores the record's values (level, status, unit details, last update time). */
    void updateStatus(MarkerSuppliesLifecycleDetails details);

    void setLow(Long lifecycleId, Calendar lowTime, Long pageCountFromFirstUpdateToLow);

    void setEmpty(Long lifecycleId, Calendar emptyTime, Long pageCountFromLowToEmpty);

    void deleteLevelHistory(Long lifecycleId);

    void delete(Long lifecycleId);

    /** The lifecycle's level history in that order. */
    List<MarkerSuppliesLevelHistoryResource> getSuppliesLevelHistory(Long lifecycleId, Order order);

    /** The ids of the lifecycle records matching all the criteria (Hibernate criterions on its properties). */
    List<Long> getResourceIdList(List<Object> criteria);
}
