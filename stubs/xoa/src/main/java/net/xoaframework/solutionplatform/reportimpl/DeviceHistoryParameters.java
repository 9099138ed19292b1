// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportimpl;

import java.util.Calendar;

/**
 * A history report's options: those of DeviceParameters and the period, "from" and "to"
 * (epoch milliseconds or local "yyyy-MM-dd" / "yyyy-MM-ddTHH:mm:ss"), null when left out.
 */
public class DeviceHistoryParameters extends DeviceParameters {

    private final Calendar from;
    private final Calendar to;

    public DeviceHistoryParameters(String json) {
        super(json);
        this.from = readCalendar(getJson().get("from"));
        this.to = readCalendar(getJson().get("to"));
    }

    public Calendar getFrom() {
        return from;
    }

    public Calendar getTo() {
        return to;
    }
}
