package host;

import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

/** Stand-in for the host's LogService: warnings and errors go to standard error. */
class HostLogService implements LogService {

    private static final String[] LEVELS = {"", "ERROR", "WARNING", "INFO", "DEBUG"};

    @Override
    public void log(int level, String message) {
        log(null, level, message, null);
    }

    @Override
    public void log(int level, String message, Throwable exception) {
        log(null, level, message, exception);
    }

    @Override
    public void log(ServiceReference sr, int level, String message) {
        log(sr, level, message, null);
    }

    @Override
    public void log(ServiceReference sr, int level, String message, Throwable exception) {
        // Info and debug messages print only when host.debug is set; unlike an OSGi log service,
        // no entry is kept for log readers.
        if (level <= LOG_WARNING || Boolean.getBoolean("host.debug")) {
            System.err.println("[" + LEVELS[Math.max(0, Math.min(level, 4))] + "] " + message);
            if (exception != null) {
                exception.printStackTrace();
            }
        }
    }
}
