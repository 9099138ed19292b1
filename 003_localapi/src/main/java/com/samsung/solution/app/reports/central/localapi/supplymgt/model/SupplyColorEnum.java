package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

/** The toner colours, named as devices name their colorants. */
public enum SupplyColorEnum {
    cyan, magenta, yellow, black
}
