package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

/** The events of a supply's lifecycle, each stamped on its lifecycle record. */
public enum EventType {
    Install, Low, Empty, Replace
}
