/*
 * Holds one printer alert as a mutable value object that implements ICategoryAlert. It can be
 * filled field by field, from six explicit values, or by copying an IAlert. Equality and hash code
 * use only four fields: code, description, group and location. Two alerts that differ in index,
 * severity, time, training level, category or source therefore still count as equal, which decides
 * how they behave in sets and as map keys. Category and source are never copied from an IAlert,
 * and isPrtDeviceSource depends only on the source set through its setter.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import com.samsung.solution.app.devicemgt.central.localapi.troublemgt.model.AlertSource;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement.ICategoryAlert;

import java.util.Calendar;

import net.xoaframework.devicemanagement.properties.types.IAlert;

import org.osgi.service.event.Event;

/**
 * Alert.
 */
public class Alert implements ICategoryAlert {

    /**
     * Alert.
     */
    public Alert() {
        // default constructor
    }

    /**
     * Alert.
     * 
     * @param prtAlertCode          prtAlertCode
     * @param prtAlertGroup         prtAlertGroup
     * @param prtAlertDescription   prtAlertDescription
     * @param prtAlertLocation      prtAlertLocation
     * @param alertSeverityLevel    alertSeverityLevel
     * @param prtAlertCategory      prtAlertCategory
     */
    public Alert(IAlert.CodeEnum prtAlertCode, IAlert.GroupEnum prtAlertGroup, String prtAlertDescription, 
            Integer prtAlertLocation, IAlert.SeverityLevelEnum alertSeverityLevel, String prtAlertCategory) {
        // Group index, alert index, time, training level and source are left null by this
        // constructor.
        this.prtAlertCode = prtAlertCode;
        this.prtAlertGroup = prtAlertGroup;
        this.prtAlertDescription = prtAlertDescription;
        this.prtAlertSeverityLevel = alertSeverityLevel;
        this.prtAlertCategory = prtAlertCategory;
        this.prtAlertLocation = prtAlertLocation;
        
    }

    /**
     * Alert.
     * 
     * @param alert alert
     */
    public Alert(IAlert alert) {
        // A null alert yields an object whose fields are all null, the same as the default
        // constructor. Even for a non-null alert, category and source are not copied.
        if (alert != null) {
            this.prtAlertCode = alert.getPrtAlertCode();
            this.prtAlertDescription = alert.getPrtAlertDescription();
            this.prtAlertGroup = alert.getPrtAlertGroup();
            this.prtAlertGroupIndex = alert.getPrtAlertGroupIndex();
            this.prtAlertIndex = alert.getPrtAlertIndex();
            this.prtAlertLocation = alert.getPrtAlertLocation();
            this.prtAlertSeverityLevel = alert.getPrtAlertSeverityLevel();
            this.prtAlertTime = alert.getPrtAlertTime();
            this.prtAlertTrainingLevel = alert.getPrtAlertTrainingLevel();
        }
    }

    /**
     * getPrtAlertCode.
     * 
     * @return CodeEnum
     */
    @Override
    public IAlert.CodeEnum getPrtAlertCode() {
        return this.prtAlertCode;
    }

    /**
     * getPrtAlertDescription.
     * 
     * @return String
     */
    @Override
    public String getPrtAlertDescription() {
        return this.prtAlertDescription;
    }

    /**
     * getPrtAlertGroup.
     * 
     * @return GroupEnum
     */
    @Override
    public IAlert.GroupEnum getPrtAlertGroup() {
        return this.prtAlertGroup;
    }

    /**
     * getPrtAlertGroupIndex.
     * 
     * @return Integer
     */
    public Integer getPrtAlertGroupIndex() {
        return this.prtAlertGroupIndex;
    }

    /**
     * getPrtAlertIndex.
     * 
     * @return Integer
     */
    public Integer getPrtAlertIndex() {
        return this.prtAlertIndex;
    }

    /**
     * getPrtAlertLocation.
     * 
     * @return Integer
     */
    @Override
    public Integer getPrtAlertLocation() {
        return this.prtAlertLocation;
    }

    /**
     * getPrtAlertSeverityLevel.
     * 
     * @return SeverityLevelEnum
     */
    public IAlert.SeverityLevelEnum getPrtAlertSeverityLevel() {
        return this.prtAlertSeverityLevel;
    }

    /**
     * getPrtAlertTime.
     * 
     * @return Calendar
     */
    public Calendar getPrtAlertTime() {
        return this.prtAlertTime;
    }

    /**
     * getPrtAlertTrainingLevel.
     * 
     * @return TrainingLevelEnum
     */
    public IAlert.TrainingLevelEnum getPrtAlertTrainingLevel() {
        return this.prtAlertTrainingLevel;
    }

    /**
     * setPrtAlertCode.
     * 
     * @param prtAlertCode prtAlertCode
     */
    public void setPrtAlertCode(IAlert.CodeEnum prtAlertCode) {
        this.prtAlertCode = prtAlertCode;
    }

    /**
     * setPrtAlertDescription.
     * 
     * @param prtAlertDescription prtAlertDescription
     */
    public void setPrtAlertDescription(String prtAlertDescription) {
        this.prtAlertDescription = prtAlertDescription;
    }

    /**
     * setPrtAlertGroup.
     * 
     * @param prtAlertGroup prtAlertGroup
     */
    public void setPrtAlertGroup(IAlert.GroupEnum prtAlertGroup) {
        this.prtAlertGroup = prtAlertGroup;
    }

    /**
     * setPrtAlertGroupIndex.
     * 
     * @param prtAlertGroupIndex prtAlertGroupIndex
     */
    public void setPrtAlertGroupIndex(Integer prtAlertGroupIndex) {
        this.prtAlertGroupIndex = prtAlertGroupIndex;
    }

    /**
     * setPrtAlertIndex.
     * 
     * @param prtAlertIndex prtAlertIndex
     */
    public void setPrtAlertIndex(Integer prtAlertIndex) {
        this.prtAlertIndex = prtAlertIndex;
    }

    /**
     * setPrtAlertLocation.
     * 
     * @param prtAlertLocation prtAlertLocation
     */
    public void setPrtAlertLocation(Integer prtAlertLocation) {
        this.prtAlertLocation = prtAlertLocation;
    }

    /**
     * setPrtAlertSeverityLevel.
     * 
     * @param prtAlertSeverityLevel prtAlertSeverityLevel
     */
    public void setPrtAlertSeverityLevel(IAlert.SeverityLevelEnum prtAlertSeverityLevel) {
        this.prtAlertSeverityLevel = prtAlertSeverityLevel;
    }

    /**
     * setPrtAlertTime.
     * 
     * @param prtAlertTime prtAlertTime
     */
    public void setPrtAlertTime(Calendar prtAlertTime) {
        this.prtAlertTime = prtAlertTime;
    }

    /**
     * setPrtAlertTrainingLevel.
     * 
     * @param prtAlertTrainingLevel prtAlertTrainingLevel
     */
    public void setPrtAlertTrainingLevel(IAlert.TrainingLevelEnum prtAlertTrainingLevel) {
        this.prtAlertTrainingLevel = prtAlertTrainingLevel;
    }

    /**
     * toEvent.
     * 
     * @param eventType     eventType
     * @param providerId    providerId
     * @param serviceId     serviceId
     * @return always null
     */
    public Event toEvent(String eventType, String providerId, String serviceId) {
        // Builds no event: it returns null for every argument.
        return null;
    }

    /**
     * equals.
     * 
     * @param obj obj
     * @return boolean
     */
    @Override
    public boolean equals(Object obj) {
        // Identity shortcut; it also makes equals reflexive without comparing any fields.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // Alert, and equals stays symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Alert other = (Alert) obj;
        // Enums are compared by reference, and two null codes count as equal.
        if (prtAlertCode != other.prtAlertCode) {
            return false;
        }
        // Null-safe check: both descriptions null match, while exactly one null does not.
        if (prtAlertDescription == null) {
            if (other.prtAlertDescription != null) {
                return false;
            }
        } else if (!prtAlertDescription.equals(other.prtAlertDescription)) {
            return false;
        }
        if (prtAlertGroup != other.prtAlertGroup) {
            return false;
        }

        // The boxed Integer is compared with equals, not ==, because two Integer objects holding
        // the same value may be distinct instances.
        if (prtAlertLocation == null) {
            if (other.prtAlertLocation != null) {
                return false;
            }
        } else if (!prtAlertLocation.equals(other.prtAlertLocation)) {
            return false;
        }
        // Severity, indices, time, training level, category and source play no part in equality.
        return true;
    }

    /**
     * hashCode.
     * 
     * @return int
     */
    @Override
    public int hashCode() {
        // Combines the same four fields that equals uses, so equal alerts always share a hash, and
        // a null field adds 0. For example, with all four fields null the result is
        // ((((31·1)·31)·31)·31) = 923521.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((prtAlertCode == null) ? 0 : prtAlertCode.hashCode());
        result = prime * result + ((prtAlertDescription == null) ? 0 : prtAlertDescription.hashCode());
        result = prime * result + ((prtAlertGroup == null) ? 0 : prtAlertGroup.hashCode());
        result = prime * result + ((prtAlertLocation == null) ? 0 : prtAlertLocation.hashCode());
        return result;
    }

    /**
     * getPrtAlertCategory.
     * 
     * @return String
     */
    public String getPrtAlertCategory() {
        return this.prtAlertCategory;
    }

    /**
     * setPrtAlertCategory.
     * 
     * @param prtAlertCategory prtAlertCategory
     */
    public void setPrtAlertCategory(String prtAlertCategory) {
        this.prtAlertCategory = prtAlertCategory;
    }
    
    /**
     * setPrtAlertSource.
     * 
     * @param alertSource alertSource
     */
    public void setPrtAlertSource(AlertSource alertSource) {
        this.prtAlertSource = alertSource;
    }

    /**
     * isPrtDeviceSource.
     * 
     * @return boolean
     */
    public boolean isPrtDeviceSource() {
        // Returns true only when the source set through setPrtAlertSource is DEVICE. With no
        // source set, the result is false.
        if (this.prtAlertSource != null && this.prtAlertSource == AlertSource.DEVICE) {
            return true;
        }

        return false;
    }
    
    /** prtAlertCode */
    private IAlert.CodeEnum prtAlertCode;
    /** prtAlertDescription */
    private String prtAlertDescription;
    /** prtAlertGroup */
    private IAlert.GroupEnum prtAlertGroup;
    /** prtAlertGroupIndex */
    private Integer prtAlertGroupIndex;
    /** prtAlertIndex */
    private Integer prtAlertIndex;
    /** prtAlertLocation */
    private Integer prtAlertLocation;
    /** prtAlertSeverityLevel */
    private IAlert.SeverityLevelEnum prtAlertSeverityLevel;
    /** prtAlertTime */
    private Calendar prtAlertTime;
    /** prtAlertTrainingLevel */
    private IAlert.TrainingLevelEnum prtAlertTrainingLevel;
    /** prtAlertCategory */
    private String prtAlertCategory;
    /** prtAlertSource */
    private AlertSource prtAlertSource;
 
}
