/*
 * Keeps one level point a day per supply and replays the stored trend. handleSupplyForecastTrend
 * reads the supply's points through points(), compares the reading with the newest point, and then
 * adds, updates or clears points. getTrend returns the same points as a date-to-level map in date
 * order. Points are ForecastTrendPoint entities, so an update to a loaded point is written when
 * the transaction flushes.
 */
package com.samsung.solution.app.reports.central.persistence.supplymgt;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;

import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesForecastTrendDataRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.MarkerSuppliesForecastTrendDataEnum;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceMarkerSupplies;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.utils.XoaSystemTime;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * The supplies' forecast trends over Hibernate: per supply (device, type, colorant) one point a day
 * (the host's clock) of the level in percent since the supply was last filled. A lower level on a
 * new day adds a point, a lower level on the same day replaces that day's point, a higher level
 * restarts the trend; the same level on the same day, or a level not measured, changes nothing.
 */
@Transactional
public class MarkerSuppliesForecastTrendDataRepository implements IMarkerSuppliesForecastTrendDataRepository {

    private final SessionFactory sessionFactory;

    public MarkerSuppliesForecastTrendDataRepository(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }

    /**
     * A supply is matched by device, type and colorant, a null colorant with is null. Points come
     * oldest first, so the last element is the newest.
     */
    private List<ForecastTrendPoint> points(DeviceMarkerSupplies ms) {
        String colorant = ms.getPrtMarkerColorantValue();
        Query<ForecastTrendPoint> query = session().createQuery("from ForecastTrendPoint where deviceId = :device and suppliesType = :type"
                + (colorant == null ? " and colorantValue is null" : " and colorantValue = :colorant") + " order by pointDate",
                ForecastTrendPoint.class).setParameter("device", ms.getDeviceId()).setParameter("type", ms.getPrtMarkerSuppliesType());
        return (colorant == null ? query : query.setParameter("colorant", colorant)).list();
    }

    @Override
    public MarkerSuppliesForecastTrendDataEnum handleSupplyForecastTrend(DeviceMarkerSupplies ms) {
        Integer percent = ms.getLevelAsPercent();
        // Readings without a device, without a type, or without a non-negative percent are left
        // out and change no point.
        if (ms.getDeviceId() == null || ms.getPrtMarkerSuppliesType() == null || percent == null || percent < 0) {
            return MarkerSuppliesForecastTrendDataEnum.Skipped;
        }
        Calendar today = XoaSystemTime.getCalendar();
        // Truncates the host's time to midnight, so every reading of a day gets the same pointDate
        // and the day test below compares whole days.
        Calendar day = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        List<ForecastTrendPoint> points = points(ms);
        ForecastTrendPoint last = points.isEmpty() ? null : points.get(points.size() - 1);
        MarkerSuppliesForecastTrendDataEnum result = MarkerSuppliesForecastTrendDataEnum.Included;
        // A rise above the newest point means the supply was refilled: every stored point is
        // deleted and, falling through, today's reading starts the new trend. For example, points
        // 60 and 40 followed by a 90 reading leave one point of 90 and return Replaced.
        if (last != null && percent > last.getRemaining()) {
            for (ForecastTrendPoint point : points) {
                session().delete(point);
            }
            result = MarkerSuppliesForecastTrendDataEnum.Replaced;
        } else if (last != null && !last.getPointDate().before(day)) {
            if (percent.longValue() == last.getRemaining()) {
                return MarkerSuppliesForecastTrendDataEnum.Skipped;
            }
            last.setRemaining(percent.longValue());
            return result;
        }
        // Reached with no points, after a refill, or when the newest point is from an earlier day
        // and the level is not higher. An equal level on a new day still adds a point, so 60
        // yesterday and 60 today give two points.
        ForecastTrendPoint point = new ForecastTrendPoint();
        point.setDeviceId(ms.getDeviceId());
        point.setSuppliesType(ms.getPrtMarkerSuppliesType());
        point.setColorantValue(ms.getPrtMarkerColorantValue());
        point.setPointDate(day);
        point.setRemaining(percent.longValue());
        session().save(point);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public LinkedHashMap<Calendar, Long> getTrend(DeviceMarkerSupplies ms) {
        LinkedHashMap<Calendar, Long> trend = new LinkedHashMap<Calendar, Long>();
        for (ForecastTrendPoint point : points(ms)) {
            // Each date is copied into a new calendar, so a caller changing a key does not change
            // the loaded entity.
            Calendar day = new GregorianCalendar();
            day.setTimeInMillis(point.getPointDate().getTimeInMillis());
            trend.put(day, point.getRemaining());
        }
        return trend;
    }

    /** True when the reading's level is 0 %: the supply is out. */
    @Override
    public boolean todayMarkerSupplyForecast(DeviceMarkerSupplies ms) {
        // Null is tested first because comparing a null Integer with 0 unboxes it and throws.
        return ms.getLevelAsPercent() != null && ms.getLevelAsPercent() == 0;
    }
}
