// Stand-in: the account app's service that issues access tokens and auth codes.
package com.msc.sa.aidl;

interface ISAService {
    String registerCallback(String clientId, String clientSecret, String packageName, ISACallback callback);
    void unregisterCallback(String registrationCode);
    void requestAccessToken(int requestId, String registrationCode, in Bundle data);
    void requestAuthCode(int requestId, String registrationCode, in Bundle data);
}
