/*
 * Gives the operation-rate report its column properties by reusing the resource's own property
 * constants, so a report column and the resource row share one property name.
 */
package com.samsung.solution.app.reports.central.localapi.slamgt;

import com.samsung.solution.app.reports.central.localapi.slamgt.model.OperationRateResource;

import net.xoaframework.ext.types.IProperty;

/** The operation-rate report's columns: those of OperationRateResource. */
public interface SlaProperties {

    IProperty<Long> OperationTime = OperationRateResource.OperationTime;
    /**
     * Named differently from its source, TroubleCount.
     */
    IProperty<Long> NumberOfTroubles = OperationRateResource.TroubleCount;
    IProperty<Long> TroubleFixTime = OperationRateResource.TroubleFixTime;
    IProperty<Long> OperationRate = OperationRateResource.OperationRate;
}
