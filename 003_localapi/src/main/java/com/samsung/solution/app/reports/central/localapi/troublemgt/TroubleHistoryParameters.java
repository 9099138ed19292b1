package com.samsung.solution.app.reports.central.localapi.troublemgt;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

/**
 * A trouble report's options: a device history report's, "severityLevels" (names of
 * TroubleDescriptorSeverity) and "timeRanges" (names of TimeRange, how long ago a trouble began).
 */
public class TroubleHistoryParameters extends DeviceHistoryParameters {

    private final Set<TroubleDescriptorSeverity> severityLevels;
    private final Set<TimeRange> timeRanges;

    public TroubleHistoryParameters(String json) {
        super(json);
        this.severityLevels = values(TroubleDescriptorSeverity.class, stringList(getJson().get("severityLevels")));
        this.timeRanges = values(TimeRange.class, stringList(getJson().get("timeRanges")));
    }

    private static <E extends Enum<E>> Set<E> values(Class<E> type, List<String> names) {
        if (names == null) {
            return null;
        }
        Set<E> values = EnumSet.noneOf(type);
        for (String name : names) {
            values.add(Enum.valueOf(type, name));
        }
        return values;
    }

    /** The severities the report is on, or null when the options name none. */
    public Set<TroubleDescriptorSeverity> getSeverityLevels() {
        return severityLevels;
    }

    /** How long ago the troubles began, or null when the options name none. */
    public Set<TimeRange> getTimeRanges() {
        return timeRanges;
    }
}
