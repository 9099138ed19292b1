/*
 * Holds the condition's JSON parameters as Jackson fills them: troublesSelected is the array of
 * selected trouble codes.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.rbta;

import org.codehaus.jackson.node.ArrayNode;

public class TroubleConditionParams {
    private ArrayNode troublesSelected;

    public void setTroublesSelected(ArrayNode troublesSelected) {
        this.troublesSelected = troublesSelected;
    }

    public ArrayNode getTroublesSelected() {
        return troublesSelected;
    }

}
