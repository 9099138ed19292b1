// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.devicemanagement.properties.types;

import java.util.Calendar;

/** One entry of a device's alert table (the Printer MIB's alert table; the codes used here). */
public interface IAlert {

    enum SeverityLevelEnum {
        Other, Critical, Warning
    }

    enum TrainingLevelEnum {
        Other, Unknown
    }

    enum GroupEnum {
        Other, HostResourceMibDeviceTable, GeneralPrinter, Cover, Input, Output, Marker, MarkerSupplies, MediaPath,
        FinDevice
    }

    enum CodeEnum {
        Other, CoverOpen, ConfigurationChange, Jam, SubUnitMissing, SubUnitLifeAlmostOver, SubUnitLifeOver,
        SubUnitAlmostEmpty, SubUnitEmpty, SubUnitFull, SubUnitTurnedOff, SubUnitOffline, SubUnitPowerSaver,
        SubUnitAdded, SubUnitRecoverableFailure, SubUnitUnrecoverableFailure, SubUnitUnrecoverableStorageError,
        SubUnitMotorFailure, SubUnitMemoryExhausted, SubUnitUnderTemperature, SubUnitOverTemperature,
        SubUnitTimingFailure, SubUnitThermistorFailure, InputMediaTrayMissing, InputMediaSupplyLow,
        InputMediaSupplyEmpty, InputMediaChangeRequest, InputTrayElevationFailure, MarkerTonerEmpty,
        MarkerTonerAlmostEmpty, MarkerOpcLifeAlmostOver, MarkerOpcLifeOver, MarkerDeveloperAlmostEmpty,
        MarkerDeveloperEmpty, MarkerTonerCartridgeMissing
    }

    Integer getPrtAlertIndex();

    SeverityLevelEnum getPrtAlertSeverityLevel();

    TrainingLevelEnum getPrtAlertTrainingLevel();

    GroupEnum getPrtAlertGroup();

    Integer getPrtAlertGroupIndex();

    Integer getPrtAlertLocation();

    CodeEnum getPrtAlertCode();

    String getPrtAlertDescription();

    Calendar getPrtAlertTime();
}
