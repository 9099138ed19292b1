package com.samsung.solution.app.reports.central.business.troublemgt.report.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The values a report offers for its SeverityLevelType parameter, in order. */
public final class SeverityLevelTypeCapability {

    private final List<SeverityLevelType> values;

    public SeverityLevelTypeCapability(List<SeverityLevelType> values) {
        this.values = Collections.unmodifiableList(new ArrayList<SeverityLevelType>(values));
    }
}
