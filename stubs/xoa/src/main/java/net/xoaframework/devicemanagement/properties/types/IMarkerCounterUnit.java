// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.devicemanagement.properties.types;

/** One entry of a device's page counters. */
public interface IMarkerCounterUnit {

    enum JobTypeEnum {
        Print, Copy, FaxIn, FaxOut, Report, Scan, Other
    }

    enum UnitEnum {
        Impressions, Sheets
    }
}
