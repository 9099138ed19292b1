package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import java.util.Calendar;

import net.xoaframework.devicemanagement.properties.types.IAlert;

import org.osgi.service.event.Event;

/**
 * Dummy class that implements IAlert interface just to be able toprovide custom Alerts into companion.
 *
 */
public class SeverityLevelAlert implements IAlert {

    private CodeEnum prtAlertCode;
    private GroupEnum prtAlertGroup;
    private String prtAlertDescription;
    private SeverityLevelEnum prtAlertSeverityLevel;
    /**
     * The constructor that takes fake leaves this at 0, and the constructor that takes a location
     * leaves fake false.
     */
    private int prtAlertLocation;
    private boolean fake;

    /**
     * Constructor for SeverityLevelAlert class.
     *
     * @param prtAlertCode what code to set
     * @param prtAlertGroup what group to set
     * @param description what description to set
     * @param prtAlertSeverityLevel what severit level to set
     * @param fake If set, it indicates that this alert is never to be published and is solely for companion proper function
     */
    public SeverityLevelAlert(CodeEnum prtAlertCode, GroupEnum prtAlertGroup,
                    String description, SeverityLevelEnum prtAlertSeverityLevel, boolean fake) {
        // prtAlertLocation is not set here, so getPrtAlertLocation returns 0.
        this.prtAlertCode = prtAlertCode;
        this.prtAlertGroup = prtAlertGroup;
        this.prtAlertDescription = description;
        this.prtAlertSeverityLevel = prtAlertSeverityLevel;
        this.fake = fake;
    }

    /**
     * Constructor for SeverityLevelAlert class.
     *
     * @param prtAlertCode what code to set
     * @param prtAlertGroup what group to set
     * @param description what description to set
     * @param prtAlertSeverityLevel what severit level to set
     * @param prtAlertLocation what index to set
     */
    public SeverityLevelAlert(CodeEnum prtAlertCode, GroupEnum prtAlertGroup,
            String description, SeverityLevelEnum prtAlertSeverityLevel, int prtAlertLocation) {
        this.prtAlertCode = prtAlertCode;
        this.prtAlertGroup = prtAlertGroup;
        this.prtAlertDescription = description;
        this.prtAlertSeverityLevel = prtAlertSeverityLevel;
        this.prtAlertLocation = prtAlertLocation;
    }

    /**
     * Method that can construct OSGi event.
     * @param topic channel/topic for the communication
     * @param providerId id of the provider
     * @param serviceId id of the service that the event is targeted to
     *
     * @return created OSGi event
     */
    public Event toEvent(String topic, String providerId, String serviceId) {
        return null;
    }

    /**
     * Method that returns index of the device alert.
     */
    @Override
    public Integer getPrtAlertIndex() {
        // No index is kept, so callers must handle null.
        return null;
    }

    /**
     * Method that returns alert severity level.
     */
    @Override
    public SeverityLevelEnum getPrtAlertSeverityLevel() {
        return prtAlertSeverityLevel;
    }

    /**
     * Method that returns alert training level.
     */
    @Override
    public TrainingLevelEnum getPrtAlertTrainingLevel() {
        // The training level is fixed at Unknown because no value is stored.
        return TrainingLevelEnum.Unknown;
    }

    /**
     * Method that returns alert group.
     */
    @Override
    public GroupEnum getPrtAlertGroup() {
        return prtAlertGroup;
    }

    /**
     * Method that returns alert group index.
     */
    @Override
    public Integer getPrtAlertGroupIndex() {
        // No group index is kept, so callers must handle null.
        return null;
    }

    /**
     * Method that returns alert location.
     */
    @Override
    public Integer getPrtAlertLocation() {
        // location holds the value given at construction, e.g. the negated trouble code
        return prtAlertLocation;
    }

    /**
     * Method that returns alert code.
     */
    @Override
    public CodeEnum getPrtAlertCode() {
        return prtAlertCode;
     }

    /**
     * Method that returns alert description.
     */
    @Override
    public String getPrtAlertDescription() {
        return prtAlertDescription;
    }

    /**
     * Method that returns alert time.
     */
    @Override
    public Calendar getPrtAlertTime() {
        // No timestamp is kept, so callers must handle null.
        return null;
    }

    /**
     * Method that indicates if this alert is never to be published and is solely for companion proper function.
     * @return true if this alert is never to be published and is solely for companion proper function
     */
    public boolean isFake() {
        return fake;
    }

    /**
     * The description is the only field that can change after construction.
     */
    public void setPrtAlertDescription(String prtAlertDescription) {
        this.prtAlertDescription = prtAlertDescription;
    }
}
