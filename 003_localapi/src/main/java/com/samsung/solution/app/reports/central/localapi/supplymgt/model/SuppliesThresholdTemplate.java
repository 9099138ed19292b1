package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

import java.util.Calendar;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * The supply levels (percent of capacity) of a managed domain at which a supply counts as empty
 * (or over), low (almost empty or over) and worth an early warning. A domain has one default template
 * and may assign others to models or devices.
 */
public class SuppliesThresholdTemplate {

    /** Its properties as the template listing names them (the bean's property names). */
    public static final IProperty<Long> DomainId = new PropertyImpl<Long>("domainId");
    public static final IProperty<String> TemplateName = new PropertyImpl<String>("templateName");
    public static final IProperty<String> TemplateDesc = new PropertyImpl<String>("templateDesc");
    public static final IProperty<Boolean> DefaultTemplate = new PropertyImpl<Boolean>("defaultTemplate");
    public static final IProperty<Calendar> CreateDate = new PropertyImpl<Calendar>("createDate");
    public static final IProperty<Calendar> ModifyDate = new PropertyImpl<Calendar>("modifyDate");

    private Long resourceId;
    private Long domainId;
    private String templateName;
    private String templateDesc;
    private Calendar createDate;
    private Calendar modifyDate;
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

    public String getTemplateDesc() {
        return templateDesc;
    }

    public void setTemplateDesc(String templateDesc) {
        this.templateDesc = templateDesc;
    }

    public Calendar getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Calendar createDate) {
        this.createDate = createDate;
    }

    public Calendar getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Calendar modifyDate) {
        this.modifyDate = modifyDate;
    }

    /** Its name (a listing sorted by a template sorts by the name). */
    @Override
    public String toString() {
        return templateName;
    }
}
