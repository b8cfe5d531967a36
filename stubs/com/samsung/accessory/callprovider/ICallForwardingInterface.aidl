// Stand-in: the call provider's call forwarding service.
package com.samsung.accessory.callprovider;

interface ICallForwardingInterface {
    void setCallForwardingNumber(ICallForwardingCallbackInterface callback, String phone, int simSlot);
    void setCallForwardingNumberWithReason(ICallForwardingCallbackInterface callback, String phone, int reason, int simSlot);
    void getCallForwardingNumber(ICallForwardingCallbackInterface callback, int simSlot);
    void getCallForwardingNumberWithReason(ICallForwardingCallbackInterface callback, int reason, int simSlot);
    void setCallForwardingNumberUSSD(ICallForwardingCallbackInterface callback, String phone);
}
