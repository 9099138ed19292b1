package com.samsung.solution.app.reports.central.business.troublemgt.report.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The values a report offers for its TroublePeriodType parameter, in order. */
public final class TroublePeriodTypeCapability {

    private final List<TroublePeriodType> values;

    public TroublePeriodTypeCapability(List<TroublePeriodType> values) {
        this.values = Collections.unmodifiableList(new ArrayList<TroublePeriodType>(values));
    }
}
