// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.solutionplatform.aa;

/**
 * The signed-in user of the current call. The host's start runs its script with no user signed
 * in, so both are null, as for a call the host makes itself.
 */
public final class SecurityUtils {

    public static String getUserId() {
        return null;
    }

    public static Long getUserResourceId() {
        return null;
    }

    private SecurityUtils() {
    }
}
