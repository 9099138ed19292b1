package com.samsung.solution.app.reports.central.localapi.troublemgt.resolver;

import java.util.List;

import net.xoaframework.devicemanagement.properties.types.IAlert;

/** Finds supply troubles from the levels of a device's supplies. */
public interface ISupplyLevelTroubleResolver extends ITroubleResolver {

    IAlert.GroupEnum getAlertGroup(Integer troubleCode);

    /** The alert codes a device would report for that trouble. */
    List<IAlert.CodeEnum> getAlertCode(Integer troubleCode);
}
