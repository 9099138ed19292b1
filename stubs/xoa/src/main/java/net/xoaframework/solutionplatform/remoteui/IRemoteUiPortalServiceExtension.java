// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.solutionplatform.remoteui;

import net.xoaframework.messagecode.IMessageCode;

/** The remote UI portal's registered message codes. */
public interface IRemoteUiPortalServiceExtension {

    /** The message code registered under the id, or null when none is. */
    IMessageCode getRegisteredMessageCode(String messageCodeId);
}
