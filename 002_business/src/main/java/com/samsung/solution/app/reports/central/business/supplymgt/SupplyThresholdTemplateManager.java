/*
 * Manages per-domain supply threshold templates and maps them to device models and individual
 * devices, using a repository for template and mapping rows and the listing manager for device,
 * domain and template queries. Saves and deletes go through the repository; failures are turned
 * into SupplyManagementException with a message code. Each domain is expected to hold one default
 * template, stored under a fixed marker name and description that every reader swaps for localized
 * strings from the bundle resource file. init schedules a one-off background task that creates a
 * default template for each managed domain that lacks one. Device listings first backfill
 * mappings, so each device inherits its model's template, or else the default.
 */
package com.samsung.solution.app.reports.central.business.supplymgt;

import com.samsung.solution.app.reports.central.localapi.supplymgt.ISupplyThresholdTemplateManager;
import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesUtils;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyListSettings;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.ISuppliesThresholdTemplateRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.exception.SupplyManagementException;
import com.samsung.solution.app.reports.central.localapi.supplymgt.exception.SupplyManagementException.SupplyManagementExceptionCode;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.IDeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.ModelAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SuppliesThresholdTemplate;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.listing.IQueryFilter;
import net.xoaframework.listing.IRestrictionFactory;
import net.xoaframework.listing.ListingException;
import net.xoaframework.listing.ListingOrder;
import net.xoaframework.manageddomain.IManagedDomain;
import net.xoaframework.messagecode.IMessageCode;
import net.xoaframework.messagecode.IMessageCodeManagerService;
import net.xoaframework.messagecode.MessageTypeEnum;
import net.xoaframework.messagecode.SeverityLevelEnum;
import net.xoaframework.solutionplatform.listing.ListWithTotal;
import net.xoaframework.solutionplatform.utils.OsgiUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.exception.ConstraintViolationException;
import org.osgi.framework.BundleContext;
import org.osgi.service.log.LogService;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * All collaborators come in through the constructor. Apart from the transaction manager, the
 * fields are not final, but nothing in this class reassigns them.
 */
public class SupplyThresholdTemplateManager implements ISupplyThresholdTemplateManager
{

	private LogService logService;

	private ISuppliesThresholdTemplateRepository thresholdTemplateRepository;

	private IListingManagerService listingManagerService;

	private BundleContext bundleContext;
	
	private IMessageCodeManagerService messageCodeManagerService;

	/**
	 * Used directly, instead of through annotations, by the per-device backfill transactions and
	 * by the startup task in init.
	 */
	private final PlatformTransactionManager platformTransactionManager;
	
	/**
	 * Narrow property set for the device listing service in loadIdsForDeviceTemplateAssign, which
	 * needs only ids and so asks for serial number and template mapping alone.
	 */
	private static final List<IProperty<?>> DEVICETEMPLATE_LISTINGSERVICE = Arrays.asList(IDeviceProperties.SerialNumber, 
	        IDeviceAssociatedWithTemplate.ThresholdTemplate);

	/**
	 * Map key under which every list entry built here stores the resource id.
	 */
	private static final String ID = "id";

	/**
	 * Columns of the device-to-template listing. getListForDeviceAssociatedWithTemplate walks this
	 * list in order to fill each row, and getFilterForDevicetemplateListingservice hands out this
	 * same list.
	 */
	private static final List<IProperty<?>> DEVICETEMPLATE_SUPPORTED_PROPERTIES = Arrays.asList(IDeviceProperties.SerialNumber, 
	        IDeviceProperties.ModelName, IDeviceProperties.IpAddress, IDeviceProperties.Location, 
	        IDeviceAssociatedWithTemplate.ThresholdTemplate, IDeviceAssociatedWithTemplate.AssignedDate);
	
	/**
	 * Filter value, compared case-insensitively, that restricts the template list to default
	 * templates.
	 */
	private static final String DEFAULT_THRESHOLD_TEMPLATE_NAME_FILTER = "Default";
    
	/**
	 * Marker name stored on default templates. Readers compare against it case-insensitively and
	 * show the localized resource name in its place.
	 */
	private static final String DEFAULT_THRESHOLD_TEMPLATE_NAME = "Default987654321";
    
    /**
     * Marker description stored on default templates and replaced by the localized description
     * when details are read.
     */
    private static final String DEFAULT_THRESHOLD_TEMPLATE_DESCRIPTION = "Default987654321";
	
	/**
	 * Joined with "name" or "description" to form the resource keys for the default template's
	 * display text.
	 */
	private static final String DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_PREFIX = "devicemgt.central.business.supplymgt.default.threshold.";
	
    private static final String DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_DEFAULT_NAME = "name";

    private static final String DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_DEFAULT_DESCRIPTION = "description";

    /**
     * Joined with XOA_RESOURCE_NAME to give the bundle path "/META-INF/xoa/XOA" used by
     * getResourceString.
     */
    private static final String XOA_RESOURCE_CONTEXT_DIR = "/META-INF/xoa";

    private static final String XOA_RESOURCE_NAME = "XOA";

    /**
     * Resource key whose value is the SimpleDateFormat pattern used when getDateTimeAsFormat gets
     * no format.
     */
    private static final String SUPPLYMGT_LONG_TYPE_DATE_RESOUCE_STRING = "devicemgt.central.business.supplymgt.longtype.date.format";

	public SupplyThresholdTemplateManager(LogService logService,
			ISuppliesThresholdTemplateRepository thresholdTemplateRepository,
			IListingManagerService listingManagerService, BundleContext bundleContext,
			IMessageCodeManagerService messageCodeManagerService, PlatformTransactionManager platformTransactionManager)
	{
		// The constructor only stores references. The listing and message-code services are looked
		// up on each call, not cached here.
		this.logService = logService;
		this.thresholdTemplateRepository = thresholdTemplateRepository;
		this.listingManagerService = listingManagerService;
		this.bundleContext = bundleContext;
		this.messageCodeManagerService = messageCodeManagerService;
        this.platformTransactionManager = platformTransactionManager;
	}
	
	/**
	 * Gives devices a template mapping through deviceTemplateCreateIfNotExist. One "not equal"
	 * restriction on device resource id is added for each id from loadIdsForDeviceTemplateAssign.
	 */
	@Transactional
	public void initExistDevicesWithoutTemplates(SupplyListSettings listSettings) throws SupplyManagementException {
	    // Ids of devices that already satisfy the device-template listing restrictions. They are
	    // loaded first so that the iterator below visits only the other devices.
	    List<Long> ids = loadIdsForDeviceTemplateAssign(listSettings);
	    // A ListingException is reported to the caller as a listing service error.
	    try
        {
            // Uses the default device listing service, not the narrowed property set, because the
            // whole device is needed to read its model name and managed domain.
            IListingService<IDevice> deviceListingService = listingManagerService.getService(IDevice.class.getName());
            IRestrictionFactory deviceRestrictionFactory = deviceListingService.getRestrictionFactory();
            List<Object> criteriaList = new ArrayList<Object>();
            // One ne restriction per id. For ids [5, 9] the iterator returns every device whose
            // resource id is neither 5 nor 9. With no ids, the criteria list is empty.
            for (Long id : ids) {
                criteriaList.add(deviceRestrictionFactory.ne(IResource.IResourcePropertyIds.ResourceId.getId(), id));
            }
            // PROPAGATION_REQUIRES_NEW gives each device its own transaction, which commits apart
            // from the outer one. If a later device fails, mappings already written for earlier
            // devices stay in place, and the exception ends the loop.
            TransactionTemplate transactionTemplate = new TransactionTemplate(platformTransactionManager, 
                    new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW));
            Iterator<IDevice> devicesIterator = deviceListingService.getIterator(criteriaList);
            while (devicesIterator.hasNext()) {
                final IDevice device = devicesIterator.next();
                // A null element ends the whole backfill, not just this step, so any devices after
                // it are left without mappings on this call.
                if (device == null) {
                    logService.log(LogService.LOG_DEBUG, "Persist for device null");
                    return;
                }
                // The device is captured as a final local so that the anonymous callback can use
                // it inside the new transaction.
                transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                    protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                        deviceTemplateCreateIfNotExist(device);
                    }
                });
            }
        }
        catch (ListingException e) {
            // Only ListingException is converted here. Runtime exceptions from the per-device
            // transactions, such as the IllegalStateException for a missing default template,
            // reach the caller unchanged.
            IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
                    SeverityLevelEnum.Severe, "devicext.supplymgt.internal.error");
            throw new SupplyManagementException(messageCode,
                    SupplyManagementExceptionCode.ListingServiceError,
                    messageCode.getMessageFormat().format(null));
        }
	}

	/**
	 * Resolves a device's template in this order: an existing device mapping is kept; otherwise
	 * the model's template is copied to the device; otherwise the domain default becomes both the
	 * model's and the device's template. The return value is always false, and the caller discards
	 * it.
	 */
	private boolean deviceTemplateCreateIfNotExist(IDevice device) {
        Long deviceId = device.getResourceId();
        String modelName = device.getPropertyValue(IDeviceProperties.ModelName);
        Long managedDomainId = device.getPropertyValue(IResource.IResourcePropertyIds.ManagedDomainResourceId);
        // The repository lock call runs before the lookups, so the device and model mappings are
        // read after it; its return value is not used.
        thresholdTemplateRepository.getAndLockThresholdTemplate(managedDomainId, modelName, deviceId);
        SuppliesThresholdTemplate deviceTemplate = thresholdTemplateRepository.getDeviceTemplate(managedDomainId, deviceId);
        if (deviceTemplate == null) {
            SuppliesThresholdTemplate modelTemplate = thresholdTemplateRepository.getModelTemplate(managedDomainId, modelName);
            if (modelTemplate != null) {
                setDeviceTemplateAsModelTemplate(managedDomainId, deviceId, modelTemplate);
            }
            else {
                // This branch is reached only when neither the device nor its model has a
                // template. The default template must already exist; init creates it per domain.
                SuppliesThresholdTemplate defaultTemplate = thresholdTemplateRepository.getDefaultThresholdTemplate(managedDomainId);
                if (defaultTemplate == null) {
                    logService.log(LogService.LOG_DEBUG, MessageFormat.format("[SupplyManagement Log]No supply " + 
                            "default threshold template in domain, managedDomain: {0}", managedDomainId));
                    // Throwing here rolls back this device's REQUIRES_NEW transaction and ends the
                    // backfill loop in initExistDevicesWithoutTemplates.
                    throw new IllegalStateException("Default template shall always exist");
                }
                // A device without a model name gets no mapping at all, since no model row can be
                // keyed for it. It stays unmapped and will be visited again on the next backfill.
                if (modelName != null) {
                    // The model mapping is written before the device mapping, so devices of the
                    // same model handled later find the model template and take the
                    // getModelTemplate path.
                    setModelTemplateAsDefaultTemplate(managedDomainId, deviceId, modelName, defaultTemplate);
                    setDeviceTemplateAsModelTemplate(managedDomainId, deviceId, defaultTemplate);
                }
            }
        }
        return false;
	}

    /**
     * Upserts the device mapping: the existing row for this domain and device is reused when
     * present, so a device never gets a second row from this path. The assigned date is reset to
     * now.
     */
    private void setDeviceTemplateAsModelTemplate(Long managedDomainId, Long deviceId, 
            SuppliesThresholdTemplate modelTemplate) {
        // The cast assumes the repository returns the concrete DeviceAssociatedWithTemplate class
        // for this interface.
        DeviceAssociatedWithTemplate deviceWithTemplate = (DeviceAssociatedWithTemplate) thresholdTemplateRepository
                .getDeviceMappingInfo(managedDomainId, deviceId);
        if (deviceWithTemplate == null) {
            deviceWithTemplate = new DeviceAssociatedWithTemplate();
        }
        deviceWithTemplate.setDeviceId(deviceId);
        deviceWithTemplate.setDomainId(managedDomainId);
        deviceWithTemplate.setThresholdTemplate(modelTemplate);
        deviceWithTemplate.setAssignedDate(Calendar.getInstance());
        thresholdTemplateRepository.saveDeviceAssociatedWithTemplate(deviceWithTemplate);
    }

    /**
     * Upserts the model mapping for this domain and model name, pointing it at the given template
     * with the current time. The deviceId parameter is not used.
     */
    private void setModelTemplateAsDefaultTemplate(Long managedDomainId, Long deviceId, String modelName, 
            SuppliesThresholdTemplate defaultTemplate) {
        ModelAssociatedWithTemplate modelMappingInfo = thresholdTemplateRepository.getModelMappingInfo(
                managedDomainId, modelName);
        if (modelMappingInfo == null) {
            modelMappingInfo = new ModelAssociatedWithTemplate();
        }
        modelMappingInfo.setDomainId(managedDomainId);
        modelMappingInfo.setModelName(modelName);
        modelMappingInfo.setThresholdTemplate(defaultTemplate);
        modelMappingInfo.setAssignedDate(Calendar.getInstance());
        thresholdTemplateRepository.saveModelAssociatedWithTemplate(modelMappingInfo);
    }
	
    /**
     * Reads one key from the bundle's XOA resource file, reloading the bundle on each call. It
     * returns "" when the bundle cannot be loaded, and the key itself when the key is missing. For
     * example, a missing "...default.threshold.name" comes back as that full key string.
     */
    private String getResourceString(String resourceKey)
    {
        String retVal = "";

        String resourceFilePath = XOA_RESOURCE_CONTEXT_DIR + "/" + XOA_RESOURCE_NAME;

        ResourceBundle resourceBundle = OsgiUtils.loadResourceBundle(bundleContext.getBundle(), resourceFilePath);
        if (resourceBundle != null)
        {
            try
            {
                retVal = resourceBundle.getString(resourceKey);
            }
            catch (MissingResourceException e)
            {
                retVal = resourceKey;
            }
        }

        return retVal;
    }

    /**
     * Formats in the locale of the current Spring request context. A null calendar gives "". A
     * blank format falls back to the resource pattern; if that lookup yields "", the formatted
     * result is also "".
     */
    public String getDateTimeAsFormat(Calendar calendar, String format) {
        String retVal = "";
        if (calendar != null)
        {
            if (StringUtils.isBlank(format))
            {
                retVal = new SimpleDateFormat(getResourceString(SUPPLYMGT_LONG_TYPE_DATE_RESOUCE_STRING), LocaleContextHolder.getLocale()).format(calendar.getTime());
            }
            else
            {
                retVal = new SimpleDateFormat(format, LocaleContextHolder.getLocale()).format(calendar.getTime());
            }
        }

        return retVal;
    }

	/**
	 * Replaces a missing property value with "", so listing rows never carry null.
	 */
	private Object getPropertyValue(IResource resource, IProperty<?> property) {
	    return ObjectUtils.defaultIfNull(resource.getPropertyValue(property), "");
    }

    /**
     * Returns null when no sort field is set, which means no ordering. Otherwise the sort is
     * ascending unless dir is "desc" in any case. For example, sort "modifyDate" with dir "DESC"
     * gives descending, and a null dir gives ascending.
     */
    static List<ListingOrder> prepareOrdering(SupplyListSettings listSettings)
	{
		List<ListingOrder> orderList = null;
		if (listSettings.getSort() != null)
		{
			orderList = new ArrayList<ListingOrder>();

			String sortField = listSettings.getSort();
			orderList.add(new ListingOrder(sortField, !"desc".equalsIgnoreCase(listSettings.getDir())));
		}

		return orderList;
	}

	/**
	 * Builds template-list restrictions. The domain equality is always present; search and filter
	 * are added only when they are not blank. Restrictions in the list are passed together to the
	 * listing service.
	 */
	static List<Object> prepareRestrictionsForThresholdTemplate(IListingService<IResource> listingService,
			SupplyListSettings listSettings) throws ListingException
	{
		List<Object> restrictions = new ArrayList<Object>();
		IRestrictionFactory rf = listingService.getRestrictionFactory();
		restrictions.add(rf.eq(SuppliesThresholdTemplate.DomainId.getId(), listSettings.getManagedDomainId()));
		
		if (StringUtils.isNotBlank(listSettings.getSearch()))
		{
			// The search text is wrapped for a case-insensitive contains match. "toner" becomes
			// "%toner%" and matches either the template name or the description.
			String search = "%" + listSettings.getSearch() + "%";
			restrictions.add(rf.or(
					rf.ilike(SuppliesThresholdTemplate.TemplateName.getId(), search),
					rf.ilike(SuppliesThresholdTemplate.TemplateDesc.getId(), search))
					);
		}
		
		if (StringUtils.isNotBlank(listSettings.getFilter()))
		{
			// Only "Default" and "NonDefault", in any case, narrow the list. Any other non-blank
			// filter value adds nothing.
			if (listSettings.getFilter().equalsIgnoreCase(DEFAULT_THRESHOLD_TEMPLATE_NAME_FILTER)) {
				restrictions.add(rf.eq(SuppliesThresholdTemplate.DefaultTemplate.getId(), true));
			}else if(listSettings.getFilter().equalsIgnoreCase("NonDefault")){
				restrictions.add(rf.eq(SuppliesThresholdTemplate.DefaultTemplate.getId(), false));
			}
		}

		return restrictions;
	}

	/**
	 * Inserts or updates a template through the repository.
	 */
	public void saveThresholdTempalte(SuppliesThresholdTemplate template) throws SupplyManagementException, NullPointerException
	{
		if (template == null)
		{
			// Stack frame 1 is this method's own frame, because frame 0 is Thread.getStackTrace.
			// The log line therefore names this method and its line.
			logService.log(LogService.LOG_ERROR, MessageFormat.format("[SupplyManagement Error]Method:{0}, Line No.:{1}, Error Msg:{2}",
					Thread.currentThread().getStackTrace()[1].getMethodName(),
					Thread.currentThread().getStackTrace()[1].getLineNumber(),
					"template is null"));
			IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
					SeverityLevelEnum.Severe, "devicext.supplymgt.internal.error");
			throw new SupplyManagementException(messageCode,
					SupplyManagementExceptionCode.NullPointerException,
					messageCode.getMessageFormat().format(null));
		}

		// Default templates always get the marker name and description, whatever the caller set.
		// This keeps the stored text matching what the readers look for when they localize.
		if (template.getDefaultTemplate()) {
			template.setTemplateName(DEFAULT_THRESHOLD_TEMPLATE_NAME);
			template.setTemplateDesc(DEFAULT_THRESHOLD_TEMPLATE_DESCRIPTION);	
		}

		try
		{            
			thresholdTemplateRepository.saveThresholdTemplate(template);
		}
        catch (ConstraintViolationException cve)
		{
			IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
					SeverityLevelEnum.Normal, "devicext.supplymgt.threshold.template.alreadyexist.message");
			throw new SupplyManagementException(messageCode,
					SupplyManagementExceptionCode.HibernateError,
					messageCode.getMessageFormat().format(null));
		}
        catch(DataIntegrityViolationException dive) {
            IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
                    SeverityLevelEnum.Normal, "devicext.supplymgt.threshold.template.alreadyexist.message");
            throw new SupplyManagementException(messageCode,
                    SupplyManagementExceptionCode.HibernateError,
                    messageCode.getMessageFormat().format(null));
        }
		catch(HibernateException e){
			IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
					SeverityLevelEnum.Severe, "devicext.supplymgt.internal.error");
			throw new SupplyManagementException(messageCode, 
					SupplyManagementExceptionCode.HibernateError,
					messageCode.getMessageFormat().format(null));
		}
	}
    
	@Transactional
	public void deleteThresholdTemplate(List<Long> templateIdList, long managedDomain) throws SupplyManagementException {
	
	    if(validationToDeleteTemplate(templateIdList, managedDomain)) {
	    
    	    // Works through the ids in sublists sized by MarkerSuppliesUtils. Within each sublist,
    	    // device mappings and then model mappings are removed before the template rows they
    	    // point to.
    	    List<List<Long>> templateIdsDivisioned = MarkerSuppliesUtils.getSubLists(templateIdList);
    	    
    	    for (List<Long> subTemplateIds : templateIdsDivisioned) {
    	        thresholdTemplateRepository.deleteDeviceAssociatedWithTemplateByTemplateId(subTemplateIds, managedDomain);
    	        thresholdTemplateRepository.deleteModelAssociatedWithTemplateByTempalteId(subTemplateIds, managedDomain);
    	        thresholdTemplateRepository.deleteThresholdTemplate(subTemplateIds, managedDomain);
    	    }
	    }
	    else {
	        
            // UnavailableInput marks a request rejected by validation, as opposed to a storage or
            // listing failure.
            IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
                    SeverityLevelEnum.Normal, "devicext.supplymgt.threshold.template.default.template.to.delete.message");
            throw new SupplyManagementException(messageCode,
                    SupplyManagementExceptionCode.UnavailableInput,
                    messageCode.getMessageFormat().format(null));
	    }
	}
	
	@Transactional
	public List<Long> loadIdsForThresholdTemplate(SupplyListSettings listSettings) throws SupplyManagementException 
	{
		List<Long> ids = new ArrayList<Long>();
		if (listSettings == null)
			return ids;

		IListingService<IResource> listingService = listingManagerService.getService(SuppliesThresholdTemplate.class.getName());
		try
		{
			List<Object> restrictions = prepareRestrictionsForThresholdTemplate(listingService, listSettings);
			ids = listingService.getResourceIdList(listingService
					.instanceQueryFilter(0, -1, null, restrictions));
		}
		catch (ListingException e)
		{
			IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
					SeverityLevelEnum.Severe, "devicext.supplymgt.internal.error");
			throw new SupplyManagementException(messageCode,
					SupplyManagementExceptionCode.ListingServiceError,
					messageCode.getMessageFormat().format(null));
		}
		
		return ids;
	}
	
	@Transactional(readOnly=true)
	public ListWithTotal<Map<String, Object>> getThresholdTemplateList(
			SupplyListSettings listSettings) throws SupplyManagementException
	{
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		long total = 0;
		try
		{
			ListWithTotal<SuppliesThresholdTemplate> thresholdList = thresholdTemplateRepository.getThresholdTemplateList(listSettings);
			total = thresholdList.getTotal();

			for (SuppliesThresholdTemplate thresholdEntry : thresholdList.getList())
			{
				Map<String, Object> entry = new HashMap<String, Object>();
				entry.put(ID, thresholdEntry.getResourceId());
				String templateName = thresholdEntry.getTemplateName();
				boolean isDefault = thresholdEntry.getDefaultTemplate();
				// Localization needs both the default flag and the marker name. A default template
				// whose stored name differs is shown as stored.
				if (isDefault && templateName.equalsIgnoreCase(DEFAULT_THRESHOLD_TEMPLATE_NAME)) {
					entry.put(SuppliesThresholdTemplate.TemplateName.getId(), getResourceString(DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_PREFIX+DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_DEFAULT_NAME));
				}else {
					entry.put(SuppliesThresholdTemplate.TemplateName.getId(), templateName);
				}
				entry.put(SuppliesThresholdTemplate.CreateDate.getId(), thresholdEntry.getCreateDate());
				entry.put(SuppliesThresholdTemplate.ModifyDate.getId(), thresholdEntry.getModifyDate());
				result.add(entry);
			}
		}
		catch (Exception e)
		{
			IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
					SeverityLevelEnum.Severe, "devicext.supplymgt.internal.error");
			throw new SupplyManagementException(messageCode,
					SupplyManagementExceptionCode.ListingServiceError,
					messageCode.getMessageFormat().format(null));
		}
		return new ListWithTotal<Map<String, Object>>(result, total);
	}
	
	@Transactional(readOnly=true)
	public SuppliesThresholdTemplate getThresholdTemplateDetails(Long resourceId, Long managedDomainId) {
		SuppliesThresholdTemplate retTemplate = thresholdTemplateRepository.getThresholdTemplate(resourceId, managedDomainId);
		if (retTemplate != null) {
			String templateName = retTemplate.getTemplateName();
			String templateDesc = retTemplate.getTemplateDesc();
			boolean isDefault = retTemplate.getDefaultTemplate();
			if (isDefault) {
			    if (templateName.equalsIgnoreCase(DEFAULT_THRESHOLD_TEMPLATE_NAME)) {
			        retTemplate.setTemplateName(getResourceString(DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_PREFIX+DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_DEFAULT_NAME));
				}
			    if (templateDesc.equalsIgnoreCase(DEFAULT_THRESHOLD_TEMPLATE_DESCRIPTION)) {
			        retTemplate.setTemplateDesc(getResourceString(DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_PREFIX+DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_DEFAULT_DESCRIPTION));
                }
			}
			
		}
		
		return retTemplate;
	}

	/**
	 * Restricts only by managed domain. Search, filter and sort in the settings are ignored.
	 */
	public List<Object> prepareRestrictionsForModelTemplate(IListingService<IResource> listingService,
			SupplyListSettings listSettings) throws ListingException
	{
		List<Object> restrictions = new ArrayList<Object>();
		IRestrictionFactory rf = listingService.getRestrictionFactory();
		restrictions.add(rf.eq(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(),
				listSettings.getManagedDomainId()));
	
		return restrictions;
	}
	
	@Transactional
	private List<Long> getDeviceIdByModelName(Long managedDomainId, String modelName) throws SupplyManagementException {
		List<Long> retVal = new ArrayList<Long>();
		try {
			IListingService<IResource> listingService = listingManagerService.getService(IDevice.class.getName());
			IRestrictionFactory rf = listingService.getRestrictionFactory();
			List<Object> restrictions = new ArrayList<Object>();
			restrictions.add(rf.eq(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(), 
			        managedDomainId));
			restrictions.add(rf.eq(IDeviceProperties.ModelName.getId(), modelName));
			IQueryFilter queryFilter = listingService.instanceQueryFilter(0, -1, null, restrictions);
			List<IResource> list = listingService.getListing(queryFilter);
			for (IResource resource : list) {
				retVal.add(resource.getResourceId());
			}
		}
		catch (Exception e) {
			IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
					SeverityLevelEnum.Severe, "devicext.supplymgt.internal.error");
			throw new SupplyManagementException(messageCode,
					SupplyManagementExceptionCode.ListingServiceError,
					messageCode.getMessageFormat().format(null));
		}
		return retVal;
	}

	@Transactional
	public void assignTemplateToModel(List<Long> modelIds, Long templateId, Long managedDomain, boolean applyDevices)
			throws SupplyManagementException
	{
		// The template is locked and checked first. An unknown template, a null domain or a
		// template from another domain ends the call quietly with only a debug log.
		SuppliesThresholdTemplate thresholdTemplate = thresholdTemplateRepository.getAndLockThresholdTemplate(templateId);
		if (thresholdTemplate == null || (managedDomain == null || !managedDomain.equals(thresholdTemplate.getDomainId()))) {
			logService.log(LogService.LOG_DEBUG, MessageFormat.format("No threshold template, templateId: {0}", templateId));
			return;
		}
		List<ModelAssociatedWithTemplate> newModelMappingInfoList = new ArrayList<ModelAssociatedWithTemplate>();
		for (Long modelId : modelIds) {
			ModelAssociatedWithTemplate modelMappingInfo = thresholdTemplateRepository.getModelMappingInfo(managedDomain, modelId);
			// Model mapping rows must already exist; ids with no row are skipped and are not
			// created here. Rows come from the device backfill in deviceTemplateCreateIfNotExist.
			if (modelMappingInfo == null) {
				logService.log(LogService.LOG_DEBUG, MessageFormat.format("No model mapping information, modelId: {0}", modelId));
				continue;
			}
			if (applyDevices) {
			    // Devices are matched by the model name on the mapping row. Each one is upserted
			    // and saved at once, while the model rows are saved together after the loop.
			    List<Long> deviceIds = getDeviceIdByModelName(managedDomain, modelMappingInfo.getModelName());
				for (Long deviceId: deviceIds) {
					DeviceAssociatedWithTemplate deviceWithTemplate = (DeviceAssociatedWithTemplate) thresholdTemplateRepository.getDeviceMappingInfo(managedDomain, deviceId);
					if (deviceWithTemplate == null) {
					    deviceWithTemplate = new DeviceAssociatedWithTemplate();
					}
	                deviceWithTemplate.setDeviceId(deviceId);
	                deviceWithTemplate.setDomainId(managedDomain);
	                deviceWithTemplate.setThresholdTemplate(thresholdTemplate);
	                deviceWithTemplate.setAssignedDate(Calendar.getInstance());
	                thresholdTemplateRepository.saveDeviceAssociatedWithTemplate(deviceWithTemplate);
				}
			}
			// For example, models [3, 4] where only 3 has a row: 3 is retargeted and saved, and 4
			// is logged and skipped.
			modelMappingInfo.setThresholdTemplate(thresholdTemplate);
			modelMappingInfo.setAssignedDate(Calendar.getInstance());
			newModelMappingInfoList.add(modelMappingInfo);
		}
		thresholdTemplateRepository.saveModelAssociatedWithTemplate(newModelMappingInfoList);
	}
	
	@Transactional
	public void unassignTemplateToModel(List<Long> associationIdLists, Long managedDomain) throws SupplyManagementException
	{
	    if (validationToModelUnassign(associationIdLists, managedDomain)) {
	        
    	    List<List<Long>> associationIdsDivisioned = MarkerSuppliesUtils.getSubLists(associationIdLists);
    	    
    	    for(List<Long> subAssociationIds : associationIdsDivisioned) {
    	        thresholdTemplateRepository.deleteModelAssociatedWithTemplate(subAssociationIds, managedDomain);
    	    }
	    }
	    else {
	        
            IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
                    SeverityLevelEnum.Normal, "devicext.supplymgt.threshold.template.not.exists.template.to.unassign.message");
            throw new SupplyManagementException(messageCode,
                    SupplyManagementExceptionCode.UnavailableInput,
                    MessageFormat.format(messageCode.getMessageFormat().toPattern(), "model"));
	    }
	}
	
	@Transactional
	private boolean validationToModelUnassign(List<Long> associationIdLists, Long managedDomain) {
	    boolean retVal = true;
	    
	    List<ModelAssociatedWithTemplate> mappingInfoWithNoTemplate = thresholdTemplateRepository.getModelMappingInfoWithNoTemplate(associationIdLists, managedDomain);
	    
	    if (CollectionUtils.isNotEmpty(mappingInfoWithNoTemplate)) {
	        retVal = false;
	    }
	    return retVal;
	}
	
	
	@Transactional
	public SuppliesThresholdTemplate getThresholdTemplateOfModel(Long modelId, Long managedDomainId) {
		SuppliesThresholdTemplate retTemplate = thresholdTemplateRepository.getModelTemplate(managedDomainId, modelId);
		if (retTemplate != null) {
			String templateName = retTemplate.getTemplateName();
			String templateDesc = retTemplate.getTemplateDesc();
			boolean isDefault = retTemplate.getDefaultTemplate();
			if (isDefault) {
                if (templateName.equalsIgnoreCase(DEFAULT_THRESHOLD_TEMPLATE_NAME)) {
                    retTemplate.setTemplateName(getResourceString(DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_PREFIX
                            + DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_DEFAULT_NAME));
                }
                if (templateDesc.equalsIgnoreCase(DEFAULT_THRESHOLD_TEMPLATE_DESCRIPTION)) {
                    retTemplate.setTemplateDesc(getResourceString(DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_PREFIX
                            + DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_DEFAULT_DESCRIPTION));
                }
            }
		}
		
		return retTemplate;
	}

	@Transactional
	public List<Long> loadIdsForModelTemplateAssign(SupplyListSettings listSettings) {
		return thresholdTemplateRepository.getModelMappingIdList(listSettings);
	}


	@Transactional
	public ListWithTotal<ModelAssociatedWithTemplate> getListForModelAssociatedWithTemplate(
			SupplyListSettings listSettings) throws SupplyManagementException
	{
		List<ModelAssociatedWithTemplate> result = new ArrayList<ModelAssociatedWithTemplate>();
		long total = 0;
		// A null, zero or negative domain id is logged and yields an empty page with total 0,
		// without querying.
		if (listSettings.getManagedDomainId()==null || (listSettings.getManagedDomainId() <= 0)) {
			logService.log(LogService.LOG_ERROR, MessageFormat.format("[SupplyManagement Error]Method:{0}, Line No.:{1}, Error Msg:{2}",
					Thread.currentThread().getStackTrace()[1].getMethodName(),
					Thread.currentThread().getStackTrace()[1].getLineNumber(),
					"managedDomain is null"));
			return new ListWithTotal<ModelAssociatedWithTemplate>(new ArrayList<ModelAssociatedWithTemplate>(), 0);
		}

		ListWithTotal<ModelAssociatedWithTemplate> thresholdList = thresholdTemplateRepository.getModelMappingList(listSettings);
		total = thresholdList.getTotal();
		List<ModelAssociatedWithTemplate> list = thresholdList.getList();
		for (ModelAssociatedWithTemplate modelEntry : list)
		{
			SuppliesThresholdTemplate threshold = modelEntry.getThresholdTemplate();
			// Mappings without a template are passed through as they are.
			if (threshold != null) {
				String templateName = threshold.getTemplateName();
				boolean isDefault = threshold.getDefaultTemplate();
				if (isDefault && templateName.equalsIgnoreCase(DEFAULT_THRESHOLD_TEMPLATE_NAME)) {
					threshold.setTemplateName(getResourceString(DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_PREFIX+DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_DEFAULT_NAME));
				}
			}
			modelEntry.setThresholdTemplate(threshold);
			result.add(modelEntry);
		}
		return new ListWithTotal<ModelAssociatedWithTemplate>(result, total);
	}
	
	/**
	 * Restricts devices by group, by managed domain on both the device and its template mapping,
	 * and by an optional search. Contains matching runs over serial number, model name, IP address
	 * and location.
	 */
	public List<Object> prepareRestrictionsForDeviceTemplate(IListingService<IResource> listingService,
			SupplyListSettings listSettings) throws ListingException
	{
		List<Object> restrictions = new ArrayList<Object>();
		IRestrictionFactory rf = listingService.getRestrictionFactory();
        // With subgroups shown, the group test uses the property holding all ancestor group ids;
        // otherwise it uses only the device's direct groups.
        IProperty<List<Long>> groupProperty = listSettings.isShowDevicesFromSubgroups() ? 
        		IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds : IDevice.IDeviceHostManagedPropertyIds.GroupResourceIds;
		restrictions.add(rf.eq(groupProperty.getId(), listSettings.getDeviceGroupId()));
		restrictions.add(rf.eq(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(),
				listSettings.getManagedDomainId()));
		restrictions.add(rf.eq(IDeviceAssociatedWithTemplate.DomainId.getId(), listSettings.getManagedDomainId()));
		
		if (StringUtils.isNotBlank(listSettings.getSearch()))
		{
			String search = "%" + listSettings.getSearch() + "%";
			restrictions.add(rf.or(
					rf.or(rf.ilike(IDeviceProperties.SerialNumber.getId(), search),
							rf.ilike(IDeviceProperties.ModelName.getId(), search)
					),
					rf.or(
							rf.ilike(IDeviceProperties.IpAddress.getId(), search),
							rf.ilike(IDeviceProperties.Location.getId(), search)
					)
					));
		}
	
		return restrictions;
	}

	/**
	 * Same as prepareOrdering, except that the UI field "templateName" is mapped to the
	 * "thresholdTemplate" listing property. For example, sort "TemplateName" with dir "desc"
	 * orders descending by thresholdTemplate.
	 */
	public List<ListingOrder> prepareOrderingForDeviceTemplate(SupplyListSettings listSettings)
	{
		List<ListingOrder> orderList = null;
		if (listSettings.getSort() != null)
		{
			orderList = new ArrayList<ListingOrder>();

			String sortField = listSettings.getSort();
			if (sortField.equalsIgnoreCase("templateName")) {
				sortField = "thresholdTemplate";
			}
			orderList.add(new ListingOrder(sortField, !"desc".equalsIgnoreCase(listSettings.getDir())));
		}

		return orderList;
	}
	
	@Transactional
	public void assignTemplateToDevice(List<Long> deviceIdLists, Long templateId, Long managedDomain)
	{
		List<IDeviceAssociatedWithTemplate> deviceWithTemplateLists = new ArrayList<IDeviceAssociatedWithTemplate>();
		SuppliesThresholdTemplate thresholdTemplate = thresholdTemplateRepository.getAndLockThresholdTemplate(templateId);
        if (thresholdTemplate == null || (managedDomain == null || !managedDomain.equals(thresholdTemplate.getDomainId()))) {
            return;
        }
		for (Long deviceId : deviceIdLists) {
			DeviceAssociatedWithTemplate deviceWithTemplate = (DeviceAssociatedWithTemplate) thresholdTemplateRepository.getDeviceMappingInfo(managedDomain, deviceId);
			if (deviceWithTemplate == null) {
			    deviceWithTemplate = new DeviceAssociatedWithTemplate();
			}
			deviceWithTemplate.setDeviceId(deviceId);
			deviceWithTemplate.setDomainId(managedDomain);
			deviceWithTemplate.setThresholdTemplate(thresholdTemplate);
			deviceWithTemplate.setAssignedDate(Calendar.getInstance());
			deviceWithTemplateLists.add(deviceWithTemplate);
		}
		thresholdTemplateRepository.saveDeviceAssociatedWithTemplate(deviceWithTemplateLists);
	}
	
	@Transactional
	public void unassignTemplateToDevice(List<Long> deviceIdLists, Long managedDomain) throws SupplyManagementException
	{
	    if (validationToDeviceUnassign(deviceIdLists, managedDomain)) {
	        
    	    List<List<Long>> deviceIdsDivisioned = MarkerSuppliesUtils.getSubLists(deviceIdLists);
    	    
    	    for (List<Long> subDeviceIds: deviceIdsDivisioned) {
    	        thresholdTemplateRepository.deleteDeviceAssociatedWithTemplate(subDeviceIds, managedDomain);
    	    }
	    }
	    else {
            IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
                    SeverityLevelEnum.Normal, "devicext.supplymgt.threshold.template.not.exists.template.to.unassign.message");
            throw new SupplyManagementException(messageCode,
                    SupplyManagementExceptionCode.UnavailableInput,
                    MessageFormat.format(messageCode.getMessageFormat().toPattern(), "device"));
	    }
	}
	
	@Transactional
	private boolean validationToDeviceUnassign(List<Long> deviceIdLists, Long managedDomain) {
	    boolean retVal = true;
	    
	    List<IDeviceAssociatedWithTemplate> mappingInfoWithNoTemplate = thresholdTemplateRepository.getDeviceMappingInfoWithNoTemplate(deviceIdLists, managedDomain);
	    
	    if (CollectionUtils.isNotEmpty(mappingInfoWithNoTemplate)) {
	        retVal = false;
	    }
	    
	    return retVal;
	}
	
	@Transactional
	public SuppliesThresholdTemplate getThresholdTemplateOfDevice(Long deviceId, Long managedDomainId) {
		SuppliesThresholdTemplate retTemplate = thresholdTemplateRepository.getDeviceTemplate(managedDomainId, deviceId);
		if (retTemplate != null) {
			String templateName = retTemplate.getTemplateName();
			String templateDesc = retTemplate.getTemplateDesc();
			boolean isDefault = retTemplate.getDefaultTemplate();
			if (isDefault) {
                if (templateName.equalsIgnoreCase(DEFAULT_THRESHOLD_TEMPLATE_NAME)) {
                    retTemplate.setTemplateName(getResourceString(DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_PREFIX
                            + DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_DEFAULT_NAME));
                }
                if (templateDesc.equalsIgnoreCase(DEFAULT_THRESHOLD_TEMPLATE_DESCRIPTION)) {
                    retTemplate.setTemplateDesc(getResourceString(DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_PREFIX
                            + DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_DEFAULT_DESCRIPTION));
                }
            }
		}
		
		return retTemplate;
	}
	
	@Transactional
	public List<Long> loadIdsForDeviceTemplateAssign(SupplyListSettings listSettings) throws SupplyManagementException 
	{
		List<Long> ids = new ArrayList<Long>();
		if (listSettings == null)
			return ids;

		IListingService<IResource> listingService = listingManagerService.getService(IDevice.class.getName(),
		        DEVICETEMPLATE_LISTINGSERVICE);
		try
		{
			List<Object> restrictions = prepareRestrictionsForDeviceTemplate(listingService, listSettings);
			ids = listingService.getResourceIdList(listingService
					.instanceQueryFilter(0, -1, null, restrictions));
		}
		catch (ListingException e)
		{
			IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
					SeverityLevelEnum.Severe, "devicext.supplymgt.internal.error");
			throw new SupplyManagementException(messageCode,
					SupplyManagementExceptionCode.ListingServiceError,
					messageCode.getMessageFormat().format(null));
		}
		
		return ids;
	}

	@Transactional
	public ListWithTotal<Map<String, Object>> getListForDeviceAssociatedWithTemplate(
			SupplyListSettings listSettings) throws SupplyManagementException
	{
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		long total = 0;
		// The backfill runs first, in its own per-device transactions, so devices that just got
		// mappings are already included in the page below. It runs before the domain check below.
		initExistDevicesWithoutTemplates(listSettings);
		if (listSettings.getManagedDomainId()==null || (listSettings.getManagedDomainId() <= 0)) {
			logService.log(LogService.LOG_ERROR, MessageFormat.format("[SupplyManagement Error]Method:{0}, Line No.:{1}, Error Msg:{2}",
					Thread.currentThread().getStackTrace()[1].getMethodName(),
					Thread.currentThread().getStackTrace()[1].getLineNumber(),
					"managedDomain is null"));
			return new ListWithTotal<Map<String, Object>>(result, total);
		}
		
		IListingService<IResource> listingService = listingManagerService.getService(IDevice.class.getName(), 
				DEVICETEMPLATE_SUPPORTED_PROPERTIES);

		IQueryFilter queryFilter;
		// Limit and start go straight to the query filter as page size and offset.
		int pageSize = listSettings.getLimit();
		int from = listSettings.getStart();
	    try
	    {
            List<Object> restrictions = prepareRestrictionsForDeviceTemplate(listingService, listSettings);
            List<ListingOrder> orderList = prepareOrderingForDeviceTemplate(listSettings);
            queryFilter = listingService.instanceQueryFilter(from, pageSize, orderList, restrictions);
	    }
	    catch (ListingException e)
        {
            IMessageCode messageCode = messageCodeManagerService.instance(MessageTypeEnum.Error,
                    SeverityLevelEnum.Severe, "devicext.supplymgt.internal.error");
            throw new SupplyManagementException(messageCode,
                    SupplyManagementExceptionCode.ListingServiceError,
                    messageCode.getMessageFormat().format(null));
        }
            
		// The total and the page come from two calls with the same filter, so the total counts all
		// matches rather than the page size.
		total = listingService.getTotal(queryFilter);
		List<IResource> list = listingService.getListing(queryFilter);
		for (IResource resource : list)
		{
			Map<String, Object> entry = new HashMap<String, Object>();
			entry.put(ID, resource.getResourceId());
			// Each row holds the id plus one entry per supported property. The template column is
			// stored under the TemplateName key as a display string rather than the template
			// object.
			for (IProperty<?> property : DEVICETEMPLATE_SUPPORTED_PROPERTIES)
			{
				if (StringUtils.equals(property.getId(),
						IDeviceAssociatedWithTemplate.ThresholdTemplate.getId()))
				{
					SuppliesThresholdTemplate template = (SuppliesThresholdTemplate) resource
							.getPropertyValue(property);
					String assignedTemplateName = StringUtils.EMPTY;
					if (template != null) {
						String templateName = template.getTemplateName();
						boolean isDefault = template.getDefaultTemplate();
						// An unmapped device shows "". A default template with the marker name
						// shows the localized name, and any other template shows its stored name,
						// with null turned into "".
						if (isDefault && templateName.equalsIgnoreCase(DEFAULT_THRESHOLD_TEMPLATE_NAME)) {
							assignedTemplateName = getResourceString(DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_PREFIX+DEFAULT_THRESHOLD_TEMPLATE_RESOURCE_STRING_DEFAULT_NAME);
						}else {
							assignedTemplateName = ObjectUtils.toString(templateName, StringUtils.EMPTY);
						}

					}
					entry.put(SuppliesThresholdTemplate.TemplateName.getId(), assignedTemplateName);
				}
				else
				{
					// Other columns, such as AssignedDate, keep their raw values, and null becomes
					// "".
					entry.put(property.getId(), getPropertyValue(resource, property));
				}
			}

			result.add(entry);
		}
		

		return new ListWithTotal<Map<String, Object>>(result, total);
	}

	/**
	 * Returns the shared static column list itself rather than a copy.
	 */
	public List<IProperty<?>> getFilterForDevicetemplateListingservice() {
	    return DEVICETEMPLATE_SUPPORTED_PROPERTIES;
	}
	
    @Override
    @Transactional
    public void saveThresholdTemplateAsDefault(Long managedDomainId) throws SupplyManagementException,
            NullPointerException
    {
        SuppliesThresholdTemplate defaultSMThresholdTemplate = SuppliesThresholdTemplate.initializedToDefaultValue();
        defaultSMThresholdTemplate.setDomainId(managedDomainId);
        defaultSMThresholdTemplate.setTemplateName(DEFAULT_THRESHOLD_TEMPLATE_NAME);
        defaultSMThresholdTemplate.setTemplateDesc(DEFAULT_THRESHOLD_TEMPLATE_DESCRIPTION);
        defaultSMThresholdTemplate.setCreateDate(Calendar.getInstance());
        defaultSMThresholdTemplate.setDefaultTemplate(true);
        saveThresholdTempalte(defaultSMThresholdTemplate);
    }
    
    
	 public void init() throws InterruptedException {
		// Schedules one run 10000 ms after init on a new Timer. All retries below share a single
		// transaction opened by the TransactionTemplate.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run()
			{
				TransactionTemplate transactionTemplate = new TransactionTemplate(platformTransactionManager);
				transactionTemplate.execute(new TransactionCallbackWithoutResult() {
					protected void doInTransactionWithoutResult(TransactionStatus status) {
						int counter = 0;
						boolean initSuccess = false;
						// The loop body runs at most 299 times, for counter 1 through 299, with a
						// 300 ms sleep after each unsuccessful pass, waiting for the domain
						// listing service to appear.
						while (++counter < 300) {
							IListingService<IManagedDomain> listingService = listingManagerService.getService(IManagedDomain.class.getName());
							if (listingService == null) {
								// wait for listing service to be ready.
							}
							else {
								try {
									IQueryFilter queryFilter = listingService.instanceQueryFilter(0, -1, null, new ArrayList<Object>());
									List<Long> managedDomainIds = listingService.getResourceIdList(queryFilter);
									List<Long> dbManagedDomainIds = thresholdTemplateRepository.getAllManagedDomainId();
									// Domains listed by the service but absent from the
									// repository's domain ids get a default template. For example,
									// domains [1, 2, 3] with repository ids [1, 3] create one
									// default for domain 2. removeAll changes the list returned by
									// the listing service.
									managedDomainIds.removeAll(dbManagedDomainIds);
									if (!managedDomainIds.isEmpty()) {
										for (Long managedDomainId : managedDomainIds) {
											saveThresholdTemplateAsDefault(managedDomainId);
										}
									}
									// Reaching here, even with no domains to fill, counts as
									// success and stops the retries.
									initSuccess = true;
								} catch (ListingException e) {
                                    logService.log(LogService.LOG_ERROR, "Listing Service Exception: ", e);
                                    // A failure here is not retried: it escapes the task as
                                    // IllegalStateException and ends this run, and the outer
                                    // transaction does not commit.
                                    throw new IllegalStateException(e);
								} catch (SupplyManagementException e) {
                                    logService.log(LogService.LOG_ERROR, "Save Threshold Template Exception: ", e);
                                    throw new IllegalStateException(e);
								}

								catch (NullPointerException e) {
                                    logService.log(LogService.LOG_ERROR, "Save Threshold Template Exception: ", e);
                                    throw new IllegalStateException(e);
								}
							}
							if (initSuccess) {
								// init successfully;
								break;
							}
							else {
								// wait for listingservice to be ready.
								try
								{
									Thread.sleep(300);
								}
								catch (InterruptedException e) {
								    // An interrupt is only logged, and the loop goes on to its
								    // next attempt.
								    logService.log(LogService.LOG_ERROR, MessageFormat.format("Interrupted is occurred.", e.getMessage()));
								}
							}
						}
						// Reached when all attempts passed without the listing service becoming
						// available.
						if (!initSuccess) {
							logService.log(LogService.LOG_ERROR, "[SupplyManagement Log]SupplyThresholdTemplateManager initialization failed");
						}
						
					}
				});
			}
		}, 10000);
	 }

     @Transactional
     private boolean validationToDeleteTemplate(List<Long> templateIds, Long managedDomain)
     {
         boolean retVal = true;

         SuppliesThresholdTemplate defaultTemplate = thresholdTemplateRepository.getDefaultThresholdTemplate(managedDomain);

     // A one-element list is a subcollection exactly when templateIds contains that id. For
     // example, with default id 7, ids [4, 7] are refused and [4, 5] are allowed.
     if (CollectionUtils.isSubCollection(Arrays.asList(defaultTemplate.getResourceId()), templateIds)) {
         retVal = false;
     }
     return retVal;
     }
}
