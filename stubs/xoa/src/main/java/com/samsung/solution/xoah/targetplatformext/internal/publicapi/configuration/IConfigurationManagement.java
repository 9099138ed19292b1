// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.configuration;

/**
 * The host's settings. register gives a setting its default unless it already has a value; a
 * setting never registered nor set reads as false (boolean) or 0 (long).
 */
public interface IConfigurationManagement {

    void register(String id, boolean defaultValue);

    void register(String id, long defaultValue);

    <E extends Enum<E>> void register(String id, E defaultValue, Class<E> type);

    boolean getBoolConfigurationProperty(String id);

    /** A setting another application (by its id) registered. */
    boolean getBoolConfigurationProperty(String applicationId, String id);

    long getLongConfigurationProperty(String id);

    <E extends Enum<E>> E getEnumConfigurationProperty(String id, Class<E> type);
}
