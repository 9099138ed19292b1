package host;

import com.samsung.solution.app.reports.central.business.slamgt.OperationRateHistoryFact;
import com.samsung.solution.app.reports.central.business.slamgt.SlaFact;
import com.samsung.solution.app.reports.central.business.troublemgt.aggregator.DeviceAvailabilityHistoryFact;
import com.samsung.solution.app.reports.central.business.troublemgt.aggregator.DeviceFact;
import com.samsung.solution.app.reports.central.business.troublemgt.aggregator.DeviceHistoryFact;
import com.samsung.solution.app.reports.central.business.troublemgt.aggregator.DeviceRecoveryTimeByAlertHistoryFact;
import com.samsung.solution.app.reports.central.business.troublemgt.aggregator.DeviceRecoveryTimeBySeverityHistoryFact;
import com.samsung.solution.app.reports.central.business.troublemgt.aggregator.DeviceTroubleHistoryFact;
import com.samsung.solution.app.reports.central.business.troublemgt.aggregator.DeviceTroubleStatusHistoryFact;
import com.samsung.solution.app.reports.central.localapi.slamgt.model.OperationRateResource;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceAvailabilityResource;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceTroubleHistoryResource;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceTroubleStatusHistoryResource;

/** The resources trouble history and operation rate facts feed: a row per device, group and time. */
final class TroubleFacts {

    static void feed(HostFacts facts) {
        facts.feed(DeviceAvailabilityHistoryFact.class, "DeviceAvailabilityResource")
                .key("deviceId", DeviceFact::getDeviceId)
                .keyEach(DeviceAvailabilityResource.DeviceGroupId.getId(), DeviceFact::getDeviceGroupIds)
                .key(DeviceAvailabilityResource.Time.getId(), DeviceHistoryFact::getTime)
                .sum(DeviceAvailabilityResource.Count.getId(), DeviceAvailabilityHistoryFact::getDeviceNotAvailableCount)
                .sum(DeviceAvailabilityResource.AverageTime.getId(), DeviceAvailabilityHistoryFact::getAverageTime)
                .max(DeviceAvailabilityResource.MaximumTime.getId(), DeviceAvailabilityHistoryFact::getMaximumTime);

        facts.feed(DeviceTroubleHistoryFact.class, "DeviceTroubleHistoryResource")
                .key("deviceId", DeviceFact::getDeviceId)
                .keyEach(DeviceTroubleHistoryResource.DeviceGroupId.getId(), DeviceFact::getDeviceGroupIds)
                .key(DeviceTroubleHistoryResource.Time.getId(), DeviceHistoryFact::getTime)
                .key(DeviceTroubleHistoryResource.TroubleCode.getId(), DeviceTroubleHistoryFact::getTroubleCode)
                .key(DeviceTroubleHistoryResource.SeverityLevel.getId(), DeviceTroubleHistoryFact::getTroubleSeverityLevel)
                .sum(DeviceTroubleHistoryResource.OpenedCount.getId(), DeviceTroubleHistoryFact::getOpenedCount)
                .sum(DeviceTroubleHistoryResource.ClosedCount.getId(), DeviceTroubleHistoryFact::getClosedCount)
                .sum(DeviceTroubleHistoryResource.AverageTime.getId(), DeviceTroubleHistoryFact::getAverageTime)
                .max(DeviceTroubleHistoryResource.MaximumTime.getId(), DeviceTroubleHistoryFact::getMaximumTime);

        facts.feed(DeviceTroubleStatusHistoryFact.class, "DeviceTroubleStatusHistoryResource")
                .key("deviceId", DeviceFact::getDeviceId)
                .keyEach(DeviceTroubleStatusHistoryResource.DeviceGroupId.getId(), DeviceFact::getDeviceGroupIds)
                .key(DeviceTroubleStatusHistoryResource.Time.getId(), DeviceHistoryFact::getTime)
                .sum(DeviceTroubleStatusHistoryResource.CriticalCount.getId(), DeviceTroubleStatusHistoryFact::getCriticalCount)
                .sum(DeviceTroubleStatusHistoryResource.WarningCount.getId(), DeviceTroubleStatusHistoryFact::getWarningCount)
                .sum(DeviceTroubleStatusHistoryResource.InformationCount.getId(), DeviceTroubleStatusHistoryFact::getInformationCount);

        facts.feed(DeviceRecoveryTimeByAlertHistoryFact.class, "DeviceRecoveryTimeByAlert")
                .key("deviceId", DeviceFact::getDeviceId)
                .keyEach("recoveryByAlertDeviceGroupId", DeviceFact::getDeviceGroupIds)
                .key("recoveryByAlertTime", DeviceHistoryFact::getTime)
                .key("recoveryByAlertTroubleCode", DeviceRecoveryTimeByAlertHistoryFact::getTroubleCode)
                .sum("recoveryByAlertTroubleCount", DeviceRecoveryTimeByAlertHistoryFact::getTroubleCount)
                .sum("recoveryByAlertAverageTime", DeviceRecoveryTimeByAlertHistoryFact::getAverageTime)
                .max("recoveryByAlertMaximumTime", DeviceRecoveryTimeByAlertHistoryFact::getMaximumTime);

        facts.feed(DeviceRecoveryTimeBySeverityHistoryFact.class, "DeviceRecoveryTimeBySeverity")
                .key("deviceId", DeviceFact::getDeviceId)
                .keyEach("recoveryBySeverityDeviceGroupId", DeviceFact::getDeviceGroupIds)
                .key("recoveryBySeverityTime", DeviceHistoryFact::getTime)
                .key("recoveryBySeverityLevel", DeviceRecoveryTimeBySeverityHistoryFact::getTroubleSeverityLevel)
                .sum("recoveryBySeverityTroubleCount", DeviceRecoveryTimeBySeverityHistoryFact::getTroubleCount)
                .sum("recoveryBySeverityAverageTime", DeviceRecoveryTimeBySeverityHistoryFact::getAverageTime)
                .max("recoveryBySeverityMaximumTime", DeviceRecoveryTimeBySeverityHistoryFact::getMaximumTime);

        facts.feed(OperationRateHistoryFact.class, "OperationRateResource")
                .key("deviceId", SlaFact::getDeviceId)
                .keyEach(OperationRateResource.DeviceGroupId.getId(), SlaFact::getDeviceGroupIds)
                .key(OperationRateResource.Time.getId(), OperationRateHistoryFact::getTimeStamp)
                .sum(OperationRateResource.TroubleCount.getId(), OperationRateHistoryFact::getTroubleCount)
                .sum(OperationRateResource.TroubleFixTime.getId(), OperationRateHistoryFact::getTroubleFixTime);
    }

    private TroubleFacts() {
    }
}
