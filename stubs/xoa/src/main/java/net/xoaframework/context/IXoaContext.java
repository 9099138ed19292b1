// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.context;

import net.xoaframework.manageddomain.IManagedDomain;

/** The context a host call runs in. */
public interface IXoaContext {

    IManagedDomain getManagedDomain();
}
