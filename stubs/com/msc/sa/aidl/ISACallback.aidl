// Stand-in: the account app's result callback.
package com.msc.sa.aidl;

interface ISACallback {
    void onReceiveAccessToken(int resultCode, boolean isSuccess, in Bundle resultData);
    void onReceiveAuthCode(int resultCode, boolean isSuccess, in Bundle resultData);
    void onReceiveChecklistValidation(int resultCode, boolean isValid, in Bundle resultData);
    void onReceiveDisclaimerAgreement(int resultCode, boolean isAgreed, in Bundle resultData);
    void onReceivePasswordConfirmation(int resultCode, boolean isConfimed, in Bundle resultData);
    void onReceiveSCloudAccessToken(int resultCode, boolean isSuccess, in Bundle resultData);
}
