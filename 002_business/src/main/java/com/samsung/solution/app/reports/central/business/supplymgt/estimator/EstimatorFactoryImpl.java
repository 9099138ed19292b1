/*
 * Supplies estimators. Each newEstimator call returns a new, separate EstimatorRlsImpl that starts
 * with an empty history, so callers never share measurement lists.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.estimator;

import com.samsung.solution.app.reports.central.localapi.supplymgt.estimator.IEstimator;
import com.samsung.solution.app.reports.central.localapi.supplymgt.estimator.IEstimatorFactory;

public class EstimatorFactoryImpl implements IEstimatorFactory {

    public EstimatorFactoryImpl() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IEstimator newEstimator() {
        return new EstimatorRlsImpl();
    }
}
