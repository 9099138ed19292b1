// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.messagecode;

/** Makes message codes. */
public interface IMessageCodeManagerService {

    /** The message of that kind and severity whose text is the resource key's. */
    IMessageCode instance(MessageTypeEnum type, SeverityLevelEnum severity, String code);
}
