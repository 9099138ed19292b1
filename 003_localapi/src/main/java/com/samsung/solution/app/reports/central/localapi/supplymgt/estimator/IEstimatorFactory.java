/*
 * Gives callers new IEstimator instances through its one call, newEstimator.
 */
package com.samsung.solution.app.reports.central.localapi.supplymgt.estimator;

public interface IEstimatorFactory {

    IEstimator newEstimator();
}
