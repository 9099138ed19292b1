// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.ext.ui.remote.portal;

/** The host's remote user interface portal. */
public interface IRemoteUiPortalService {
}
