/*
 * Resolves the display text for a report column id, preferring a customized value over the
 * localizer's default name.
 */
package com.samsung.solution.app.reports.central.business.common;

import java.util.Arrays;
import java.util.Map;

import net.xoaframework.solutionplatform.reportimpl.utils.PropertyLocalizer;

public class Utils {
    private Utils() {
    }
    
    public static String getCustomisedOrLocalizedColumnName(String columnId, Map<String, String> extraProperties, PropertyLocalizer propertyLocalizer){
        String value = propertyLocalizer.getCustomizedValue(columnId);
        // The fallback runs only when no customized value exists. If the localized map also lacks
        // columnId, the method returns null.
        if(value == null){
            value = propertyLocalizer.getLocalizedColumns(Arrays.asList(columnId), extraProperties).get(columnId);
        }
        return value;
    }
}
