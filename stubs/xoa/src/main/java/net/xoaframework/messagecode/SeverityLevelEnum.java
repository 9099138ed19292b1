// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.messagecode;

/** How severe a message is. */
public enum SeverityLevelEnum {
    Normal, Severe
}
