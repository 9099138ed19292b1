// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.messagecode;

import java.text.MessageFormat;

/** A message the user sees: its text as a format. */
public interface IMessageCode {

    MessageFormat getMessageFormat();
}
