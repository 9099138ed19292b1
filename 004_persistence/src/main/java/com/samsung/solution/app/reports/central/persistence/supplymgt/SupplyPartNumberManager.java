/*
 * Looks up supply part numbers in two places: rows stored through the current Hibernate session,
 * and the supplies table a device reports, found by its address in the platform's device listing.
 * getPartNumberFromDB queries the SupplyPartNumber entity, isRegistered only tests that lookup for
 * a result, and savePartNumberToDB writes through the same session. Each method calls
 * sessionFactory.getCurrentSession(), so each relies on the transaction opened by the class-level
 * and method-level @Transactional annotations.
 */
package com.samsung.solution.app.reports.central.persistence.supplymgt;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.supplymgt.ISupplyPartNumberManager;
import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesUtils;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyPartNumber;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.listing.ListingException;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * The part numbers of the models' supplies, stored over Hibernate; a device reports the part number
 * of each toner it holds as the unit's model in its supplies table (the device is found by its
 * address through the host's device listing).
 */
@Transactional
public class SupplyPartNumberManager implements ISupplyPartNumberManager {

    private final SessionFactory sessionFactory;
    private final IListingManagerService listingManagerService;

    public SupplyPartNumberManager(SessionFactory sessionFactory, IListingManagerService listingManagerService) {
        this.sessionFactory = sessionFactory;
        this.listingManagerService = listingManagerService;
    }

    @Override
    @Transactional(readOnly = true)
    public String getPartNumberFromDB(String modelName, IMarkerSupplies.MarkerSuppliesTypeEnum supplyType, String colorantValue) {
        // setMaxResults(1) with uniqueResult returns the first matching part number, or null when
        // no row matches; when several rows share the model, type and colorant, no order is given,
        // so which one comes back is not fixed.
        return sessionFactory.getCurrentSession().createQuery("select partNumber from SupplyPartNumber where modelName = :model"
                + " and supplyType = :type and colorantValue = :colorant", String.class).setParameter("model", modelName)
                .setParameter("type", supplyType).setParameter("colorant", colorantValue).setMaxResults(1).uniqueResult();
    }

    @Override
    public Map<String, String> getPartNumberFromDevice(String ipAddress) {
        // LinkedHashMap keeps the colorants in the order of the device's supplies table.
        Map<String, String> partNumbers = new LinkedHashMap<String, String>();
        IListingService<IDevice> devices = listingManagerService.getService(IDevice.class.getName());
        Iterator<IDevice> found;
        try {
            found = devices.getIterator(Collections.<Object>singletonList(
                    devices.getRestrictionFactory().eq(IDeviceProperties.IpAddress.getId(), ipAddress)));
        } catch (ListingException e) {
            // A failing listing query yields the empty map instead of an exception.
            return partNumbers;
        }
        // Only the first device the listing returns for the address is read; a null address or no
        // device leaves the table null and the map empty.
        List<IMarkerSupplies> table = ipAddress == null || !found.hasNext() ? null
                : found.next().getPropertyValue(IDeviceProperties.MarkerSuppliesTable);
        if (table != null) {
            for (IMarkerSupplies entry : table) {
                String colorant = MarkerSuppliesUtils.getDeviceMarkerSuppliesColorantValue(entry, table);
                if (MarkerSuppliesUtils.isToner(entry.getPrtMarkerSuppliesType()) && colorant != null) {
                    // A later toner entry with the same colorant overwrites the model id of an
                    // earlier one.
                    partNumbers.put(colorant, entry.getModelId());
                }
            }
        }
        return partNumbers;
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isRegistered(String modelName, IMarkerSupplies.MarkerSuppliesTypeEnum supplyType, String colorantValue) {
        // A stored row whose partNumber is null therefore counts as not registered.
        return getPartNumberFromDB(modelName, supplyType, colorantValue) != null;
    }

    @Override
    public void savePartNumberToDB(SupplyPartNumber partNumber) {
        // saveOrUpdate inserts or updates depending on the entity's identifier, inside the
        // class-level read-write transaction.
        sessionFactory.getCurrentSession().saveOrUpdate(partNumber);
    }
}
