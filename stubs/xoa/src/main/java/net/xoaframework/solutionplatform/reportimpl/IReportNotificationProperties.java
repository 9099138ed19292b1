// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.solutionplatform.reportimpl;

import java.net.URI;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * What the host's report scheduler hands a notification about a generated report: the report
 * files it wrote (file: URIs), the report's type and its name.
 */
public interface IReportNotificationProperties {

    IProperty<URI> GeneratedXmlReportUriProperty = new PropertyImpl<URI>("GeneratedXmlReportUri");

    IProperty<URI> GeneratedPdfReportUriProperty = new PropertyImpl<URI>("GeneratedPdfReportUri");

    IProperty<URI> GeneratedCsvReportUriProperty = new PropertyImpl<URI>("GeneratedCsvReportUri");

    IProperty<String> ReportTypeProperty = new PropertyImpl<String>("ReportType");

    IProperty<String> ReportNameProperty = new PropertyImpl<String>("ReportName");
}
