package com.samsung.solution.app.reports.central.business.supplymgt;

import java.util.List;

import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesUtils;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;

/** Text of supplies tables for the log. */
final class MarkerSuppliesHelper {

    private MarkerSuppliesHelper() {
    }

    /** The table, one entry a line, under the label. */
    static String markerSuppliesTableToString(String label, List<IMarkerSupplies> table) {
        StringBuilder text = new StringBuilder(label).append(':');
        if (table != null) {
            for (IMarkerSupplies entry : table) {
                text.append('\n').append(MarkerSuppliesUtils.markerSuppliesToString("  ", entry));
            }
        }
        return text.toString();
    }
}
