/*
 * Pairs each built-in trouble with a fixed numeric code and a default severity, and builds its
 * resource key from the constant's name. Codes are written per constant rather than taken from the
 * ordinal, so reordering constants leaves the codes unchanged. Renaming a constant, however,
 * changes its key.
 */
package com.samsung.solution.app.reports.central.localapi.troublemgt;

import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

/**
 * The built-in kinds of trouble. Other (code 0) is the generic trouble. The supply-unit troubles come
 * in blocks of three codes: life over, almost over (start + 1) and its early warning (start + 2); a
 * block's unused codes belong to no trouble. The string key is the trouble's resource key in
 * META-INF/xoa/XOA and the alert category a trouble spec row names to attach error codes to it.
 */
public enum TroubleDescriptorEnum {

    /**
     * Codes 29, 32, 35, 37 and 38 have no constant. For example, the finisher stapler block starts
     * at 30, so 30 is life over, 31 is almost over and 32, its early-warning slot, is unused.
     */
    Other(0, TroubleDescriptorSeverity.Warning),
    DoorOpened(1, TroubleDescriptorSeverity.Critical),
    PaperJam(2, TroubleDescriptorSeverity.Critical),
    TrayOpened(3, TroubleDescriptorSeverity.Critical),
    OutputTrayFull(4, TroubleDescriptorSeverity.Critical),
    FinisherStackerTrayFull(5, TroubleDescriptorSeverity.Critical),
    BypassTrayReplaced(6, TroubleDescriptorSeverity.Warning),
    PaperSizeMismatched(7, TroubleDescriptorSeverity.Warning),
    TrayObstraction(8, TroubleDescriptorSeverity.Critical),
    NoPaper(9, TroubleDescriptorSeverity.Critical),
    LowPaper(10, TroubleDescriptorSeverity.Warning),
    TonerNotInstalled(11, TroubleDescriptorSeverity.Critical),
    TonerSensingProblem(12, TroubleDescriptorSeverity.Critical),
    TonerCartridgeLifeOver(13, TroubleDescriptorSeverity.Critical),
    DrumCartridgeFailure(14, TroubleDescriptorSeverity.Critical),
    TonerNo(15, TroubleDescriptorSeverity.Critical),
    TonerLow(16, TroubleDescriptorSeverity.Warning),
    /**
     * Within each block the first code is Critical, the second Warning and the third Information,
     * e.g. 15 Critical, 16 Warning, 17 Information.
     */
    TonerLowEarlyWarning(17, TroubleDescriptorSeverity.Information),
    DrumCartridgeOver(18, TroubleDescriptorSeverity.Critical),
    DrumCartridgeLow(19, TroubleDescriptorSeverity.Warning),
    DrumCartridgeLowEarlyWarning(20, TroubleDescriptorSeverity.Information),
    FuserLifeOver(21, TroubleDescriptorSeverity.Critical),
    FuserLifeAlmostOver(22, TroubleDescriptorSeverity.Warning),
    FuserLifeAlmostOverEarlyWarning(23, TroubleDescriptorSeverity.Information),
    TransferLifeOver(24, TroubleDescriptorSeverity.Critical),
    TransferLifeAlmostOver(25, TroubleDescriptorSeverity.Warning),
    TransferLifeAlmostOverEarlyWarning(26, TroubleDescriptorSeverity.Information),
    WasteTankFullOrOpen(27, TroubleDescriptorSeverity.Critical),
    WasteTankNearFull(28, TroubleDescriptorSeverity.Warning),
    FinisherStaplerLifeOver(30, TroubleDescriptorSeverity.Critical),
    FinisherStaplerLifeAlmostOver(31, TroubleDescriptorSeverity.Warning),
    BookletStaplerLifeOver(33, TroubleDescriptorSeverity.Critical),
    BookletStaplerLifeAlmostOver(34, TroubleDescriptorSeverity.Warning),
    PunchWasteHopperLifeOver(36, TroubleDescriptorSeverity.Critical),
    OtherLifeOver(39, TroubleDescriptorSeverity.Critical),
    OtherLifeAlmostOver(40, TroubleDescriptorSeverity.Warning),
    OtherLifeAlmostOverEarlyWarning(41, TroubleDescriptorSeverity.Information),
    WasteTonerError(42, TroubleDescriptorSeverity.Critical),
    CommunicationError(43, TroubleDescriptorSeverity.Critical),
    FinisherPaddleFailed(44, TroubleDescriptorSeverity.Critical),
    DuplexFanLocked(45, TroubleDescriptorSeverity.Critical),
    TemperaturMaintainingFailed(46, TroubleDescriptorSeverity.Critical),
    FuserUnitDetectionFailed(47, TroubleDescriptorSeverity.Critical),
    SubUnitPowerSaver(48, TroubleDescriptorSeverity.Information),
    InvalidMachineSerialNumber(49, TroubleDescriptorSeverity.Critical),
    TemperatureSensorFailure(50, TroubleDescriptorSeverity.Critical),
    EmbeddedFaxFailure(51, TroubleDescriptorSeverity.Critical),
    HDDDetectionFailure(52, TroubleDescriptorSeverity.Critical),
    MasterControlerBoardSoftLocked(53, TroubleDescriptorSeverity.Critical),
    MainMotorFailure(54, TroubleDescriptorSeverity.Critical),
    ITBError(55, TroubleDescriptorSeverity.Critical),
    ScannerError(56, TroubleDescriptorSeverity.Critical),
    FDIFailur(57, TroubleDescriptorSeverity.Critical),
    MemoryAccessFailure(58, TroubleDescriptorSeverity.Critical);

    /**
     * Shared prefix of every trouble's resource key.
     */
    private static final String KEY_PREFIX = "devicemgt.central.business.troublemgt.trouble.";

    /**
     * The external numeric id, which is not the ordinal. Other is code 0 at ordinal 0, but
     * FinisherStaplerLifeOver is code 30 at ordinal 29 because code 29 is skipped.
     */
    private final int code;
    private final TroubleDescriptorSeverity severity;

    TroubleDescriptorEnum(int code, TroubleDescriptorSeverity severity) {
        this.code = code;
        this.severity = severity;
    }

    public int getCode() {
        return code;
    }

    public TroubleDescriptorSeverity getSeverity() {
        return severity;
    }

    /**
     * Built from name(), e.g. PaperJam gives
     * devicemgt.central.business.troublemgt.trouble.PaperJam, so renaming a constant changes the
     * key it looks up.
     */
    public String getStringKey() {
        return KEY_PREFIX + name();
    }
}
