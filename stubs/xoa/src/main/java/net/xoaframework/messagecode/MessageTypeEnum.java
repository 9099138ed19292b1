// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.messagecode;

/** The kind of a message. */
public enum MessageTypeEnum {
    Error
}
