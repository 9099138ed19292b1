// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportgenerator;

/** Host service: makes the chart models a report's chart entry returns as its content string. */
public interface IChartModelFactoryService {

    ChartModel newChartModel();
}
