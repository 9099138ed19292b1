// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.solutionplatform.troublemgt;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * A trouble of a device, open while it has no end date. Its properties, joined to a device listing,
 * are named by the bean's property names. Two troubles are the same only if they are the same object.
 */
public class DeviceTrouble {

    public static final IProperty<Integer> Code = new PropertyImpl<Integer>("troubleCode");
    /** The trouble's description (its code's text). */
    public static final IProperty<String> Description = new PropertyImpl<String>("troubleDescription");
    public static final IProperty<TroubleDescriptorSeverity> SeverityLevel =
            new PropertyImpl<TroubleDescriptorSeverity>("troubleSeverityLevel");
    public static final IProperty<Calendar> DateBegin = new PropertyImpl<Calendar>("troubleDateBegin");
    public static final IProperty<Calendar> DateEnd = new PropertyImpl<Calendar>("troubleDateEnd");
    public static final IProperty<String> MarkerColorantValue = new PropertyImpl<String>("troubleMarkerColorantValue");

    /** The properties a device listing can join from a device's troubles. */
    public static final Collection<IProperty<?>> supportedProperties = Collections.unmodifiableList(
            Arrays.<IProperty<?>>asList(Code, Description, SeverityLevel, DateBegin, DateEnd, MarkerColorantValue));

    private Long id;
    private Long deviceId;
    private Integer troubleCode;
    private TroubleDescriptorSeverity troubleSeverityLevel;
    private Calendar troubleDateBegin;
    private Calendar troubleDateEnd;
    /** The index of the supply in the device's supplies table; -1 for a trouble of no supply. */
    private Integer troubleMarkerSupplyIndex = -1;
    private String troubleMarkerColorantValue;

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

    public Integer getTroubleCode() {
        return troubleCode;
    }

    public void setTroubleCode(Integer troubleCode) {
        this.troubleCode = troubleCode;
    }

    public TroubleDescriptorSeverity getTroubleSeverityLevel() {
        return troubleSeverityLevel;
    }

    public void setTroubleSeverityLevel(TroubleDescriptorSeverity troubleSeverityLevel) {
        this.troubleSeverityLevel = troubleSeverityLevel;
    }

    public Calendar getTroubleDateBegin() {
        return troubleDateBegin;
    }

    public void setTroubleDateBegin(Calendar troubleDateBegin) {
        this.troubleDateBegin = troubleDateBegin;
    }

    public Calendar getTroubleDateEnd() {
        return troubleDateEnd;
    }

    public void setTroubleDateEnd(Calendar troubleDateEnd) {
        this.troubleDateEnd = troubleDateEnd;
    }

    public Integer getTroubleMarkerSupplyIndex() {
        return troubleMarkerSupplyIndex;
    }

    public void setTroubleMarkerSupplyIndex(Integer troubleMarkerSupplyIndex) {
        this.troubleMarkerSupplyIndex = troubleMarkerSupplyIndex;
    }

    public String getTroubleMarkerColorantValue() {
        return troubleMarkerColorantValue;
    }

    public void setTroubleMarkerColorantValue(String troubleMarkerColorantValue) {
        this.troubleMarkerColorantValue = troubleMarkerColorantValue;
    }

    @Override
    public String toString() {
        return "DeviceTrouble[id=" + id + ", device=" + deviceId + ", code=" + troubleCode + ", severity="
                + troubleSeverityLevel + ", supply=" + troubleMarkerSupplyIndex + ", open=" + (troubleDateEnd == null) + "]";
    }
}
