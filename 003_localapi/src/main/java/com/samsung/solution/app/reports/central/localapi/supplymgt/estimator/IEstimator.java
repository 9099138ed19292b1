package com.samsung.solution.app.reports.central.localapi.supplymgt.estimator;

import java.util.Calendar;

/**
 * Estimates when a falling measure (a supply level) reaches its end, from the measures it is given.
 */
public interface IEstimator {

    void addMeasure(Calendar measurePoint, Long measureResult);

    void cleanHistory();

    /**
     * @return the estimated date as epoch milliseconds, or null when it can't be estimated
     */
    Long getEstimationResult();
}
