/*
 * Collects, for one alert category, a list of MIB code strings, a list of resolvers and a single
 * trouble descriptor, and tracks a default severity that can only rise. Alert severities should be
 * fed through applyDefaultSeverity before createTroubleDescriptor, because the descriptor is built
 * once, from whatever default severity holds at that first call, and is then cached.
 * setTroubleDescriptor can replace the cached instance at any time. Both lists are returned as the
 * live instances, so callers can add to them directly.
 */
package com.samsung.solution.app.reports.central.business.troublemgt;

import com.samsung.solution.app.reports.central.business.troublemgt.resolver.DefaultTroubleResolver;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptor;

import java.util.ArrayList;
import java.util.List;

import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

/**
 * TroubleSpecItem.
 */
public class TroubleSpecItem {

    /**
     * TroubleSpecItem.
     * 
     * @param alertCategory alertCategory
     */
    public TroubleSpecItem(String alertCategory) {
        this.alertCategory = alertCategory;
    }

    /**
     * addMibAlert.
     * 
     * @param mibCode mibCode
     */
    public void addMibAlert(String mibCode) {
        // Duplicates are kept, insertion order is preserved, and null is accepted.
        mibCodesList.add(mibCode);
    }

    /**
     * createTroubleDescriptor.
     * 
     * @param tdCode tdCode
     * @return ITroubleDescriptor
     */
    public ITroubleDescriptor createTroubleDescriptor(Integer tdCode) {
        // Creation is lazy. The first call fixes the code, severity and category, and later calls
        // return the same instance and ignore tdCode. If setTroubleDescriptor already stored a
        // descriptor, that descriptor is returned unchanged.
        if (tDescriptor == null) {
            tDescriptor = new DefaultTroubleDescriptorImpl(tdCode, defaultSeverity, alertCategory);
        }
        return tDescriptor;
    }

    /**
     * getAlertCategory.
     * 
     * @return String
     */
    public String getAlertCategory() {
        return alertCategory;
    }

    /**
     * setTroubleDescriptor.
     * 
     * @param tDescriptor tDescriptor
     */
    public void setTroubleDescriptor(ITroubleDescriptor tDescriptor) {
        this.tDescriptor = tDescriptor;
    }

    /**
     * getResolvers.
     * 
     * @return List<DefaultTroubleResolver>
     */
    public List<DefaultTroubleResolver> getResolvers() {
        // Returns the live list, not a copy, and this class has no other method that fills it.
        return tResolversList;
    }

    /**
     * getTroubleDescriptor.
     * 
     * @return ITroubleDescriptor
     */
    public ITroubleDescriptor getTroubleDescriptor() {
        return tDescriptor;
    }

    /**
     * getMibErrorCodes.
     * 
     * @return List<String>
     */
    public List<String> getMibErrorCodes() {
        return mibCodesList;
    }

    /**
     * applyDefaultSeverity.
     * 
     * @param severity severity
     */
    public void applyDefaultSeverity(IAlert.SeverityLevelEnum severity) {
        // will apply default severity if old severity is not Critical
        if (defaultSeverity == TroubleDescriptorSeverity.Critical) {
            // Critical is sticky: once it is reached, later Warning or lower alerts cannot lower
            // it.
            return;
        }
        // Any value other than Critical or Warning, including null, leaves the default unchanged.
        // For example, Warning then Critical gives Critical, while Critical then Warning stays
        // Critical.
        if (severity == IAlert.SeverityLevelEnum.Critical) {
            defaultSeverity = TroubleDescriptorSeverity.Critical;
        } else if (severity == IAlert.SeverityLevelEnum.Warning) {
            defaultSeverity = TroubleDescriptorSeverity.Warning;
        }
    }

    /** tResolversList */
    private List<DefaultTroubleResolver> tResolversList = new ArrayList<DefaultTroubleResolver>();
    /** mibCodesList */
    private List<String> mibCodesList = new ArrayList<String>();
    /** alertCategory */
    private String alertCategory;

    /** tDescriptor */
    private ITroubleDescriptor tDescriptor;
    /** defaultSeverity */
    private TroubleDescriptorSeverity defaultSeverity = TroubleDescriptorSeverity.Information;

}
