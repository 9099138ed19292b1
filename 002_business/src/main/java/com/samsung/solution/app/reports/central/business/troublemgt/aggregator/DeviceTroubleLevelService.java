/*
 * Answers status queries for IDeviceTroubleLevelService by pairing a device's alert table with the
 * error-code-based trouble descriptors that the trouble manager returns for it. Both query methods
 * build these inputs afresh and hand them to a new SeverityLevelAggregator: one asks for a single
 * severity, the other for a map per category alert. Resource strings resolve through the manager
 * and fall back to the key.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleManager;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorContainer;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement.ICategoryAlert;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement.IDeviceTroubleLevelService;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.devicemanagement.types.IDevice;

import org.osgi.framework.BundleContext;

public class DeviceTroubleLevelService implements IDeviceTroubleLevelService {

    private ITroubleManager troubleManager;

    /**
     * The trouble manager is the only collaborator kept, and both status queries and
     * resource-string lookups go through it.
     */
    public DeviceTroubleLevelService(BundleContext bundleContext, String resourceFilePath, ITroubleManager troubleManager) {
        this.troubleManager = troubleManager;
    }

    private Set<IAlert> createDeviceAlertsSet(final IDevice storableDevice) {
        // Copying the table into a set collapses duplicate alerts, and a null table throws in the
        // HashSet constructor.
        List<IAlert> deviceAlertsTable = storableDevice.getPropertyValue(IDeviceProperties.AlertTable);
        return new HashSet<IAlert>(deviceAlertsTable);
    }

    @Override
    public IAlert.SeverityLevelEnum retrieveCustomStatus(final IDevice device) {
        Set<IAlert> deviceAlerts = createDeviceAlertsSet(device);
        // Each call builds a new alert set, descriptor collection and aggregator, so no aggregator
        // state carries over between queries.
        Collection<TroubleDescriptorContainer> troubleDescriptors = troubleManager.getErrorCodeBasedDeviceTroubles(device);
        return new SeverityLevelAggregator(troubleDescriptors, deviceAlerts, device).aggregateAll();
    }

    @Override
    public Map<ICategoryAlert, IAlert.SeverityLevelEnum> retrieveCustomStatusList(final IDevice device) {
        Set<IAlert> deviceAlerts = createDeviceAlertsSet(device);
        Collection<TroubleDescriptorContainer> troubleDescriptors = troubleManager.getErrorCodeBasedDeviceTroubles(device);
        // Takes the same inputs as retrieveCustomStatus, but the aggregator also receives the
        // trouble manager to build the per-category map.
        return new SeverityLevelAggregator(troubleDescriptors, deviceAlerts, device).buildCustomStatusList(troubleManager);
    }

    @Override
    public String getResourceString(String resourceKey) {
        // With no trouble manager the key itself is returned, so callers get the key text in place
        // of a looked-up string.
        if(troubleManager != null) {
            resourceKey = troubleManager.getResourceString(resourceKey);
        }
        return resourceKey;
    }
}
