// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.instance;

import java.util.Collection;

/** Settings of this host instance. */
public interface InstanceSettingsService {

    /** The managed domains this instance serves. */
    Collection<Long> getInstanceMDomainIds();
}
