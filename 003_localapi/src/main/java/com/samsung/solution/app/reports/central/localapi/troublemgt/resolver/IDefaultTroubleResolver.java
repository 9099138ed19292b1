package com.samsung.solution.app.reports.central.localapi.troublemgt.resolver;

/** Finds one kind of trouble from an alert (group and code) and/or a detected error state bit. */
public interface IDefaultTroubleResolver extends ITroubleResolver {
}
