// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportimpl;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.ObjectNode;

import net.xoaframework.ext.types.IProperty;

/**
 * A device report's options, read from the JSON the report's custom parameter holds:
 * {"name", "creationDate", "deviceGroupId", "deviceIds": [], "managedDomainIds": [],
 * "columnIds": [], "sort", "asc", "start", "limit"}; every field may be left out (null).
 * A date is epoch milliseconds or a local "yyyy-MM-dd" / "yyyy-MM-ddTHH:mm:ss" string.
 * Subclasses read their own fields from getJson().
 */
public class DeviceParameters {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final JsonNode json;
    private final String name;
    private final Calendar creationDate;
    private final Long deviceGroupId;
    private final List<Long> deviceIds;
    private final List<Long> managedDomainIds;
    private List<String> columnIds;
    private String sort;
    private final Boolean asc;
    private final Integer start;
    private final Integer limit;

    public DeviceParameters(String json) {
        this.json = parse(json);
        this.name = text(this.json.get("name"));
        this.creationDate = readCalendar(this.json.get("creationDate"));
        this.deviceGroupId = longValue(this.json.get("deviceGroupId"));
        this.deviceIds = longList(this.json.get("deviceIds"));
        this.managedDomainIds = longList(this.json.get("managedDomainIds"));
        this.columnIds = stringList(this.json.get("columnIds"));
        this.sort = text(this.json.get("sort"));
        this.asc = isNull(this.json.get("asc")) ? null : Boolean.valueOf(this.json.get("asc").asBoolean());
        Long startValue = longValue(this.json.get("start"));
        Long limitValue = longValue(this.json.get("limit"));
        this.start = startValue == null ? null : Integer.valueOf(startValue.intValue());
        this.limit = limitValue == null ? null : Integer.valueOf(limitValue.intValue());
    }

    private static JsonNode parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new ObjectNode(MAPPER.getNodeFactory());
        }
        try {
            JsonNode node = MAPPER.readTree(json);
            if (node == null || !node.isObject()) {
                throw new IllegalArgumentException("report parameters are not a JSON object: " + json);
            }
            return node;
        } catch (IOException e) {
            throw new IllegalArgumentException("report parameters are not JSON: " + json, e);
        }
    }

    /** The parsed JSON object (for the fields of subclasses). */
    protected JsonNode getJson() {
        return json;
    }

    protected static boolean isNull(JsonNode node) {
        return node == null || node instanceof NullNode;
    }

    protected static String text(JsonNode node) {
        return isNull(node) ? null : node.asText();
    }

    private static Long longValue(JsonNode node) {
        if (isNull(node)) {
            return null;
        }
        return node.isNumber() ? Long.valueOf(node.getLongValue()) : Long.valueOf(node.asText().trim());
    }

    private static List<Long> longList(JsonNode node) {
        if (isNull(node)) {
            return null;
        }
        List<Long> values = new ArrayList<Long>();
        for (JsonNode element : node) {
            values.add(longValue(element));
        }
        return values;
    }

    protected static List<String> stringList(JsonNode node) {
        if (isNull(node)) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        for (JsonNode element : node) {
            values.add(element.asText());
        }
        return values;
    }

    /** A date as epoch milliseconds or a local yyyy-MM-dd[THH:mm:ss] string; null when absent. */
    protected static Calendar readCalendar(JsonNode node) {
        if (isNull(node)) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        if (node.isNumber()) {
            calendar.setTimeInMillis(node.getLongValue());
            return calendar;
        }
        String value = node.asText().trim();
        SimpleDateFormat format = new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd");
        format.setLenient(false);
        try {
            calendar.setTime(format.parse(value));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + value, e);
        }
        return calendar;
    }

    /** The report's name. */
    public String getName() {
        return name;
    }

    /** When the report was made; null when the JSON does not say. */
    public Calendar getCreationDate() {
        return creationDate;
    }

    public Long getDeviceGroupId() {
        return deviceGroupId;
    }

    public Collection<Long> getDeviceIds() {
        return deviceIds;
    }

    public Collection<Long> getManagedDomainIds() {
        return managedDomainIds;
    }

    /** The ids of the columns to show, in order; null when the JSON names none. */
    public Collection<String> getColumnIds() {
        return columnIds;
    }

    /** When no columns were named: the ids of the given properties, in order. */
    public void setColumnIdsIfNull(Collection<? extends IProperty<?>> properties) {
        if (columnIds == null && properties != null) {
            columnIds = new ArrayList<String>();
            for (IProperty<?> property : properties) {
                columnIds.add(property.getId());
            }
        }
    }

    /** The id of the column to sort by, or null. */
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /** The sort column as the listing's order takes it: the sort column id. */
    public String getSortWithMode() {
        return sort;
    }

    /** Ascending (true), descending (false), or not said (null). */
    public Boolean isAsc() {
        return asc;
    }

    /** The first row of the report's own window, or null. */
    public Integer getStart() {
        return start;
    }

    /** The number of rows of the report's own window, or null. */
    public Integer getLimit() {
        return limit;
    }
}
