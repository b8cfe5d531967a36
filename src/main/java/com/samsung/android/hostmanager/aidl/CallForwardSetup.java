package com.samsung.android.hostmanager.aidl;

/**
 * The call forwarding setup of one carrier (MCC/MNC), read from the telephony XML.
 */
public class CallForwardSetup {
    private final boolean cfSupport;
    private final String cfType;
    private final String carrier;
    private final String mcc;
    private final String mnc;
    private final String simPolicy;
    private final boolean freeService;
    private final String forwardNumber;
    private final String disableNumber;
    private final String carrierRequest;
    private final boolean smsForward;
    private final boolean supportPrimary;
    private final String primaryNumber;
    private final boolean multiSim;
    private final String multiSimCategory;

    public CallForwardSetup(boolean cfSupport, String cfType, String carrier, String mcc, String mnc, String simPolicy,
            boolean freeService, String forwardNumber, String disableNumber, String carrierRequest, boolean smsForward,
            boolean supportPrimary, String primaryNumber, boolean multiSim, String multiSimCategory) {
        this.cfSupport = cfSupport;
        this.cfType = cfType;
        this.carrier = carrier;
        this.mcc = mcc;
        this.mnc = mnc;
        this.simPolicy = simPolicy;
        this.freeService = freeService;
        this.forwardNumber = forwardNumber;
        this.disableNumber = disableNumber;
        this.carrierRequest = carrierRequest;
        this.smsForward = smsForward;
        this.supportPrimary = supportPrimary;
        this.primaryNumber = primaryNumber;
        this.multiSim = multiSim;
        this.multiSimCategory = multiSimCategory;
    }

    public String getCarrier() {
        return carrier;
    }
}
