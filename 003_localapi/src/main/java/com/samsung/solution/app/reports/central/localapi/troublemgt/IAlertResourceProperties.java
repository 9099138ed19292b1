/*
 * Declares the alert resource's property ids as interface constants, which are implicitly public,
 * static and final. AlertResourceImpl stores and reads every value by these ids, and any holder of
 * an alert resource reads them the same way. Each id string must be unique, since
 * AlertResourceImpl keys one map by id and a repeated id would make two properties share a value.
 */
package com.samsung.solution.app.reports.central.localapi.troublemgt;

import java.util.Calendar;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/** The properties of the alert resource a DEVICE_TROUBLE_RBTA event carries (see AlertResourceImpl). */
public interface IAlertResourceProperties {

    /**
     * Its value is also returned as the alert resource's id.
     */
    IProperty<Long> TroubleInstanceId = new PropertyImpl<Long>("troubleInstanceId");
    IProperty<Integer> AlertCode = new PropertyImpl<Integer>("alertCode");
    IProperty<String> AlertName = new PropertyImpl<String>("alertName");
    IProperty<String> AlertSeverityLevel = new PropertyImpl<String>("alertSeverityLevel");
    IProperty<Calendar> AlertDate = new PropertyImpl<Calendar>("alertDate");
    IProperty<String> AlertSupplyColor = new PropertyImpl<String>("alertSupplyColor");
    /**
     * The level and the capacity below are typed Integer here, while SupplyInformationResource
     * keeps them as Long, so the alert carries them in the narrower type.
     */
    IProperty<Integer> AlertSupplyCurrentLevel = new PropertyImpl<Integer>("alertSupplyCurrentLevel");
    IProperty<Integer> AlertSupplyMaxCapacity = new PropertyImpl<Integer>("alertSupplyMaxCapacity");
    IProperty<String> AlertSupplyDescription = new PropertyImpl<String>("alertSupplyDescription");
    IProperty<String> AlertSupplyType = new PropertyImpl<String>("alertSupplyType");
    IProperty<String> AlertSupplyUnit = new PropertyImpl<String>("alertSupplyUnit");
    IProperty<String> AlertSupplySerial = new PropertyImpl<String>("alertSupplySerial");
    IProperty<String> AlertSupplyModel = new PropertyImpl<String>("alertSupplyModel");
    /** The coverage as text (formatted by the resource's ISupplyPropertyFormatter). */
    IProperty<String> AlertSupplyCoverage = new PropertyImpl<String>("alertSupplyCoverage");
    /**
     * The number of times the unit was replaced, set as an Integer and read back unchanged.
     */
    IProperty<Integer> AlertSupplyReplacements = new PropertyImpl<Integer>("alertSupplyReplacements");
}
