// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportimpl.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.FieldDescriptor;

/** Helpers for a grid's header: nested field descriptors, custom columns and their order. */
public final class ReportsUtils {

    private ReportsUtils() {
    }

    /**
     * The given descriptors whose id is among the ids, in the given order; null descriptors (groups
     * left with no field, see createFieldDescriptor) are dropped.
     */
    public static List<FieldDescriptor> asFieldDescriptorList(Collection<String> ids, FieldDescriptor... descriptors) {
        List<FieldDescriptor> result = new ArrayList<FieldDescriptor>();
        for (FieldDescriptor descriptor : descriptors) {
            if (descriptor != null && ids != null && ids.contains(descriptor.getId())) {
                result.add(descriptor);
            }
        }
        return result;
    }

    /** A group of fields under one label; null when no field is left in it. */
    public static FieldDescriptor createFieldDescriptor(String id, String name, List<FieldDescriptor> children) {
        if (children == null || children.isEmpty()) {
            return null;
        }
        FieldDescriptor descriptor = new FieldDescriptor(id, name);
        descriptor.setChildren(children);
        return descriptor;
    }

    /** The ids that are not ids of the given properties, in their order. */
    public static Collection<String> getCustomColumnsIdsOnly(Collection<String> ids, Collection<? extends IProperty<?>> properties) {
        Set<String> known = new HashSet<String>();
        for (IProperty<?> property : properties) {
            known.add(property.getId());
        }
        List<String> result = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids) {
                if (!known.contains(id)) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    /**
     * The descriptors (and, inside each group, its fields) in the order of the ids: a group goes
     * where its first field goes; descriptors whose fields are not among the ids keep their order
     * after the others.
     */
    public static List<FieldDescriptor> sortDescriptorsByCustomSortFromUI(List<FieldDescriptor> descriptors, Collection<String> ids) {
        final List<String> order = ids == null ? Collections.<String>emptyList() : new ArrayList<String>(ids);
        List<FieldDescriptor> result = new ArrayList<FieldDescriptor>(descriptors);
        for (FieldDescriptor descriptor : result) {
            if (!descriptor.getChildren().isEmpty()) {
                descriptor.setChildren(sortDescriptorsByCustomSortFromUI(descriptor.getChildren(), order));
            }
        }
        Collections.sort(result, new Comparator<FieldDescriptor>() {
            @Override
            public int compare(FieldDescriptor a, FieldDescriptor b) {
                return Integer.compare(position(a, order), position(b, order));
            }
        });
        return result;
    }

    private static int position(FieldDescriptor descriptor, List<String> order) {
        int position = order.indexOf(descriptor.getId());
        if (position < 0) {
            position = Integer.MAX_VALUE;
        }
        for (FieldDescriptor child : descriptor.getChildren()) {
            position = Math.min(position, position(child, order));
        }
        return position;
    }
}
