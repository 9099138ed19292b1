/*
 * Holds one supply-level setting as a plain Hibernate bean with an id, a device id or a group id,
 * a trouble code and the level; TroubleRepository reads it by device or group and trouble code,
 * and deletes it when its device or group is removed.
 */
package com.samsung.solution.app.reports.central.persistence.troublemgt;

/** The supply level at which a supply trouble starts, set for one device or one device group. */
public class SupplyLevel {

    private Long id;
    private Long deviceId;
    private Long groupId;
    private Integer troubleCode;
    private Integer supplyLevel;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Integer getTroubleCode() {
        return troubleCode;
    }

    public void setTroubleCode(Integer troubleCode) {
        this.troubleCode = troubleCode;
    }

    public Integer getSupplyLevel() {
        return supplyLevel;
    }

    public void setSupplyLevel(Integer supplyLevel) {
        this.supplyLevel = supplyLevel;
    }
}
