/*
 * Extends the connection contract with socket registration. addWearableSocket stores an
 * HMSAPSASocket under a device address, which getSASocket and getSASockets then expose, and
 * broadcastSAPConnectionStatus announces an address's status.
 */
package com.samsung.android.hostmanager.connection;

import com.samsung.android.hostmanager.exception.InvalidBTAddressException;

import java.util.Map;

public interface IWSocketManager extends IWConnectionManager{
    int addWearableSocket(String address, HMSAPSASocket socket)throws InvalidBTAddressException;
    @Override
    HMSAPSASocket getSASocket(String address);
    @Override
    Map<String, HMSAPSASocket> getSASockets();
    void broadcastSAPConnectionStatus(String address, int connectionStatus);
}
