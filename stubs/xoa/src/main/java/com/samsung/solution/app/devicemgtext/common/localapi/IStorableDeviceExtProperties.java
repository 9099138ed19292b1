// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.app.devicemgtext.common.localapi;

import java.util.List;

import com.samsung.dpd.sopapi.attributes.CoverageUnit;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/** Extra device properties the host stores. */
public interface IStorableDeviceExtProperties {

    /** The device's page-coverage counters. */
    IProperty<List<CoverageUnit>> ScmHrPrinterCoverageCountTableProperty =
            new PropertyImpl<List<CoverageUnit>>("ScmHrPrinterCoverageCountTableProperty");
}
