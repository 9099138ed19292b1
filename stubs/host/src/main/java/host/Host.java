/*
 * The constructor builds the Felix framework, the registered services and the two Spring contexts.
 * main then passes each script line to run, which dispatches on the first word and may store the
 * result under a name given before '='. It prints the result together with any drained events. A
 * failing line prints as ERROR and makes the process exit with status 1.
 */
package host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.eclipse.gemini.blueprint.context.support.BundleContextAwareProcessor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Stand-in for the host platform's start: an embedded Felix framework gives the BundleContext and
 * the service registry, the host's services are registered there, the persistence and bundle
 * Spring contexts are loaded the way the host's Spring extender would, then a script of the calls
 * the host makes is run and what each returns is printed.
 *
 * Usage: Host SCRIPT
 */
public class Host implements AutoCloseable {

    /** A script command: the rest of the line in, what it returns out. */
    public interface Command {
        Object run(Host host, String args) throws Exception;
    }

    private final Felix felix;
    private final BundleContext context;
    private final GenericApplicationContext persistence;
    private final GenericApplicationContext bundle;
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final Map<String, Object> variables = new LinkedHashMap<String, Object>();
    final HostData data = new HostData(this);
    final HostEvents events = new HostEvents();

    static {
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
    }

    public Host() throws Exception {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        felix = new Felix(config);
        felix.start();
        context = felix.getBundleContext();
        HostServices.register(this);
        persistence = load(null, "classpath*:META-INF/persistence/*.xml");
        bundle = load(persistence, "classpath*:META-INF/spring/*.xml");
        commands.put("call", new Commands.Call());
        commands.put("date", new Commands.DateOf());
        commands.put("clock", new Commands.Clock());
        commands.put("device", data.new DeviceCommand());
        commands.put("domain", data.new DomainCommand());
        commands.put("group", data.new GroupCommand());
        commands.put("event", new HostEvents.Post());
        commands.put("rule", events.new Evaluate());
        commands.put("troubles", new TroubleFacts.Post());
        commands.put("rows", new HostFacts.Rows());
        commands.put("task", new TaskCommand());
        commands.put("property", new PropertyCommand());
        commands.put("report", new Report());
    }

    private GenericApplicationContext load(GenericApplicationContext parent, String locations) {
        GenericApplicationContext spring = new GenericApplicationContext(parent);
        spring.getBeanFactory().addBeanPostProcessor(new BundleContextAwareProcessor(context));
        spring.getBeanFactory().registerSingleton("bundleContext", context);
        new XmlBeanDefinitionReader(spring).loadBeanDefinitions(locations);
        spring.refresh();
        return spring;
    }

    public BundleContext getContext() {
        return context;
    }

    public GenericApplicationContext getBundle() {
        return bundle;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void addCommand(String name, Command command) {
        commands.put(name, command);
    }

    /** A registered service by its interface, simple or full name. */
    public Object service(String name) {
        try {
            ServiceReference<?>[] refs = context.getAllServiceReferences(null, null);
            for (ServiceReference<?> ref : refs) {
                for (String type : (String[]) ref.getProperty(Constants.OBJECTCLASS)) {
                    if (type.equals(name) || type.endsWith("." + name)) {
                        return context.getService(ref);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no service " + name);
    }

    /** Runs one script line and returns what it printed. */
    public String run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return null;
        }
        String target = null;
        int eq = line.indexOf('=');
        if (eq > 0 && line.substring(0, eq).trim().matches("\\w+")) {
            target = line.substring(0, eq).trim();
            line = line.substring(eq + 1).trim();
        }
        String[] parts = line.split("\\s+", 2);
        Command command = commands.get(parts[0]);
        if (command == null) {
            throw new IllegalArgumentException("unknown command " + parts[0]);
        }
        Object result = command.run(this, parts.length > 1 ? parts[1] : "");
        if (target != null) {
            variables.put(target, result);
            if (result != null && !Json.isValue(result)) {
                return target + ": " + result.getClass().getName() + events.drain();
            }
        }
        return Json.print(result) + events.drain();
    }

    @Override
    public void close() throws Exception {
        bundle.close();
        persistence.close();
        felix.stop();
        felix.waitForStop(10000);
    }

    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8);
        int failed = 0;
        try (Host host = new Host()) {
            for (String line : lines) {
                String out;
                try {
                    out = host.run(line);
                } catch (Exception e) {
                    Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                    out = "ERROR " + cause;
                    failed++;
                }
                if (out != null) {
                    System.out.println("> " + line.trim());
                    System.out.println(out);
                }
            }
        }
        System.exit(failed == 0 ? 0 : 1);
    }
}
