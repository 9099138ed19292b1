package host;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.samsung.solution.xoah.targetplatformext.internal.publicapi.utils.XoaSystemTime;

import org.springframework.util.ClassUtils;

/** The script's commands for calling the bundle. */
class Commands {

    /**
     * call SERVICE METHOD [json args...]: SERVICE is a service the bundle registered (its
     * interface's simple or full name) or a variable holding what an earlier command returned.
     */
    static class Call implements Host.Command {
        @Override
        public Object run(Host host, String args) throws Exception {
            List<String> words = Json.split(args);
            Object target = host.getVariables().containsKey(words.get(0))
                    ? host.getVariables().get(words.get(0)) : host.service(words.get(0));
            String name = words.get(1);
            List<String> values = words.subList(2, words.size());
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == values.size()) {
                    // A proxy's (subclass') methods lose the generic types; the bean's class has them.
                    Type[] types = ClassUtils.getUserClass(target).getMethod(name, method.getParameterTypes())
                            .getGenericParameterTypes();
                    Object[] params = new Object[values.size()];
                    for (int i = 0; i < params.length; i++) {
                        params[i] = Json.read(host, values.get(i), types[i]);
                    }
                    if (!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
                        method.setAccessible(true);
                    }
                    return method.invoke(target, params);
                }
            }
            throw new NoSuchMethodException(target.getClass().getName() + "." + name + "/" + values.size());
        }
    }

    /** date VALUE: a time in epoch milliseconds (or a variable holding one) as a local date-time. */
    static class DateOf implements Host.Command {
        @Override
        public Object run(Host host, String args) throws Exception {
            Object value = Json.read(host, args.trim(), Object.class);
            if (value == null) {
                return null;
            }
            long millis = value instanceof Calendar ? ((Calendar) value).getTimeInMillis() : ((Number) value).longValue();
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE").format(new Date(millis));
        }
    }

    /**
     * clock DATE | clock now: sets the host's clock (XoaSystemTime) to the date, to replay days of
     * device data, or lets it run with the real time again.
     */
    static class Clock implements Host.Command {
        @Override
        public Object run(Host host, String args) throws Exception {
            String word = args.trim();
            Calendar time = word.equals("now") ? null : (Calendar) Json.read(host, word, Calendar.class);
            XoaSystemTime.set(time);
            return XoaSystemTime.getCalendar();
        }
    }
}
