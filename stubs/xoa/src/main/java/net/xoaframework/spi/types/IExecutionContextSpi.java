// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.spi.types;

/** What a rule evaluation runs in: values by key (the triggering Event under Event's class name). */
public interface IExecutionContextSpi {

    Object getValue(String key);
}
