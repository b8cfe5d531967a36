/*
 * Declares the contract for managing connections to wearables. Most operations take a Bluetooth
 * address string and an SAP type and return an int status. Operations on a given address may throw
 * InvalidBTAddressException. Sockets are exposed per address through getSASocket and as a whole
 * map through getSASockets. The remaining members cover the bonded and connected device lists, the
 * AC mode device, scanning, proxy setup and shutdown.
 */
package com.samsung.android.hostmanager.connection;

import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.exception.InvalidBTAddressException;

import java.util.ArrayList;
import java.util.Map;

public interface IWConnectionManager {

    int connectWearable(String address, int sapType) throws InvalidBTAddressException;
    int disconnectWearable(String address, int sapType) throws InvalidBTAddressException;
    int manageConnectionInfo(String address, int sapType)throws InvalidBTAddressException;
    int cancelConnect(String address, int sapType) throws InvalidBTAddressException;
    int proxyInit(String accessoryId, int sapType);
    ArrayList<ScmWearableDevice>  getConnectedDeviceList(int sapType);
    ArrayList<ScmWearableDevice>  getBondedDeviceList();
    HMSAPSASocket getSASocket(String address);
    Map<String, HMSAPSASocket> getSASockets();
    String getACModeDeviceAddress();
    int turnOffACMode(String deviceMacAddress,boolean wear_check);
    void startScan();
    boolean startGetConnectdCMProxyState();
    boolean checkBondedList(String deviceId);
    void setAccount();
    void setAutoSwitchOffOn(String mac, boolean enabled);
    void deleteController();
    void setScsPreference(ScmWearableDevice scs,  boolean enable);
    boolean shutdown();
    boolean hasProxy();

}
