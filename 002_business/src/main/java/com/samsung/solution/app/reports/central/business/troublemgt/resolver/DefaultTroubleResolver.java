/*
 * Decides whether a device currently has one configured trouble by checking its alert table, its
 * printer detected-error-state value, or both. Each match is wrapped, together with the persisted
 * trouble descriptor, in a TroubleDescriptorContainer. When alertOnly is set, getTroubles first
 * collects alert-table matches. If there are none, it decodes the error-state bits with the
 * inherited buildPrinterError and the configured byte order, then tests the printerErrorOnly case.
 * When neither flag is set, a single alert entry and the error bit must match together. Matches
 * that come from the error state carry an alert built by createFakeAlert. The descriptor store is
 * a static field shared by every instance, so setDescriptorPersist has to run before getTroubles
 * finds a match.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.resolver;

import com.samsung.solution.app.reports.central.business.troublemgt.aggregator.SeverityLevelAlert;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptorPersist;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorContainer;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.DetectedErrorState;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleSourceEnum;
import com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.IDefaultTroubleResolver;
import com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.ITroubleResolver;
import com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.visitor.ITroubleResolverVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.devicemanagement.types.IDevice;

import org.apache.commons.codec.DecoderException;
import org.apache.log4j.Logger;

public class DefaultTroubleResolver extends TroubleResolver implements IDefaultTroubleResolver {
    
    private final static Logger logger = Logger.getLogger(DefaultTroubleResolver.class);

    /**
     * Shared by all instances. It stays null until setDescriptorPersist runs, yet getTroubles
     * dereferences it on every match.
     */
    private static ITroubleDescriptorPersist descriptorPersist;

    private IAlert.GroupEnum alertGroup;
    private IAlert.CodeEnum alertCode;
    private DetectedErrorState detectedError;
    private boolean printerErrorOnly;
    private boolean alertOnly;
    private ITroubleDescriptor troubleDescriptor;
    private final ITroubleResolver.DetectedErrorStateByteOrder byteOrder;

    public DefaultTroubleResolver(IAlert.GroupEnum alertGroup, IAlert.CodeEnum alertCode, DetectedErrorState detectedError, 
    		boolean alertOnly, boolean printerErrorOnly, ITroubleResolver.DetectedErrorStateByteOrder byteOrder, 
    		ITroubleDescriptor troubleDescriptor) {
        this.alertCode = alertCode;
        this.alertGroup = alertGroup;
        this.detectedError = detectedError;
        this.alertOnly = alertOnly;
        this.printerErrorOnly = printerErrorOnly;
        this.byteOrder = byteOrder;
        this.troubleDescriptor = troubleDescriptor;
    }

    /**
     * Returns null rather than an empty collection both when nothing matches and when the alert
     * table is missing.
     */
    @Override
    public Collection<TroubleDescriptorContainer> getTroubles(IDevice device) {
        List<IAlert> alertTable = device.getPropertyValue(IDeviceProperties.AlertTable);
        // A missing alert table ends the search before the error state is read, even for a
        // printerErrorOnly resolver.
        if (alertTable == null)
            return null;
        
        if (alertOnly) {
	        Collection<TroubleDescriptorContainer> results = new ArrayList<TroubleDescriptorContainer>();
	        for (IAlert alert : alertTable) {
	            if (alertGroup == alert.getPrtAlertGroup()
	                    && alertCode == alert.getPrtAlertCode()) {
	                // The descriptor is looked up once for each matching alert. A null lookup
	                // drops that alert from the results.
	                ITroubleDescriptor td = descriptorPersist.getPersistentTroubleDescriptor(troubleDescriptor, device);
	                if (td != null) {
		                results.add(new TroubleDescriptorContainer(alert, td, 
		                		TroubleSourceEnum.ALERT_TABLE));
	                }
	            }
	        }
	        // An empty result falls through instead of returning, so a resolver with both flags
	        // set can still match on the error state.
	        if (!results.isEmpty()) {
	            return results;
	        }
        }
        
        String deviceDetectedError = device.getPropertyValue(IDeviceProperties.PrinterDetectedErrorState);
        
        // Stays 0 when decoding fails. The bit tests below then pass only if the detected error's
        // id is 0.
        int errors = 0;
        try {
            errors = buildPrinterError(deviceDetectedError, byteOrder);
        } catch (DecoderException e) {
            logger.error(e.getMessage(), e);
        }
        
        // Every bit of the id must be set in errors. With id 0x04, errors 0x0C passes because 0x0C
        // & 0x04 is 0x04, while errors 0x08 fails because 0x08 & 0x04 is 0.
        if (printerErrorOnly && (errors & detectedError.getId()) == detectedError.getId() ) {
        	ITroubleDescriptor td = descriptorPersist.getPersistentTroubleDescriptor(troubleDescriptor, device);
        	return Arrays.asList(
        			new TroubleDescriptorContainer(
        					createFakeAlert(detectedError, troubleDescriptor, null, null), td, 
        					TroubleSourceEnum.PRT_DETECTED_ERR_STATE));
        }
        
        // Single-source modes that found no match stop here. Only the combined mode goes on to the
        // loop.
        if (alertOnly || printerErrorOnly)
        	return null;
        
        // both the alert table entry and the detected error state must match
        for (IAlert alert : alertTable) {
            if (alertGroup == alert.getPrtAlertGroup()
                    && alertCode == alert.getPrtAlertCode()
					&& (errors & detectedError.getId()) == detectedError.getId()) {
				ITroubleDescriptor td = descriptorPersist.getPersistentTroubleDescriptor(troubleDescriptor,
						device);
				// Returns on the first alert that matches, so this mode yields at most one
				// container. That container is built without a TroubleSourceEnum.
				return Arrays.asList(
					new TroubleDescriptorContainer(createFakeAlert(detectedError, troubleDescriptor, 
							alertCode, alertGroup), td));
			}
		}
        
        return null;
    }

    @Override
    public void accept(ITroubleResolverVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public List<Integer> getTroubleDescriptorCodes(long managedDomainId) {
        return Arrays.asList(this.troubleDescriptor.getCode());
    }
    
    private IAlert createFakeAlert(DetectedErrorState detectedError, 
    		ITroubleDescriptor troubleDescriptor, IAlert.CodeEnum srcAlertCode,
    		IAlert.GroupEnum srcAlertGroup) {
    	// A null descriptor gives a null alert. No defaults are applied in that case.
    	if (troubleDescriptor == null)
    		return null;
    	
    	// A missing description becomes "" and a missing severity becomes Warning, so the built
    	// alert always has both set.
    	String description = troubleDescriptor.getTroubleDescription() != null ? 
    			troubleDescriptor.getTroubleDescription() : "";   	
    	
		IAlert.SeverityLevelEnum severityLevel = troubleDescriptor
				.getSeverityLevel() != null ? troubleDescriptor
				.getSeverityLevel().getSeverityLevel()
				: IAlert.SeverityLevelEnum.Warning;

		// Only the combined mode passes a code and group. Otherwise the converted alert lends just
		// its code and group, and its null description and severity are replaced by the values
		// above.
		if (srcAlertCode != null && srcAlertGroup != null) {
			return new SeverityLevelAlert(srcAlertCode, srcAlertGroup,
					description, severityLevel, true);
		}

		IAlert detectedErrorAlert = convertDetectedErrorToAlert(detectedError);

		return new SeverityLevelAlert(detectedErrorAlert.getPrtAlertCode(), 
				detectedErrorAlert.getPrtAlertGroup(), description, severityLevel, true);
    }
    
	/**
	 * Maps four error states to alert code and group pairs, for example JAMMED gives Jam in the
	 * Input group. Null and any other state give Other in the Other group.
	 */
	private SeverityLevelAlert convertDetectedErrorToAlert(DetectedErrorState detectedError) {
		if (detectedError == null)
			return new SeverityLevelAlert(IAlert.CodeEnum.Other,
					IAlert.GroupEnum.Other, null, null, false);

		switch (detectedError) {
		case LOW_PAPER:
			return new SeverityLevelAlert(IAlert.CodeEnum.InputMediaSupplyLow,
					IAlert.GroupEnum.Input, null, null, false);
		case NO_PAPER:
			return new SeverityLevelAlert(IAlert.CodeEnum.InputMediaSupplyEmpty,
					IAlert.GroupEnum.Input, null, null, false);
		case OFFLINE:
			return new SeverityLevelAlert(IAlert.CodeEnum.SubUnitPowerSaver,
					IAlert.GroupEnum.GeneralPrinter, null, null, false);
		case JAMMED:
			return new SeverityLevelAlert(IAlert.CodeEnum.Jam,
					IAlert.GroupEnum.Input, null, null, false);
		default:
			return new SeverityLevelAlert(IAlert.CodeEnum.Other,
					IAlert.GroupEnum.Other, null, null, false);
		}
	}
    
    /**
     * Static, so calling this replaces the store for every resolver instance at once.
     */
    public static void setDescriptorPersist(ITroubleDescriptorPersist descriptorPersist) {
        DefaultTroubleResolver.descriptorPersist = descriptorPersist;
    }

    public static ITroubleDescriptorPersist getDescriptorPersist() {
        return descriptorPersist;
    }
    
    public IAlert.GroupEnum getAlertGroup() {
    	return this.alertGroup;
    }
    
    public IAlert.CodeEnum getAlertCode() {
    	return this.alertCode;
    }
    
    public DetectedErrorState getDetectedError() {
    	return this.detectedError;
    }
}
