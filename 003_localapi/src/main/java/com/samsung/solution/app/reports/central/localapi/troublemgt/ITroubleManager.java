package com.samsung.solution.app.reports.central.localapi.troublemgt;

import java.util.Collection;
import java.util.Locale;

import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

/** The trouble catalogue: which troubles a device has, and their texts and severities. */
public interface ITroubleManager {

    /** The troubles a device's alert table, detected error state and supplies show now. */
    Collection<TroubleDescriptorContainer> getErrorCodeBasedDeviceTroubles(IDevice device);

    /** Stores every known descriptor the managed domain does not have yet. */
    void makePersistentDescriptors(Long managedDomainResourceId);

    String getTroubleDescription(Integer code);

    String getTroubleDescription(Integer code, Locale locale);

    /** The severity the code has in the device's managed domain. */
    IAlert.SeverityLevelEnum getDescriptorCustomSeverity(Integer code, IDevice device);

    String getTroubleDescriptionResourceKey(Integer code);

    String getTroubleSeverityLevelResourceKey(TroubleDescriptorSeverity severity);

    String getResourceString(String key);

    String getMarkerColorantResourceKey(String color);

    Boolean checkSuppressedDeviceAlert(IAlert alert);
}
