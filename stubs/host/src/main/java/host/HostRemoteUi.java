package host;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.xoaframework.messagecode.IMessageCode;
import net.xoaframework.solutionplatform.remoteui.IRemoteUiPortalServiceExtension;

/**
 * Stand-in for the host's remote UI portal: a message code is registered when the bundle's
 * resource bundle (META-INF/xoa/XOA) has text for its id; that text is its message.
 */
class HostRemoteUi implements IRemoteUiPortalServiceExtension {

    @Override
    public IMessageCode getRegisteredMessageCode(String messageCodeId) {
        try {
            MessageFormat format = new MessageFormat(ResourceBundle.getBundle("META-INF.xoa.XOA").getString(messageCodeId));
            return () -> format;
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
