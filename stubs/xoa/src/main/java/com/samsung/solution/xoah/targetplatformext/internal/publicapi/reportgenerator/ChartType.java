// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator;

/** The kinds of charts a report can show. */
public enum ChartType {
    Pie, Bar
}
