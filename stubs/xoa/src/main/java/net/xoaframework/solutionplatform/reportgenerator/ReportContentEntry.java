// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportgenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One part of a report: its id (an EntryType name), the fields it shows, and for a paged entry
 * (the grid) the page size the host asks for.
 */
public class ReportContentEntry {

    /** The kinds of entries; ChartModel is the key of a chart entry's one value. */
    public enum EntryType {
        Title, Parameters, Chart, ChartModel, Grid
    }

    /** A field (column) of an entry: its id, its label, and the fields grouped under it. */
    public static class FieldDescriptor {

        private final String id;
        private final String name;
        private List<FieldDescriptor> children = new ArrayList<FieldDescriptor>();

        public FieldDescriptor(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<FieldDescriptor> getChildren() {
            return children;
        }

        public void setChildren(List<FieldDescriptor> children) {
            this.children = children == null ? new ArrayList<FieldDescriptor>() : children;
        }

        @Override
        public String toString() {
            return id + "=" + name + (children.isEmpty() ? "" : children.toString());
        }
    }

    private final String id;
    private final List<FieldDescriptor> fields;
    private final boolean paged;
    private final Integer pageSize;

    public ReportContentEntry(String id) {
        this(id, Collections.<FieldDescriptor>emptyList());
    }

    public ReportContentEntry(String id, List<FieldDescriptor> fields) {
        this(id, fields, false, null);
    }

    public ReportContentEntry(String id, List<FieldDescriptor> fields, boolean paged, Integer pageSize) {
        this.id = id;
        this.fields = fields == null ? Collections.<FieldDescriptor>emptyList() : fields;
        this.paged = paged;
        this.pageSize = pageSize;
    }

    public String getId() {
        return id;
    }

    public List<FieldDescriptor> getFields() {
        return fields;
    }

    public boolean isPaged() {
        return paged;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public boolean isTitle() {
        return EntryType.Title.name().equals(id);
    }

    public boolean isParameters() {
        return EntryType.Parameters.name().equals(id);
    }

    public boolean isChart() {
        return EntryType.Chart.name().equals(id);
    }

    public boolean isGrid() {
        return EntryType.Grid.name().equals(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
