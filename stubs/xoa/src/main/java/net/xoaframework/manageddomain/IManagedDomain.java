// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.manageddomain;

import net.xoaframework.ext.types.IResource;

/** A managed domain: the part of the fleet a set of devices belongs to. */
public interface IManagedDomain extends IResource {

    /** The id devices of this domain give as their managed domain (the domain's own resource id). */
    Long getManagedDomainResourceId();

    /** The domain's name (reports show it). */
    String getName();
}
