package com.samsung.solution.app.reports.central.localapi.troublemgt;

/** How long a trouble lasted: under a week, one to two weeks, two weeks to a month, over a month. */
public enum TimeRange {
    LessOneWeek, OneTwoWeeks, TwoWeeksOneMonth, MoreOneMonth
}
