// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.spi.provisioning;

import java.util.Calendar;

import net.xoaframework.provisioning.DataProvisioningException;

/** Data retention of one kind of data: the host asks it to clean up a period. */
public interface IDataProvisioningSpiService {

    String getResourceClassName();

    String getId();

    String getProviderId();

    String getAlgorithm();

    String getServiceClassName();

    /** Removes the data the retention period no longer keeps. */
    void cleanup(Calendar startDate, Calendar endDate) throws DataProvisioningException;
}
