/*
 * Exposes current trouble history to the provisioning framework as a data provisioning SPI
 * service. The getters give the framework this service's resource, id, provider, algorithm and
 * service interface names, and cleanup deletes history through the repository. The repository
 * passed to the constructor is the only state.
 */
package com.samsung.solution.app.reports.central.business.troublemgt;

import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleRepository;

import java.util.Calendar;

import net.xoaframework.provisioning.DataProvisioningException;
import net.xoaframework.spi.provisioning.IDataProvisioningSpiService;

public class CurrentTroubleProvisioningSpiService implements IDataProvisioningSpiService {

    private static final String RESOURCE_NAME = "net.xoaframework.provisioning.IReport";
    private static final String ALGORITHM = "com.samsung.solution.app.reports.central.business.troublemgt";

    private ITroubleRepository troubleRepository;

    public CurrentTroubleProvisioningSpiService(ITroubleRepository troubleRepository){
        this.troubleRepository = troubleRepository;
    }

    @Override
    public String getResourceClassName() {
        return RESOURCE_NAME;
    }

    @Override
    public String getId() {
        // The id is this class's fully qualified name, so renaming or moving the class changes the
        // id the framework sees.
        return CurrentTroubleProvisioningSpiService.class.getName();
    }

    @Override
    public String getProviderId() {
        return "Samsung.UniThru";
    }

    @Override
    public String getAlgorithm() {
        return ALGORITHM;
    }

    @Override
    public String getServiceClassName() {
        return IDataProvisioningSpiService.class.getName();
    }

    @Override
    public void cleanup(Calendar startDate, Calendar endDate) throws DataProvisioningException {
        // Only startDate is passed on, and the repository decides which history rows that date
        // selects.
        troubleRepository.removeCurrentTroubleHistory(startDate);
    }
}
