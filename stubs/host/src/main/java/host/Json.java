package host;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.JavaType;

/** Script values in and results out, as JSON. */
public class Json {

    static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
        MAPPER.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
    }

    /** Splits a line into words; a JSON object, array or string is one word. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        int depth = 0;
        boolean quoted = false;
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '\\') {
                    word.append(c).append(line.charAt(++i));
                    continue;
                }
                quoted = c != '"';
            } else if (c == '"') {
                quoted = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            } else if (Character.isWhitespace(c) && depth == 0) {
                if (word.length() > 0) {
                    words.add(word.toString());
                    word.setLength(0);
                }
                continue;
            }
            word.append(c);
        }
        if (word.length() > 0) {
            words.add(word.toString());
        }
        return words;
    }

    /**
     * A value of the given type from a word: a variable's name gives the variable, a date string
     * (yyyy-MM-dd or yyyy-MM-ddTHH:mm:ss, local time) a Calendar or Date, anything else is JSON.
     */
    public static Object read(Host host, String word, Type type) throws Exception {
        if (host != null && host.getVariables().containsKey(word)) {
            return host.getVariables().get(word);
        }
        JavaType javaType = MAPPER.getTypeFactory().constructType(type);
        Class<?> raw = javaType.getRawClass();
        if (Calendar.class.isAssignableFrom(raw) || Date.class.equals(raw)) {
            String text = MAPPER.readValue(word, String.class);
            if (text == null) {
                return null;
            }
            Date date = parseDate(text);
            if (Date.class.equals(raw)) {
                return date;
            }
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            return calendar;
        }
        return MAPPER.readValue(word, javaType);
    }

    static Date parseDate(String text) throws ParseException {
        String pattern = text.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** Whether a result is a plain value (printed as JSON) rather than an object to call on. */
    static boolean isValue(Object result) {
        return result instanceof Number || result instanceof CharSequence || result instanceof Boolean
                || result instanceof Calendar || result instanceof Date || result instanceof Enum
                || result instanceof java.util.Collection || result instanceof java.util.Map;
    }

    /** A result as JSON; an object with nothing to show as its class name. */
    public static String print(Object result) throws Exception {
        if (result == null) {
            return "null";
        }
        if (result instanceof Calendar) {
            result = ((Calendar) result).getTime();
        }
        String json = MAPPER.writeValueAsString(result);
        return "{}".equals(json) ? result.getClass().getName() : json;
    }
}
