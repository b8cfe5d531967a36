package com.samsung.android.hostmanager.aidl;

interface ConnectListener {
    void onSuccess();
    void onFailure(int error);
}
