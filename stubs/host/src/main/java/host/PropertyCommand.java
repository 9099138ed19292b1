package host;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;

import net.xoaframework.ext.types.IProperty;

/**
 * property CLASS.FIELD VALUE: the property constant FIELD of the class or interface CLASS (full
 * name) holding VALUE, read as JSON of the property's value type (e.g. a file: URI as a string),
 * as the host fills a parameter bag (IParameter.addParameter). A relative URI is taken from the
 * current directory (the project's root under stubs/host/run).
 */
class PropertyCommand implements Host.Command {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object run(Host host, String args) throws Exception {
        String[] words = args.trim().split("\\s+", 2);
        int dot = words[0].lastIndexOf('.');
        Field field = Class.forName(words[0].substring(0, dot)).getField(words[0].substring(dot + 1));
        Type type = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        Object value = Json.read(host, words[1], type);
        if (value instanceof URI && !((URI) value).isAbsolute()) {
            value = new File("").getAbsoluteFile().toURI().resolve((URI) value);
        }
        return ((IProperty) field.get(null)).createPropertyWithValue(value);
    }
}
