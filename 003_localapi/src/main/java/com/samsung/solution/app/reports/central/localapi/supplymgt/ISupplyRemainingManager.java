package com.samsung.solution.app.reports.central.localapi.supplymgt;

import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.supplymgt.exception.SupplyManagementException;
import com.samsung.solution.app.reports.central.localapi.supplymgt.web.dto.RemainingHistoryDTO;

import net.xoaframework.ext.types.IProperty;

/** The supplies installed in the devices: their remaining levels, status and level history. */
public interface ISupplyRemainingManager {

    /** The device listing's properties a supplies filter needs. */
    List<IProperty<?>> getFilterForListingService();

    /** The level history of a supply unit (lifecycle id), with its serial and part number. */
    RemainingHistoryDTO getLevelHistory(long lifecycleId) throws Exception;

    /** The lifecycle ids of every supply the list settings select. */
    List<Long> loadIds(SupplyListSettings listSettings) throws SupplyManagementException;

    /** How many of the selected supplies are empty, low and ready. */
    List<Map<String, Object>> getSuppliesStatusSummary(SupplyListSettings listSettings) throws SupplyManagementException;
}
