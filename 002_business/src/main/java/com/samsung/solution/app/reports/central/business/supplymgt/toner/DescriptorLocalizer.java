/*
 * Turns report column ids into field descriptors that pair each id with a display label.
 * PropertyLocalizer supplies the localized labels, and the descriptors follow that map's iteration
 * order. An optional label service may replace any of those labels with a customized one.
 */
package com.samsung.solution.app.reports.central.business.supplymgt.toner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.xoaframework.solutionplatform.columns.IResouceLabelService;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.FieldDescriptor;
import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

public class DescriptorLocalizer {

	private final PropertyLocalizer propertyLocalizer;
	/**
	 * May be null; then the localized labels are used unchanged.
	 */
	private final IResouceLabelService labelCustomizationService;
	
	public DescriptorLocalizer(PropertyLocalizer propertyLocalizer, IResouceLabelService labelCustomizationService) {
		this.propertyLocalizer = propertyLocalizer;
		this.labelCustomizationService = labelCustomizationService;
	}
	
	public List<FieldDescriptor> getLocalizedDescriptors(Collection<String> columnIds, Map<String, String> extraProperties) {
		List<FieldDescriptor> descriptors = new ArrayList<FieldDescriptor>();

		LinkedHashMap<String, String> properties = propertyLocalizer.getLocalizedColumns(columnIds, extraProperties);
		
		// A null map gives an empty descriptor list rather than null.
		if(null == properties) {
			return descriptors;
		}
		
        for (Entry<String, String> property : properties.entrySet()) {
        	
        	String outputName = property.getValue();
        	
        	if (null != labelCustomizationService ) {
        		// A null customized label keeps the localized one; for example, if the service
        		// returns null for an id, outputName stays the label that PropertyLocalizer gave
        		// for it.
        		if (null != labelCustomizationService.customizeResourceLabel(property.getKey())) {
        			outputName = labelCustomizationService.customizeResourceLabel(property.getKey());
        		}
        	}
        	descriptors.add(new FieldDescriptor(property.getKey(), outputName));
        }
		
		return descriptors;
	}
	
}
