// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportgenerator;

import net.xoaframework.reportgenerator.ReportParameter;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;

/** The one parameter the report providers read: a StringWithId holding the report's JSON options. */
public final class CustomReportParameter extends ReportParameter<StringWithId, Object> {

    private static final CustomReportParameter INSTANCE = new CustomReportParameter();

    private CustomReportParameter() {
        super("CustomReportParameter", StringWithId.class, Object.class);
    }

    public static CustomReportParameter getInstance() {
        return INSTANCE;
    }
}
