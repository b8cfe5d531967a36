/*
 * Keeps the phone-side record of paired wearables: a per-address connection state for each
 * Bluetooth service type, the bonded and requested address lists, auto-connect sets, an LE-to-BR
 * address mapping and per-device feature flags. Connection state is packed into a decimal number
 * with one digit per service type. setConnectedState encodes each event through getCode and merges
 * it with updateState, and isConnected, isDisconnected and getServiceState decode the digits
 * again. Longer-lived data sits in SharedPreferences as string sets, most of them items of the
 * form PREFIX#VALUE stored under the device address, and initialize reloads these sets into
 * memory. One shared instance comes from getInstance, and separate lock objects guard the
 * connection maps, the bonded list and the service lists.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.ParcelUuid;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothUuidFactory;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.recovery.AutoConnectSet;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class WearableState {
    /**
     * Preference file and key for the last connected address set; the same key name is also used
     * inside the used-devices file.
     */
    private static final String PREF_NAME_CONNECTED_WEARABLE = "PREF_NAME_CONNECTED_WEARABLE";
    private static final String PREF_KEY_CONNECTED_WEARABLE = "PREF_KEY_CONNECTED_WEARABLE";

    /**
     * Preference file for the used-device address set; the stored file name differs from the
     * constant's name, and changing the string changes which file is read.
     */
    private static final String PREF_NAME_CONNECTED_WEARABLE_USED_DEVICES =
            "PREF_NAME_CONNECTED_WEARABLE_BLEACS";

    /**
     * Feature items in PREFIX#VALUE form are kept in this file, with each device address as its
     * own key.
     */
    private static final String PREF_NAME_DEVICE_FEATURE = "PREF_NAME_DEVICE_FEATURE";
    /**
     * A separate file that holds only the user cancel flag, which defaults to false.
     */
    private static final String PREF_NAME_OTHER_COMPANY = "PREF_NAME_OTHER_COMPANY";
    private static final String PREF_KEY_USER_CANCEL_STATUS = "PREF_KEY_USER_CANCEL_STATUS";

    private static final String PREF_KEY_SCS_PREFERENCE_SET = "PREF_KEY_SCS_PREFERENCE_SET";
    private static final String PREF_NAME_SCS_CONNECTED_WEARABLE =
            "PREF_NAME_SCS_CONNECTED_WEARABLE";
    /**
     * Files keyed by device address; one holds the profile version items and the other the
     * advertise-mode flag items.
     */
    private static final String PREF_SAP_PROFILE_VERSION = "PREF_SAP_PROFILE_VERSION";
    private static final String PREF_WEARABLE_ADVERTISE_MODE = "PREF_WEARABLE_ADVERTISE_MODE";

    /**
     * Passed as the link feature argument of setDeviceTypeAndDmtSupport in setDeviceType.
     */
    public static final int BLUETOOTH_LINK_FEATURE_DUAL = 3;

    /**
     * Start value of the GATT object try count when initDeviceSetForAC resets an auto-connect set.
     */
    private static final int RECOVERY_FIRST_CONNECTION_RETRY = 0;

    public static final int PASSED_STATUS_INIT = 0;
    public static final int PASSED_STATUS = 100;

    /**
     * updateConnectionStep stores these steps by ordinal, so CURRENT_STATUS_INIT is 0 and
     * FEATURE_EXCHANGE_ING is 5; inserting or reordering values changes the numbers that get
     * stored.
     */
    public enum ConnectionStep {
        CURRENT_STATUS_INIT,
        SPP_REQUEST_ING,
        SPP_REQUEST_COMPLETE,
        FIND_PEER_ING,
        FIND_PEER_COMPLETE,
        FEATURE_EXCHANGE_ING,
    }
    private static String                       TAG                     = "WearableState";
    private static WearableState                mWearableState          = null;

    /**
     * Per-address BR/EDR connecting flags, guarded by mBrEdrConnectionMutex; an address with no
     * entry reads as not connecting.
     */
    HashMap<String, Boolean>                    mBrEdrConnectionStateMap = new HashMap<String, Boolean>();

    /**
     * Guards mConnectedProfileSet and mDeviceMap; initialize also clears the other maps while
     * holding it.
     */
    private Object                              mMutex                  = new Object();
    private Context mContext = null;
    private HashMap<String, BluetoothDevice>    mDeviceMap              = null;
    private HashMap<String, Boolean>            mFeatureMap             = null;
    /**
     * Maps an address to its packed state code: one decimal digit per service type, each digit
     * holding a ServiceState ordinal, with the type of ordinal k at 10^k.
     */
    private HashMap<String, Integer>            mConnectedProfileSet    = null;
    /**
     * Loaded from preferences; putLastConnectedDeviceAddr keeps at most one address in it.
     */
    private Set<String>                         mLastConnectedDeviceSet = null;
    private Set<String>                         mUsedDeviceSet          = null;
    /**
     * Keyed by BR address; holds the auto-connect set of each device, including its GATT object
     * and static LE address.
     */
    private HashMap<String, AutoConnectSet>     mMultiACDeviceSet       = null; /* for MultiAC */

    /**
     * setConnectedState accepts updates only for addresses in this set and ignores every other
     * device.
     */
    private Set<String>                         mRequestedDeviceList    = null;
    /**
     * Addresses bonded at the adapter, guarded by mBondedListMutex; addAdapterBondedDevice keeps
     * them free of duplicates.
     */
    private ArrayList<String>                   mBondedDeviceList       = null;
    /**
     * In-memory SCS preference flags; only addresses set to true are also persisted, in
     * mScsPreferenceSet.
     */
    private HashMap<String, Boolean>            mScsPreferenceMap       = null;

    /**
     * Maps an LE address made by BluetoothUtil.convertBRtoLEaddr back to the BR address it was
     * derived from.
     */
    private HashMap<String, String>             mAddressMap4LEBR        = null;
    private Set<String>                         mScsPreferenceSet       = null;

    /**
     * Service type names per address, guarded by mSupportServiceListMutex.
     */
    private HashMap<String, ArrayList<String>>  mSupportableServicesMap = null;

    private String mManualConnectionAddr        = null;
    private boolean mGearWearingState           = false;
    private Object mBondedListMutex             = null;
    private Object mBrEdrConnectionMutex        = new Object();
    private boolean mIsInitialized              = false;
    /**
     * Number of digits in every state code; initialize sets it from the ServiceType count minus
     * two, and it is zero until then.
     */
    private int NUM_SERVICE_TYPE                = 0;
    /**
     * Find-peer flags per address; no lock guards them and initialize does not clear them.
     */
    private HashMap<String, Boolean> mFindPeerMap = new HashMap<String, Boolean>();
    private Object mSupportServiceListMutex       = new Object();

    /**
     * getConnectedDeviceCode returns this when there is no entry; a stored code whose digits are
     * all zero reads the same.
     */
    private static final int INVALID_ADDRESS = 0;

    /**
     * Creates the single shared instance on first use; the method is synchronized, so concurrent
     * first calls create only one. The context of the first call is kept and later contexts are
     * ignored.
     */
    public static synchronized WearableState getInstance(Context context) {
        DLog.d_service(TAG, "getInstance");
        if (mWearableState == null) {
            DLog.d_service(TAG, "getInstance - no instance. create object");
            mWearableState = new WearableState(context);
        }
        return mWearableState;
    }

    /**
     * Creates the collections that initialize then clears and refills; the locks and maps that are
     * set at their declarations are not touched here.
     */
    public WearableState(Context context) {
        DLog.d_service(TAG, "Create WearableState");
        mConnectedProfileSet = new HashMap<String, Integer>();
        mDeviceMap = new HashMap<String, BluetoothDevice>();
        mScsPreferenceMap = new HashMap<String, Boolean>();
        mFeatureMap = new HashMap<String, Boolean>();
        mLastConnectedDeviceSet = new HashSet<String>();
        mUsedDeviceSet = new HashSet<String>();
        mBondedDeviceList = new ArrayList<String>();
        mScsPreferenceSet = new HashSet<String>();

        mMultiACDeviceSet = new HashMap<String, AutoConnectSet>();

        mSupportableServicesMap = new HashMap<String, ArrayList<String>>();
        mRequestedDeviceList = new HashSet<String>();
        mMultiACDeviceSet = new HashMap<String, AutoConnectSet>();
        mAddressMap4LEBR = new HashMap<String, String>();
        mBondedListMutex = new Object();

        mContext = context;
        initialize();
    }

    /**
     * Resets in-memory state and rebuilds it in order: the digit count, a clear of the maps under
     * mMutex, the persisted address sets, the SCS map, bonded devices and services from the
     * adapter, and last the requested list. The requested list must come last because
     * putRequestedDeviceList calls setConnectedState, which needs NUM_SERVICE_TYPE and the cleared
     * maps. mBondedDeviceList, mFindPeerMap and the BR/EDR flags are not cleared, so a repeated
     * call keeps them.
     */
    public void initialize() {
        DLog.v_service(TAG, "Init WearableState");
        NUM_SERVICE_TYPE = Event.ServiceType.values().length - 2;
        DLog.d_service(TAG, "NUM_SERVICE_TYPE: " + NUM_SERVICE_TYPE);
        synchronized (mMutex) {
            mConnectedProfileSet.clear();
            mDeviceMap.clear();
            mUsedDeviceSet.clear();
            mLastConnectedDeviceSet.clear();
            mScsPreferenceSet.clear();
            mMultiACDeviceSet.clear();
            mAddressMap4LEBR.clear();
            mSupportableServicesMap.clear();
            mRequestedDeviceList.clear();
            mScsPreferenceMap.clear();
            mFeatureMap.clear();
        }
        // These three sets are replaced by the ones read from preferences, so the clears above
        // matter only for the other maps.
        mLastConnectedDeviceSet = getLastConnectedDeviceAddr();
        mUsedDeviceSet = getUsedDeviceList();
        mScsPreferenceSet = getScsPreferenceSet();
        initialiseScsPreferenceMap();
        initWearableState();
        initRequestedDevices();
        // removeUnbondedDeviceFromUsedDeviceSet reads this flag and does nothing until it is set.
        mIsInitialized = true;
    }

    /**
     * Marks each persisted address as requested, the last connected one first and then the used
     * ones. putRequestedDeviceList skips addresses already present, so an address found in both
     * sets is registered once. Only the last connected address also gets its LE address mapping
     * restored.
     */
    private void initRequestedDevices() {
        DLog.d_service(TAG, "initRequestedDevices");
        if (mLastConnectedDeviceSet == null) {
            DLog.w_service(TAG, "Nothing to be saved mLastConnectedDeviceSet");
        } else {
            DLog.d_service(TAG, "Number of Saved address: " + mLastConnectedDeviceSet.size());
            Iterator<String> iter = mLastConnectedDeviceSet.iterator();
            while (iter.hasNext()) {
                String mSavedAddress = iter.next();
                DLog.d_service(TAG, "set saved address from mLastConnectedDeviceSet: " + mSavedAddress);
                putRequestedDeviceList(mSavedAddress);
                initGearLEAddressType(mSavedAddress);
            }
        }
        Iterator<String> iter = mUsedDeviceSet.iterator();
        while (iter.hasNext()) {
            String mSavedAddress = iter.next();
            DLog.d_service(TAG, "set saved address from mUsedDeviceSet: " + mSavedAddress);
            putRequestedDeviceList(mSavedAddress);
        }
    }

    /**
     * Reads bonded devices and their services only while the adapter is enabled; with Bluetooth
     * off nothing changes, and getSupportableServices may call this again later.
     */
    private void initWearableState() {
        DLog.d_service(TAG, "initWearableState service update... ");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) { /* service is updated */
            DLog.d_service(TAG, "initWearableState - BT on");
            updateBondedDevices();
            updateSupportableServices();
        } else { /* BT is off: will be updated again later */
            DLog.d_service(TAG, "initWearableState - BT off : will update again");
        }
    }

    /**
     * Runs service discovery on the snapshot from getBondedDevices, so the bonded addresses must
     * be filled in first, as initWearableState does.
     */
    private void updateSupportableServices() {
        DLog.d_service(TAG, "Update Supportable Services...");
        CopyOnWriteArrayList<BluetoothDevice> bondedDevices;
        bondedDevices = getBondedDevices();
        Iterator<BluetoothDevice> iter = bondedDevices.iterator();
        while (iter.hasNext()) {
            BluetoothDevice tempDevice = iter.next();
            setServiceDiscovery(tempDevice);
        }
    }

    /**
     * Adds each adapter-bonded address to mBondedDeviceList. It only adds, so an address unbonded
     * since the last call stays until removeAdapterBondedDevice removes it. If getBondedDevices
     * throws, the error is logged and the list is left as it was.
     */
    public void updateBondedDevices() {
        DLog.v_service(TAG, "update Bonded Devices...");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> mAdapterBondedDevices = null;
        try {
            mAdapterBondedDevices = bluetoothAdapter.getBondedDevices();
        }catch (Exception e) {
            DLog.w_service(TAG, "updateBondedDevices() - "+e.getMessage());
        }
        if (mAdapterBondedDevices != null) {
            Iterator<BluetoothDevice> iter = mAdapterBondedDevices.iterator();
            while (iter.hasNext()) {
                BluetoothDevice mDevice = iter.next();
                DLog.d_service(TAG, "updateBondedDevices: adapter bonded device: " + mDevice.getAddress());
                addAdapterBondedDevice(mDevice.getAddress());
            }
        }
    }

    /**
     * Records a service event for a requested device. getCode turns the event into a code and
     * updateState merges it into the stored code, so only the digits of the reported type change.
     * Example with three digits, a type ordinal of 1 and a state ordinal of 3: the code is 30, and
     * merged into a stored 120 it gives 130. The device object goes into mDeviceMap for
     * getConnectedDevices.
     */
    public void setConnectedState(BluetoothDevice device, Event.ServiceType serviceType, Event.ServiceState serviceState) {
        DLog.v_service(TAG, "Updating Connection State...");
        if (device == null) {
            DLog.w_service(TAG, "setConnectedState: unkwon device..");
            return;
        } else if (!getRequestedDeviceList().contains(device.getAddress())) {
            DLog.w_service(TAG, "setConnectedState: Not Requested By HM - " + device.getAddress());
            return;
        } else {
            DLog.d_service(TAG, "setConnectedState: Requested By HM - " + device.getAddress());
        }

        String mAddress = device.getAddress();
        int mCode = getCode(serviceType, serviceState);
        synchronized (mMutex) {
            if (serviceState == Event.ServiceState.UNKNOWN) {
                DLog.w_service(TAG, "setConnectedState: state unknown, device address: " + mAddress);
                return;
            }
            // The first event for an address creates its entry. A disconnect for a single type is
            // dropped, so an unknown device is never added just to be marked disconnected. An ALL
            // event instead seeds SPP and HFP as DISCONNECTED whatever state was reported, which
            // is how putRequestedDeviceList registers a device.
            if (!mConnectedProfileSet.containsKey(mAddress)) { /* new device */
                if (serviceType != Event.ServiceType.ALL) {
                    if ((serviceState == Event.ServiceState.DISCONNECTING || serviceState == Event.ServiceState.DISCONNECTED)) {
                        DLog.w_service(TAG, "ignore CHANGED SERVICE STATE(" + mAddress + ")");
                        return;
                    } else {
                        DLog.d_service(TAG, "update BONDED and CHANGED SERVICE STATE(" +
                                mAddress + "): " + mCode);
                    }
                } else {
                    DLog.d_service(TAG, "set BONDED(" + mAddress + ")33330");
                    mCode = getCode(Event.ServiceType.ALL, Event.ServiceState.DISCONNECTED);
                }
                mConnectedProfileSet.put(mAddress, mCode);
            }
            // For a new entry this merges the code with itself and changes nothing. For an
            // existing entry, a zero digit in the new code keeps the old digit, so a state whose
            // ordinal is 0 can never be written here.
            int mTemp = updateState(mConnectedProfileSet.get(mAddress), mCode);
            mConnectedProfileSet.put(mAddress, mTemp);
            mDeviceMap.put(mAddress, device);
            DLog.d_service(TAG, "<" + serviceState.toString() + "> device address: " + mAddress + " / code: " + mCode);
        }

        // Called after mMutex is released; showState takes the lock again itself.
        showState();
    }

    /**
     * Drops used-device addresses that are missing from the bonded list. It loops over an array
     * copy because removeUsedDeviceAddr changes mUsedDeviceSet during the loop. Nothing is removed
     * while mBondedDeviceList is empty, so a list not yet loaded, for example with Bluetooth off
     * at start, does not wipe the used set.
     */
    public void removeUnbondedDeviceFromUsedDeviceSet() {
        if (!mIsInitialized) {
            return;
        }
        String mSavedSet [] = null;
        if (mUsedDeviceSet != null && mUsedDeviceSet.size() > 0) {
            mSavedSet = mUsedDeviceSet.toArray(new String[mUsedDeviceSet.size()]);
        }
        if (mSavedSet != null) {
            for (int i = 0; i < mSavedSet.length; i++) {
                String localAddress = mSavedSet[i];
                synchronized (mBondedListMutex) {
                    if (!mBondedDeviceList.isEmpty() && !mBondedDeviceList.contains(localAddress)) {
                        DLog.w_service(TAG, "mBondedDeviceList is not empty && " +
                                "unbonded device. remove : " + localAddress);
                        removeUsedDeviceAddr(localAddress);
                    }
                }
            }
        }
    }

    public void addAdapterBondedDevice(String address) {
        synchronized (mBondedListMutex) {
            if (!mBondedDeviceList.contains(address)) {
                DLog.d_service(TAG, "Add Adapter Bonded Device: " + address);
                mBondedDeviceList.add(address);
            }
        }
    }

    /**
     * Forgets the bond and the stored state code; mDeviceMap, the requested list and the
     * auto-connect set for the address stay in place.
     */
    public void removeAdapterBondedDevice(String address) {
        synchronized (mBondedListMutex) {
            if (mBondedDeviceList.contains(address)) {
                DLog.d_service(TAG, "remove Adapter Bonded Device: " + address);
                mBondedDeviceList.remove(address);
            }
        }
        removeConnectedDevice(address);
    }

    public void removeConnectedDevice(String address) {
        synchronized (mMutex) {
            if (mConnectedProfileSet.containsKey(address)) {
                DLog.d_service(TAG, "remove Connected Device: " + address);
                mConnectedProfileSet.remove(address);
            }
        }
    }

    /**
     * device must not be null; the answer comes from the cached list, not from the adapter.
     */
    public boolean isBonded(BluetoothDevice device) {
        synchronized (mBondedListMutex) {
            return mBondedDeviceList.contains(device.getAddress());
        }
    }

    /**
     * Each call builds a new list from the cached addresses under the bonded-list lock, so callers
     * can iterate it while the cache changes.
     */
    public CopyOnWriteArrayList<BluetoothDevice> getBondedDevices() {
        DLog.v_service(TAG, "Get Bonded Devices...");
        CopyOnWriteArrayList<BluetoothDevice> mBondedDevices = new CopyOnWriteArrayList<BluetoothDevice>();
        synchronized (mBondedListMutex) {
            Iterator<String> iter = mBondedDeviceList.iterator();
            while (iter.hasNext()) {
                String aBondedDevice = iter.next();
                DLog.d_service(TAG, "getBondedDevices: Bonded device: " + aBondedDevice);
                mBondedDevices.add(DeviceConverter.getBluetoothDevice(aBondedDevice));
            }
        }
        return mBondedDevices;
    }

    /**
     * Returns the devices that have a state entry and pass isConnected for the given type.
     * isConnected takes mMutex again inside this block, which works because Java monitors are
     * reentrant.
     */
    public CopyOnWriteArrayList<BluetoothDevice> getConnectedDevices(
                        Event.ServiceType serviceType) {
        CopyOnWriteArrayList<BluetoothDevice> mConnectedDevices;
        mConnectedDevices = new CopyOnWriteArrayList<BluetoothDevice>();
        synchronized (mMutex) {
            Set<String> deviceAddressSet = mConnectedProfileSet.keySet();
            Iterator<String> iter = deviceAddressSet.iterator();
            while (iter.hasNext()) {
                String connectedDeviceAddress = iter.next();
                if (isConnected(mDeviceMap.get(connectedDeviceAddress), serviceType)) {
                    mConnectedDevices.add(mDeviceMap.get(connectedDeviceAddress));
                    DLog.v_service(TAG, "getConnectedDevices: Connected device("+ serviceType +"): " + connectedDeviceAddress);
                }
            }
        }
        return mConnectedDevices;
    }

    /**
     * Decodes one digit of the stored code. The digit for a type of ordinal k sits at array index
     * NUM_SERVICE_TYPE-1-k, so the type's ordinal must be below NUM_SERVICE_TYPE. Digits 1 to 4
     * map to CONNECTED, CONNECTING, DISCONNECTED and DISCONNECTING. A digit of 0 or any other
     * digit, a null device or address, or a missing entry gives UNKNOWN.
     */
    public Event.ServiceState getServiceState(BluetoothDevice mDevice,
            Event.ServiceType mServiceType) {
        if (mDevice == null) {
            DLog.w_service(TAG, "Get Service State...: Device Null");
            return Event.ServiceState.UNKNOWN;
        }
        String address = mDevice.getAddress();
        Event.ServiceState mRet = Event.ServiceState.UNKNOWN;

        if (address == null) {
            DLog.w_service(TAG, "getServiceState ERROR -> address is null");
            return mRet;
        }

        synchronized (mMutex) {
            if (mConnectedProfileSet != null) {
                if (mConnectedProfileSet.get(address) == null) {
                    return mRet;
                }
                int mServiceStateCode = convertIntToArray(mConnectedProfileSet.get(address))[(NUM_SERVICE_TYPE - 1) -
                                                                                              mServiceType.ordinal()];
                switch (mServiceStateCode) {
                case 1:
                    mRet = Event.ServiceState.CONNECTED;
                    break;
                case 2:
                    mRet = Event.ServiceState.CONNECTING;
                    break;
                case 3:
                    mRet = Event.ServiceState.DISCONNECTED;
                    break;
                case 4:
                    mRet = Event.ServiceState.DISCONNECTING;
                    break;
                default:
                    break;
                }
            }
        }
        return mRet;
    }

    /**
     * Encodes one event as a decimal number, with the state ordinal in the digit of the type's
     * ordinal; for example, a type of ordinal 2 and a state of ordinal 3 give 300. ALL writes the
     * same state into both the SPP and the HFP digits. Math.pow returns a double, and the compound
     * += casts the sum back to int.
     */
    private int getCode(Event.ServiceType serviceType, Event.ServiceState serviceState) {
        int mRet = 0;
        if (serviceType == Event.ServiceType.ALL) {
            mRet += (Math.pow(10, (Event.ServiceType.SPP).ordinal()) * serviceState.ordinal());
            mRet += (Math.pow(10, (Event.ServiceType.HFP).ordinal()) * serviceState.ordinal());
        } else {
            mRet += (Math.pow(10, serviceType.ordinal()) * serviceState.ordinal());
        }
        DLog.d_service(TAG, "getCode(" + serviceType.name() + ", " + serviceState.name() + ") : " + mRet);
        return mRet;
    }

    /**
     * Merges two codes digit by digit over NUM_SERVICE_TYPE digits: each nonzero digit of to
     * replaces the digit of from, and zero digits keep from. With four digits, from 1230 and to
     * 300 give 1330.
     */
    private int updateState(int from, int to) {
        int[] mMapTo = convertIntToArray(to);
        int[] mMapFrom = convertIntToArray(from);
        for (int i = 0; i < NUM_SERVICE_TYPE; i++) {
            if (mMapTo[i] != 0) {
                mMapFrom[i] = mMapTo[i];
            }
        }
        DLog.d_service(TAG, "updateState(" + from + ", " + to + ") : " + convertArrayToInt(mMapFrom));
        return convertArrayToInt(mMapFrom);
    }

    /**
     * Splits a code into its lowest NUM_SERVICE_TYPE decimal digits, most significant first, and
     * drops any higher digits; with three digits, 305 gives [3, 0, 5].
     */
    private int[] convertIntToArray(int map) {
        int temp = 0;
        int[] mRet = new int[NUM_SERVICE_TYPE];
        for (int x = NUM_SERVICE_TYPE - 1; x >= 0; x--) {
            temp = map % 10;
            mRet[x] = temp;
            map = map / 10;
        }
        return mRet;
    }

    /**
     * The inverse of convertIntToArray: with three digits, [3, 0, 5] gives 305.
     */
    private int convertArrayToInt(int[] Array) {
        int sum = 0;
        for (int x = 0; x < NUM_SERVICE_TYPE; x++) {
            sum += Array[x] * ((int) Math.pow(10, (NUM_SERVICE_TYPE - 1) - x));
        }
        return sum;
    }

    /**
     * device must not be null. For a single type, the result is whether that type's digit equals
     * the CONNECTED ordinal, and the type's ordinal must be below NUM_SERVICE_TYPE. For ALL, the
     * device needs a non-empty service list and every listed service must pass, so a single
     * failing service makes the result false.
     */
    public boolean isConnected(BluetoothDevice device, Event.ServiceType serviceType) {
        String address = device.getAddress();
        if( address == null ) {
            DLog.w_service(TAG, "isConnected ERROR -> address is null");
            return false;
        }

        synchronized (mMutex) {

            boolean retValue = false;
            if (mConnectedProfileSet != null) {
                if (mConnectedProfileSet.get(address) == null) {
                    DLog.w_service(TAG, "the device is not paired");
                    return false;
                }

                int[] map = convertIntToArray(mConnectedProfileSet.get(address));
                if (serviceType == Event.ServiceType.ALL) {
                    // Can run initWearableState through getSupportableServices while mMutex is
                    // held.
                    ArrayList<String> mSupporableServices = getSupportableServices(address);
                    if ((mSupporableServices == null) || (mSupporableServices.size() == 0)) {
                        DLog.w_service(TAG, "isConnected : False(no service)");
                        return false;
                    }
                    boolean isHFPSupported = mSupporableServices.contains(Event.ServiceType.HFP.name());
                    boolean isSPPSupported = mSupporableServices.contains(Event.ServiceType.SPP.name());
                    Iterator<String> iter = mSupporableServices.iterator();
                    while (iter.hasNext()) {

                        String temp = iter.next();
                        // When valueOf throws for a name that is not a ServiceType constant, the
                        // type stays ALL, so that name is checked as the combined SPP and HFP
                        // case.
                        Event.ServiceType type = Event.ServiceType.ALL;
                        try {
                            type = Event.ServiceType.valueOf(temp);
                        } catch (Exception e) {
                            DLog.w_service(TAG, "Catched *" + e.getMessage());
                        }
                        boolean result = true;
                        switch (type) {
                        // Combined case: SPP and HFP, each only if the device lists it, must have
                        // a CONNECTED digit. The HFP check runs only while the SPP check has
                        // passed.
                        case ALL:
                            if (isSPPSupported
                                    && map[(NUM_SERVICE_TYPE - 1) - (Event.ServiceType.SPP).ordinal()] != (Event.ServiceState.CONNECTED)
                                            .ordinal()) {

                                result = false;

                            }
                            if (isHFPSupported
                                    && (!(result == false)
                                            && map[(NUM_SERVICE_TYPE - 1)
                                                   - (Event.ServiceType.HFP).ordinal()] != (Event.ServiceState.CONNECTED)
                                                            .ordinal())) {

                                result = false;

                            }
                            break;

                        // A listed SPP or HFP service must itself be CONNECTED; other listed types
                        // fall to default and always pass.
                        case HFP:
                        case SPP:
                            if (map[(NUM_SERVICE_TYPE - 1) - type.ordinal()] == (Event.ServiceState.CONNECTED)
                                    .ordinal()) {
                                result = true;
                            } else {
                                result = false;
                            }
                            break;
                        default:
                            break;
                        }

                        if (result == false) {

                            return false;
                        }
                    }
                    retValue = true;
                } else {

                    if (map[(NUM_SERVICE_TYPE - 1) - serviceType.ordinal()] == Event.ServiceState.CONNECTED
                            .ordinal()) {
                        retValue = true;
                    }
                }
            }
            return retValue;
        }
    }

    /**
     * Mirror of isConnected; device must not be null. A single type counts only when its digit is
     * the DISCONNECTED ordinal. For ALL, every listed service must pass: an ALL or unparsed name
     * needs both the SPP and HFP digits DISCONNECTED whether or not they are listed, SPP and HFP
     * entries also accept the UNKNOWN ordinal, and other types always pass.
     */
    public boolean isDisconnected(BluetoothDevice device, Event.ServiceType serviceType) {
        String address = device.getAddress();

        if( address == null ) {
            DLog.w_service(TAG, "isDisconnected ERROR -> address is null");
            return false;
        }

        synchronized (mMutex) {
            boolean retValue = false;
            if (mConnectedProfileSet != null) {
                if (mConnectedProfileSet.get(address) == null) {
                    DLog.w_service(TAG, "the device is not paired");
                    return false;
                }

                int[] map = convertIntToArray(mConnectedProfileSet.get(address));
                if (serviceType == Event.ServiceType.ALL) {
                    ArrayList<String> mSupporableServices = getSupportableServices(address);
                    if ((mSupporableServices == null) || (mSupporableServices.size() == 0)) {
                        DLog.w_service(TAG, "isDisconnected() - service list is empty");
                        return false;
                    }
                    Iterator<String> iter = mSupporableServices.iterator();
                    while (iter.hasNext()) {
                        String temp = iter.next();
                        Event.ServiceType type = Event.ServiceType.ALL;
                        try {
                            type = Event.ServiceType.valueOf(temp);
                        } catch (Exception e) {
                            DLog.w_service(TAG, "Catched *" + e.getMessage());
                        }

                        boolean result = true;
                        switch (type) {
                        case ALL:
                            if ((map[(NUM_SERVICE_TYPE - 1) - (Event.ServiceType.SPP).ordinal()] == (Event.ServiceState.DISCONNECTED).ordinal())
                             && (map[(NUM_SERVICE_TYPE - 1) - (Event.ServiceType.HFP).ordinal()] == (Event.ServiceState.DISCONNECTED).ordinal())
                                ) {
                                result = true;
                            } else {
                                result = false;
                            }
                            break;

                        case SPP:
                        case HFP:
                            if ((map[(NUM_SERVICE_TYPE - 1) - type.ordinal()] == (Event.ServiceState.DISCONNECTED).ordinal())
                                    || ((map[(NUM_SERVICE_TYPE - 1) - type.ordinal()] == (Event.ServiceState.UNKNOWN)
                                            .ordinal())))

                            {
                                result = true;
                            } else {
                                result = false;
                            }
                            break;
                        default:
                            break;
                        }

                        if (result == false) {
                            return false;
                        }
                    }

                    retValue = true;
                } else {
                    if (map[(NUM_SERVICE_TYPE - 1) - serviceType.ordinal()] == Event.ServiceState.DISCONNECTED.ordinal()) {
                        retValue = true;
                    }
                }
            }
            return retValue;
        }
    }

    /**
     * Logs every stored code and then the auto-connect log for each address, both under mMutex, so
     * the map cannot change between the two passes.
     */
    public void showState() {
        synchronized (mMutex) {
            Set<String> deviceAddressSet = mConnectedProfileSet.keySet();
            Iterator<String> iter = deviceAddressSet.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                int code = mConnectedProfileSet.get(key).intValue();
                DLog.d_service(TAG, "====" + key + " / " + code + "====");
            }
            iter = deviceAddressSet.iterator();

            while (iter.hasNext()) {
                String key = iter.next();
                showAutoConnectionLog(key);
            }
        }
    }

    /**
     * Keeps exactly one address. An address already present returns true without writing.
     * Otherwise the set is cleared, the address is added and the whole set is rewritten to
     * preferences, and the result is that of the preference commit.
     */
    public boolean putLastConnectedDeviceAddr(String address) {
        DLog.d_service(TAG, "putLastConnectedDeviceAddr: " + address);
        if (mLastConnectedDeviceSet == null) {
            DLog.w_service(TAG, "mPrefSet is null");
            return false;
        }
        if (mLastConnectedDeviceSet.contains(address)) {
            DLog.w_service(TAG, "address already exist in mLastConnectedDeviceSet");
            return true;
        }

        /* only one last connected device address is kept at a time */
        DLog.d_service(TAG, "LastconnectedDeviceAddress have to be one. so remove all address");
        mLastConnectedDeviceSet.clear();

        if (!mLastConnectedDeviceSet.add(address)) {
            DLog.w_service(TAG, "error: mLastConnectedDeviceSet.add");
        }
        return updatePrefStringSet(PREF_NAME_CONNECTED_WEARABLE,
                PREF_KEY_CONNECTED_WEARABLE,
                mLastConnectedDeviceSet);
    }

    /**
     * Removes one address from the in-memory used set and rewrites the persisted set; an address
     * not in the set returns true with no write.
     */
    public boolean removeUsedDeviceAddr(String address) {
        DLog.d_service(TAG, "removeUsedDeviceAddr: " + address);
        if (mUsedDeviceSet == null) {
            DLog.w_service(TAG, "mPrefSet is null");
            return false;
        }
        if (!mUsedDeviceSet.contains(address)) {
            DLog.w_service(TAG, "address does not already exist in mPrefSet");
            return true;
        }
        if (!mUsedDeviceSet.remove(address)) {
            DLog.w_service(TAG, "error: mPrefSet.remove");
        }
        return updatePrefStringSet(PREF_NAME_CONNECTED_WEARABLE_USED_DEVICES,
                PREF_KEY_CONNECTED_WEARABLE,
                mUsedDeviceSet);
    }

    /**
     * The set is cleared after the removal anyway, so it ends empty. An address other than the
     * stored one leaves both the set and preferences unchanged and returns true.
     */
    public boolean removeLastConnectedDeviceAddr(String address) {
        DLog.d_service(TAG, "removeLastConnectedDeviceAddr: " + address);
        if (mLastConnectedDeviceSet == null) {
            DLog.w_service(TAG, "mPrefSet is null");
            return false;
        }
        if (!mLastConnectedDeviceSet.contains(address)) {
            DLog.w_service(TAG, "address does not already exist in mPrefSet");
            return true;
        }
        if (!mLastConnectedDeviceSet.remove(address)) {
            DLog.w_service(TAG, "error: mPrefSet.remove");
        }

        DLog.d_service(TAG, "LastconnectedDeviceAddress have to be one. so remove all address");
        mLastConnectedDeviceSet.clear();

        return updatePrefStringSet(PREF_NAME_CONNECTED_WEARABLE,
                PREF_KEY_CONNECTED_WEARABLE,
                mLastConnectedDeviceSet);
    }

    /**
     * Reads preferences directly, so it returns the persisted set and not mLastConnectedDeviceSet;
     * a missing key gives a new empty set.
     */
    public Set<String> getLastConnectedDeviceAddr() {
        return getPrefStringSet(PREF_NAME_CONNECTED_WEARABLE,
                PREF_KEY_CONNECTED_WEARABLE);
    }

    /**
     * Answers from the in-memory set, which initialize loads from preferences.
     */
    public boolean isConnectedDeviceAddr(String address) {
        DLog.d_service(TAG, "isConnectedDeviceAddr: " + address);
        if (address == null) {
            return false;
        }
        return mLastConnectedDeviceSet.contains(address);
    }

    /* for MultiAC - returns INVALID_ADDRESS for an invalid or unknown address. */
    public int getConnectedDeviceCode(String address) {
        if (address == null) {
            return INVALID_ADDRESS;
        }
        int code = INVALID_ADDRESS;
        synchronized (mMutex) {
            // The raw packed code, the same number that isConnected and getServiceState decode
            // digit by digit.
            Integer storedCode = mConnectedProfileSet.get(address);
            if (storedCode != null) {
                code = storedCode;
            }
        }
        return code;
    }

    /*
     * for Auto Connection mode
     *
     * Returns the saved last connected device address, or null if none is saved.
     */
    public String getACmodeDeviceAddress() {
        String address = null;
        DLog.d_service(TAG, "getACmodeDeviceAddress");
        Set<String> mPrefSet = getLastConnectedDeviceAddr();
        // Only the first element from the set's iterator is used; putLastConnectedDeviceAddr keeps
        // at most one address, so the set holds one at most.
        if (mPrefSet != null && !mPrefSet.isEmpty()) {
            Iterator<String> iter = mPrefSet.iterator();
            if(iter == null) {
                return address;
            }

            if (iter.hasNext()) {
                address = iter.next();
                DLog.d_service(TAG, "getACmodeDeviceAddress - have address : " + address);
            }
        }
        return address;
    }

    /**
     * Rewrites the address's feature items: any item starting with GEAR_LE_ADDRESS is dropped, the
     * rest are copied, and GEAR_LE_ADDRESS#<leAddress> is added in upper case, so an LE address
     * aa:bb is stored as GEAR_LE_ADDRESS#AA:BB. putPrefStringSet replaces the whole set with the
     * result.
     */
    public boolean setGearLEAddress(String address, String leAddress) {
        DLog.k_service(TAG, "set gear(" + address + ") is " + leAddress);
        String myitem = "GEAR_LE_ADDRESS" + "#" + leAddress;
        Set<String> mPrefSet = new HashSet();
        Set<String> mExchangedItem = getPrefStringSet(PREF_NAME_DEVICE_FEATURE, address);

        for (String item : mExchangedItem) {
            if (item.startsWith("GEAR_LE_ADDRESS")) {
            } else {
                mPrefSet.add(item);
            }
        }
        mPrefSet.add(myitem.toUpperCase());
        return putPrefStringSet(PREF_NAME_DEVICE_FEATURE, address, mPrefSet);
    }

    /**
     * Returns the text after the first '#' of the first GEAR_LE_ADDRESS item, up to any next '#',
     * or the name of AddressType.PUBLIC when there is no such item. setGearLEAddress keeps at most
     * one such item, so set order does not matter.
     */
    public String getGearLEAddress(String address) {
        String leAddress = Event.AddressType.PUBLIC.name();
        for (String item : getFeatureExchangeItem(address)) {
            if (item.startsWith("GEAR_LE_ADDRESS")) {
                leAddress = item.split("#")[1];
                break;
            }
        }
        return leAddress;
    }

    /**
     * If the stored LE address type is not PUBLIC, setLEaddressMapping recomputes the LE address
     * from the BR address and records it in memory and in preferences; the stored value itself is
     * only compared with PUBLIC.
     */
    public void initGearLEAddressType(String address) {
        if (address == null) {
            DLog.d_service(TAG, "Address is null");
            return;
        }
        String leAddressType = getGearLEAddress(address);
        DLog.k_service(TAG, "Init gear(" + address + ") LE address type : " + leAddressType);
        if (Event.AddressType.PUBLIC.name().equals(leAddressType)) {
            /* public address type: nothing to map */
        } else { /* gear is not public address type */
            setLEaddressMapping(address);
        }
    }

    /**
     * Adds the address to the used set and rewrites the persisted set; a duplicate returns true
     * without a write.
     */
    public boolean putUsedDeviceList(String address) {
        DLog.d_service(TAG, "putUsedDeviceList: " + address);
        if (mUsedDeviceSet == null) {
            DLog.w_service(TAG, "mPrefSet is null");
            return false;
        }
        if (mUsedDeviceSet.contains(address)) {
            DLog.w_service(TAG, "address already exist in mPrefSet");
            return true;
        }
        if (!mUsedDeviceSet.add(address)) {
            DLog.w_service(TAG, "error: mUsedDeviceSet.add");
        }
        return updatePrefStringSet(PREF_NAME_CONNECTED_WEARABLE_USED_DEVICES,
                PREF_KEY_CONNECTED_WEARABLE,
                mUsedDeviceSet);
    }

    public Set<String> getUsedDeviceList() {
        return getPrefStringSet(PREF_NAME_CONNECTED_WEARABLE_USED_DEVICES,
                PREF_KEY_CONNECTED_WEARABLE);
    }

    /**
     * Reads preferences on each call instead of using mUsedDeviceSet.
     */
    public boolean isUsedDevice(String address) {
        Set<String> mPrefSet = getUsedDeviceList();
        if (mPrefSet == null) {
            return false;
        }
        return mPrefSet.contains(address);
    }


    /**
     * Uses the same replace-by-prefix step as setGearLEAddress for AUTO_LOCK_SERVICE items, but
     * stores the new item exactly as given, so it must arrive in PREFIX#VALUE form for
     * getAutoLockService to read it.
     */
    public boolean setAutoLockService(String address, String fromGearencodeData) {
        Set<String> mPrefSet = new HashSet();
        Set<String> mExchangedItem = getPrefStringSet(PREF_NAME_DEVICE_FEATURE, address);
        for (String item : mExchangedItem) {
            if (item.startsWith("AUTO_LOCK_SERVICE")) {
            } else {
                mPrefSet.add(item);
            }
        }

        mPrefSet.add(fromGearencodeData);
        return putPrefStringSet(PREF_NAME_DEVICE_FEATURE, address, mPrefSet);
    }

    /**
     * Replaces RSSI_OFFSET items; getRssiOffset expects the stored value after '#' to be three
     * integers joined by '_'.
     */
    public boolean setRssiOffset(String address, String fromGearencodeData) {
        Set<String> mPrefSet = new HashSet();
        Set<String> mExchangedItem = getPrefStringSet(PREF_NAME_DEVICE_FEATURE, address);
        for (String item : mExchangedItem) {
            if (item.startsWith("RSSI_OFFSET")) {
            } else {
                mPrefSet.add(item);
            }
        }

        mPrefSet.add(fromGearencodeData);
        return putPrefStringSet(PREF_NAME_DEVICE_FEATURE, address, mPrefSet);
    }

    /**
     * Replaces RANDOM_LE_ADDRESS_SUPPORT items with the given item, which is stored as it comes.
     */
    public boolean setRandomLEAddressSupport(String address, String fromGearencodeData) {
        Set<String> mPrefSet = new HashSet();
        Set<String> mExchangedItem = getPrefStringSet(PREF_NAME_DEVICE_FEATURE, address);
        for (String item : mExchangedItem) {
            if (item.startsWith("RANDOM_LE_ADDRESS_SUPPORT")) { /* for Update */
            } else {
                mPrefSet.add(item);
            }
        }
        mPrefSet.add(fromGearencodeData);
        return putPrefStringSet(PREF_NAME_DEVICE_FEATURE, address, mPrefSet);
    }

    /**
     * Replaces any item starting with CELLULAR; getCellularNetworkType reads the value after '#'.
     */
    public boolean setCellularNetworkType(String address, String fromGearencodeData) {
        Set<String> mPrefSet = new HashSet();
        Set<String> mExchangedItem = getPrefStringSet(PREF_NAME_DEVICE_FEATURE, address);
        for (String item : mExchangedItem) {
            if (item.startsWith("CELLULAR")) {
            } else {
                mPrefSet.add(item);
            }
        }
        mPrefSet.add(fromGearencodeData);
        return putPrefStringSet(PREF_NAME_DEVICE_FEATURE, address, mPrefSet);
    }

    /**
     * Replaces any item starting with WIFI_SERVICE; getWifiNetworkType reads the value after '#'.
     */
    public boolean setWifiNetworkType(String address, String fromGearencodeData) {
        Set<String> mPrefSet = new HashSet();
        Set<String> mExchangedItem = getPrefStringSet(PREF_NAME_DEVICE_FEATURE, address);
        for (String item : mExchangedItem) {
            if (item.startsWith("WIFI_SERVICE")) {
            } else {
                mPrefSet.add(item);
            }
        }
        mPrefSet.add(fromGearencodeData);
        return putPrefStringSet(PREF_NAME_DEVICE_FEATURE, address, mPrefSet);
    }

    /**
     * Returns the persisted set, or an empty set when nothing is stored, so callers iterate it
     * without a null check.
     */
    public Set<String> getFeatureExchangeItem(String address) {
        return getPrefStringSet(PREF_NAME_DEVICE_FEATURE, address);
    }

    /**
     * Deletes every feature item of the address at once, the stored LE address included.
     */
    public boolean removeFeatureExchangeItem(String address) {
        return removePrefStringSet(PREF_NAME_DEVICE_FEATURE, address);
    }

    /* stores whether the feature exchange is valid for the address */
    public boolean setFeatureExchangeItemValid(String address, boolean value) {
        DLog.d_service(TAG, "setFeatureExchangeItemValid : " + value);
        if (mFeatureMap == null) {
            DLog.v_service(TAG, "mFeatureMap is null");
            return false;
        }

        // Kept only in memory, and initialize clears it, so the validity flag does not survive a
        // restart.
        mFeatureMap.put(address, value);
        return true;
    }

    /**
     * A missing entry, a null map and an empty map all read as false.
     */
    public boolean isFeatureExchangeItemValid(String address) {
        if (mFeatureMap == null || mFeatureMap.isEmpty()) {
            return false;
        }

        Boolean valid = mFeatureMap.get(address);
        return valid != null && valid;
    }

    /* for MultiAC */
    public boolean isFindPeerComplete(String address) {
        // Unknown addresses read as false; the map holds the last value passed to
        // setFindPeerComplete.
        if (mFindPeerMap.isEmpty()) {
            return false;
        }
        if (mFindPeerMap.get(address) == null) {
            DLog.w_service(TAG, "mFindPeerMap.get is null ");
            return false;
        }
        return mFindPeerMap.get(address);
    }

    public void setFindPeerComplete(String address, boolean isComplete) {
        mFindPeerMap.put(address, isComplete);
    }

    /* for Auto Connection Feature */
    public boolean getAutoLockService(String address) {
        // Only the first AUTO_LOCK_SERVICE item found counts. Its value must be exactly TRUE;
        // anything else gives false, and so does the lack of an item.
        Iterator<String> iter = getFeatureExchangeItem(address).iterator();
        while (iter.hasNext()) {
            String item = iter.next();
            DLog.d_service(TAG, "getAutoLockService: " + item);
            if (item.startsWith("AUTO_LOCK_SERVICE")) {
                String value = item.split("#")[1];
                if (value.equals("TRUE"))
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * Returns [a, b, c] parsed from an item such as RSSI_OFFSET#1_2_3, or null when no RSSI_OFFSET
     * item exists. A value with fewer than three parts fails at the array access, and a part that
     * is not a number fails in Integer.parseInt.
     */
    public int[] getRssiOffset(String address) {

        int[] ret = null;
        String mRssiOffset = null;

        Iterator<String> iter = getFeatureExchangeItem(address).iterator();
        while (iter.hasNext()) {
            String item = iter.next();
            if (item.startsWith("RSSI_OFFSET")) {
                mRssiOffset = item.split("#")[1];
                break;
            }
        }

        if (mRssiOffset != null) {
            String[] splitRssi = mRssiOffset.split("_");
            ret = new int[3];
            ret[0] = Integer.parseInt(splitRssi[0]);
            ret[1] = Integer.parseInt(splitRssi[1]);
            ret[2] = Integer.parseInt(splitRssi[2]);
        }

        /* null when no offset is stored */
        return ret;
    }

    /**
     * True when either the cellular or the Wi-Fi item holds TRUE; the Wi-Fi item is read only when
     * the cellular one does not.
     */
    public boolean isScsSupported(String address) {
        boolean isSCS;
        isSCS = getCellularNetworkType(address)
                    || getWifiNetworkType(address);
        DLog.d_service(TAG, "isScsSupported: " + isSCS);
        return isSCS;
    }

    /**
     * Reads the first item that starts with CELLULAR and returns whether its value after '#' is
     * exactly TRUE; no item gives false.
     */
    public boolean getCellularNetworkType(String address) {
        Iterator<String> iter = getFeatureExchangeItem(address).iterator();
        while (iter.hasNext()) {
            String item = iter.next();
            DLog.d_service(TAG, "getCellularNetworkType: " + item);
            if (item.startsWith("CELLULAR")) {
                String value = item.split("#")[1];
                if (value.equals("TRUE"))
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * Reads the first item that starts with WIFI_SERVICE and returns whether its value after '#'
     * is exactly TRUE; no item gives false.
     */
    public boolean getWifiNetworkType(String address) {
        Iterator<String> iter = getFeatureExchangeItem(address).iterator();
        while (iter.hasNext()) {
            String item = iter.next();
            DLog.d_service(TAG, "getWifiNetworkType: " + item);
            if (item.startsWith("WIFI_SERVICE")) {
                String value = item.split("#")[1];
                if (value.equals("TRUE"))
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    public boolean getUserCancelStatus() {
        return mContext.getSharedPreferences(PREF_NAME_OTHER_COMPANY, Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_USER_CANCEL_STATUS, false);
    }

    /**
     * Removes the key and applies, then puts the new value through the same editor and applies
     * again. apply writes to storage in the background, so the method returns before the disk is
     * updated.
     */
    public void setUserCancelStatus(boolean isUserCancelled) {
        SharedPreferences.Editor mEdit = mContext.getSharedPreferences(PREF_NAME_OTHER_COMPANY, Context.MODE_PRIVATE).edit();
        mEdit.remove(PREF_KEY_USER_CANCEL_STATUS);
        mEdit.apply();
        mEdit.putBoolean(PREF_KEY_USER_CANCEL_STATUS, isUserCancelled);
        mEdit.apply();
    }

    /**
     * Derives the LE address from the BR address and records LE to BR in mAddressMap4LEBR for
     * getBRaddressFromMap. It then stores the LE address as the static address of the auto-connect
     * set, only if that set exists, and as the persisted GEAR_LE_ADDRESS item. Returns false only
     * when the map is null.
     */
    public boolean setLEaddressMapping(String address) {
        DLog.d_service(TAG, "setLEaddressMapping");
        DLog.k_service(TAG, "Mapping LE address with BR address");
        String convertedLEaddress = BluetoothUtil.convertBRtoLEaddr(address);
        if (mAddressMap4LEBR == null) {
            DLog.d_service(TAG, "setLEaddressMapping : null" + convertedLEaddress);
            return false;
        }
        mAddressMap4LEBR.put(convertedLEaddress, address);

        setStaticRandomAddress(convertedLEaddress, address); /* set on DeviceSet */
        setGearLEAddress(address, convertedLEaddress);

        return true;
    }

    /**
     * Returns null when the map is null or empty or has no entry for the LE address.
     */
    public String getBRaddressFromMap(String leAddress) {
        if (mAddressMap4LEBR == null) {
            DLog.d_service(TAG, "getBRaddressFromMap : null" + leAddress);
            return null;
        }
        if (mAddressMap4LEBR.isEmpty()) {
            DLog.d_service(TAG, "getBRaddressFromMap : empty" + leAddress);
            return null;
        }
        return mAddressMap4LEBR.get(leAddress);
    }

    /**
     * Does nothing unless an auto-connect set already exists for deviceAddr, so
     * putDeviceMacForACDeviceSet must run first for the static address to be kept.
     */
    public void setStaticRandomAddress(String address, String deviceAddr) {
        DLog.d_service(TAG, "setStaticRandomAddress : " + deviceAddr);

        AutoConnectSet autoConnectSet = getACDeviceSet(deviceAddr);
        if (autoConnectSet == null || !isContainDeviceSet(deviceAddr)) {
            DLog.d_service(TAG, "setStaticRandomAddress : autoConnectSet is null");
            return;
        }

        autoConnectSet.setStaticAddress(address);
        updateACdeviceSet(deviceAddr, autoConnectSet);
    }

    /**
     * Returns null when there is no auto-connect set or the set has no static address.
     */
    public String getStaticRandomAddress(String deviceAddr) {

        AutoConnectSet autoConnectSet = getACDeviceSet(deviceAddr);
        if (autoConnectSet == null) {
            return null;
        }
        return autoConnectSet.getStaticAddress();
    }

    /**
     * True only when the auto-connect set holds a static address other than the PUBLIC name.
     */
    public boolean isSeparatedLEaddrFromBR(String deviceAddr) {
        AutoConnectSet autoConnectSet = getACDeviceSet(deviceAddr);
        DLog.d_service(TAG, "isSeparatedLEaddrFromBR : " + deviceAddr);

        if (autoConnectSet == null) {
            DLog.d_service(TAG, "isSeparatedLEaddrFromBR : autoConnectSet is null");
            return false;
        }

        String staticAddress = autoConnectSet.getStaticAddress();
        if (autoConnectSet.getStaticAddress() == null
                || (staticAddress.equals(Event.AddressType.PUBLIC.name()))) {
            return false;
        }

        /* static address is not public and have own */
        DLog.d_service(TAG, "isSeparatedLEaddrFromBR : return true");
        return true;
    }

    /**
     * KitKat and older always give false; later versions use the result of
     * isSeparatedLEaddrFromBR.
     */
    public boolean isSupportLEScanAC(String deviceAddr) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            DLog.d_service(TAG, "isSupportLEScanAC : under KK - return false");
            return false;
        } else {
            return isSeparatedLEaddrFromBR(deviceAddr);
        }
    }

    /**
     * Maps an LE device back to its BR device through mAddressMap4LEBR and returns the same object
     * when no mapping exists; LEdevice must not be null.
     */
    public BluetoothDevice convertBRdeviceFromLEdevice(BluetoothDevice LEdevice) {
        String converted = getBRaddressFromMap(LEdevice.getAddress());

        BluetoothDevice retDevice = LEdevice;
        if (converted != null) {
            DLog.d_service(TAG, "convertBRdeviceFromLEdevice done!");
            retDevice = BluetoothUtil.getBluetoothDevice(converted);
        }
        return retDevice;
    }

    /**
     * Uses the static address in the BR device's auto-connect set and returns the input object
     * unchanged when there is none.
     */
    public BluetoothDevice convertLEdeviceFromBRdevice(BluetoothDevice BRdevice) {
        String converted = getStaticRandomAddress(BRdevice.getAddress());

        BluetoothDevice retDevice = BRdevice;
        if (converted != null) {
            DLog.d_service(TAG, "convertBRdeviceFromLEdevice done!");
            retDevice = BluetoothUtil.getBluetoothDevice(converted);
        }
        return retDevice;
    }

    /**
     * Replaces a set in two steps: the removal is applied first, then the put is committed. The
     * result is that of commit, which is true when the write reached storage. The set passed in is
     * the live in-memory field.
     */
    private boolean updatePrefStringSet(String prefName, String key, Set<String> value) {
        SharedPreferences.Editor mEdit = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        mEdit.remove(key);
        mEdit.apply();
        mEdit.putStringSet(key, value);
        return mEdit.commit();
    }

    /**
     * Writes without removing first; the new set replaces whatever the key held.
     */
    private boolean putPrefStringSet(String prefName, String key, Set<String> value) {
        SharedPreferences.Editor mEdit = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        mEdit.putStringSet(key, value);
        return mEdit.commit();
    }

    private boolean removePrefStringSet(String prefName, String key) {
        SharedPreferences.Editor mEdit = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        mEdit.remove(key);
        return mEdit.commit();
    }

    /**
     * A missing key yields a new empty HashSet, so callers can iterate the result without a null
     * check.
     */
    private Set<String> getPrefStringSet(String prefName, String key) {
        return mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).getStringSet(key, new HashSet<String>());
    }

    /**
     * Only with an adapter present and on API 18 or later: the set's GATT object goes to
     * closeProfileProxy and is then cleared from the set. Otherwise the set is left as it is.
     */
    private void closeAutoConnectSet(AutoConnectSet set) {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBtAdapter.closeProfileProxy(BluetoothProfile.GATT, set.getBluetoothGatt());
            DLog.d_service(TAG, "putDeviceMacForACDeviceSet, call closeProfileProxy for Gatt instance");
            set.setBluetoothGatt(null);
        }
    }

    /**
     * Creates a new auto-connect set for the address, preloaded with the persisted LE address when
     * that is not PUBLIC, and puts it in the map. Any set already there is replaced, so its
     * counters and status are lost, and its GATT object is closed through closeAutoConnectSet. A
     * null address or map does nothing.
     */
    public void putDeviceMacForACDeviceSet(String deviceAddress) {
        DLog.d_service(TAG, "putDeviceMacForACDeviceSet, AutoConnectSet is already exist");
        AutoConnectSet deviceSet;
        if (mMultiACDeviceSet != null && deviceAddress != null) {
            deviceSet  = new AutoConnectSet();
            String leAddress = getGearLEAddress(deviceAddress); /* for update LE */
            DLog.k_service(TAG, "Init gear(" + deviceAddress + ") LE address : " + leAddress);

            if (Event.AddressType.PUBLIC.name().equals(leAddress)) {
                /* public address type: keep the default */
            } else { /* gear is not public address type */
                deviceSet.setStaticAddress(leAddress);
            }

            AutoConnectSet prevAutoconnectSetOnMap =
                    mMultiACDeviceSet.put(deviceAddress, deviceSet);

            if (prevAutoconnectSetOnMap != null) {
                DLog.d_service(TAG, "putDeviceMacForACDeviceSet, AutoConnectSet is already exist");
                closeAutoConnectSet(prevAutoconnectSetOnMap);
            }
        }
    }

    /**
     * Resets an existing set's retry count, RSSI checker state, current status and check-passed
     * value, then writes the set back; -1 is the reset status, below every ConnectionStep ordinal.
     * With no set, nothing changes.
     */
    public void initDeviceSetForAC(String deviceAddress) {
        AutoConnectSet tempDeviceSet = getACDeviceSet(deviceAddress);
        if (tempDeviceSet == null) {
            return;
        }

        /* reset to default values */
        DLog.d_service(TAG, "initDeviceSetForAC : Resetting the AC flags" +
                                                " for multiAC");

        tempDeviceSet.setGattObjectTryCnt(RECOVERY_FIRST_CONNECTION_RETRY);
        tempDeviceSet.setRSSICheckerState(0);
        tempDeviceSet.setCurrentStatus(-1);
        tempDeviceSet.setCheckPassed(-1);
        updateACdeviceSet(deviceAddress, tempDeviceSet);
    }

    /**
     * Returns the stored object itself, so changes made to it are seen through the map even before
     * updateACdeviceSet is called.
     */
    public AutoConnectSet getACDeviceSet(String deviceAddr) {
        if (mMultiACDeviceSet == null || deviceAddr == null) {
            return null;
        }

        AutoConnectSet tempDeviceSet = mMultiACDeviceSet.get(deviceAddr);
        return tempDeviceSet;
    }

    /**
     * Puts the set under the address and only logs the one it replaces; unlike removeACDeviceSet,
     * it does not close the previous GATT object. deviceSet must not be null because its GATT
     * object is logged first.
     */
    public void updateACdeviceSet(String deviceAddr, AutoConnectSet deviceSet) {
        if (mMultiACDeviceSet == null || deviceAddr == null) {
            return;
        }

        DLog.d_service(TAG, "UpdateACdeviceSet : " +
                            "mMultiACDeviceSet.put() -"
                            + " deviceSet's Gatt is " + deviceSet.getBluetoothGatt());
        AutoConnectSet prevAutoconnectSetOnMap =
                mMultiACDeviceSet.put(deviceAddr, deviceSet);
        if (prevAutoconnectSetOnMap != null) {
            DLog.d_service(TAG, "UpdateACdeviceSet : " +
                                "mMultiACDeviceSet.put() -"
                                + " gatt instance is "
                                + prevAutoconnectSetOnMap.getBluetoothGatt());
        } else {
            DLog.v_service(TAG, "UpdateACdeviceSet : " +
                                "mMultiACDeviceSet.put() -"
                                + " prev gatt instance is not exist");
        }
    }

    /**
     * Returns true when the map or the address is null, and otherwise whether a set exists for the
     * address.
     */
    public boolean isContainDeviceSet(String address) {
        if (mMultiACDeviceSet == null || address == null) {
            return true;
        }
        return mMultiACDeviceSet.containsKey(address);
    }

    /**
     * Removes the set and closes its GATT object when a set was stored.
     */
    public void removeACDeviceSet(String address) {
        if (mMultiACDeviceSet == null || address == null) {
            return;
        }
        AutoConnectSet prevAutoconnectSetOnMap =
                mMultiACDeviceSet.remove(address);

        DLog.d_service(TAG, "removeACDeviceSet");
        if (prevAutoconnectSetOnMap != null) {
            DLog.d_service(TAG, "removeACDeviceSet, removed AutoConnectSet is exist");
            closeAutoConnectSet(prevAutoconnectSetOnMap);
        }
    }

    /* for Searching connectable devices */
    public boolean putRequestedDeviceList(String address) {
        DLog.d_service(TAG, "putRequestedDeviceList : " + address);
        if (mRequestedDeviceList == null) {
            DLog.w_service(TAG, "RequestedDeviceList is null");
            return false;
        }
        // Unlike the other put methods, a duplicate returns false here, so true means the address
        // was newly added and registered.
        if (mRequestedDeviceList.contains(address)) {
            DLog.w_service(TAG, "address already exist in RequestedDeviceList");
            return false;
        }
        if (!mRequestedDeviceList.add(address)) {
            // Fail to add.
            DLog.w_service(TAG, "error: RequestedDeviceList.add");
            return false;
        }
        // Registration must follow the add because setConnectedState ignores addresses that are
        // not in this list; the ALL and DISCONNECTED event creates the state entry, or sets SPP
        // and HFP to disconnected on an existing one.
        BluetoothDevice btDevice = DeviceConverter.getBluetoothDevice(address);
        setConnectedState(btDevice, Event.ServiceType.ALL, Event.ServiceState.DISCONNECTED);
        return true;
    }

    /**
     * Returns the live set itself, so changes made by a caller change which devices
     * setConnectedState accepts.
     */
    public Set<String> getRequestedDeviceList() {
        return mRequestedDeviceList;
    }

    public boolean isRequestedDeviceList(String address) {
        DLog.d_service(TAG, "isRequestedDeviceList... ");
        if (mRequestedDeviceList == null) {
            DLog.w_service(TAG, "RequestedDeviceList is null");
            return false;
        }
        return mRequestedDeviceList.contains(address);
    }

    /**
     * Builds a list holding the SPP and WIFIP2P type names.
     */
    private ArrayList<String> getDefaultServices() {
        String serviceName;

        ArrayList<String> mConnectableServies = new ArrayList<String>();
        /* SAP */
        serviceName = Event.ServiceType.SPP.name();
        DLog.d_service(TAG, "SAP supported");
        mConnectableServies.add(serviceName);

        /* Wifi direct support */
        serviceName = Event.ServiceType.WIFIP2P.name();
        DLog.d_service(TAG, "Wifi P2p supported");
        mConnectableServies.add(serviceName);

        return mConnectableServies;
    }

    /**
     * Rebuilds one device's service list. The UUIDs are read, and an exception leaves them null.
     * The handsfree UUID is checked only when BluetoothUtil reports BLE support.
     * BluetoothUtil.addSupportableServices then turns the device and that flag into service names.
     * An empty result leaves any stored list unchanged.
     */
    public void setServiceDiscovery(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "setServiceDiscovery - device is null");
            return;
        }
        ArrayList<String> mSupporableServices = new ArrayList<String>();
        ParcelUuid[] uuids = null;

        try {
            uuids = device.getUuids();
        }catch (Exception e) {
            DLog.w_service(TAG, "haveUUIDs() - "+e.getMessage());
        }
        String address = device.getAddress();
        DLog.d_service(TAG, "Device address: " + address);

        boolean isHandsfree = false;
        if (uuids != null && BluetoothUtil.isSupportBLEDevice()) {

            DLog.d_service(TAG, "Number of Uuids: "+uuids.length);
            isHandsfree = BluetoothUuidFactory.get().isUuidPresent(uuids, BluetoothUuidFactory.get().getHandFree());
        }

        String[] mNames = BluetoothUtil.addSupportableServices(device, isHandsfree);

        for( String str : mNames ){

            mSupporableServices.add(str);
        }

        if (mSupporableServices.size() > 0) {
            putSupportableServices(address, mSupporableServices);
        } else {
            DLog.w_service(TAG, "HFP & SAP not supported");
        }
    }

    /**
     * Null or empty lists are ignored, so this method never clears an existing entry; the list
     * object is stored as given.
     */
    public void putSupportableServices(String address, ArrayList<String> mSupportableServices) {
        synchronized (mSupportServiceListMutex) {
            if ((mSupportableServices == null) || (mSupportableServices.size() == 0)) {
                DLog.w_service(TAG, "no supportable services!! (WARNING: Not Updated)");
                return;
            }
            mSupportableServicesMap.put(address, mSupportableServices);
        }
    }

    /**
     * Returns the stored list. When that list is missing or empty and the device reports more than
     * one UUID, initWearableState runs twice to rebuild the lists from the adapter and the map is
     * read again, which can still give null. With one UUID or none, a new empty list is returned.
     */
    public ArrayList<String> getSupportableServices(String address) {
        ArrayList<String> mSupporableServices = null;
        synchronized (mSupportServiceListMutex) {
            mSupporableServices = mSupportableServicesMap.get(address);
        }

        if( mSupporableServices == null || mSupporableServices.isEmpty() ) {
            DLog.w_service(TAG, "No Supportable Service.");
            /* the device still has UUIDs: initialize again to restore the service list */
            if( haveUUIDs(address) ) {
                DLog.w_service(TAG, "real Device have UUIDs. init again!!");
                initWearableState();
                if(mSupporableServices == null || mSupporableServices.isEmpty()) {
                    DLog.w_service(TAG, "Try again, secondly.");
                    initWearableState();
                    mSupporableServices = mSupportableServicesMap.get(address);
                }
            }else {
                mSupporableServices = new ArrayList<String>();
            }
        }
        return mSupporableServices;
    }

    /**
     * True only when the adapter's remote device reports more than one UUID; a null or
     * single-element array, or an exception from getUuids, gives false.
     */
    private boolean haveUUIDs(String address){
        DLog.d_service(TAG, "haveUUIDs");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        if(device == null) {
            DLog.w_service(TAG, "device was null");
            return false;
        }
        ParcelUuid[] uuids = null;
        try {
            uuids = device.getUuids();
        }catch (Exception e) {
            DLog.w_service(TAG, "haveUUIDs() - "+e.getMessage());
        }
        if(uuids != null) {
            DLog.d_service(TAG, "Device address: " + device.getAddress() + " uuid cnt : "+uuids.length);
            if(uuids.length > 1)
                return true;
            else
                return false;
        }else {
            DLog.d_service(TAG, "Device address: " + device.getAddress() + " No service");
            return false;
        }
    }
    /**
     * Goes through getSupportableServices, so it can trigger a rebuild of the service lists.
     */
    public boolean isHFPSupported(String address) {
        ArrayList<String> mSupporableServices = getSupportableServices(address);
        if ((mSupporableServices == null) || (mSupporableServices.size() == 0)) {
            DLog.w_service(TAG, "False(no service)");
            return false;
        }

        if (mSupporableServices.contains(Event.ServiceType.HFP.name())) {
            DLog.d_service(TAG, "HFP service is supported)");
            return true;
        } else {
            DLog.w_service(TAG, "HFP service is not supported)");
            return false;
        }
    }

    /**
     * mDevice must not be null; an address with no flag reads as false.
     */
    public boolean isBREDRConnecting(BluetoothDevice mDevice) {
        synchronized (mBrEdrConnectionMutex) {
            if (mBrEdrConnectionStateMap == null) {
                return false;
            }

            if (mBrEdrConnectionStateMap.get(mDevice.getAddress()) == null) {
                return false;
            }
            return mBrEdrConnectionStateMap.get(mDevice.getAddress());
        }
    }
    /**
     * Recreates the map when it is null, then stores the flag under the device address.
     */
    public void setBREDRConnectingFlag(BluetoothDevice mDevice, boolean mBrEdrConnect) {
        DLog.d_service(TAG, "BR/EDR Connecting Flag : " + mBrEdrConnect);
        synchronized (mBrEdrConnectionMutex) {
            if (mBrEdrConnectionStateMap == null) {
                mBrEdrConnectionStateMap = new HashMap<String, Boolean>();
            }
            mBrEdrConnectionStateMap.put(mDevice.getAddress(), mBrEdrConnect);
        }
    }

    /**
     * Applies the flag to each persisted last-connected address. With the adapter enabled, the
     * device comes from getRemoteDevice, and otherwise from DeviceConverter; either way only its
     * address is used as the key.
     */
    public void setBREDRConnectingFlagForAll(boolean isConnecting) {
        if(isConnecting)
            DLog.v_service(TAG, "set BR/EDR Connecting Flag for all devices");
        else
            DLog.v_service(TAG, "unset BR/EDR Connecting Flag for all devices");

        synchronized (mBrEdrConnectionMutex) {
            if (mBrEdrConnectionStateMap == null) {
                mBrEdrConnectionStateMap = new HashMap<String, Boolean>();
            }
            BluetoothDevice mDevice = null;
            String address = null;
            Iterator<String> iter = getLastConnectedDeviceAddr().iterator();
            if (iter != null) {
                while (iter.hasNext()) {
                    BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mAdapter.isEnabled()) {
                        address = iter.next();
                        mDevice = mAdapter.getRemoteDevice(address);
                    } else {
                        mDevice = DeviceConverter.getBluetoothDevice(iter.next());
                    }

                    if (mDevice != null) {
                        DLog.d_service(TAG, "set BR/EDR Connecting Flag to mBrEdrConnectionStateMap : " + isConnecting
                                    + " to device:" + mDevice.getAddress());
                        mBrEdrConnectionStateMap.put(mDevice.getAddress(), isConnecting);
                    }
                }
            }
        }
    }

    /**
     * Adds the address to the SCS set and rewrites it in preferences; a duplicate returns true
     * with no write.
     */
    public boolean putScsPreferenceSet(String address) {
        DLog.d_service(TAG, "putSCSPreferenceSet: " + address);
        if (mScsPreferenceSet==null) {
            DLog.w_service(TAG, "mScsPreferenceSet is null");
            return false;
        }
        if (mScsPreferenceSet.contains(address)) {
            DLog.w_service(TAG, "address already exist in mScsPreferenceSet");
            return true;
        }
        if (!mScsPreferenceSet.add(address)) {
            //Fail to add.
            DLog.w_service(TAG, "error: mScsPreferenceSet.add");
        }
        return updatePrefStringSet(PREF_NAME_SCS_CONNECTED_WEARABLE,
                PREF_KEY_SCS_PREFERENCE_SET,
                mScsPreferenceSet);
    }

    /**
     * Removes the address from the SCS set and rewrites it in preferences; an address not in the
     * set returns true with no write.
     */
    public boolean removeScsPreferenceSet(String address) {
        DLog.d_service(TAG, "removeSCSPreferenceSet: " + address);
        if (mScsPreferenceSet==null) {
            DLog.w_service(TAG, "mPrefSet is null");
            return false;
        }
        if (!mScsPreferenceSet.contains(address)) {
            DLog.w_service(TAG, "address does not already exist in mScsPreferenceSet");
            return true;
        }
        if (!mScsPreferenceSet.remove(address)) {
            //Fail to remove.
            DLog.w_service(TAG, "error: mPrefSet.remove");
        }
        return updatePrefStringSet(PREF_NAME_SCS_CONNECTED_WEARABLE,
                PREF_KEY_SCS_PREFERENCE_SET,
                mScsPreferenceSet);
    }

    public Set<String> getScsPreferenceSet() {
        return getPrefStringSet(PREF_NAME_SCS_CONNECTED_WEARABLE,
                PREF_KEY_SCS_PREFERENCE_SET);
    }
    /**
     * Updates the in-memory flag and the persisted set together: true adds the address and false
     * removes it. Only true values are persisted, and initialiseScsPreferenceMap restores them as
     * true, so after a restart an address set to false has no entry, which isScsPreference also
     * reads as false. Returns true whatever the preference write returns.
     */
    public boolean setScsPreference(BluetoothDevice device, boolean mIsSet) {
        if (device == null || device.getAddress() == null) {
            DLog.w_service(TAG, "device is null");
            return false;
        }
        String address = device.getAddress();
        DLog.v_service(TAG, "set SCS Preference (" + address + ")");
        mScsPreferenceMap.put(address, mIsSet);
        if (mIsSet) {
            DLog.d_service(TAG, "adding address to SCS Preference Set : (" + address + ")");
            putScsPreferenceSet(address);
        } else {
            DLog.d_service(TAG, "removing address from SCS Preference Set :(" + address + ")");
            removeScsPreferenceSet(address);
        }
        return true;
    }

    /**
     * Puts true into mScsPreferenceMap for each persisted address; entries for other addresses
     * stay.
     */
    public void initialiseScsPreferenceMap() {
        String address = null;
        Set<String> mScsSet = getScsPreferenceSet();
        if (mScsSet == null) {
            DLog.w_service(TAG, "no saved prefernces...");
            return;
        }

        Iterator<String> iter = mScsSet.iterator();
        while (iter.hasNext()) {
            address = iter.next();
            mScsPreferenceMap.put(address, true);
        }
    }

    /**
     * A null address or a missing entry gives false.
     */
    public boolean isScsPreference(String address) {
        if (address == null) {
            DLog.w_service(TAG, "device is null");
            return false;
        }
        Boolean mStore = mScsPreferenceMap.get(address);
        if (mStore == null) {
            DLog.w_service(TAG, "SCS prefrence is not set");
            return false;
        }
        DLog.d_service(TAG, "SCS Preference (" + address + "): " +mStore.toString() );
        return mStore;
    }


    /**
     * Returns the value after '#' of the first WIFIP2P_MAC item, or null when there is none.
     */
    public String getWifiP2pMacAddress(String address) {
        String mac = null;
        for (String item : getFeatureExchangeItem(address)) {
            if (item.startsWith("WIFIP2P_MAC")) {
                mac = item.split("#")[1];
                break;
            }
        }
        return mac;
    }

    /**
     * Replace-by-prefix for WIFIP2P_MAC items; wifiMacData is stored as given and must be in
     * WIFIP2P_MAC#<value> form for getWifiP2pMacAddress to find it.
     */
    public boolean setWifiP2pMacAddress(String address, String wifiMacData) {
        Set<String> mPrefSet = new HashSet();
        Set<String> mExchangedItem = getPrefStringSet(PREF_NAME_DEVICE_FEATURE, address);

        for (String item : mExchangedItem) {
            if (item.startsWith("WIFIP2P_MAC")) {
            } else {
                mPrefSet.add(item);
            }
        }

        mPrefSet.add(wifiMacData);
        return putPrefStringSet(PREF_NAME_DEVICE_FEATURE, address, mPrefSet);
    }

    /**
     * Reads a separate file keyed by address and returns the value after '#' of the first
     * PROFILE_VERSION item, or UNKNOWN when there is none.
     */
    public String getWearableProfileVersion(String address) {
        String sapProfileVersion = "UNKNOWN";
        for (String item : getPrefStringSet(PREF_SAP_PROFILE_VERSION,address)) {
            if (item.startsWith("PROFILE_VERSION")) {
                sapProfileVersion= item.split("#")[1];
                break;
            }
        }

        DLog.v_service(TAG, "getWearableProfileVersion: "+sapProfileVersion);
        return sapProfileVersion;
    }

    /**
     * An identical item already stored returns true without writing. Otherwise the key's set is
     * replaced by one holding only the new item, so earlier versions are dropped.
     */
    public boolean setWearableProfileVersion(String address, String wearableProfileMacData) {
        if(address == null) {
            DLog.w_service(TAG, "setWearableProfileVersion: address is null");
            return false;
        }

        Set<String> mPrefSet = new HashSet();
        Set<String> mappendPrefSet = getPrefStringSet(PREF_SAP_PROFILE_VERSION,address);
        DLog.d_service(TAG, "setWearableProfileVersion:  "+wearableProfileMacData);
        for (String item: mappendPrefSet) {
            if(item.equals(wearableProfileMacData)) {
                DLog.v_service(TAG,"setWearableProfileVersion: profile version with the same value is already set");
                return true;
            }
        }
        mPrefSet.add(wearableProfileMacData);
        DLog.d_service(TAG, "setWearableProfileVersion: set the SAP profile version first time to shared preferences");
        return putPrefStringSet(PREF_SAP_PROFILE_VERSION, address, mPrefSet);
    }
    public boolean removeWearableProfileVersion(String address) {
        return removePrefStringSet(PREF_SAP_PROFILE_VERSION,address);
    }

    /**
     * True only when an item starts with the full text IS_GEAR_NOTIFIED_RANDOM_LE_SUPPORT#TRUE.
     */
    public boolean isGearNotifiedRandomLeTrueFlag(String address) {
        boolean isNotified = false;
        for (String item : getPrefStringSet(PREF_WEARABLE_ADVERTISE_MODE,address)) {
            if (item.startsWith("IS_GEAR_NOTIFIED_RANDOM_LE_SUPPORT#TRUE")) {
                isNotified = true;
                break;
            }
        }
        DLog.v_service(TAG, "isGearNotifiedRandomLeTrueFlag: "+isNotified);
        return isNotified;
    }

    /**
     * Once a TRUE item is stored, each later call returns true without writing, whatever value it
     * passes, until removeIsGearNotifiedRandomLeTrueFlag deletes the key. Otherwise the set is
     * replaced by one holding only the given item.
     */
    public boolean setIsGearNotifiedRandomLeTrueFlag(String address, String mGearRandomLeFlag) {
        if(address == null) {
            DLog.w_service(TAG, "setIsGearNotifiedRandomLeTrueFlag: address is null");
            return false;
        }

        Set<String> mPrefSet = new HashSet();
        Set<String> mAppendPrefSet = getPrefStringSet(PREF_WEARABLE_ADVERTISE_MODE,address);
        DLog.v_service(TAG, "setIsGearReceivedRandomLeTrueFlag:  " + mGearRandomLeFlag);
        for (String item: mAppendPrefSet) {
            if(item.startsWith("IS_GEAR_NOTIFIED_RANDOM_LE_SUPPORT#TRUE")) {
                DLog.d_service(TAG,"setIsGearNotifiedRandomLeTrueFlag: PREF_WEARABLE_ADVERTISE_MODE is already set");
                return true;
            }
        }
        mPrefSet.add(mGearRandomLeFlag);
        DLog.d_service(TAG, "setIsGearNotifiedRandomLeTrueFlag: setting PREF_WEARABLE_ADVERTISE_MODE first time to shared preferences");
        return putPrefStringSet(PREF_WEARABLE_ADVERTISE_MODE, address, mPrefSet);

    }


    public boolean removeIsGearNotifiedRandomLeTrueFlag(String address) {
        DLog.d_service(TAG, "removeIsGearNotifiedRandomLeTrueFlag: address" + address);
        return removePrefStringSet(PREF_WEARABLE_ADVERTISE_MODE,address);
    }

    /**
     * Returns false unless the adapter exists and is enabled, and returns false without the call
     * on KitKat or older. On later versions it returns the factory call's result; a missing
     * method, raised as an error or an exception, gives false.
     */
    public boolean setDeviceType(BluetoothDevice device){
        if(device == null){
            DLog.w_service(TAG, "setDeviceType : device is null");
            return false;
        }
        boolean isSupported = false;
        boolean result = false;
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mAdapter != null && mAdapter.isEnabled()){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                try {
                    result = BluetoothDeviceFactory.get().setDeviceTypeAndDmtSupport(device,
                            BLUETOOTH_LINK_FEATURE_DUAL, true);
                } catch (NoSuchMethodError e) {
                    DLog.w_service(TAG, "No Such method Error");
                    return false;
                } catch (NoSuchMethodException e) {
                    DLog.w_service(TAG, "No Such method Exception");
                    return false;
                }
                isSupported = result;
                DLog.d_service(TAG, "setDeviceType : android version is more than  kitkat. result:" + result);
            }else{
                isSupported = false;
                DLog.w_service(TAG, "setDeviceType : android version is not more than kitkat.  result:" + isSupported);
            }
        }else{
            DLog.w_service(TAG, " : adapter is null or not enalbed");
            return false;
        }
        return isSupported;
    }


    /**
     * Uses the same checks as setDeviceType and passes the interval and window unchanged to the
     * adapter factory.
     */
    public boolean setConnectionScanParameter(int scanInterval, int scanWindow) {
        boolean isSupported = false;
        boolean result = false;
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mAdapter != null && mAdapter.isEnabled()) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                try {
                    result = BluetoothAdapterFactory.get().setConnectionScanParameter(mAdapter,
                            scanInterval, scanWindow);
                } catch (NoSuchMethodError e) {
                    DLog.w_service(TAG, "No Such method Error");
                    return false;
                } catch (NoSuchMethodException e) {
                    DLog.w_service(TAG, "No Such method Exception");
                    return false;
                }
                isSupported = result;
                DLog.v_service(TAG, "setConnectionScanParameter : android version is more than  kitkat. result:" + result);

            } else {
                isSupported = false;
            }
        } else {
            DLog.w_service(TAG, " setConnectionScanParameter: adapter is null or not enalbed");
            return false;
        }
        return isSupported;
    }

    /**
     * Returns early on a null or empty address, and unless CommonUtils reports a matching device
     * that is not a mass model.
     */
    private void showAutoConnectionLog(String address) {

        if (address == null || address.isEmpty()) {
            DLog.w_service(TAG, "address is null!!");
            return;
        }

        if (CommonUtils.isSamsungDevice() && !CommonUtils.isMassModel()) {
            AutoConnectSet deviceSet = getACDeviceSet(address);
            if ( deviceSet == null ) {
                return;
            }

            /* the returned flag is not used here */
            deviceSet.getAutoConnectionFlag();
        } else {
            DLog.v_service(TAG, "not support LE device, return");
            return;
        }
    }

    public String getManualConnectionAddr() {
        return mManualConnectionAddr;
    }

    public void setManualConnectionAddr(String mManualConnectionAddr) {
        this.mManualConnectionAddr = mManualConnectionAddr;
    }
    /**
     * Looks the set up through the shared instance rather than this one; the two are the same
     * object when getInstance was used. device must not be null, and when no auto-connect set
     * exists, nothing is stored.
     */
    public void updateCheckPassed(BluetoothDevice device, int checkpassed) {
        DLog.d_service(TAG, "mCheckPassed is updated. ");
        AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());

        if (deviceSet == null) {
            DLog.w_service(TAG, "updateCheckPassed : deviceSet is null. ");
            return;
        }

        deviceSet.setCheckPassed(checkpassed);
        mWearableState.updateACdeviceSet(device.getAddress(), deviceSet);
    }

    /**
     * Stores the step's ordinal as the set's current status, for example FIND_PEER_COMPLETE as 4;
     * the shared-instance lookup and the non-null device rule are the same as in
     * updateCheckPassed.
     */
    public void updateConnectionStep(BluetoothDevice device, ConnectionStep step) {
        int intStep = step.ordinal();
        AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());

        if (deviceSet == null) {
            DLog.w_service(TAG, "updateConnectionStep : deviceSet is null. ");
            return;
        }

        DLog.d_service(TAG, "Device : "+device.getAddress()
                + ", change from "
                + deviceSet.getCurrentStatus()
                + " to "
                + intStep);
        deviceSet.setCurrentStatus(intStep);

        mWearableState.updateACdeviceSet(device.getAddress(), deviceSet);
    }

    /**
     * Kept in memory only; initialize does not reset it.
     */
    public void setGearWearingState(boolean isWearing) {
        mGearWearingState = isWearing;
    }

    public boolean getGearWearingState() {
        return mGearWearingState;
    }
}
