/*
 * Keeps one stored trouble descriptor per trouble code and managed domain. A reported descriptor
 * is looked up by its code and the device's managed domain id. On first sight a record is saved
 * with both severities set to the reported one, and the store is read again. The returned
 * descriptor always carries the stored custom severity. Both methods use SUPPORTS propagation, so
 * they join a caller's transaction if one exists and otherwise run without one.
 */
package com.samsung.solution.app.reports.central.business.troublemgt;

import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptorPersist;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleDescriptor;

import net.xoaframework.devicemanagement.types.IDevice;

import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class DefaultTroubleDescriptorPersistImpl implements ITroubleDescriptorPersist {

    private ITroubleRepository troubleRepository;

    public DefaultTroubleDescriptorPersistImpl(ITroubleRepository troubleRepository) {
        this.troubleRepository = troubleRepository;
    }

    /**
     * Looks up the descriptor stored for the device's managed domain, storing the reported
     * descriptor (with its severity as custom severity) if none exists yet.
     *
     * @return a descriptor carrying the stored custom severity, or null if none could be stored
     */
    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    @Nullable
    public ITroubleDescriptor getPersistentTroubleDescriptor(ITroubleDescriptor iTroubleDescriptor, IDevice iDevice) {
        TroubleDescriptor dt;
        // find existing descriptor in Db
        long managedDomainId = iDevice.getManagedDomainResourceId();
        // The lookup key is the trouble code plus the domain id, so the same code can hold
        // different stored severities in different domains.
        dt = troubleRepository.getTroubleDescriptor(iTroubleDescriptor.getCode(), managedDomainId);
        if (dt==null){ // store it, then search again
            makePersistentTroubleDescriptor(iTroubleDescriptor, managedDomainId);
            // Reading again means the returned values come from the repository, not from the
            // object just built.
            dt = troubleRepository.getTroubleDescriptor(iTroubleDescriptor.getCode(), managedDomainId);
            if (dt == null){
                // Null here means the save did not produce a record that the lookup can find.
                return null;
            }
        }
        // No description is passed, so the result's description is null and only the code and
        // severity carry over.
        DefaultTroubleDescriptorImpl descriptor = new DefaultTroubleDescriptorImpl(iTroubleDescriptor.getCode(), dt.getTroubleSeverityLevel());
        // The custom level overrides the base level just set. For example, base Critical with a
        // stored custom level X returns X.
        descriptor.setSeverityLevel(dt.getTroubleCustomSeverityLevel());
        return descriptor;
    }

    @Transactional(propagation = Propagation.SUPPORTS)
    @Override
    public TroubleDescriptor makePersistentTroubleDescriptor(ITroubleDescriptor troubleDescriptor, Long managedId) {
        TroubleDescriptor td = new TroubleDescriptor();
        td.setTroubleCode(troubleDescriptor.getCode());
        td.setTroubleSeverityLevel(troubleDescriptor.getSeverityLevel());
        // Both levels start equal, so until the stored custom level is changed, lookups return the
        // reported severity.
        td.setTroubleCustomSeverityLevel(troubleDescriptor.getSeverityLevel());
        td.setTroubleManagedDomainId(managedId);
        troubleRepository.saveTroubleDescriptor(td);

        return td;
    }
}
