// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportimpl.utils;

import java.awt.Color;

/** The colours of the severities in the reports' charts. */
public final class ChartHelper {

    public static final Color colorCritical = new Color(220, 53, 69);
    public static final Color colorWarning = new Color(255, 193, 7);
    public static final Color colorInformation = new Color(23, 162, 184);

    private ChartHelper() {
    }
}
