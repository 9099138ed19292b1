package host;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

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

import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

import org.codehaus.jackson.type.TypeReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * The resources trouble history and operation rate facts feed (a row per device, group and time),
 * and the start's troubles command.
 */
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

    /**
     * troubles DEVICE {"opened":[..],"closed":[..]}: posts DEVICE_TROUBLE for the device as trouble
     * tracking posts it, each trouble given as {id, code, severity, begin, end}.
     */
    static class Post implements Host.Command {
        @Override
        public Object run(Host host, String args) throws Exception {
            List<String> words = Json.split(args);
            Map<String, List<Map<String, Object>>> troubles = Json.MAPPER.readValue(words.get(1),
                    new TypeReference<Map<String, List<Map<String, Object>>>>() { });
            Long deviceId = Long.valueOf(words.get(0));
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("deviceId", deviceId);
            properties.put("openedTroubles", troubles(deviceId, troubles.get("opened")));
            properties.put("closedTroubles", troubles(deviceId, troubles.get("closed")));
            String topic = "samsung/unithru/devicemanagement/troublemanagement/DEVICE_TROUBLE";
            ((EventAdmin) host.service(EventAdmin.class.getName())).postEvent(new Event(topic, properties));
            return topic;
        }

        private static Collection<DeviceTrouble> troubles(Long deviceId, List<Map<String, Object>> list) throws Exception {
            Collection<DeviceTrouble> troubles = new HashSet<DeviceTrouble>();
            for (Map<String, Object> fields : list == null ? Collections.<Map<String, Object>>emptyList() : list) {
                DeviceTrouble trouble = new DeviceTrouble();
                trouble.setId(((Number) fields.get("id")).longValue());
                trouble.setDeviceId(deviceId);
                trouble.setTroubleCode(((Number) fields.get("code")).intValue());
                trouble.setTroubleSeverityLevel(TroubleDescriptorSeverity.valueOf((String) fields.get("severity")));
                trouble.setTroubleDateBegin(calendar(fields.get("begin")));
                trouble.setTroubleDateEnd(calendar(fields.get("end")));
                troubles.add(trouble);
            }
            return troubles;
        }

        private static Calendar calendar(Object text) throws Exception {
            if (text == null) {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Json.parseDate((String) text));
            return calendar;
        }
    }

    private TroubleFacts() {
    }
}
