package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * The coaching state the health app hands the watch.
 */
public class SCoachingVarsResult {
    private SCoachingVars sCoachVars;

    public SCoachingVars getsCoachVars() {
        return sCoachVars;
    }

    public void setsCoachVars(SCoachingVars sCoachVars) {
        this.sCoachVars = sCoachVars;
    }
}
