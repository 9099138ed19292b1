// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator;

/** The names of a bar chart's axes. */
public class AxisNames {

    private final String xAxisName;
    private final String yAxisName;

    public AxisNames(String xAxisName, String yAxisName) {
        this.xAxisName = xAxisName;
        this.yAxisName = yAxisName;
    }

    public String getXAxisName() {
        return xAxisName;
    }

    public String getYAxisName() {
        return yAxisName;
    }
}
