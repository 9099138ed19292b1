/*
 * Defines the three report parameters for supplies: supply type, supply status and lifecycle
 * event. Each one pairs a parameter tag, made by CommonReportParameters.newValueTag, with a fixed
 * capability list of choices. Every choice is a StringWithId that joins the option value to its
 * label id, and "all" comes first in each list. Everything here is a static constant, built when
 * the class is loaded.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.report.types;

import java.util.Arrays;

import com.samsung.solution.app.reports.central.business.common.StringIds;

import net.xoaframework.reportgenerator.ReportParameter;
import net.xoaframework.solutionplatform.reportgenerator.CommonReportParameters;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithIdList;

/**
 * The supply report parameters: supply type, supply status and lifecycle event, each a choice (the
 * value the report options take, with its label's key) among a fixed list, "all" first.
 */
public final class MarkerSuppliesReportParameters {

    /**
     * The same instance is the first entry in the type list, so code holding this constant also
     * holds that list entry.
     */
    public static final StringWithId reportMarkerSuppliesTypeAll = new StringWithId("all", StringIds.ALL);
    /**
     * The list order is the order in which the choices are offered. Each value string is the
     * option value as written, for example "transfer belt" with a space.
     */
    public static final StringWithIdList reportMarkerSuppliesTypeCapability = new StringWithIdList(Arrays.asList(
            reportMarkerSuppliesTypeAll, new StringWithId("Toner", StringIds.TONER_TYPE), new StringWithId("Opc", StringIds.OPC),
            new StringWithId("Developer", StringIds.DEVELOPER), new StringWithId("Fuser", StringIds.FUSER),
            new StringWithId("transfer belt", StringIds.TRANSFER_BELT),
            new StringWithId("transfer cleaner", StringIds.TRANSFER_CLEANER), new StringWithId("Staples", StringIds.STAPLES)));
    /**
     * The tag is named "MarkerSuppliesType", and its value is one StringWithId chosen from a
     * StringWithIdList.
     */
    public static final ReportParameter<StringWithId, StringWithIdList> MARKER_SUPPLIES_TYPE =
            CommonReportParameters.newValueTag("MarkerSuppliesType", StringWithId.class, StringWithIdList.class);

    public static final StringWithId reportStatusTypeAll = new StringWithId("all", StringIds.ALL);
    /**
     * The value "Ready" takes the NORMAL label, and "Low" and "Empty" take the same label ids as
     * the event choices.
     */
    public static final StringWithIdList reportStatusTypeCapability = new StringWithIdList(Arrays.asList(reportStatusTypeAll,
            new StringWithId("Ready", StringIds.NORMAL), new StringWithId("Low", StringIds.LOW),
            new StringWithId("Empty", StringIds.EMPTY)));
    public static final ReportParameter<StringWithId, StringWithIdList> STATUS_TYPE =
            CommonReportParameters.newValueTag("StatusType", StringWithId.class, StringWithIdList.class);

    /**
     * Unlike the other two lists, "all" here is a new instance that has no constant of its own.
     */
    public static final StringWithIdList reportEventTypeCapability = new StringWithIdList(Arrays.asList(
            new StringWithId("all", StringIds.ALL), new StringWithId("Install", StringIds.INSTALL),
            new StringWithId("Low", StringIds.LOW), new StringWithId("Empty", StringIds.EMPTY),
            new StringWithId("Replace", StringIds.REPLACE)));
    public static final ReportParameter<StringWithId, StringWithIdList> EVENT_TYPE =
            CommonReportParameters.newValueTag("EventType", StringWithId.class, StringWithIdList.class);

    /**
     * No instances: the class only holds constants.
     */
    private MarkerSuppliesReportParameters() {
    }
}
