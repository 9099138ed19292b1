package com.samsung.solution.app.reports.central.localapi.troublemgt.model;

/** One row of the trouble spec: an error code device alerts name, its alert category and severity. */
public class TroubleSpecData {

    private Long id;
    private String errorCategory;
    private String errorCode;
    private String severityLevel;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** A trouble's string key or own category; "suppressed" marks the error code as suppressed. */
    public String getErrorCategory() {
        return errorCategory;
    }

    public void setErrorCategory(String errorCategory) {
        this.errorCategory = errorCategory;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /** The name of an alert severity (Critical, Warning, Other). */
    public String getSeverityLevel() {
        return severityLevel;
    }

    public void setSeverityLevel(String severityLevel) {
        this.severityLevel = severityLevel;
    }
}
