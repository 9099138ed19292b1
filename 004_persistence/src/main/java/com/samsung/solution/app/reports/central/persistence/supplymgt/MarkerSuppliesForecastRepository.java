package com.samsung.solution.app.reports.central.persistence.supplymgt;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesForecastRepository;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * The supplies' forecasts over Hibernate: the SupplyForecastDetailsResource rows the forecast facts
 * feed; supply types by name.
 */
@Transactional
@SuppressWarnings("unchecked")
public class MarkerSuppliesForecastRepository implements IMarkerSuppliesForecastRepository {

    private final SessionFactory sessionFactory;

    public MarkerSuppliesForecastRepository(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }

    /** The supply's forecasts, the latest first. */
    private List<Map<String, Object>> forecasts(Long deviceId, String suppliesType, String colorantValue) {
        Query<?> query = session().createQuery("from SupplyForecastDetailsResource where deviceId = :device"
                + " and forecastSuppliesType = :type"
                + (colorantValue == null ? " and forecastColorantValue is null" : " and forecastColorantValue = :colorant")
                + " order by id desc").setParameter("device", deviceId)
                .setParameter("type", IMarkerSupplies.MarkerSuppliesTypeEnum.valueOf(suppliesType));
        return (List<Map<String, Object>>) (colorantValue == null ? query : query.setParameter("colorant", colorantValue)).list();
    }

    @Override
    public void delete(Long deviceId, String suppliesType, String colorantValue) {
        for (Map<String, Object> forecast : forecasts(deviceId, suppliesType, colorantValue)) {
            session().delete("SupplyForecastDetailsResource", forecast);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Calendar getEstimateReplacementDate(Long deviceId, String suppliesType, String colorantValue) {
        List<Map<String, Object>> forecasts = forecasts(deviceId, suppliesType, colorantValue);
        return forecasts.isEmpty() ? null : (Calendar) forecasts.get(0).get("forecastExpectedReplacementDate");
    }
}
