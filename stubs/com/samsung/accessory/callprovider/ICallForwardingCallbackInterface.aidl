// Stand-in: the call provider's result callback.
package com.samsung.accessory.callprovider;

interface ICallForwardingCallbackInterface {
    void result(in Bundle parameter);
}
