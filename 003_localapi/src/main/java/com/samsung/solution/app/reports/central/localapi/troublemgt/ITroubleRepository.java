package com.samsung.solution.app.reports.central.localapi.troublemgt;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleSpecData;

import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;

/** Stores troubles, trouble descriptors per managed domain, the trouble spec and supply levels. */
public interface ITroubleRepository {

    /** Every row of the trouble spec (alert category, error code, severity). */
    List<TroubleSpecData> getTroubleSpecList();

    /** The descriptor of the code in the managed domain, or null. */
    TroubleDescriptor getTroubleDescriptor(Integer troubleCode, Long managedDomainId);

    /** The managed domain's descriptors whose code is in the list. */
    List<TroubleDescriptor> getTroubleDescriptors(List<Integer> troubleCodes, Long managedDomainId);

    void saveTroubleDescriptor(TroubleDescriptor troubleDescriptor);

    /** The supply level of that trouble set for the device, or null. */
    Integer getDeviceSupplyLevel(Long deviceId, Integer troubleCode);

    /** The supply level of that trouble set for the device group, or null. */
    Integer getDeviceGroupSupplyLevel(Long groupId, Integer troubleCode);

    /** The supply levels set for the device, by trouble code (as text); empty if none. */
    Map<String, Integer> getDeviceSupplyLevel(Long deviceId, Long managedDomainId);

    /** The supply levels set for the device group, by trouble code (as text); empty if none. */
    Map<String, Integer> getDeviceGroupSupplyLevel(Long groupId, Long managedDomainId);

    /** The supply levels of the managed domain's descriptors, by trouble code (as text). */
    Map<String, Integer> getDefaultSupplyLevel(Long managedDomainId);

    /** The device's open troubles (a list the caller may add to). */
    List<DeviceTrouble> getDeviceTroublesCurrent(Long deviceId);

    /** Inserts (assigning its id at once) or updates the trouble. */
    void saveTrouble(DeviceTrouble trouble);

    /** Removes the device's troubles and supply levels. */
    void deleteOnDeviceRemoved(Long deviceId);

    /** Removes the group's supply levels. */
    void deleteOnGroupRemoved(Long groupId);

    /** Removes the managed domain's descriptors. */
    void removeManagedDomainDescriptors(Long managedDomainId);

    /** Removes the troubles that ended before the date. */
    void removeCurrentTroubleHistory(Calendar date);
}
