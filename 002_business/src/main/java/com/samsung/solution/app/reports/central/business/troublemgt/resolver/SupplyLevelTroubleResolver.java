/*
 * Builds supply-level trouble entries for one device from its marker supplies table. getTroubles
 * loads the domain's stored descriptors for the codes this resolver was built with. It then picks
 * a threshold template and, for each supply, obtains an alert code from MarkerSuppliesUtils.
 * detectTrouble maps that code to a stored descriptor, and createFakeAlert turns the same code
 * into an IAlert; both go into each result container. Both repositories are static fields shared
 * by every instance, so they must be set through the static setters before getTroubles or
 * makePersistentTroubleDescriptor runs. getAlertCode maps in the other direction, from a trouble
 * code to the alert codes behind it.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.resolver;

import com.samsung.solution.app.reports.central.business.troublemgt.TonerLevelTroubleDescriptorImpl;
import com.samsung.solution.app.reports.central.business.troublemgt.aggregator.SeverityLevelAlert;
import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesUtils;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyListSettings;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.ISuppliesThresholdTemplateRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceMarkerSupplies;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.IDeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SuppliesThresholdTemplate;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorContainer;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorEnum;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleCodeEnum;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.ISupplyLevelTroubleResolver;
import com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.visitor.ITroubleResolverVisitor;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.devicemanagement.properties.types.IAlert.CodeEnum;
import net.xoaframework.devicemanagement.properties.types.IAlert.GroupEnum;
import net.xoaframework.devicemanagement.properties.types.IAlert.SeverityLevelEnum;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.solutionplatform.listing.ListWithTotal;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Instances differ only in their descriptor list; repository access goes through the static fields
 * below, so one setter call affects every instance.
 */
public class SupplyLevelTroubleResolver extends TroubleResolver implements ISupplyLevelTroubleResolver {
	
	/** The trouble repository */
    private static ITroubleRepository troubleRepository;

    
	/**
	 * Descriptors whose codes this resolver reports on; getTroubles and getTroubleDescriptorCodes
	 * iterate it, so it must be non-null before either runs.
	 */
	private List<ITroubleDescriptor> troubleDescriptors = null;
	
    /**
     * Source of threshold templates and device or model associations, set through
     * setSupplyThresholdTemplateRepository and dereferenced directly in getTroubles.
     */
    private static ISuppliesThresholdTemplateRepository supplyThresholdTemplateRepository;
	
	
	
	public SupplyLevelTroubleResolver(List<ITroubleDescriptor> troubleDescriptors) {
		// The list reference is kept as passed, so later changes by the caller show up in both
		// getTroubles and getTroubleDescriptorCodes.
		this.troubleDescriptors = troubleDescriptors;

	}
	
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
    public Collection<TroubleDescriptorContainer> getTroubles(final IDevice device) {
        final List<TroubleDescriptorContainer> resultLists = new ArrayList<>();

        final Long managedDomainResourceId = device.getManagedDomainResourceId();
        final Long deviceId = device.getResourceId();
        final String modelName = device.getPropertyValue(IDeviceProperties.ModelName);
        
		// Keyed by trouble code so detectTrouble can resolve a code in one lookup; a code the
		// repository did not return for this domain yields no trouble for that supply.
		final Map<Integer, TroubleDescriptor> targetTroubleMap = new HashMap<>();
		
		List<Integer> ids = new ArrayList<>();
		
        for (ITroubleDescriptor descriptor : troubleDescriptors) {
            ids.add(descriptor.getCode());
        }
        
        // If the repository returns two descriptors with the same code, the later one replaces the
        // earlier in the map.
        final List<TroubleDescriptor> descriptors = troubleRepository.getTroubleDescriptors(ids, managedDomainResourceId);
        if (descriptors != null) {
            for (TroubleDescriptor td : descriptors) {
            	targetTroubleMap.put(td.getTroubleCode(), td);
            }
        }
        
        SupplyListSettings settings = new SupplyListSettings();
        settings.setManagedDomainId(managedDomainResourceId);
        SuppliesThresholdTemplate assignedTemplate = null;
        // Template choice runs in a fixed order: the first listed template associated with the
        // device, then the device template, then the model template, then the domain default; a
        // later source is asked only when every earlier one gave null.
        ListWithTotal<SuppliesThresholdTemplate> templates = supplyThresholdTemplateRepository.getThresholdTemplateList(settings);
        if (templates != null) {
            for (SuppliesThresholdTemplate tpl : templates.getList()) {
                IDeviceAssociatedWithTemplate deviceTemplateAssoc = supplyThresholdTemplateRepository.getDeviceTemplateAssoc(tpl.getResourceId(), deviceId, managedDomainResourceId);
                if (deviceTemplateAssoc != null) {
                    assignedTemplate = tpl;
                    // The break keeps the first associated template in list order, so the list
                    // order decides between several associations.
                    break;
                }
            }
        }
        
        
        if (assignedTemplate == null) {
            assignedTemplate = supplyThresholdTemplateRepository.getDeviceTemplate(managedDomainResourceId, deviceId);
        }

        if (assignedTemplate == null) {
            assignedTemplate = supplyThresholdTemplateRepository.getModelTemplate(managedDomainResourceId, modelName);
        }

        // Even after the default lookup the template may still be null, and it is passed on as
        // null to checkCustomMarkerTrouble.
        if (assignedTemplate == null) {
            assignedTemplate = supplyThresholdTemplateRepository.getDefaultThresholdTemplate(managedDomainResourceId);
        }
        
        final List<IMarkerSupplies> markerSuppliesTable = device.getPropertyValue(IDeviceProperties.MarkerSuppliesTable);
        if (markerSuppliesTable != null) {
            for (IMarkerSupplies origiMarkerSupplies : markerSuppliesTable) {
                final DeviceMarkerSupplies covertedMarkerSupplies = MarkerSuppliesUtils.convertOrigiToCustomMarkerSupplies(origiMarkerSupplies);
				// A non-blank code from the extra check takes precedence; the template thresholds
				// are consulted only when that code is blank.
				String srcAlertCode = MarkerSuppliesUtils.checkExtraMarkerTrouble(covertedMarkerSupplies);
                if (StringUtils.isBlank(srcAlertCode)) {
                    srcAlertCode = MarkerSuppliesUtils.checkCustomMarkerTrouble(covertedMarkerSupplies, assignedTemplate);
                }
                // Returns null when the code is blank, unrecognised, or maps to a code missing
                // from targetTroubleMap; such a supply adds nothing to the result.
                TroubleDescriptor tempDetectedTrouble =
                  detectTrouble(targetTroubleMap, srcAlertCode, covertedMarkerSupplies.getPrtMarkerSuppliesType(),
                                covertedMarkerSupplies.getPrtMarkerColorantValue(), covertedMarkerSupplies.getPrtMarkerSuppliesDescription());
                if (tempDetectedTrouble != null) {
                    // Uses the stored custom severity, so severity edits kept in the repository
                    // apply to the reported trouble.
                    final TonerLevelTroubleDescriptorImpl troubleDescriptor =
                      new TonerLevelTroubleDescriptorImpl(tempDetectedTrouble.getTroubleCode(),
                                                          tempDetectedTrouble.getTroubleCustomSeverityLevel());
                    // indexOf compares with equals, so two equal rows in the table both report the
                    // index of the first one.
                    troubleDescriptor.setSupplyIndex(markerSuppliesTable.indexOf(origiMarkerSupplies));
                    troubleDescriptor.setAlertSupplyCurrentLevel(covertedMarkerSupplies.getPrtMarkerSuppliesLevel());
                    troubleDescriptor.setAlertSupplyMaxCapacity(covertedMarkerSupplies.getPrtMarkerSuppliesMaxCapacity());
                    troubleDescriptor.setAlertSupplyDescription(covertedMarkerSupplies.getPrtMarkerSuppliesDescription());
                    troubleDescriptor.setAlertSupplyType(covertedMarkerSupplies.getPrtMarkerSuppliesType().toString());
                    troubleDescriptor.setAlertSupplyUnit(covertedMarkerSupplies.getPrtMarkerSuppliesSupplyUnit().toString());
                    troubleDescriptor.setAlertSupplySerial(covertedMarkerSupplies.getSerialNumber());
                    troubleDescriptor.setAlertSupplyModel(covertedMarkerSupplies.getModelId());
                    troubleDescriptor.setMarkerColorantValue(covertedMarkerSupplies.getPrtMarkerColorantValue());
                    troubleDescriptor.setAlertSupplyCoverage(covertedMarkerSupplies.getAverageCoverage());
                    troubleDescriptor.setAlertSupplyReplacements(covertedMarkerSupplies.getReplaceCount());
                    // Each container pairs the alert synthesised from the raw code with the
                    // enriched descriptor and the unconverted supply row.
                    resultLists.add(new TroubleDescriptorContainer(createFakeAlert(srcAlertCode,
                                                                                   troubleDescriptor),
                                                                       troubleDescriptor,
                                                                       origiMarkerSupplies));
                }
            }
        }
        
		return resultLists;
	}

	/**
	 * Double dispatch: the visitor's visit overload for this concrete type runs.
	 */
	@Override
	public void accept(ITroubleResolverVisitor visitor) {
		visitor.visit(this);
		
	}

	@Override
	public List<Integer> getTroubleDescriptorCodes(long managedDomainId) {
		// Codes keep their first-seen order and duplicates are dropped; for codes 5, 7, 5 the
		// result is 5, 7.
		List<Integer> troubleDescriptorCodes = new ArrayList<>(troubleDescriptors.size());
		for (ITroubleDescriptor td: troubleDescriptors) {
			Integer code = td.getCode();
			if (!troubleDescriptorCodes.contains(code)) {
				troubleDescriptorCodes.add(code);
			}
		}
		return troubleDescriptorCodes;
	}

	@Override
	public IAlert.GroupEnum getAlertGroup(Integer troubleCode) {
		// Every trouble code from this resolver is placed in the Other group.
		return IAlert.GroupEnum.Other;
	}
	
	/**
	 * Turns a source alert code into a SeverityLevelAlert, matching CodeEnum names
	 * case-insensitively and falling back to CodeEnum.Other; it returns null only when the
	 * descriptor is null.
	 */
	private IAlert createFakeAlert(String srcAlertCode, ITroubleDescriptor troubleDescriptor) {
	    
        if (troubleDescriptor == null) {
            return null;
        } 
	    
		// A missing description becomes an empty string, and a missing severity becomes
		// SeverityLevelEnum.Other.
		String description = troubleDescriptor.getTroubleDescription() != null ? troubleDescriptor.getTroubleDescription() : "";
        SeverityLevelEnum severityLevel = troubleDescriptor.getSeverityLevel() != null ? troubleDescriptor.getSeverityLevel().getSeverityLevel() : SeverityLevelEnum.Other;

		// A null code maps straight to Other; an empty string matches no name and reaches the same
		// Other result at the end.
		if(srcAlertCode == null) {
			return new SeverityLevelAlert(CodeEnum.Other, GroupEnum.Other, description, severityLevel, true);
		}
		for(CodeEnum e: CodeEnum.values()) {
			if(e.name().equalsIgnoreCase(srcAlertCode)) {
				return new SeverityLevelAlert(e, GroupEnum.Other, description, severityLevel, true);
			}
		}
		// Retry for codes with no CodeEnum name: if "MarkerTonerAlmostLow" matches none, the text
		// before "AlmostLow" is kept, giving "MarkerTonerAlmostEmpty", which is then matched.
		// Anything after the first "AlmostLow" is dropped.
		int idx = srcAlertCode.indexOf("AlmostLow");
		if(idx != -1) {
			srcAlertCode = srcAlertCode.substring(0, idx) + "AlmostEmpty";
			for(CodeEnum e: CodeEnum.values()) {
				if(e.name().equalsIgnoreCase(srcAlertCode)) {
					return new SeverityLevelAlert(e, GroupEnum.Other, description, severityLevel, true);
				}
			}
		}
		return new SeverityLevelAlert(CodeEnum.Other, GroupEnum.Other, description, severityLevel, true);
	}
	
	
	/**
	 * Maps a source alert code to a stored descriptor. Toner and drum codes map to fixed
	 * descriptor codes; sub-unit codes use a base code from the supply's type, colorant and
	 * description, plus an offset.
	 */
	private TroubleDescriptor detectTrouble(final Map<Integer, TroubleDescriptor> targetTroubleMap, final String srcAlertCode, 
	                                       final MarkerSuppliesTypeEnum supplyType, final String supplyColorant, final String supplyDescription) {
	    TroubleDescriptor retVal = null;
	    
        if(StringUtils.isNotBlank(srcAlertCode)) {
            if(srcAlertCode.equalsIgnoreCase(CodeEnum.MarkerTonerAlmostEmpty.toString())) {
                retVal = targetTroubleMap.get(TroubleDescriptorEnum.TonerLow.getCode());
            } else if(srcAlertCode.equalsIgnoreCase(CodeEnum.MarkerTonerEmpty.toString())) {
                retVal = targetTroubleMap.get(TroubleDescriptorEnum.TonerNo.getCode());
            } else if(srcAlertCode.equalsIgnoreCase(TroubleCodeEnum.MarkerTonerAlmostLow.toString())) {
                retVal = targetTroubleMap.get(TroubleDescriptorEnum.TonerLowEarlyWarning.getCode());
            } else if(srcAlertCode.equalsIgnoreCase(CodeEnum.MarkerOpcLifeAlmostOver.toString()) ||
                      srcAlertCode.equalsIgnoreCase(CodeEnum.MarkerDeveloperAlmostEmpty.toString())) {
                retVal = targetTroubleMap.get(TroubleDescriptorEnum.DrumCartridgeLow.getCode());
            } else if(srcAlertCode.equalsIgnoreCase(CodeEnum.MarkerOpcLifeOver.toString()) ||
                      srcAlertCode.equalsIgnoreCase(CodeEnum.MarkerDeveloperEmpty.toString())) {
                retVal = targetTroubleMap.get(TroubleDescriptorEnum.DrumCartridgeOver.getCode());
            } else if(srcAlertCode.equalsIgnoreCase(TroubleCodeEnum.MarkerOpcLifeAlmostLow.toString()) ||
                      srcAlertCode.equalsIgnoreCase(TroubleCodeEnum.MarkerDeveloperAlmostLow.toString())) {
                retVal = targetTroubleMap.get(TroubleDescriptorEnum.DrumCartridgeLowEarlyWarning.getCode());
            } else if(srcAlertCode.equalsIgnoreCase(CodeEnum.SubUnitLifeAlmostOver.toString())) {
                // Sub-unit codes use offsets from the base: SubUnitLifeOver looks up base,
                // SubUnitLifeAlmostOver base + 1, and SubUnitLifeAlmostLow base + 2. With a base
                // of 40 the three would look up 40, 41 and 42.
                Integer startCode = getStartTroubleDescriptorCode(supplyType, supplyColorant, supplyDescription);
                // getStartTroubleDescriptorCode sets a value on every branch, so this check only
                // screens out non-positive codes.
                if(startCode > 0) {
                    retVal = targetTroubleMap.get(startCode + 1);
                }
            } else if(srcAlertCode.equalsIgnoreCase(CodeEnum.SubUnitLifeOver.toString())) {
                Integer startCode = getStartTroubleDescriptorCode(supplyType, supplyColorant, supplyDescription);
                if(startCode > 0) {
                    retVal = targetTroubleMap.get(startCode);
                }
            } else if (srcAlertCode.equalsIgnoreCase(TroubleCodeEnum.SubUnitLifeAlmostLow.toString())) {
                Integer startCode = getStartTroubleDescriptorCode(supplyType, supplyColorant, supplyDescription);
                if (startCode > 0) {
                    retVal = targetTroubleMap.get(startCode + 2);
                }
            }
        }
        return retVal;
	}

	/**
	 * Reverse of detectTrouble: early-warning codes return the same alert codes as their base
	 * level, and codes not listed return an empty list.
	 */
	@Override
    public List<CodeEnum> getAlertCode(Integer troubleCode) {
        if (TroubleDescriptorEnum.TonerLow.getCode() == troubleCode ||
            TroubleDescriptorEnum.TonerLowEarlyWarning.getCode() == troubleCode) {
            // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from the
            // result.
            return Arrays.asList(CodeEnum.MarkerTonerAlmostEmpty);
        } else if (TroubleDescriptorEnum.TonerNo.getCode() == troubleCode) {
            return Arrays.asList(CodeEnum.MarkerTonerEmpty);
        } else if (TroubleDescriptorEnum.DrumCartridgeLow.getCode() == troubleCode ||
            TroubleDescriptorEnum.DrumCartridgeLowEarlyWarning.getCode() == troubleCode) {

            return Arrays.asList(CodeEnum.MarkerOpcLifeAlmostOver,
                                 CodeEnum.MarkerDeveloperAlmostEmpty);
        } else if (TroubleDescriptorEnum.DrumCartridgeOver.getCode() == troubleCode) {
            return Arrays.asList(CodeEnum.MarkerOpcLifeOver,
                                 CodeEnum.MarkerDeveloperEmpty);
        } else if (TroubleDescriptorEnum.FuserLifeAlmostOver.getCode() == troubleCode ||
                   TroubleDescriptorEnum.FuserLifeAlmostOverEarlyWarning.getCode() == troubleCode ||
                   TroubleDescriptorEnum.FinisherStaplerLifeAlmostOver.getCode() == troubleCode ||
                   TroubleDescriptorEnum.WasteTankNearFull.getCode() == troubleCode ||
                   TroubleDescriptorEnum.TransferLifeAlmostOver.getCode() == troubleCode ||
                   TroubleDescriptorEnum.TransferLifeAlmostOverEarlyWarning.getCode() == troubleCode ||
                   TroubleDescriptorEnum.OtherLifeAlmostOver.getCode() == troubleCode ||
                   TroubleDescriptorEnum.OtherLifeAlmostOverEarlyWarning.getCode() == troubleCode ||
                   TroubleDescriptorEnum.BookletStaplerLifeAlmostOver.getCode() == troubleCode) {
            return Arrays.asList(CodeEnum.SubUnitLifeAlmostOver);
        } else if (TroubleDescriptorEnum.FuserLifeOver.getCode() == troubleCode ||
                   TroubleDescriptorEnum.FinisherStaplerLifeOver.getCode() == troubleCode ||
                   TroubleDescriptorEnum.WasteTankFullOrOpen.getCode() == troubleCode ||
                   TroubleDescriptorEnum.TransferLifeOver.getCode() == troubleCode ||
                   TroubleDescriptorEnum.OtherLifeOver.getCode() == troubleCode ||
                   TroubleDescriptorEnum.PunchWasteHopperLifeOver.getCode() == troubleCode ||
                   TroubleDescriptorEnum.BookletStaplerLifeOver.getCode() == troubleCode) {
            return Arrays.asList(CodeEnum.SubUnitLifeOver);
        } else {
            return Collections.emptyList();
        }
    }
	/**
     * Gets the trouble start code
     *
     * @return the trouble start code
     */
    @SuppressWarnings("fallthrough")
    private Integer getStartTroubleDescriptorCode(MarkerSuppliesTypeEnum supplyType, String extraInfo, String supplyDescription) {
        Integer retVal = null;
        // The switch dereferences supplyType, so a null type raises NullPointerException here.
        switch (supplyType) {
        case Fuser:
        case FuserCleaningPad:
        case FuserOil:
        case FuserOiler:
        case FuserOilWick:
            retVal = TroubleDescriptorEnum.FuserLifeOver.getCode();
            break;
        case TransferUnit:
            retVal = TroubleDescriptorEnum.TransferLifeOver.getCode();
            break;
        case WasteToner:
            retVal = TroubleDescriptorEnum.WasteTankFullOrOpen.getCode();
            break;
        case Staples:
            retVal = TroubleDescriptorEnum.FinisherStaplerLifeOver.getCode();
            break;
        case Other:
            // An Other supply is sorted by its lowercased description: "waste" together with
            // "punch" means the punch waste hopper, and "waste" alone means the waste tank.
            // Anything else falls through to default.
            String descr = supplyDescription.toLowerCase();
            if (descr.contains("waste") && descr.contains("punch")) {
                retVal = TroubleDescriptorEnum.PunchWasteHopperLifeOver.getCode();
                break;
            }
            if (descr.contains("waste")) {
                retVal = TroubleDescriptorEnum.WasteTankFullOrOpen.getCode();
                break;
            }
        // Also reached by Other supplies whose description did not match. Here extraInfo carries
        // the colorant value that detectTrouble passes in.
        default:
            if (StringUtils.isNotBlank(extraInfo)) {
                // Only whole-string, case-insensitive matches count; for example "Booklet Stapler
                // Cartridge 2" gets OtherLifeOver.
                if (extraInfo.equalsIgnoreCase("Booklet Stapler Cartridge")) {
                    retVal = TroubleDescriptorEnum.BookletStaplerLifeOver.getCode();
                } else if (extraInfo.equalsIgnoreCase("Punch Waste Hopper")) {
                    retVal = TroubleDescriptorEnum.PunchWasteHopperLifeOver.getCode();
                } else {
                    retVal = TroubleDescriptorEnum.OtherLifeOver.getCode();
                }
            } else {
                retVal = TroubleDescriptorEnum.OtherLifeOver.getCode();
            }
        }
        return retVal;
    }

    /**
     * Static accessor pair: the value is shared by all instances of this class.
     */
    public static ISuppliesThresholdTemplateRepository getSupplyThresholdTemplateRepository() {
        return supplyThresholdTemplateRepository;
    }

    public static void setSupplyThresholdTemplateRepository(ISuppliesThresholdTemplateRepository supplyThresholdTemplateRepository) {
        // Assigns the class-wide field, replacing the repository for every instance at once.
        SupplyLevelTroubleResolver.supplyThresholdTemplateRepository = supplyThresholdTemplateRepository;
    }
    

    /**
     * Get the trouble repository
     *
     * @return the trouble repository
     */
    public static ITroubleRepository getTroubleRepository() {
        return troubleRepository;
    }

    /**
     * Set the trouble repository
     *
     * @param troubleRepository The trouble repository to be set
     */
    public static void setTroubleRepository(ITroubleRepository troubleRepository) {
        SupplyLevelTroubleResolver.troubleRepository = troubleRepository;
    }
    
    /**
     * Creates a persistent trouble descriptor entity object by ITroubleDescriptor
     *
     * @param trouble a ITroubleDescriptor instance
     * @param managedDomainResourceId an associated managed domain ID
     * @return a trouble descriptor entity
     */
    
    @Transactional(propagation=Propagation.REQUIRED)
    public static TroubleDescriptor makePersistentTroubleDescriptor(ITroubleDescriptor trouble, Long managedDomainResourceId) {
        // Accepts only TonerLevelTroubleDescriptorImpl; any other type, including null, raises
        // InvalidParameterException.
        if (!(trouble instanceof TonerLevelTroubleDescriptorImpl)) {
            throw new InvalidParameterException("Call makePersistentTroubleDescriptor");
        }
        TonerLevelTroubleDescriptorImpl tonerDescriptor = (TonerLevelTroubleDescriptorImpl) trouble;
        TroubleDescriptor td = new TroubleDescriptor();
        td.setTroubleCode(tonerDescriptor.getCode());
        // Both the default and the custom severity start from the same value, so a new record has
        // no custom override.
        td.setTroubleSeverityLevel(tonerDescriptor.getSeverityLevel());
        td.setTroubleCustomSeverityLevel(tonerDescriptor.getSeverityLevel());
        td.setTroubleSupplyLevel(tonerDescriptor.getSupplyLevel());
        td.setTroubleManagedDomainId(managedDomainResourceId);
        // Saved through the static trouble repository, which must already be set; the same entity
        // is returned to the caller.
        troubleRepository.saveTroubleDescriptor(td);
        return td;
    }
	
}
