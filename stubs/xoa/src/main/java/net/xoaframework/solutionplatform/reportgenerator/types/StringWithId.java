// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportgenerator.types;

/** A string value with an id (e.g. a column id and its name, or the custom parameter's JSON). */
public class StringWithId {

    private final String id;
    private final String stringValue;

    public StringWithId(String id, String stringValue) {
        this.id = id;
        this.stringValue = stringValue;
    }

    public String getId() {
        return id;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public String toString() {
        return id + "=" + stringValue;
    }
}
