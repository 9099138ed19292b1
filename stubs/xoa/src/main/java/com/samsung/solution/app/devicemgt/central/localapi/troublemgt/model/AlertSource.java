// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.app.devicemgt.central.localapi.troublemgt.model;

/** Where an alert comes from. */
public enum AlertSource {
    DEVICE, SOLUTION
}
