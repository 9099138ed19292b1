package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

/**
 * The supply levels (percent of capacity) of a managed domain at which a supply counts as empty
 * (or over), low (almost empty or over) and worth an early warning. A domain has one default template
 * and may assign others to models or devices.
 */
public class SuppliesThresholdTemplate {

    private Long resourceId;
    private Long domainId;
    private String templateName;
    private boolean defaultTemplate;
    private Integer emptyLevel;
    private Integer lowLevel;
    private Integer earlyWarningLevel;

    /** A template with the default levels: empty at 0 %, low at 10 %, early warning at 25 %. */
    public static SuppliesThresholdTemplate initializedToDefaultValue() {
        SuppliesThresholdTemplate template = new SuppliesThresholdTemplate();
        template.setEmptyLevel(0);
        template.setLowLevel(10);
        template.setEarlyWarningLevel(25);
        return template;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public boolean getDefaultTemplate() {
        return defaultTemplate;
    }

    public void setDefaultTemplate(boolean defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    public Integer getEmptyLevel() {
        return emptyLevel;
    }

    public void setEmptyLevel(Integer emptyLevel) {
        this.emptyLevel = emptyLevel;
    }

    public Integer getLowLevel() {
        return lowLevel;
    }

    public void setLowLevel(Integer lowLevel) {
        this.lowLevel = lowLevel;
    }

    public Integer getEarlyWarningLevel() {
        return earlyWarningLevel;
    }

    public void setEarlyWarningLevel(Integer earlyWarningLevel) {
        this.earlyWarningLevel = earlyWarningLevel;
    }
}
