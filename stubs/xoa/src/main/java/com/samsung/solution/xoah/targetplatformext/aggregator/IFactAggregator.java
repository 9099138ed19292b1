// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.aggregator;

/** Takes facts (what happened to a device, when) and keeps them as the rows of the resources they feed. */
public interface IFactAggregator {

    void processFact(Object fact);
}
