// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.spi.context;

import net.xoaframework.context.IXoaContext;

/** Holds the current thread's context. */
public interface IXoaContextHolderSpiService {

    IXoaContext getXoaContext();

    void setContext(IXoaContext context);
}
