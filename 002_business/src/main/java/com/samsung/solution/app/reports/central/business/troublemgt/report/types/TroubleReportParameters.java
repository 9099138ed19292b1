/*
 * Defines the choices offered for two report parameters, severity level and trouble period, groups
 * each set into a capability object, and registers a ReportParameter tag for each through
 * CommonReportParameters.newValueTag. Three static helpers read a ReportParameterValues. One maps
 * the chosen severity to a TroubleDescriptorSeverity. The other two turn the chosen period into
 * left and right Calendar bounds measured back from the current time. The helpers match the chosen
 * value against these constants with equals, and class initialization creates the constants before
 * any helper can run.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.report.types;

import java.util.Arrays;
import java.util.Calendar;

import net.xoaframework.reportgenerator.ReportParameter;
import net.xoaframework.reportgenerator.ReportParameterValues;
import net.xoaframework.solutionplatform.reportgenerator.CommonReportParameters;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

public class TroubleReportParameters {
	/**
	 * Tag names handed to newValueTag. The tag objects built from them are what the helpers look
	 * up in a ReportParameterValues.
	 */
	private static final String SEVERITY_LEVEL_TYPE_STRING = "SeverityLevelType";
	private static final String TROUBLE_PERIOD_TYPE_STRING = "TroublePeriodType";

	/**
	 * Listed in the capability, but getSeverityLevel has no branch for it, so choosing it yields
	 * null, the same result as an absent tag.
	 */
	public static final SeverityLevelType severityLevelTypeAll = SeverityLevelType
			.findOrCreate("all");
	/**
	 * see {@link TroubleDescriptorSeverity#Critical}
	 */
	public static final SeverityLevelType severityLevelTypeCritical = SeverityLevelType
			.findOrCreate("critical");
	/**
	 * see {@link TroubleDescriptorSeverity#Warning}
	 */
	public static final SeverityLevelType severityLevelTypeWarning = SeverityLevelType
			.findOrCreate("warning");
	/**
	 * see {@link TroubleDescriptorSeverity#Information}
	 */
	public static final SeverityLevelType severityLevelTypeInformation = SeverityLevelType
			.findOrCreate("information");
	/**
	 * The four severity choices in display order. A value added here also needs a branch in
	 * getSeverityLevel, or it quietly maps to null.
	 */
	public static final SeverityLevelTypeCapability severityLevelTypeCapability = new SeverityLevelTypeCapability(
			Arrays.asList(severityLevelTypeAll, severityLevelTypeCritical, severityLevelTypeWarning, severityLevelTypeInformation));
	public static final ReportParameter<SeverityLevelType, SeverityLevelTypeCapability> SEVERITY_LEVEL_TYPE = CommonReportParameters.newValueTag(
			SEVERITY_LEVEL_TYPE_STRING, SeverityLevelType.class,
			SeverityLevelTypeCapability.class);

	public static final TroublePeriodType troublePeriodTypeAll = TroublePeriodType
			.findOrCreate("all");
	public static final TroublePeriodType troublePeriodTypeWeek = TroublePeriodType
			.findOrCreate("less than 1 week");
	public static final TroublePeriodType troublePeriodTypeTwoWeeks = TroublePeriodType
			.findOrCreate("less than 2 weeks");
	public static final TroublePeriodType troublePeriodTypeTwoWeeksOneMonth = TroublePeriodType
			.findOrCreate("2 weeks ~ 1 month");
	public static final TroublePeriodType troublePeriodTypeAboveMonth = TroublePeriodType
			.findOrCreate("more than 1 month");
	/**
	 * The five period choices. Each one except troublePeriodTypeAll has a branch in both bound
	 * methods below, and the two methods must stay paired so each range is correct.
	 */
	public static final TroublePeriodTypeCapability troublePeriodTypeCapability = new TroublePeriodTypeCapability(
			Arrays.asList(troublePeriodTypeAll, troublePeriodTypeWeek,
					troublePeriodTypeTwoWeeks, troublePeriodTypeTwoWeeksOneMonth,
					troublePeriodTypeAboveMonth));
	public static final ReportParameter<TroublePeriodType, TroublePeriodTypeCapability> TROUBLE_PERIOD_TYPE = CommonReportParameters.newValueTag(
			TROUBLE_PERIOD_TYPE_STRING, TroublePeriodType.class,
			TroublePeriodTypeCapability.class);

	/**
	 * Returns the framework severity for critical, warning or information, for example "warning"
	 * gives Warning. It returns null when the tag is absent, when the choice is "all", or for any
	 * other value.
	 */
	public static TroubleDescriptorSeverity getSeverityLevel(
			ReportParameterValues parameters) {
		TroubleDescriptorSeverity result = null;
		if (parameters.containsTag(TroubleReportParameters.SEVERITY_LEVEL_TYPE)) {
			SeverityLevelType level = parameters
					.get(TroubleReportParameters.SEVERITY_LEVEL_TYPE);
			if (level.equals(severityLevelTypeCritical)) {
				result = TroubleDescriptorSeverity.Critical;
			} else if (level.equals(severityLevelTypeWarning)) {
				result = TroubleDescriptorSeverity.Warning;
			} else if (level.equals(severityLevelTypeInformation)) {
				result = TroubleDescriptorSeverity.Information;
			}
		}
		return result;
	}
	
	/**
	 * Returns null when the tag is absent, when the period is troublePeriodTypeAll or
	 * troublePeriodTypeAboveMonth (no left bound), or when it is any value not listed here. Each
	 * other listed period yields a new Calendar holding the current time less the period's length:
	 * a week, two weeks, or a month.
	 */
	public static Calendar getTroublePeriodLeftBound(ReportParameterValues parameters) {
		Calendar result = null;
		if (parameters.containsTag(TroubleReportParameters.TROUBLE_PERIOD_TYPE)) {
			TroublePeriodType period = parameters.get(TroubleReportParameters.TROUBLE_PERIOD_TYPE);
			if (period.equals(troublePeriodTypeWeek)) {
				result = Calendar.getInstance();
				// Calendar.add carries across month and year boundaries, so going back 7 days from
				// day 3 lands late in the previous month.
				result.add(Calendar.DAY_OF_MONTH, -7);
			} else if (period.equals(troublePeriodTypeTwoWeeks)) {
				result = Calendar.getInstance();
				result.add(Calendar.DAY_OF_MONTH, -14);
			} else if (period.equals(troublePeriodTypeTwoWeeksOneMonth)) {
				result = Calendar.getInstance();
				// Going back one month keeps the day of the month and clamps it to the shorter
				// month's last day: from day 31, a 30-day previous month gives day 30.
				result.add(Calendar.MONTH, -1);
			} else if (period.equals(troublePeriodTypeAboveMonth)) {
				// Leaves the lower end open. getTroublePeriodRightBound supplies the one-month-ago
				// upper end, so together they select troubles older than a month.
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Follows the same null rules as getTroublePeriodLeftBound, except that
	 * troublePeriodTypeAboveMonth has a right bound. Each listed period yields a new Calendar
	 * holding the current time, less two weeks for troublePeriodTypeTwoWeeksOneMonth and less a
	 * month for troublePeriodTypeAboveMonth.
	 */
	public static Calendar getTroublePeriodRightBound(ReportParameterValues parameters) {
		Calendar result = null;
		if (parameters.containsTag(TroubleReportParameters.TROUBLE_PERIOD_TYPE)) {
			TroublePeriodType period = parameters.get(TroubleReportParameters.TROUBLE_PERIOD_TYPE);
			// Week and two-weeks ranges end at the current time. Each call to getInstance reads
			// the clock again, so a left bound and a right bound fetched separately differ by the
			// time that passed between the calls.
			if (period.equals(troublePeriodTypeWeek)) {
				result = Calendar.getInstance();
			} else if (period.equals(troublePeriodTypeTwoWeeks)) {
				result = Calendar.getInstance();
			} else if (period.equals(troublePeriodTypeTwoWeeksOneMonth)) {
				result = Calendar.getInstance();
				// Pairs with the one-month left bound to give the span from one month ago up to
				// fourteen days ago.
				result.add(Calendar.DAY_OF_MONTH, -14);
			} else if (period.equals(troublePeriodTypeAboveMonth)) {
				result = Calendar.getInstance();
				result.add(Calendar.MONTH, -1);
			}
		}
		return result;
	}
}
