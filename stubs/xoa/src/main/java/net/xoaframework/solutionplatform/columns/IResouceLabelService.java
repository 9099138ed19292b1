// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.columns;

/** Host service (name spelt as the bundle calls it): labels the user customised for resource keys. */
public interface IResouceLabelService {

    /** The customised label of the key, or null when it has none. */
    String customizeResourceLabel(String key);
}
