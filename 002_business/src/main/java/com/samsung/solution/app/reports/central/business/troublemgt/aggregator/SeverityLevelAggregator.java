/*
 * Works out one overall severity for a device and builds the per-alert status map, from trouble
 * descriptor containers (alert paired with trouble descriptor) and the device's raw alerts.
 * aggregateAll goes through the containers first and takes each one's level, with the trouble
 * level winning over the alert level where it applies. It then adds the device alerts no container
 * covered and folds every level through aggregate. buildCustomStatusList maps each container with
 * a trouble severity to a category alert, then adds every device alert that no entry matches yet.
 * The aggregatedLevel field keeps its value between calls, so a second aggregateAll call starts
 * from the first call's result.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import com.samsung.solution.app.devicemgt.central.localapi.troublemgt.model.AlertSource;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleManager;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorContainer;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorEnum;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleSourceEnum;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement.ICategoryAlert;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.devicemanagement.properties.types.IAlert.CodeEnum;
import net.xoaframework.devicemanagement.properties.types.IAlert.GroupEnum;
import net.xoaframework.devicemanagement.properties.types.IAlert.SeverityLevelEnum;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;

/**
 * Aggregates all alerts and troubles and provides unified status of a device. This is
 * also the place to make translation from trouble descriptor severity level to XOA alert
 * severity level.
 *
 */
class SeverityLevelAggregator {

    /**
     * MessageFormat arguments are {0} the trouble code, {1} the marker supplies description and
     * {2} the trouble details text; code 12, "Black Toner" and "Low" give "Low: Black Toner (12)".
     * A numeric code is formatted with locale grouping, so 1234 appears as "1,234".
     */
    private static final String CUSTOM_ALERT_DESCRIPTION_DETAILED = "{2}: {1} ({0})";

    /**
     * Used when marker supplies exist but no details text is found, and for the unspecified text
     * taken from the resource bundle.
     */
    private static final String CUSTOM_ALERT_DESCRIPTION = "{1} ({0})";

    private static final String UNSPECIFIED_ALERT_MESSAGE_KEY =
            "devicemgt.central.business.troublemgt.aggregator.alert.description.unspecified";

    private static final Logger logger = Logger.getLogger(SeverityLevelAggregator.class);

    private final Collection<TroubleDescriptorContainer> troubleDescriptorContainers;
    private final Set<IAlert> deviceAlerts;
    private final IDevice device;
    /**
     * Stays null until a non-null level is folded in, and is never reset, so a later aggregateAll
     * call keeps any earlier Critical.
     */
    private SeverityLevelEnum aggregatedLevel;
    /**
     * Stays null when the bundle cannot be loaded; buildCustomStatusList then leaves unspecified
     * descriptions empty rather than failing.
     */
    private ResourceBundle resourceBundle;

    SeverityLevelAggregator(Collection<TroubleDescriptorContainer> troubleDescriptorContainers, Set<IAlert> deviceAlerts,
                    IDevice device) {
        this.troubleDescriptorContainers = troubleDescriptorContainers;
        this.deviceAlerts = deviceAlerts;
        this.device = device;

        try {
            // Looked up for the default locale; a failure is only logged so that building the
            // aggregator never throws here.
            resourceBundle = ResourceBundle.getBundle("META-INF/xoa/XOA");
        }
        catch (MissingResourceException e) {
            logger.warn("Cannot load resource file :" + e.getMessage(), e);
        }
    }

    /**
     * Aggregates all alerts and returns its severity level
     *
     * @return aggregated severity level
     */
    SeverityLevelEnum aggregateAll() {
        // A copy is needed because companion alerts are removed below, while the deviceAlerts
        // field must stay whole for buildCustomStatusList. Removal relies on the IAlert equals and
        // hashCode.
        Set<IAlert> alerts = new HashSet<IAlert>(deviceAlerts);

        for (TroubleDescriptorContainer troubleDescriptorContainer : troubleDescriptorContainers) {
            IAlert alert = troubleDescriptorContainer.getAlert();
            ITroubleDescriptor descriptor = troubleDescriptorContainer.getTroubleDescriptor();
            // With no descriptor, or a descriptor without a severity, the trouble level is null
            // and the alert's own level is used.
            TroubleDescriptorSeverity troubleSeverityLevel = (descriptor != null) ? descriptor.getSeverityLevel() : null;
            SeverityLevelEnum severityLevel = null;
            if (alert != null) {
                severityLevel = alert.getPrtAlertSeverityLevel();
                // Removing the companion alert keeps its severity from being counted again in the
                // loop over the remaining alerts.
                alerts.remove(alert);
            }
            // For example, an alert at Critical paired with a trouble at Warning yields Warning,
            // because the trouble level wins whenever it is Other, Warning or Critical.
            SeverityLevelEnum chosenLevel =
                    chooseAlertOrTrouble(severityLevel, (troubleSeverityLevel != null) ? troubleSeverityLevel.getSeverityLevel()
                            : null);
            aggregatedLevel = aggregate(aggregatedLevel, chosenLevel);

        }

        // Go through all non companion alerts and aggregate their severity
        for (IAlert alert : alerts) {
            // Marker supplies alerts with no container are left out, so they never raise the
            // overall level.
            if (alert.getPrtAlertGroup() == GroupEnum.MarkerSupplies) {
                continue;
            }
            aggregatedLevel = aggregate(aggregatedLevel, alert.getPrtAlertSeverityLevel());
        }

        // Null when no container and no remaining alert supplied a level.
        return aggregatedLevel;
    }

    /**
     * Returns the trouble level when it is Other, Warning or Critical. Any other trouble level, or
     * a null one, falls back to the alert level, which itself may be null.
     */
    private SeverityLevelEnum chooseAlertOrTrouble(SeverityLevelEnum severityLevel,
                    SeverityLevelEnum troubleSeverityLevel) {
        SeverityLevelEnum result = null;

        if (troubleSeverityLevel != null) {
            switch (troubleSeverityLevel) {
                case Other:
                    result = troubleSeverityLevel;
                    break;
                case Warning:
                    result = troubleSeverityLevel;
                    break;
                case Critical:
                    result = troubleSeverityLevel;
                    break;
                default:
                    result = severityLevel;
                    break;
            }
        }
        else {
            result = severityLevel;
        }
        return result;
    }

    /**
     *
     * Method that provides the aggregation rule.
     * Critical has greater priority than warning.
     * @param aggregated aggregated level
     * @param current new level to add to aggregation
     * @return aggregated level
     */
    private SeverityLevelEnum aggregate(SeverityLevelEnum aggregated, SeverityLevelEnum current) {
        SeverityLevelEnum result;
        if (current == null) {
            result = aggregated;
        } else if (aggregated == null) {
            result = current;
        } else {
            // Ranks Critical above Warning above every other value. For example, Other then
            // Warning gives Warning, Critical then Warning stays Critical, and Warning then Other
            // stays Warning. A value other than Warning or Critical only shows up when nothing had
            // been aggregated before.
            switch (current) {
            case Warning:
                result = (aggregated == SeverityLevelEnum.Critical) ? aggregated : current;
                break;
            case Critical:
                result = current;
                break;
            default:
                result = aggregated;
            }
        }
        return result;
    }

    /**
     * Return correct list of a status object with code, text and severity level for custom status.
     * @param troubleManager TroubleManager that will be used for relevant trouble description
     * @return list of Custom statuses for injection
     */
    Map<ICategoryAlert, SeverityLevelEnum> buildCustomStatusList(ITroubleManager troubleManager) {
        Map<ICategoryAlert, SeverityLevelEnum> customStatuses = new HashMap<>();

        for (TroubleDescriptorContainer troubleDescriptorContainer : troubleDescriptorContainers) {
            IAlert alert = troubleDescriptorContainer.getAlert();
            // By default the entry wraps the container's own alert; it is replaced below only when
            // that alert carries no usable description.
            Alert categoryAlert = new Alert(alert);
            ITroubleDescriptor troubleDescriptor = troubleDescriptorContainer.getTroubleDescriptor();

            if (troubleDescriptor != null) {
               TroubleDescriptorSeverity troubleSeverityLevel = troubleDescriptor.getSeverityLevel();

               // Containers without a descriptor, or whose descriptor has no severity, add no
               // entry at all.
               if (troubleSeverityLevel != null) {

                  // A synthetic alert is built only when there is no alert or its description is
                  // null or empty; otherwise the device alert keeps its own text.
                  if (alert == null || alert.getPrtAlertDescription() == null || alert.getPrtAlertDescription().isEmpty()) {

                     String description = "";
                     if (troubleDescriptorContainer.getMarkerSupplies() != null) {
                         // The details are always looked up in US English, whatever the default
                         // locale is.
                         String details = troubleManager.getTroubleDescription(
                                 troubleDescriptor.getCode(),
                                 Locale.US);
                         if (details != null) {
                             description = MessageFormat
                                     .format(
                                             CUSTOM_ALERT_DESCRIPTION_DETAILED,
                                             troubleDescriptor.getCode(),
                                             troubleDescriptorContainer
                                                     .getMarkerSupplies()
                                                     .getPrtMarkerSuppliesDescription(), details);
                         } else {
                             description = MessageFormat
                                     .format(
                                             CUSTOM_ALERT_DESCRIPTION,
                                             troubleDescriptor.getCode(),
                                             troubleDescriptorContainer
                                                     .getMarkerSupplies()
                                                     .getPrtMarkerSuppliesDescription());
                         }

                     }
                     else {
                         // Without the bundle the description stays the empty string.
                         if (resourceBundle != null) {
                             description = MessageFormat.
                                 format(CUSTOM_ALERT_DESCRIPTION, troubleDescriptor.getCode(), resourceBundle.
                                     getString(UNSPECIFIED_ALERT_MESSAGE_KEY));
                         }
                     }

                     // With no alert, code and group both fall back to Other.
                     CodeEnum code = (alert == null) ? CodeEnum.Other : alert.getPrtAlertCode();
                     GroupEnum group = (alert == null) ? GroupEnum.Other : alert.getPrtAlertGroup();

                     // location is set to negative trouble code to avoid collisions with alert indexes
                     SeverityLevelAlert severityAlert =
                             new SeverityLevelAlert(code, group, description, troubleSeverityLevel.getSeverityLevel(),
                                     -troubleDescriptor.getCode());
                     categoryAlert = new Alert(severityAlert);
                 }

                 // The source is SOLUTION unless the trouble came from the device alert table, in
                 // which case it is DEVICE.
                 categoryAlert.setPrtAlertSource(AlertSource.SOLUTION);
                 if (troubleDescriptorContainer.getTroubleSource() != null
                         && troubleDescriptorContainer.getTroubleSource() == TroubleSourceEnum.ALERT_TABLE) {
                        categoryAlert.setPrtAlertSource(AlertSource.DEVICE);
                    }
                 // Insert the description resource key to the Xoa alert to distinguish category of the alert
                 categoryAlert.setPrtAlertCategory(troubleManager.getTroubleDescriptionResourceKey(troubleDescriptor.getCode()));
                    // The value is the trouble's severity, not the level reported by the alert.
                    customStatuses.put(categoryAlert, troubleSeverityLevel.getSeverityLevel());
               }
            }

        }

        // If there is still some device alert that has no corresponding custom status,
        // store it as well
        if (deviceAlerts != null) {
            // Each raw device alert is checked against the entries added so far; matching uses
            // null-safe equality of code, group, location and description. Synthetic alerts carry
            // the negated trouble code as location, so they match only a device alert with that
            // same location.
            for (IAlert deviceAlert : deviceAlerts) {

                // Check if sets already contain this Device alert
                Boolean containsDeviceAlert = false;
                for (ICategoryAlert customAlert : customStatuses.keySet()) {
                    if (ObjectUtils.equals(deviceAlert.getPrtAlertCode(), customAlert.getPrtAlertCode())
                            && ObjectUtils.equals(deviceAlert.getPrtAlertGroup(), customAlert.getPrtAlertGroup())
                            && ObjectUtils.equals(deviceAlert.getPrtAlertLocation(), customAlert.getPrtAlertLocation())
                            && ObjectUtils.equals(deviceAlert.getPrtAlertDescription(), customAlert.getPrtAlertDescription())) {
                        containsDeviceAlert = true;
                        break;
                    }
                }

                if (!containsDeviceAlert) {
                    // Suppressed alerts stay in the map, with severity Other and an empty
                    // category, rather than being dropped.
                    if (troubleManager.checkSuppressedDeviceAlert(deviceAlert)) {
                        Alert categoryAlert = new Alert(deviceAlert);
                        categoryAlert.setPrtAlertSource(AlertSource.DEVICE);
                        categoryAlert.setPrtAlertCategory("");
                        // Suppress the alert
                        customStatuses.put(categoryAlert, SeverityLevelEnum.Other);
                        continue;
                    }
                    // An unmatched alert takes the severity configured for the Other descriptor on
                    // this device, and its category is that descriptor's description text.
                    SeverityLevelEnum unknownSeverity = troubleManager.getDescriptorCustomSeverity(TroubleDescriptorEnum.Other.getCode(), device);
                    // Set the category to the "unknown" category
                    String unknownCategory = troubleManager.getTroubleDescription(TroubleDescriptorEnum.Other.getCode());
                    Alert categoryAlert = new Alert(deviceAlert);
                    categoryAlert.setPrtAlertSource(AlertSource.DEVICE);
                    categoryAlert.setPrtAlertCategory(unknownCategory);
                    customStatuses.put(categoryAlert, unknownSeverity);
                }
            }
        }
        return customStatuses;
    }
}
