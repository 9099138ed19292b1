// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement;

import net.xoaframework.devicemanagement.properties.types.IAlert;

/** An alert as a category of custom device status. */
public interface ICategoryAlert {

    IAlert.CodeEnum getPrtAlertCode();

    String getPrtAlertDescription();

    IAlert.GroupEnum getPrtAlertGroup();

    Integer getPrtAlertLocation();
}
