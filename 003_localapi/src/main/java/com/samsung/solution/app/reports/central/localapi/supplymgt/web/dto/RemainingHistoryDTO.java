/*
 * Carries one supply unit's level history to the web page. It holds the unit's serial number, its
 * part number and the history rows, each a map from name to value, gathered in a list with a
 * total.
 */
package com.samsung.solution.app.reports.central.localapi.supplymgt.web.dto;

import java.util.Map;

import net.xoaframework.solutionplatform.listing.ListWithTotal;

/** A supply unit's level history as the web page shows it, with the unit's serial and part number. */
public class RemainingHistoryDTO {

    private String supplySN;
    private String supplyPartNo;
    /**
     * Each row is an untyped map, so whoever fills this list decides its keys and value types, and
     * the page must read them with the same keys.
     */
    private ListWithTotal<Map<String, Object>> historyElements;

    public String getSupplySN() {
        return supplySN;
    }

    public void setSupplySN(String supplySN) {
        this.supplySN = supplySN;
    }

    public String getSupplyPartNo() {
        return supplyPartNo;
    }

    public void setSupplyPartNo(String supplyPartNo) {
        this.supplyPartNo = supplyPartNo;
    }

    public ListWithTotal<Map<String, Object>> getHistoryElements() {
        return historyElements;
    }

    public void setHistoryElements(ListWithTotal<Map<String, Object>> historyElements) {
        this.historyElements = historyElements;
    }
}
