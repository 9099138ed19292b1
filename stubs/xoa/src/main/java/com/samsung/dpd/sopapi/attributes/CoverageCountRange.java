// Stand-in for the host's API (written from its callers in this project).
package com.samsung.dpd.sopapi.attributes;

/** The page-coverage bands a device counts pages in (e.g. 1-7 %, 6-30 %...). */
public enum CoverageCountRange {
    ClassifyOneAndSeven, ClassifySixAndThirty, ClassifySixAndForty, ClassifySixAndFifty, ClassifyTenAndThirty,
    ClassifyTenAndForty, ClassifyTenAndFifty, ClassifyTwentyAndThirty, ClassifyTwentyAndForty,
    ClassifyTwentyAndFifty, NotSupported
}
