// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportimpl.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.xoaframework.ext.types.IResource;
import net.xoaframework.ext.types.PropertyImpl;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.FieldDescriptor;

/**
 * The report texts of a bundle: its resource bundle (e.g. "META-INF/xoa/XOA", a leading "/" is
 * dropped as a bundle's class loader does) gives each key's text, and a column's label is the text
 * of its property id. A key the bundle lacks is its own text.
 */
public class PropertyLocalizer {

    /** How a date value of a resource is written. */
    static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";

    private final ResourceBundle bundle;

    public PropertyLocalizer(String baseName) {
        String name = baseName.startsWith("/") ? baseName.substring(1) : baseName;
        ResourceBundle found;
        try {
            found = ResourceBundle.getBundle(name);
        } catch (MissingResourceException e) {
            found = null;
        }
        this.bundle = found;
    }

    /** The key's text, or the key itself when the bundle has none. */
    public String getResourceString(String key) {
        if (key != null && bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return key;
    }

    /** The texts of the keys, joined with the separator. */
    public String getResourceString(Collection<String> keys, String separator) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(getResourceString(key));
        }
        return text.toString();
    }

    /** A column label the user customised, or null: the stand-in host keeps no customised labels. */
    public String getCustomizedValue(String columnId) {
        return null;
    }

    /**
     * Each column id with its label, in order: the extra label given for it, else the customised
     * one, else the text of its id; null column ids give an empty map.
     */
    public LinkedHashMap<String, String> getLocalizedColumns(Collection<String> columnIds, Map<String, String> extraProperties) {
        LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
        if (columnIds == null) {
            return columns;
        }
        for (String id : columnIds) {
            String label = extraProperties == null ? null : extraProperties.get(id);
            if (label == null) {
                label = getCustomizedValue(id);
            }
            columns.put(id, label != null ? label : getResourceString(id));
        }
        return columns;
    }

    /** The grid fields of the column ids (see getLocalizedColumns). */
    public List<FieldDescriptor> getLocalizedDescriptors(Collection<String> columnIds, Map<String, String> extraProperties) {
        List<FieldDescriptor> descriptors = new ArrayList<FieldDescriptor>();
        for (Map.Entry<String, String> column : getLocalizedColumns(columnIds, extraProperties).entrySet()) {
            descriptors.add(new FieldDescriptor(column.getKey(), column.getValue()));
        }
        return descriptors;
    }

    /**
     * The resource's value of the property as text: "" for none, a date with DATE_PATTERN, a
     * collection as its values joined with ", ", anything else as its string.
     */
    public String getPropertyValue(IResource resource, String propertyId) {
        return format(valueOf(resource, propertyId));
    }

    private static Object valueOf(IResource resource, String propertyId) {
        // Properties are equal by id, so a property named by the id reads the resource's value.
        return resource.getPropertyValue(new PropertyImpl<Object>(propertyId));
    }

    private static String format(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Calendar) {
            value = ((Calendar) value).getTime();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_PATTERN).format((Date) value);
        }
        if (value instanceof Collection) {
            StringBuilder text = new StringBuilder();
            for (Object element : (Collection<?>) value) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(format(element));
            }
            return text.toString();
        }
        return String.valueOf(value);
    }
}
