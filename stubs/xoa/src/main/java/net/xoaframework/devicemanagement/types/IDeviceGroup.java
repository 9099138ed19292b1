// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.devicemanagement.types;

import net.xoaframework.ext.types.IResource;

/** A group of devices. */
public interface IDeviceGroup extends IResource {

    /** The group's name (reports show it). */
    String getName();

    /** The id of the group this one is a sub-group of, or null for a top group. */
    Long getParentResourceId();
}
