// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.ext.event;

import java.util.Calendar;

/** One changed property in a resource update event: the resource, its new value, when. */
public class XoaPropertyChangedEvent {

    private final Object source;
    private final Object newValue;
    private final Calendar time;

    public XoaPropertyChangedEvent(Object source, Object newValue, Calendar time) {
        this.source = source;
        this.newValue = newValue;
        this.time = time;
    }

    public Object getSource() {
        return source;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Calendar getTime() {
        return time;
    }
}
