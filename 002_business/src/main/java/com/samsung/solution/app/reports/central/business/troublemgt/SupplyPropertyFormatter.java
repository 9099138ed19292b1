/*
 * Formats a supply's average-coverage value by passing it to the supplies localization helper,
 * together with the localizer given at construction.
 */
package com.samsung.solution.app.reports.central.business.troublemgt;

import com.samsung.solution.app.reports.central.business.supplymgt.report.SuppliesLocalizationUtils;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ISupplyPropertyFormatter;

import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

public class SupplyPropertyFormatter implements ISupplyPropertyFormatter {

	private PropertyLocalizer propertyLocalizer;
	
	/**
	 * Package-private, so only code in this package can create it.
	 */
	SupplyPropertyFormatter(PropertyLocalizer propertyLocalizer){
		this.propertyLocalizer = propertyLocalizer;
	}
	
	@Override
	public String formatSupplycoverage(Object value)
	{
		return SuppliesLocalizationUtils.localizeAverageCoverage(
				this.propertyLocalizer, value);
	}
}
