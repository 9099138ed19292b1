// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.devicemanagement.properties;

import java.util.Calendar;
import java.util.List;

import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/** The device properties the host collects. */
public interface IDeviceProperties {

    /** hrDeviceStatus of the host-resources MIB. */
    enum DeviceStatusEnum {
        Unknown, Running, Warning, Testing, Down
    }

    IProperty<String> ModelName = new PropertyImpl<String>("ModelName");
    IProperty<String> SerialNumber = new PropertyImpl<String>("SerialNumber");
    IProperty<String> HostName = new PropertyImpl<String>("HostName");
    IProperty<String> Location = new PropertyImpl<String>("Location");
    IProperty<String> IpAddress = new PropertyImpl<String>("IpAddress");
    IProperty<Calendar> DateAdded = new PropertyImpl<Calendar>("DateAdded");
    IProperty<DeviceStatusEnum> Status = new PropertyImpl<DeviceStatusEnum>("Status");
    IProperty<String> PrinterStatus = new PropertyImpl<String>("PrinterStatus");
    /** hrPrinterDetectedErrorState as hex digits, e.g. "8000". */
    IProperty<String> PrinterDetectedErrorState = new PropertyImpl<String>("PrinterDetectedErrorState");
    IProperty<List<IAlert>> AlertTable = new PropertyImpl<List<IAlert>>("AlertTable");
    IProperty<List<IMarkerSupplies>> MarkerSuppliesTable = new PropertyImpl<List<IMarkerSupplies>>("MarkerSuppliesTable");
}
