// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportgenerator.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An ordered list of StringWithId (e.g. a report's columns). */
public class StringWithIdList {

    private final List<StringWithId> values;

    public StringWithIdList(List<StringWithId> values) {
        this.values = Collections.unmodifiableList(new ArrayList<StringWithId>(values));
    }

    public List<StringWithId> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
