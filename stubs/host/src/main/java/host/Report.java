package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.osgi.framework.ServiceReference;

import net.xoaframework.reportgenerator.ReportParameterValues;
import net.xoaframework.reportgenerator.ReportParameterValuesCreator;
import net.xoaframework.solutionplatform.reportgenerator.CustomReportParameter;
import net.xoaframework.solutionplatform.reportgenerator.IReportDataProvider;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry;
import net.xoaframework.solutionplatform.reportgenerator.ReportContentEntry.FieldDescriptor;
import net.xoaframework.solutionplatform.reportgenerator.types.StringWithId;

/**
 * report TYPE {json} [PAGE_SIZE]: generates a report as the host's report framework would. The
 * provider is the IReportDataProvider service whose "reportType" service property is TYPE; the
 * JSON goes to it as the custom report parameter (over the provider's default values). Returns,
 * per entry: its id, fields, rows, total and, for a paged entry (the grid), its rows page by page
 * (PAGE_SIZE rows a page, else the entry's own page size) up to the total.
 */
class Report implements Host.Command {

    static final String REPORT_TYPE = "reportType";

    @Override
    public Object run(Host host, String args) throws Exception {
        List<String> words = Json.split(args);
        String type = words.get(0);
        String json = words.size() > 1 ? words.get(1) : "{}";
        Integer pageSize = words.size() > 2 ? Integer.valueOf(words.get(2)) : null;
        Collection<ServiceReference<IReportDataProvider>> refs = host.getContext()
                .getServiceReferences(IReportDataProvider.class, "(" + REPORT_TYPE + "=" + type + ")");
        if (refs.isEmpty()) {
            throw new IllegalArgumentException("no report provider for " + type);
        }
        IReportDataProvider provider = host.getContext().getService(refs.iterator().next());
        ReportParameterValues values = new ReportParameterValuesCreator(provider.instanceReportParameterValues())
                .putSafe(CustomReportParameter.getInstance(), new StringWithId(type, json)).capture();

        List<Map<String, Object>> report = new ArrayList<Map<String, Object>>();
        for (ReportContentEntry entry : provider.getReportContentEntries(values)) {
            List<String> order = new ArrayList<String>();
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("entry", entry.getId());
            out.put("fields", fields(entry.getFields(), order));
            out.put("data", rows(provider.getReportContentEntryData(entry, values), order));
            Long total = provider.getReportContentEntryDataTotal(entry, values);
            out.put("total", total);
            if (entry.isPaged()) {
                int size = pageSize != null ? pageSize : entry.getPageSize() != null ? entry.getPageSize() : 10000;
                List<Object> pages = new ArrayList<Object>();
                for (int start = 0; total != null && start < total; start += size) {
                    List<Map<String, String>> page = provider.getReportContentEntryData(entry, values, start, size);
                    pages.add(rows(page, order));
                    if (page.isEmpty()) {
                        break;
                    }
                }
                out.put("pages", pages);
            }
            report.add(out);
        }
        return report;
    }

    /** The fields as {id: name} (a group as {id: {name: [fields]}}); collects the leaf ids in order. */
    private static List<Object> fields(List<FieldDescriptor> descriptors, List<String> order) {
        List<Object> fields = new ArrayList<Object>();
        for (FieldDescriptor descriptor : descriptors) {
            Map<String, Object> field = new LinkedHashMap<String, Object>();
            if (descriptor.getChildren().isEmpty()) {
                order.add(descriptor.getId());
                field.put(descriptor.getId(), descriptor.getName());
            } else {
                Map<String, Object> group = new LinkedHashMap<String, Object>();
                group.put(descriptor.getName(), fields(descriptor.getChildren(), order));
                field.put(descriptor.getId(), group);
            }
            fields.add(field);
        }
        return fields;
    }

    /** The rows with their values in field order (the rest by name); a chart model as JSON. */
    private static List<Map<String, Object>> rows(List<Map<String, String>> rows, List<String> order) throws Exception {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, String> row : rows) {
            Map<String, Object> ordered = new LinkedHashMap<String, Object>();
            Map<String, String> rest = new TreeMap<String, String>(row);
            for (String id : order) {
                if (rest.containsKey(id)) {
                    ordered.put(id, rest.remove(id));
                }
            }
            for (Map.Entry<String, String> value : rest.entrySet()) {
                boolean chart = ReportContentEntry.EntryType.ChartModel.name().equals(value.getKey()) && value.getValue() != null;
                ordered.put(value.getKey(), chart ? Json.MAPPER.readTree(value.getValue()) : value.getValue());
            }
            out.add(ordered);
        }
        return out;
    }
}
