/*
 * Serves data on supply remaining levels for devices: paged lists of current supply records,
 * counts per status, level-history views and per-device supply details. List queries go through
 * the framework's device listing service, with restrictions built from SupplyListSettings. Id
 * loading first lists the matching devices, then asks the lifecycle repository for supply records,
 * one part of the device ids at a time. History and detail reads run inside Spring
 * TransactionTemplate callbacks. Raw levels become display values the same way in several places:
 * non-negative numbers get a percent sign, -100 becomes "1~30", and -3 and other negatives become
 * texts from the XOA resource bundle.
 */
package com.samsung.solution.app.reports.central.business.supplymgt;

import com.samsung.solution.app.reports.central.localapi.supplymgt.ISupplyPartNumberManager;
import com.samsung.solution.app.reports.central.localapi.supplymgt.ISupplyRemainingManager;
import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesUtils;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyListSettings;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesLifecycleDetailsRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.exception.SupplyManagementException;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesLevelHistoryResource;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesLifecycleDetails;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyPartNumber;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyPeriodTypeEnum;
import com.samsung.solution.app.reports.central.localapi.supplymgt.web.dto.RemainingHistoryDTO;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.configuration.IConfigurationManagement;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import net.xoaframework.context.IXoaContext;
import net.xoaframework.devicemanagement.IDeviceDataCollectionService;
import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.types.AbstractBaseException;
import net.xoaframework.ext.types.IForeignResource;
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
import net.xoaframework.scheduler.ITask;
import net.xoaframework.scheduler.ITaskManagerService;
import net.xoaframework.solutionplatform.listing.InExpressionEx;
import net.xoaframework.solutionplatform.listing.ListWithTotal;
import net.xoaframework.solutionplatform.reportimpl.utils.PeriodDate;
import net.xoaframework.solutionplatform.utils.OsgiUtils;
import net.xoaframework.spi.context.IXoaContextHolderSpiService;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.osgi.framework.BundleContext;
import org.osgi.service.log.LogService;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Implements ISupplyRemainingManager over the framework listing, scheduler and data collection
 * services. Every field is set in the constructor and none is reassigned afterwards.
 */
public class SupplyRemainingManager implements ISupplyRemainingManager {
	/**
	 * Configuration key that gates the blocking data collection in
	 * updateCollectMarkerSuppliesTable. registerConfigurationProperties registers it with true.
	 * When it reads false, getSuppliesDetail returns the stored data without refreshing it.
	 */
	public static final String CONFIGURATION_RUN_DATA_COLLECTION_FOR_DEVICE_DETAILS = "devicemgt.run.datacollection.on.device.details";

	private LogService logService;
	private IMarkerSuppliesLifecycleDetailsRepository suppliesLifecycleRepository;
	private ISupplyPartNumberManager supplyPartNumberManager;

	private IListingManagerService listingManagerService;
	private PlatformTransactionManager platformTransactionManager;
	private IMessageCodeManagerService messageCodeManagerService;
	private BundleContext bundelContext;
	private IDeviceDataCollectionService dataCollectionService;
	private ITaskManagerService taskManagerService;
	private IConfigurationManagement configurationManagement;
	/**
	 * Device listing service fetched once in the constructor and used by getLevelHistory.
	 * getSuppliesDetail and updateCollectMarkerSuppliesTable fetch their own instance instead.
	 */
	private final IListingService<IDevice> deviceListingService;

	/**
	 * Properties handed to the listing service by getSuppliesStatusSummary and returned by both
	 * filter getters. Callers get this same fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	private static final List<IProperty<?>> FILTER_FOR_LISTINGSERVICE = Arrays.<IProperty<?>> asList(
			IDeviceProperties.SerialNumber, MarkerSuppliesLifecycleDetails.LevelOnFirstUpdate);

	/**
	 * Columns requested by getRemainingList and also the exact key set of each row it builds, in
	 * this order. A property left out here is neither fetched nor returned. CurrentRemaining,
	 * MaxCapacity and RemainingOnFirstUpdate are parsed as integers there, so those three must
	 * hold integer values or be absent.
	 */
	private static final List<IProperty<?>> SUPPORTED_PROPERITES = Arrays.<IProperty<?>> asList(
			IDeviceProperties.SerialNumber, IDeviceProperties.ModelName, IDeviceProperties.HostName,
			IDeviceProperties.Location, IDeviceProperties.IpAddress, MarkerSuppliesLifecycleDetails.SuppliesType,
			MarkerSuppliesLifecycleDetails.ColorantValue, MarkerSuppliesLifecycleDetails.ExpectedReplacementDate,
			MarkerSuppliesLifecycleDetails.FirstUpdateTime, MarkerSuppliesLifecycleDetails.LastUpdateTime,
			MarkerSuppliesLifecycleDetails.MaxCapacity, MarkerSuppliesLifecycleDetails.CurrentLevel,
			MarkerSuppliesLifecycleDetails.CurrentRemaining, MarkerSuppliesLifecycleDetails.Status,
			MarkerSuppliesLifecycleDetails.SuppliesDescription, MarkerSuppliesLifecycleDetails.SuppliesSerialNumber,
			MarkerSuppliesLifecycleDetails.LevelOnFirstUpdate, MarkerSuppliesLifecycleDetails.RemainingOnFirstUpdate);

	/**
	 * Only property requested per record by getSuppliesStatusSummary, which counts by status
	 * alone.
	 */
	private static final List<IProperty<?>> STATUS_SUMMARY_PROPERITES = Arrays
			.<IProperty<?>> asList(MarkerSuppliesLifecycleDetails.Status);

	/**
	 * Property list passed to createRunnableTask in updateCollectMarkerSuppliesTable, naming the
	 * supplies table as the single property to collect.
	 */
	private static final Collection<IProperty<?>> MARKERSUPPLIESTABLE_PROPERTIES = Arrays
			.<IProperty<?>> asList(IDeviceProperties.MarkerSuppliesTable);

	/**
	 * Row key under which getRemainingList stores each record's SupplyLifecycleUid.
	 */
	private static final String ID = "id";
	private static final String FILLED = "filled";
	private static final String UNKNOWN = "unknown";
	private static final String ONE_TO_THIRTY = "1~30";
	private static final String PERCENT_CHAR = "%";
	/**
	 * Extra key in getLevelHistory rows that holds a plain number: the level itself when it is
	 * non-negative, otherwise 0. It sits next to the display string stored under
	 * MarkerSuppliesRemaining.
	 */
	private static final String REMAINING_FOR_GRAPH_FIELD_NAME = "remainingForGraph";

	/**
	 * These constants give the bundle path /META-INF/xoa/XOA that getResourceString reads. The
	 * prefix plus FILLED or UNKNOWN forms the keys for the display texts of negative levels.
	 */
	private static final String XOA_RESOURCE_CONTEXT_DIR = "/META-INF/xoa";
	private static final String XOA_RESOURCE_NAME = "XOA";
	private static final String REMAINING_EXCEPTION_RESOURCE_STRING_PREFIX = "devicemgt.central.business.supplymgt.remaining.exception.";
	private IXoaContextHolderSpiService xoaContextHolderSpiService;

	public SupplyRemainingManager(LogService logService,
			IMarkerSuppliesLifecycleDetailsRepository suppliesLifecycleRepository,
			ISupplyPartNumberManager supplyPartNumberManager, IListingManagerService listingManagerService,
			PlatformTransactionManager platformTransactionManager,
			IMessageCodeManagerService messageCodeManagerService, BundleContext bundelContext,
			IDeviceDataCollectionService dataCollectionService, ITaskManagerService taskManagerService,
			IConfigurationManagement configurationManagement,
			IXoaContextHolderSpiService xoaContextHolderSpiService) {
		this.logService = logService;
		this.suppliesLifecycleRepository = suppliesLifecycleRepository;
		this.supplyPartNumberManager = supplyPartNumberManager;
		this.listingManagerService = listingManagerService;
		this.platformTransactionManager = platformTransactionManager;
		this.messageCodeManagerService = messageCodeManagerService;
		this.bundelContext = bundelContext;
		this.dataCollectionService = dataCollectionService;
		this.taskManagerService = taskManagerService;
		this.configurationManagement = configurationManagement;
		this.xoaContextHolderSpiService = xoaContextHolderSpiService;

		// Resolved once here, so the listing manager must already provide the device service when
		// this object is built.
		this.deviceListingService = listingManagerService.getService(IDevice.class.getName());
	}

	/**
	 * Registers the data-collection switch with the value true. updateCollectMarkerSuppliesTable
	 * reads it on every call.
	 */
	public void registerConfigurationProperties() {
		configurationManagement.register(CONFIGURATION_RUN_DATA_COLLECTION_FOR_DEVICE_DETAILS, true);
	}

	@Override
	public List<IProperty<?>> getFilterForListingService() {
		return FILTER_FOR_LISTINGSERVICE;
	}

	@Override
	public RemainingHistoryDTO getLevelHistory(final long detailsId) throws Exception {
		return new TransactionTemplate(platformTransactionManager).execute(new TransactionCallback<RemainingHistoryDTO>() {
			@Override
			public RemainingHistoryDTO doInTransaction(TransactionStatus ts) {
				RemainingHistoryDTO retVal = new RemainingHistoryDTO();
				MarkerSuppliesLifecycleDetails supplyLifecycleInfo = suppliesLifecycleRepository.getCurrent(detailsId);
				if (supplyLifecycleInfo != null) {
					Set<MarkerSuppliesLevelHistoryResource> levelHistories = supplyLifecycleInfo
							.getLevelHistory();
					if (levelHistories != null) {
						List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
						// The total equals the number of entries built, because every history
						// entry is returned and nothing is paged.
						long total = levelHistories.size();
						for (MarkerSuppliesLevelHistoryResource levelHistory : levelHistories) {
							Map<String, Object> entry = new HashMap<String, Object>();
							int level = levelHistory.getMarkerSuppliesRemaining();
							Object remaining = null;

							Object remainingGraph = null;					
							// Negative levels carry codes. The graph value is 0 for all of them,
							// while the text shows the code's label. For example, 45 gives "45%"
							// with graph 45; -100 gives "1~30" with graph 0; -3 gives the FILLED
							// text; -1 or any other negative gives the UNKNOWN text.
							if (level < 0) {
								remainingGraph = 0;
								switch (level) {
									case -100:
										remaining = ONE_TO_THIRTY;
										break;
									case -3:
										remaining = getResourceString(REMAINING_EXCEPTION_RESOURCE_STRING_PREFIX + FILLED);
										break;
									default:
										remaining = getResourceString(REMAINING_EXCEPTION_RESOURCE_STRING_PREFIX + UNKNOWN);
										break;
								}
							} else {
								remaining = level;
								remainingGraph = level;
							}

							entry.put(MarkerSuppliesLevelHistoryResource.UpdateTime.getId(),
									levelHistory.getUpdateTime());
							// A String (a special label) is stored as it is. An Integer level gets
							// the percent sign appended, so 0 becomes "0%".
							entry.put(MarkerSuppliesLevelHistoryResource.MarkerSuppliesRemaining.getId(),
									(remaining instanceof String) ? remaining : (remaining + PERCENT_CHAR));
							entry.put(MarkerSuppliesLevelHistoryResource.DevicePagesPrinted.getId(),
									levelHistory.getDevicePagesPrinted());
							entry.put(REMAINING_FOR_GRAPH_FIELD_NAME, remainingGraph);
							result.add(entry);
						}
						// A blank or null supply serial is shown as the localized unknown text.
						retVal.setSupplySN(StringUtils.isBlank(supplyLifecycleInfo.getSuppliesSerialNumber()) ? getResourceString(REMAINING_EXCEPTION_RESOURCE_STRING_PREFIX
															+ UNKNOWN)
																: supplyLifecycleInfo.getSuppliesSerialNumber());

						// Looks up the owning device through the shared listing service, to get
						// its model name and, when needed, its IP address for the part-number
						// lookup.
						IDevice device = deviceListingService.getResourceById(IResource.IResourcePropertyIds.ResourceId.getId(), supplyLifecycleInfo.getDeviceId());
						String modelName = device.getPropertyValue(IDeviceProperties.ModelName);
						String partNo = "";

						// Part numbers are resolved only for toner supplies. For any other type
						// partNo stays empty, and the DTO gets the unknown text.
						if (MarkerSuppliesUtils.isToner(supplyLifecycleInfo.getSuppliesType())) {
							partNo = supplyPartNumberManager.getPartNumberFromDB(modelName, supplyLifecycleInfo.getSuppliesType(), supplyLifecycleInfo.getColorantValue());

							// When the database has no part number for this model, supply type and
							// colorant, the part numbers are read from the device by its IP. The
							// returned map is keyed by colorant value.
							if (StringUtils.isBlank(partNo)) {
								String deviceIp = device.getPropertyValue(IDeviceProperties.IpAddress);
								Map<String, String> partNoMap = supplyPartNumberManager.getPartNumberFromDevice(deviceIp);

								// Each non-blank part number not yet registered for this model and
								// supply type is saved, so later calls find it in the database
								// first. Every colorant the device reports is saved, not only the
								// one asked for.
								for (Map.Entry<String, String> partNoEntry : partNoMap.entrySet()) {
									if (StringUtils.isNotBlank(partNoEntry.getValue()) && !supplyPartNumberManager.isRegistered(modelName,
											supplyLifecycleInfo.getSuppliesType(), partNoEntry.getKey())) {
										SupplyPartNumber partNumberEntity = new SupplyPartNumber();
										partNumberEntity.setModelName(modelName);
										partNumberEntity.setSupplyType(supplyLifecycleInfo.getSuppliesType());
										partNumberEntity.setColorantValue(partNoEntry.getKey());
										partNumberEntity.setPartNumber(partNoMap.get(partNoEntry.getKey()));
										try {
											supplyPartNumberManager.savePartNumberToDB(partNumberEntity);
										} catch (Exception e) {
											logService.log(LogService.LOG_ERROR, MessageFormat.format(
													"[SupplyManagement Error]Method:{0}, Line No.:{1}, Error Msg:{2}",
													e.getStackTrace()[1].getMethodName(),
													e.getStackTrace()[1].getLineNumber(), e.getMessage()));
										}
									}
								}
								// Picks this supply's own colorant from the device map. If the
								// device reported none, partNo is null and the unknown text is
								// used below.
								partNo = partNoMap.get(supplyLifecycleInfo.getColorantValue());
							}
						}
						retVal.setSupplyPartNo(StringUtils.isBlank(partNo) ? getResourceString(REMAINING_EXCEPTION_RESOURCE_STRING_PREFIX
														+ UNKNOWN) : partNo);
						// History elements, serial and part number are all set only when the
						// record has a non-null history set. Otherwise the DTO is returned with
						// them unset.
						retVal.setHistoryElements(new ListWithTotal<Map<String, Object>>(result, total));
					}
				} else {
					logService.log(LogService.LOG_DEBUG, MessageFormat.format(
							"No supply lifecycle information, supplyLifecycleId:{0}", detailsId));
				}
				return retVal;
			}

		});
	}

	/**
	 * Returns one page of current supply records for the devices chosen by listSettings. Each row
	 * is a map keyed by the SUPPORTED_PROPERITES ids plus ID. The total is counted with the same
	 * filter, so it covers all matches and not just this page. A ListingException becomes a
	 * SupplyManagementException with code ListingServiceError and the localized internal-error
	 * message.
	 */
	public ListWithTotal<Map<String, Object>> getRemainingList(final SupplyListSettings listSettings)
			throws SupplyManagementException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		IListingService<IResource> listingService = null;
		List<IResource> list = null;
		long total = 0;
		try {
			listingService = listingManagerService.getService(IDevice.class.getName(),
					SUPPORTED_PROPERITES);

			// start and limit become the from and page-size arguments of the query filter. The
			// order list is null when no sort field is set.
			int pageSize = listSettings.getLimit();
			int from = listSettings.getStart();

			List<Object> restrictions = prepareRestrictions(listingService, listSettings);
			List<ListingOrder> orderList = prepareOrderingForDevice(listSettings);
			IQueryFilter queryFilter = listingService.instanceQueryFilter(from, pageSize, orderList, restrictions);
			total = listingService.getTotal(queryFilter);
			list = listingService.getListing(queryFilter);
		} catch (ListingException le) {
			IMessageCode messageCode = messageCodeManagerService.instance(
					net.xoaframework.messagecode.MessageTypeEnum.Error,
					net.xoaframework.messagecode.SeverityLevelEnum.Severe, "devicext.supplymgt.internal.error");
			throw new SupplyManagementException(messageCode,
					SupplyManagementException.SupplyManagementExceptionCode.ListingServiceError, messageCode
							.getMessageFormat().format(null));
		}

		// list is non-null here, because a ListingException has already left the method by
		// throwing.
		for (Iterator<IResource> iterator = list.iterator(); iterator.hasNext();) {
			IResource resource = iterator.next();
			Map<String, Object> entry = new HashMap<String, Object>();
			entry.put(ID, resource.getPropertyValue(MarkerSuppliesLifecycleDetails.SupplyLifecycleUid));

			// Copies every supported property into the row. Absent values become "" through
			// getPropertyValue, so every row has all keys.
			for (IProperty<?> property : SUPPORTED_PROPERITES) {
				if (property.getId().equals(MarkerSuppliesLifecycleDetails.CurrentRemaining.getId())
						|| property.getId().equals(MarkerSuppliesLifecycleDetails.MaxCapacity.getId())
						|| property.getId().equals(MarkerSuppliesLifecycleDetails.RemainingOnFirstUpdate.getId())) {
					// The value must be an integer or integer string; Integer.parseInt throws
					// NumberFormatException for anything else. A value not stored stays empty.
					if ("".equals(getPropertyValue(resource, property))) {
						entry.put(property.getId(), "");
						continue;
					}
					// toString handles both Integer and String stored values before parsing.
					int iNumber = Integer.parseInt(getPropertyValue(resource, property).toString());
					Object oNumber = null;
					// Negative codes map to labels as in the history views. A non-negative
					// CurrentRemaining or RemainingOnFirstUpdate becomes a percent string, for
					// example 27 becomes "27%". MaxCapacity stays an Integer, for example 500.
					if (iNumber < 0) {
						switch (iNumber) {
						// -100: 1~30, -3: filled
							case -100:
								oNumber = ONE_TO_THIRTY;
								break;
							case -3:
								oNumber = getResourceString(REMAINING_EXCEPTION_RESOURCE_STRING_PREFIX + FILLED);
								break;
							default:
								oNumber = getResourceString(REMAINING_EXCEPTION_RESOURCE_STRING_PREFIX + UNKNOWN);
								break;
						}
					} else {
						oNumber = iNumber;

						if (property.getId().equals(MarkerSuppliesLifecycleDetails.CurrentRemaining.getId())
								|| property.getId().equals(MarkerSuppliesLifecycleDetails.RemainingOnFirstUpdate.getId())) {
							oNumber = oNumber + "%";
						}
					}
					entry.put(property.getId(), oNumber);
				} else {
					entry.put(property.getId(), getPropertyValue(resource, property));
				}
			}
			result.add(entry);
		}

		return new ListWithTotal<Map<String, Object>>(result, total);
	}

	/**
	 * Replaces a null property value with "", which getRemainingList then uses to detect a missing
	 * number.
	 */
	private Object getPropertyValue(IResource resource, IProperty<?> property) {
		return ObjectUtils.defaultIfNull(resource.getPropertyValue(property), "");
	}

	/**
	 * Builds the restrictions for the supply listing in getRemainingList. The group, managed
	 * domain and null ReplaceTime restrictions are always added. The others are added only when
	 * their setting is non-blank or resolves. A non-numeric qRemaining makes Integer.valueOf throw
	 * NumberFormatException, which is not a ListingException.
	 */
	public List<Object> prepareRestrictions(IListingService<IResource> listingService,
			SupplyListSettings listSettings) throws ListingException {

		List<Object> restrictions = new ArrayList<Object>();
		IRestrictionFactory rf = listingService.getRestrictionFactory();

		// When subgroups are shown, the group id is matched against AllGroupResourceIds instead of
		// GroupResourceIds.
		IProperty<List<Long>> groupProperty = listSettings.isShowDevicesFromSubgroups() ? IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds
										: IDevice.IDeviceHostManagedPropertyIds.GroupResourceIds;
		restrictions.add(rf.eq(groupProperty.getId(), Long.valueOf(listSettings.getDeviceGroupId())));

		restrictions.add(rf.eq(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(),
				listSettings.getManagedDomainId()));
		// Keeps only records that have no ReplaceTime.
		restrictions.add(rf.eq(MarkerSuppliesLifecycleDetails.ReplaceTime.getId(), null));

		// A supply type text that findSupplyTypeEnum cannot resolve adds no type restriction, so
		// the list is then not filtered by type. A blank type text instead requires SuppliesType
		// to be non-null.
		if (StringUtils.isNotBlank(listSettings.getqSupplyType())) {
			IMarkerSupplies.MarkerSuppliesTypeEnum supplyTypeEnum = MarkerSuppliesUtils
					.findSupplyTypeEnum(listSettings.getqSupplyType());
			if (supplyTypeEnum != null) {
				restrictions.add(MarkerSuppliesUtils.makeSupplyTypeRestriciton(rf, supplyTypeEnum));
			}
		} else {
			restrictions.add(rf.ne(MarkerSuppliesLifecycleDetails.SuppliesType.getId(), null));
		}

		if (StringUtils.isNotBlank(listSettings.getqRemaining())) {
			// eq OR lt expresses "at or below the given value". For example, qRemaining "20" keeps
			// records whose CurrentRemaining is 20 or less, which includes stored negative codes.
			restrictions.add(rf.or(
				rf.eq(MarkerSuppliesLifecycleDetails.CurrentRemaining.getId(),
						Integer.valueOf(listSettings.getqRemaining())), rf.lt(MarkerSuppliesLifecycleDetails.CurrentRemaining.getId(),
								Integer.valueOf(listSettings.getqRemaining())))
						);
		}

		if (StringUtils.isNotBlank(listSettings.getqSupplyStatus())) {
			restrictions.add(rf.eq(MarkerSuppliesLifecycleDetails.Status.getId(),
					MarkerSuppliesUtils.findSupplyStatusEnum(listSettings.getqSupplyStatus())));
		}

		SupplyPeriodTypeEnum replaceDatePeriodType = SupplyPeriodTypeEnum.find(listSettings
				.getqReplaceDatePeriodType());
		// An unknown period type adds nothing. A known type adds a between restriction on
		// ExpectedReplacementDate only when both ends of the period are non-null, so a period with
		// an open end is ignored.
		if (replaceDatePeriodType != null) {
			PeriodDate replaceDatePeriod = getPeriodDate(replaceDatePeriodType,
					listSettings.getqReplaceDateFrom(), listSettings.getqReplaceDateTo());
			if (replaceDatePeriod.getFrom() != null && replaceDatePeriod.getTo() != null) {
				restrictions.add(rf.between(MarkerSuppliesLifecycleDetails.ExpectedReplacementDate.getId(),
						replaceDatePeriod.getFrom(), replaceDatePeriod.getTo()));
			}
		}

		// The search text is wrapped in % for a case-insensitive substring match against serial
		// number, model name, IP address or location. A match on any one of these fields keeps the
		// record. Any % or _ that the user types keeps its wildcard meaning in the pattern.
		if (StringUtils.isNotBlank(listSettings.getSearch())) {
			final String search = "%" + listSettings.getSearch() + "%";
			restrictions.add(rf.or(
					rf.or(rf.ilike(IDeviceProperties.SerialNumber.getId(), search), rf.ilike(
							IDeviceProperties.ModelName.getId(), search)), rf.or(rf.ilike(
							IDeviceProperties.IpAddress.getId(), search), rf.ilike(
							IDeviceProperties.Location.getId(), search))));
		}

		return restrictions;
	}

	/**
	 * Returns null when no sort field is set. Otherwise it returns one order on the given field,
	 * ascending unless dir equals "desc" in any letter case. getDir must be non-null whenever
	 * getSort is set.
	 */
	public List<ListingOrder> prepareOrderingForDevice(SupplyListSettings listSettings) {
		List<ListingOrder> orderList = null;
		if (listSettings.getSort() != null) {
			orderList = new ArrayList<ListingOrder>();
			String sortField = listSettings.getSort();
			orderList.add(new ListingOrder(sortField, !listSettings.getDir().equalsIgnoreCase("desc")));
		}
		return orderList;
	}

	/**
	 * Static twin of getFilterForListingService that returns the same list, for callers that have
	 * no instance.
	 */
	public static List<IProperty<?>> getFilterForListingservice() {
		return FILTER_FOR_LISTINGSERVICE;
	}

	/**
	 * Formats the calendar's time with a new SimpleDateFormat on each call, so no formatter is
	 * shared between threads.
	 */
	public String getDateTimeAsFormat(Calendar calendar, String format) {
		return new SimpleDateFormat(format).format(calendar.getTime());
	}

	/**
	 * Lists every level-history entry of the record given by getRemainingId in one transaction,
	 * ordered by UpdateTime ascending unless both sort and dir are set. Unlike getLevelHistory, it
	 * adds no graph field and no serial or part number, and every level becomes a string. For
	 * example, 45 gives "45%", -100 gives "1~30", -3 gives the FILLED text and other negatives
	 * give the UNKNOWN text. A null repository result yields an empty list with total 0.
	 */
	public ListWithTotal<Map<String, Object>> getMoreLevelHistory(final SupplyListSettings listSettings) {
		return new TransactionTemplate(platformTransactionManager)
				.execute(new TransactionCallback<ListWithTotal<Map<String, Object>>>() {
					@Override
					public ListWithTotal<Map<String, Object>> doInTransaction(TransactionStatus ts) {
						List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
						long total = 0;
						Order order = Order.asc(MarkerSuppliesLevelHistoryResource.UpdateTime.getId());
						if (listSettings.getSort() != null && listSettings.getDir() != null) {
							String sortField = listSettings.getSort();
							// dir is checked for null first, so a sort field without a dir keeps
							// the default UpdateTime order.
							if (listSettings.getDir().equalsIgnoreCase("desc")) {
								order = Order.desc(sortField);
							} else {
								order = Order.asc(sortField);
							}
						}
						List<MarkerSuppliesLevelHistoryResource> levelHistories = suppliesLifecycleRepository
								.getSuppliesLevelHistory(listSettings.getRemainingId(), order);
						if (levelHistories != null) {
							total = levelHistories.size();
							for (Iterator<MarkerSuppliesLevelHistoryResource> it = levelHistories.iterator(); it
									.hasNext();) {
								MarkerSuppliesLevelHistoryResource levelHistory = it.next();
								Map<String, Object> entry = new HashMap<String, Object>();
								int level = levelHistory.getMarkerSuppliesRemaining();
								Object remaining = null;

								if (level < 0) {
									switch (level) {
									case -100:
										remaining = ONE_TO_THIRTY;
										break;
									case -3:
										remaining = getResourceString(REMAINING_EXCEPTION_RESOURCE_STRING_PREFIX + FILLED);
										break;
									default:
										remaining = getResourceString(REMAINING_EXCEPTION_RESOURCE_STRING_PREFIX + UNKNOWN);
										break;
									}
								} else {
									remaining = (level + "%");
								}
								entry.put(MarkerSuppliesLevelHistoryResource.UpdateTime.getId(),
										levelHistory.getUpdateTime());
								entry.put(MarkerSuppliesLevelHistoryResource.MarkerSuppliesRemaining
										.getId(), remaining);
								entry.put(MarkerSuppliesLevelHistoryResource.DevicePagesPrinted.getId(),
										levelHistory.getDevicePagesPrinted());
								result.add(entry);
							}
						}
						return new ListWithTotal<Map<String, Object>>(result, total);
					}
				});

	}

	/**
	 * Maps a period type to the matching PeriodDate factory; only Custom uses sFrom and sTo. Any
	 * other value falls to default and returns a new PeriodDate. Callers add the date restriction
	 * only when both of its ends are non-null.
	 */
	private static PeriodDate getPeriodDate(SupplyPeriodTypeEnum periodType, String sFrom, String sTo) {
		PeriodDate retVal = new PeriodDate();
		switch (periodType) {
		case Today:
			retVal = PeriodDate.today();
			break;
		case Week:
			retVal = PeriodDate.week();
			break;
		case Month:
			retVal = PeriodDate.month();
			break;
		case ThreeMonths:
			retVal = PeriodDate.threeMonths();
			break;
		case SixMonths:
			retVal = PeriodDate.sixMonths();
			break;
		case Year:
			retVal = PeriodDate.year();
			break;
		case Custom:
			retVal = PeriodDate.custom(sFrom, sTo);
			break;
		default:
			break;
		}
		return retVal;
	}

	/**
	 * First step of loadIds: lists the ids of devices that match the group, managed domain and
	 * search text, using start 0, size -1 and no order. Supply filters are left to the second
	 * step, which works on supply records.
	 */
	private List<Long> getDeviceResourceIdList(SupplyListSettings listSettings)
			throws ListingException {
		IListingService<IResource> listingService = listingManagerService.getService(IDevice.class
				.getName());

		List<Object> restrictions = prepareRestrictionsForDeviceResourceIds(listingService,
				listSettings);
		IQueryFilter queryFilter = listingService.instanceQueryFilter(0, -1, null, restrictions);
		return listingService.getResourceIdList(queryFilter);
	}

	@Override
	public List<Long> loadIds(SupplyListSettings listSettings) throws SupplyManagementException {
		List<Long> ids = new ArrayList<Long>();
		if (listSettings == null) {
			return ids;
		}

		try {
			List<Long> deviceIds = getDeviceResourceIdList(listSettings);

			if (deviceIds == null || deviceIds.size() == 0) {
				return ids;
			}

			// The device ids are split by MarkerSuppliesUtils.getSubLists, and each part is
			// queried on its own, so each IN restriction holds only one part's ids.
			List<List<Long>> deviceIdsDivisioned = MarkerSuppliesUtils.getSubLists(deviceIds);
			for (List<Long> subDeviceIds : deviceIdsDivisioned) {
				List<Long> subDetailUids = suppliesLifecycleRepository
						.getResourceIdList(prepareRestrictionsForSMDetailsResourceIds(subDeviceIds,
								listSettings));
				if (subDetailUids != null && subDetailUids.size() > 0) {
					// ListUtils.sum returns a new list that is the union of both lists minus their
					// intersection, and ids is replaced by it. Parts with no matching records are
					// skipped.
					ids = ListUtils.sum(ids, subDetailUids);
				}
			}
		} catch (ListingException e) {
			IMessageCode messageCode = messageCodeManagerService.instance(
					net.xoaframework.messagecode.MessageTypeEnum.Error,
					net.xoaframework.messagecode.SeverityLevelEnum.Severe, "devicext.supplymgt.internal.error");
			throw new SupplyManagementException(messageCode,
					SupplyManagementException.SupplyManagementExceptionCode.ListingServiceError, messageCode
							.getMessageFormat().format(null));
		}

		return ids;
	}

	@Override
	public List<Map<String, Object>> getSuppliesStatusSummary(SupplyListSettings listSettings)
			throws SupplyManagementException {
		List<Map<String, Object>> retVal = new ArrayList<Map<String, Object>>();
		List<IResource> list = null;
		
		IListingService<IResource> listingService = listingManagerService.getService(IDevice.class.getName(),
				FILTER_FOR_LISTINGSERVICE);
		List<Object> restrictions = new ArrayList<Object>();
		IRestrictionFactory rf = listingService.getRestrictionFactory();
		IProperty<List<Long>> groupProperty = listSettings.isShowDevicesFromSubgroups() ? IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds
										: IDevice.IDeviceHostManagedPropertyIds.GroupResourceIds;
		try {
			restrictions.add(rf.eq(groupProperty.getId(), Long.valueOf(listSettings.getDeviceGroupId())));

			restrictions.add(rf.eq(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(),
					listSettings.getManagedDomainId()));
			restrictions.add(rf.ne(MarkerSuppliesLifecycleDetails.SuppliesType.getId(), null));

			IQueryFilter queryFilter = listingService.instanceQueryFilter(0, -1, null, restrictions, STATUS_SUMMARY_PROPERITES);
			list = listingService.getListing(queryFilter);
		} catch (ListingException e) { 
			IMessageCode messageCode = messageCodeManagerService.instance(
					net.xoaframework.messagecode.MessageTypeEnum.Error,
					net.xoaframework.messagecode.SeverityLevelEnum.Severe, "devicext.supplymgt.internal.error");
			throw new SupplyManagementException(messageCode,
					SupplyManagementException.SupplyManagementExceptionCode.ListingServiceError, messageCode
							.getMessageFormat().format(null));
		}

		Long emptyCnt = 0L;
		Long lowCnt = 0L;
		Long readyCnt = 0L;
		for(Iterator<IResource> iterator = list.iterator();iterator.hasNext();) {
			IResource resource = iterator.next();
			// Switches on each record's Status. The counters are boxed Longs that are unboxed and
			// reboxed on each increment.
			switch (resource.getPropertyValue(MarkerSuppliesLifecycleDetails.Status)) {
				case Empty:
					emptyCnt ++;
					break;
				case Low:
					lowCnt ++;
					break;
				case Ready:
					readyCnt ++;
					break;
				default:
					break;
			}

		}

		Map<String, Object> emptySummary = new HashMap<String, Object>();
		Map<String, Object> lowSummary = new HashMap<String, Object>();
		Map<String, Object> readySummary = new HashMap<String, Object>();

		emptySummary.put(IMarkerSupplies.StatusEnum.Empty.toString(), emptyCnt);
		lowSummary.put(IMarkerSupplies.StatusEnum.Low.toString(), lowCnt);
		readySummary.put(IMarkerSupplies.StatusEnum.Ready.toString(), readyCnt);

		retVal.add(emptySummary);
		retVal.add(lowSummary);
		retVal.add(readySummary);

		return retVal;
	}

	/**
	 * Looks up a display text in the XOA bundle under /META-INF/xoa of this bundle, calling
	 * OsgiUtils.loadResourceBundle on each call. A missing key returns the key itself, so a
	 * missing translation shows as the raw key. If the bundle cannot be loaded, the result is "".
	 */
	private String getResourceString(String resourceKey) {
		String retVal = "";
		String resourceFilePath = XOA_RESOURCE_CONTEXT_DIR + "/" + XOA_RESOURCE_NAME;
		ResourceBundle resourceBundle = OsgiUtils.loadResourceBundle(bundelContext.getBundle(),
				resourceFilePath);
		if (resourceBundle != null) {
			try {
				retVal = resourceBundle.getString(resourceKey);
			} catch (MissingResourceException e) {
				retVal = resourceKey;
			}
		}

		return retVal;
	}

	/**
	 * Device-level restrictions for loadIds: the group (with or without subgroups), the managed
	 * domain and the optional four-field search, matching those in prepareRestrictions. Supply
	 * filters are not added here; they apply to supply records in
	 * prepareRestrictionsForSMDetailsResourceIds.
	 */
	private List<Object> prepareRestrictionsForDeviceResourceIds(IListingService<IResource> listingService,
			SupplyListSettings listSettings) throws ListingException {

		List<Object> restrictions = new ArrayList<Object>();
		IRestrictionFactory rf = listingService.getRestrictionFactory();

		IProperty<List<Long>> groupProperty = listSettings.isShowDevicesFromSubgroups() ? IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds
										: IDevice.IDeviceHostManagedPropertyIds.GroupResourceIds;
		restrictions.add(rf.eq(groupProperty.getId(), Long.valueOf(listSettings.getDeviceGroupId())));

		restrictions.add(rf.eq(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(),
				listSettings.getManagedDomainId()));

		if (StringUtils.isNotBlank(listSettings.getSearch())) {
			final String search = "%" + listSettings.getSearch() + "%";
			restrictions.add(rf.or(
					rf.or(rf.ilike(IDeviceProperties.SerialNumber.getId(), search), rf.ilike(
							IDeviceProperties.ModelName.getId(), search)), rf.or(rf.ilike(
							IDeviceProperties.IpAddress.getId(), search), rf.ilike(
							IDeviceProperties.Location.getId(), search))));
		}

		return restrictions;
	}

	/**
	 * Hibernate criteria for the lifecycle repository that cover one part of the device ids. They
	 * mirror the supply filters of prepareRestrictions: no ReplaceTime, the type or a non-null
	 * type, remaining, status and the replacement period. Remaining uses le, the same at-or-below
	 * test as the eq OR lt used there.
	 */
	@SuppressWarnings("unchecked")
	private List<Object> prepareRestrictionsForSMDetailsResourceIds(List<Long> deviceIds, SupplyListSettings listSettings)
			throws ListingException {

		List<Object> restrictions = new ArrayList<Object>();

		// Device ResourceId Criterion
		restrictions.add(new InExpressionEx(IForeignResource.IForeignResourcePropertyIds.ForeignResourceId.getId(), deviceIds));

		// Replaced Date null Criterion
		restrictions.add(Restrictions.isNull(MarkerSuppliesLifecycleDetails.ReplaceTime.getId()));

		// Supply type criteria
		if (StringUtils.isNotBlank(listSettings.getqSupplyType())) {
			IMarkerSupplies.MarkerSuppliesTypeEnum supplyTypeEnum = MarkerSuppliesUtils
					.findSupplyTypeEnum(listSettings.getqSupplyType());
			if (supplyTypeEnum != null) {
				// Type text that cannot be resolved adds no restriction, as in
				// prepareRestrictions.
				restrictions.add(MarkerSuppliesUtils.makeSupplyTypeRestriciton(supplyTypeEnum, MarkerSuppliesLifecycleDetails.SuppliesType.getId()));
			}
		} else {
			restrictions.add(Restrictions.isNotNull(MarkerSuppliesLifecycleDetails.SuppliesType.getId()));
		}

		// Remaining criteria
		if (StringUtils.isNotBlank(listSettings.getqRemaining())) {
			restrictions.add(Restrictions.le(MarkerSuppliesLifecycleDetails.CurrentRemaining.getId(),
					Integer.valueOf(listSettings.getqRemaining())));
		}

		// Status criteria
		if (StringUtils.isNotBlank(listSettings.getqSupplyStatus())) {
			restrictions.add(Restrictions.eq(MarkerSuppliesLifecycleDetails.Status.getId(),
					MarkerSuppliesUtils.findSupplyStatusEnum(listSettings.getqSupplyStatus())));
		}

		// replace date period criteria
		SupplyPeriodTypeEnum replaceDatePeriodType = SupplyPeriodTypeEnum.find(listSettings
				.getqReplaceDatePeriodType());
		if (replaceDatePeriodType != null) {
			PeriodDate replaceDatePeriod = getPeriodDate(replaceDatePeriodType,
					listSettings.getqReplaceDateFrom(), listSettings.getqReplaceDateTo());
			if (replaceDatePeriod.getFrom() != null && replaceDatePeriod.getTo() != null) {
				restrictions.add(Restrictions.between(MarkerSuppliesLifecycleDetails.ExpectedReplacementDate.getId(),
						replaceDatePeriod.getFrom(), replaceDatePeriod.getTo()));
			}
		}

		return restrictions;
	}

	/**
	 * Returns every supply in the device's MarkerSuppliesTable, each converted with
	 * MarkerSuppliesLifecycleDetails.newInstance. The optional blocking data collection runs first
	 * and outside the transaction, so the read below comes after that task has completed. A
	 * missing listing service or device is logged as an error and gives an empty list with total
	 * 0.
	 */
	public ListWithTotal<MarkerSuppliesLifecycleDetails> getSuppliesDetail(Long deviceId) throws AbstractBaseException {
		updateCollectMarkerSuppliesTable(deviceId);

		return new TransactionTemplate(platformTransactionManager).execute(new TransactionCallback<ListWithTotal<MarkerSuppliesLifecycleDetails>>() {
			@Override
			public ListWithTotal<MarkerSuppliesLifecycleDetails> doInTransaction(TransactionStatus ts) {
				long total = 0;
				List<MarkerSuppliesLifecycleDetails> result = new ArrayList<MarkerSuppliesLifecycleDetails>();

				// Local lookup that shadows the deviceListingService field.
				IListingService<IDevice> deviceListingService = listingManagerService.getService(IDevice.class
						.getName());
				if (deviceListingService == null) {
					logService.log(LogService.LOG_ERROR, "Device Listing Serice is null. Return empty data");
					return new ListWithTotal<MarkerSuppliesLifecycleDetails>(result, total);
				}
				IDevice device = deviceListingService.getResourceById(
						IResource.IResourcePropertyIds.ResourceId.getId(), deviceId);
				if (device == null) {
					logService.log(LogService.LOG_ERROR, "Cannot get the device for id=" + deviceId);
					return new ListWithTotal<MarkerSuppliesLifecycleDetails>(result, total);
				}
				List<IMarkerSupplies> deviceSupplies = device.getPropertyValue(IDeviceProperties.MarkerSuppliesTable);
				if (deviceSupplies != null) {
					total = deviceSupplies.size();

					for (IMarkerSupplies supply : deviceSupplies) {
						result.add(MarkerSuppliesLifecycleDetails.newInstance(supply));
					}
				}
				return new ListWithTotal<MarkerSuppliesLifecycleDetails>(result, total);
			}
		});
	}

	private void updateCollectMarkerSuppliesTable(Long deviceId) throws AbstractBaseException {
		// Runs only when the configuration switch reads true; otherwise the caller reads whatever
		// the device already holds.
		if (!configurationManagement.getBoolConfigurationProperty(CONFIGURATION_RUN_DATA_COLLECTION_FOR_DEVICE_DETAILS)) {
			return;
		}
	    // Keeps the caller's context so that the finally block can restore it after the task.
	    IXoaContext oldContext = xoaContextHolderSpiService.getXoaContext();
		IListingService<IDevice> deviceListingService = this.listingManagerService.getService(IDevice.class
				.getName());
		IDevice device = deviceListingService.getResourceById(IResource.IResourcePropertyIds.ResourceId.getId(), deviceId);
		if (device != null) {
			IListingService<IManagedDomain> domainListingService = this.listingManagerService
					.<IManagedDomain> getService(IManagedDomain.class.getName());

			final IManagedDomain managedDomain = domainListingService.getResourceById(
					IResource.IResourcePropertyIds.ResourceId.getId(), device.getManagedDomainResourceId());
			// The task runs under a context bound to the device's managed domain only when both
			// the device and the domain are found. Otherwise it runs under the caller's own
			// context.
			if (managedDomain != null) {
			    xoaContextHolderSpiService.setContext(new IXoaContext() {
                    @Override
                    public IManagedDomain getManagedDomain() {
                        return managedDomain;
                    }
                        
                }); 
			}
		}
		try {
		    // Creates a collection task for this single device and the supplies table property,
		    // then blocks until the task completes.
		    ITask task = dataCollectionService.createRunnableTask(
                    Collections.singleton(deviceId),
                    MARKERSUPPLIESTABLE_PROPERTIES);
		    taskManagerService.start(task);
		    taskManagerService.waitForComplete(task);
		}
		finally {
			xoaContextHolderSpiService.setContext(oldContext);
		}
	}

}
