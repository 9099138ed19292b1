// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportgenerator;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.AxisNames;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartEntry;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.reportgenerator.ChartType;

/**
 * A chart being described (made by IChartModelFactoryService.newChartModel()): its type, axis
 * names, series colours, entries and the message shown when it has no data. toContentString()
 * gives it as JSON: {"type", "axisNames": {"x", "y"}, "colors": {label: "#rrggbb"},
 * "entries": [{"name", "value"}], "noDataMessage"}.
 */
public class ChartModel {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private ChartType type;
    private AxisNames axisNames;
    private final Map<String, String> colors = new LinkedHashMap<String, String>();
    private final List<ChartEntry> entries = new ArrayList<ChartEntry>();
    private String noDataMessage;

    public ChartModel addType(ChartType type) {
        this.type = type;
        return this;
    }

    public ChartModel addAxisNames(AxisNames axisNames) {
        this.axisNames = axisNames;
        return this;
    }

    public ChartModel addColor(String label, Color color) {
        colors.put(label, String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()));
        return this;
    }

    public ChartModel addChartEntries(List<ChartEntry> chartEntries) {
        if (chartEntries != null) {
            entries.addAll(chartEntries);
        }
        return this;
    }

    public ChartModel addNoDataMessage(String message) {
        this.noDataMessage = message;
        return this;
    }

    public String toContentString() {
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("type", type == null ? null : type.name());
        if (axisNames != null) {
            Map<String, String> axes = new LinkedHashMap<String, String>();
            axes.put("x", axisNames.getXAxisName());
            axes.put("y", axisNames.getYAxisName());
            content.put("axisNames", axes);
        }
        content.put("colors", colors);
        List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
        for (ChartEntry entry : entries) {
            Map<String, Object> value = new LinkedHashMap<String, Object>();
            value.put("name", entry.getName());
            value.put("value", entry.getValue());
            values.add(value);
        }
        content.put("entries", values);
        if (noDataMessage != null) {
            content.put("noDataMessage", noDataMessage);
        }
        try {
            return MAPPER.writeValueAsString(content);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
