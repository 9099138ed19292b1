// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.solutionplatform.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.osgi.framework.Bundle;

/** Helpers for a bundle: its application id and its resource bundles. */
public final class OsgiUtils {

    private OsgiUtils() {
    }

    /** The id the host knows the bundle's application by: its symbolic name. */
    public static String getApplicationId(Bundle bundle) {
        return bundle.getSymbolicName();
    }

    /** basePath.properties of the bundle, or null. */
    public static ResourceBundle loadResourceBundle(Bundle bundle, String basePath) {
        return load(bundle, basePath + ".properties", null);
    }

    /**
     * The most specific of basePath_lang_COUNTRY, basePath_lang and basePath (.properties) of the
     * bundle, falling back to the less specific ones for missing keys; null if none exists.
     */
    public static ResourceBundle loadResourceBundle(Bundle bundle, String basePath, Locale locale) {
        ResourceBundle result = loadResourceBundle(bundle, basePath);
        if (!locale.getLanguage().isEmpty()) {
            result = or(load(bundle, basePath + "_" + locale.getLanguage() + ".properties", result), result);
            if (!locale.getCountry().isEmpty()) {
                result = or(load(bundle, basePath + "_" + locale.getLanguage() + "_" + locale.getCountry()
                        + ".properties", result), result);
            }
        }
        return result;
    }

    private static ResourceBundle or(ResourceBundle a, ResourceBundle b) {
        return a != null ? a : b;
    }

    private static ResourceBundle load(Bundle bundle, String path, ResourceBundle parent) {
        URL url = bundle.getEntry(path);
        if (url == null) {
            url = bundle.getResource(path.startsWith("/") ? path.substring(1) : path);
        }
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return new Properties(in, parent);
        } catch (IOException e) {
            return null;
        }
    }

    private static final class Properties extends PropertyResourceBundle {
        Properties(InputStream in, ResourceBundle parent) throws IOException {
            super(in);
            setParent(parent);
        }
    }
}
