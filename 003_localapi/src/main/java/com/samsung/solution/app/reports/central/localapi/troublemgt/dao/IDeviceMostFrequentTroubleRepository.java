package com.samsung.solution.app.reports.central.localapi.troublemgt.dao;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleDescriptor;

import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

/** The troubles that opened most often, over the rows the trouble-history facts left. */
public interface IDeviceMostFrequentTroubleRepository {

    /**
     * A row per trouble code, keyed by TroubleProperties.TroubleCode (Integer) and MaxCount (the
     * times it opened), most often first, then paged; for the given groups (the groups of the
     * managed domains), devices and severities (all when none are given) and period (an absent
     * bound is open).
     */
    List<Map<String, Object>> getTopTroubles(Collection<Long> groupIds, Collection<Long> deviceIds,
            Set<TroubleDescriptorSeverity> severityLevels, Calendar from, Calendar to, int start, int limit,
            Collection<Long> managedDomainIds);

    /** A descriptor of the trouble code (of any managed domain), or null when there is none. */
    TroubleDescriptor getTroubleDescriptor(Integer troubleCode);
}
