// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportgenerator;

import java.util.Calendar;
import java.util.Collections;

import net.xoaframework.reportgenerator.ReportParameter;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithIdList;
import net.xoaframework.types.PointInTimeCapability;

/** Parameter tags every report type may use, and the factory of value tags. */
public final class CommonReportParameters {

    /** The columns a report shows (id and name of each). */
    public static final ReportParameter<StringWithIdList, StringWithIdList> REPORT_COLUMNS =
            newValueTag("ReportColumns", StringWithIdList.class, StringWithIdList.class);

    /** No fixed set of columns: a report type's default values name its columns. */
    public static final StringWithIdList reportColumnsCapability =
            new StringWithIdList(Collections.<StringWithId>emptyList());

    public static final ReportParameter<Calendar, PointInTimeCapability> BEGIN_POINT_IN_TIME =
            newValueTag("BeginPointInTime", Calendar.class, PointInTimeCapability.class);

    public static final ReportParameter<Calendar, PointInTimeCapability> END_POINT_IN_TIME =
            newValueTag("EndPointInTime", Calendar.class, PointInTimeCapability.class);

    private CommonReportParameters() {
    }

    /** A tag whose values are of class V and whose capability is of class C. */
    public static <V, C> ReportParameter<V, C> newValueTag(String name, Class<V> valueClass, Class<C> capabilityClass) {
        return new ReportParameter<V, C>(name, valueClass, capabilityClass);
    }
}
