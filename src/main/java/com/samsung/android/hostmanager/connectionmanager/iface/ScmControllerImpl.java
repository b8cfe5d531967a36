/*
 * Exposes the controller operations (scanning, bonding, connecting, queries and account setup) by
 * turning each call into a CVMessage sent through an IConnector. Each public method first checks
 * that the connector exists and reports its service as connected. Queries then go through
 * SyncCommandInvoker and read their answer from the reply bundle. Actions go through
 * AsyncCommandInvoker, and their replies come back later to mResponseHandler, which routes them by
 * command ID to ResponseListener callbacks. Events arrive at mEventHandler only after
 * setEventListener subscribes it; the handler turns string names from the bundle into enum values
 * for EventListener.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.ArrayList;

/**
 * This class definition of SCMController Interface 
 * @see ScmController
 */
final class ScmControllerImpl extends ScmController {
    private static final String TAG = "ScmControllerImpl";

    /**
     * @see #getConnector
     */
    private IConnector mConnector = null;

    /**
     * @see #setResponseListener(ResponseListener)
     */
    private ResponseListener mResponseListener = null;
    /**
     * @see #setEventListener(EventListener)
     */
    private EventListener mEventListener = null;

    /**
     * Constructor of Scm Controller
     * 
     * @param context An instance of context
     * @param connector An instance of connector
     */
    public ScmControllerImpl(Context context, IConnector connector) {
        // Only the connector is kept. Nothing here checks it for null; that check is left to each
        // operation.
        mConnector = connector;
    }

    /**
     * Get IConnector instance
     * @return an instance of connector
     * @see IConnector
     */
    public IConnector getConnector() {
        return mConnector;
    }

    @Override
    public void setResponseListener(ResponseListener listener) throws ScmException {
        // Listeners can only be installed while the service is connected; otherwise
        // ScmException(1) is thrown and the old listener is kept. A null listener is accepted here
        // and simply stops result callbacks.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            throw new ScmException(1);
        }

        mResponseListener = listener;
    }

    @Override
    public void setEventListener(EventListener listener) throws ScmException {
        // Same connection precondition as setResponseListener; nothing is subscribed or stored
        // when it fails.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            throw new ScmException(1);
        }

        // Null unsubscribes the shared event handler from the connector.
        if (listener == null) {
            DLog.d_service(TAG, "[MSG] setEventListener - listener : " + listener);
            mConnector.unsubscribeEvent(0, null, mEventHandler);
            mEventListener = null;
        } else if (mEventListener == null) {
            DLog.d_service(TAG, "[MSG] setEventListener - mEventListener : " + mEventListener);
            mConnector.subscribeEvent(0, null, mEventHandler);
        }
        // Runs on every path, including after the null branch, so the field always ends up equal
        // to the argument.
        mEventListener = listener;
    }

    @Override
    public void startScan() {
        // Failures found before sending are reported through the same onStartScan callback a reply
        // would use, with code 1. Callers therefore see every outcome in one place and get no
        // return value.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onStartScan(1);
            }
        } else {
            // The reply carries CMD_START_SCAN, so mResponseHandler sends it to responseStartScan
            // and onStartScan.
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_START_SCAN, mResponseHandler);

            // invoke returns -1L itself when the connection dropped after the check above; a -1L
            // from requestAsync is treated the same way, as a request that was not queued.
            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onStartScan(1);
                }
            }
        }
    }

    @Override
    public void stopScan() {
        // Same pattern as startScan: the not-connected case and a -1L from invoke both report code
        // 1 through onStopScan.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onStopScan(1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_STOP_SCAN, mResponseHandler);

            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onStopScan(1);
                }
            }
        }
    }

    @Override
    public void removeBond(ScmWearableDevice device) {
        // The device-taking commands add a null-device check after the connection check; both
        // cases report the caller's own device, possibly null, with code 1.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onRemoveBond(device, 1);
            }
        } else if (device == null) {
            if (mResponseListener != null) {
                mResponseListener.onRemoveBond(device, 1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_UNPAIRING, mResponseHandler);

            // Only ScmWearableDeviceImpl carries a device bundle. Any other ScmWearableDevice
            // implementation is sent without a device entry, and the request still goes out.
            if (device instanceof ScmWearableDeviceImpl) {
                invoker.putParcelable(
                        CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        ((ScmWearableDeviceImpl) device).getDeviceBundle());
            }

            // A successful reply is later reported by responseUnpairing with a device rebuilt from
            // the reply bundle, not the object passed in here.
            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onRemoveBond(device, 1);
                }
            }
        }
    }

    @Override
    public void createBond(ScmWearableDevice device) {
        // Bonding mirrors removeBond: same checks and same device bundle, but CMD_PAIRING, which
        // mResponseHandler routes to responseCreateBond and onCreateBond.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onCreateBond(device, 1);
            }
        } else if (device == null) {
            if (mResponseListener != null) {
                mResponseListener.onCreateBond(device, 1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_PAIRING, mResponseHandler);

            if (device instanceof ScmWearableDeviceImpl) {
                invoker.putParcelable(
                        CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        ((ScmWearableDeviceImpl) device).getDeviceBundle());
            }

            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onCreateBond(device, 1);
                }
            }
        }
    }

    @Override
    public void connect(ScmWearableDevice device, int serviceType) {
        // Immediate failures pass null as the service-type list, while replies routed through
        // responseConnect pass a list, which may be empty.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onConnect(device, null, 1);
            }
        } else if (device == null) {
            if (mResponseListener != null) {
                mResponseListener.onConnect(device, null, 1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_CONNECTALL, mResponseHandler);

            if (device instanceof ScmWearableDeviceImpl) {
                invoker.putParcelable(
                        CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        ((ScmWearableDeviceImpl) device).getDeviceBundle());
            }

            // The integer type is sent as the enum constant's name string, not as the int. Replies
            // send names back, and getServiceTypeList maps them to ints again.
            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE,
                    ServiceType.forValue(serviceType).name());

            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onConnect(device, null, 1);
                }
            }
        }
    }

    @Override
    public void disconnect(ScmWearableDevice device, int serviceType) {
        // Mirrors connect(device, serviceType), using CMD_DISCONNECTALL, whose reply
        // responseDisconnect handles.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onDisconnect(device, null, 1);
            }
        } else if (device == null) {
            if (mResponseListener != null) {
                mResponseListener.onDisconnect(device, null, 1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_DISCONNECTALL, mResponseHandler);

            if (device instanceof ScmWearableDeviceImpl) {
                invoker.putParcelable(
                        CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        ((ScmWearableDeviceImpl) device).getDeviceBundle());
            }

            // Converted to a name string, as in connect.
            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE,
                    ServiceType.forValue(serviceType).name());

            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onDisconnect(device, null, 1);
                }
            }
        }
    }

    @Override
    public void setAutoSwitchOffOn(boolean onoff) {
        // No device is involved, so the only early failure is the connection check; failures
        // report code 1 through onSetAutoSwitchOffOn.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onSetAutoSwitchOffOn(1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_SET_AUTO_SWITCH_OFF_ON, mResponseHandler);

            // The flag travels as a boolean bundle entry; the reply reports only an error type.
            invoker.putBoolean(CMKey.BUNDLE_CMKEY_BOOLEAN_IS_AUTOSWITCH, onoff);

            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onSetAutoSwitchOffOn(1);
                }
            }
        }
    }

    @Override
    public void setAutoConnectMode(ScmWearableDevice device, boolean onoff) {
        // Needs both a connected service and a non-null device; each failed check reports code 1
        // through onSetAutoConnectMode.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onSetAutoConnectMode(device, 1);
            }
        } else if (device == null) {
            if (mResponseListener != null) {
                mResponseListener.onSetAutoConnectMode(device, 1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_SET_AUTO_CONNECT_MODE, mResponseHandler);

            if (device instanceof ScmWearableDeviceImpl) {
                invoker.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        ((ScmWearableDeviceImpl) device).getDeviceBundle());
            }

            // Stored next to the device bundle under the auto-connect key;
            // responseSetAutoConnectMode reads the device back from the reply.
            invoker.putBoolean(CMKey.BUNDLE_CMKEY_BOOLEAN_IS_ACMODE, onoff);

            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onSetAutoConnectMode(device, 1);
                }
            }
        }
    }

    @Override
    public void connect(ScmWearableDevice device) {
        // One-argument form of connect: same CMD_CONNECTALL request, with the service type fixed
        // to ServiceType.ALL.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onConnect(device, null, 1);
            }
        } else if (device == null) {
            if (mResponseListener != null) {
                mResponseListener.onConnect(device, null, 1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_CONNECTALL, mResponseHandler);

            if (device instanceof ScmWearableDeviceImpl) {
                invoker.putParcelable(
                        CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        ((ScmWearableDeviceImpl) device).getDeviceBundle());
            }

            // ALL is sent by name, the same encoding connect(device, serviceType) produces through
            // forValue.
            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());

            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onConnect(device, null, 1);
                }
            }
        }
    }

    @Override
    public void disconnect(ScmWearableDevice device) {
        // Disconnects every service type by sending ServiceType.ALL with CMD_DISCONNECTALL.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onDisconnect(device, null, 1);
            }
        } else if (device == null) {
            if (mResponseListener != null) {
                mResponseListener.onDisconnect(device, null, 1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_DISCONNECTALL, mResponseHandler);

            if (device instanceof ScmWearableDeviceImpl) {
                invoker.putParcelable(
                        CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        ((ScmWearableDeviceImpl) device).getDeviceBundle());
            }

            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());

            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onDisconnect(device, null, 1);
                }
            }
        }
    }

    @Override
    public void cancel(ScmWearableDevice device) {
        // Sends CMD_CANCEL for ServiceType.ALL; the reply reaches onCancel through responseCancel
        // along with a service-type list.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onCancel(device, null, 1);
            }
        } else if (device == null) {
            if (mResponseListener != null) {
                mResponseListener.onCancel(device, null, 1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_CANCEL, mResponseHandler);

            if (device instanceof ScmWearableDeviceImpl) {
                invoker.putParcelable(
                        CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        ((ScmWearableDeviceImpl) device).getDeviceBundle());
            }

            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());

            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onCancel(device, null, 1);
                }
            }
        }
    }

    @Override
    public void cancel(ScmWearableDevice device, int serviceType) {
        // Same as cancel(device), except the service type comes from the caller's integer through
        // forValue.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onCancel(device, null, 1);
            }
        } else if (device == null) {
            if (mResponseListener != null) {
                mResponseListener.onCancel(device, null, 1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_CANCEL, mResponseHandler);

            if (device instanceof ScmWearableDeviceImpl) {
                invoker.putParcelable(
                        CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        ((ScmWearableDeviceImpl) device).getDeviceBundle());
            }

            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE,
                    ServiceType.forValue(serviceType).name());

            if (invoker.invoke() == -1L) {
                if (mResponseListener != null) {
                    mResponseListener.onCancel(device, null, 1);
                }
            }
        }
    }

    @Override
    public int getServiceState(ScmWearableDevice device, int serviceType) {
        // Every failure path returns DISCONNECTED.value() rather than throwing, so callers cannot
        // tell a real disconnected state from an unreachable service.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            return ServiceState.DISCONNECTED.value();
        } else if (device == null) {
            return ServiceState.DISCONNECTED.value();
        } else {
            // Blocks for the reply, unlike the action methods, and installs no response handler.
            SyncCommandInvoker invoker =
                    new SyncCommandInvoker(CMCommand.CMD_GET_SERVICE_STATE);

            if (device instanceof ScmWearableDeviceImpl) {
                invoker.putParcelable(
                        CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        ((ScmWearableDeviceImpl) device).getDeviceBundle());
            }

            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE,
                    ServiceType.forValue(serviceType).name());
            Bundle bundle = invoker.invoke();

            if (bundle == null) {
                return ServiceState.DISCONNECTED.value();
            } else {
                String stateStr = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE);

                try {
                    // Enum.valueOf throws on a null name (key missing) and on an unknown name.
                    // Either is caught, so a reply without a usable state string gives
                    // DISCONNECTED.
                    return ServiceState.valueOf(stateStr).value();
                } catch (Exception e) {
                    return ServiceState.DISCONNECTED.value();
                }
            }
        }
    }

    @Override
    public ArrayList<ScmWearableDevice> getBondedDeviceList() {
        // Never returns null: a dropped connection or missing reply gives a new empty list.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            return new ArrayList<ScmWearableDevice>();
        } else {
            SyncCommandInvoker invoker =
                    new SyncCommandInvoker(CMCommand.CMD_GET_BONDED_DEVICES);

            Bundle bundle = invoker.invoke();
            if (bundle == null) {
                return new ArrayList<ScmWearableDevice>();
            } else {
                // getParcelableArrayList returns null when the key is absent, and
                // createWearableDeviceList turns that into an empty list too.
                return createWearableDeviceList(bundle
                        .getParcelableArrayList(CMKey.BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST));
            }
        }
    }

    @Override
    public ArrayList<ScmWearableDevice> getConnectedDeviceList(int serviceType) {
        // Like getBondedDeviceList, but filters by service type, which is sent as a name string.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            return new ArrayList<ScmWearableDevice>();
        } else {
            SyncCommandInvoker invoker =
                    new SyncCommandInvoker(CMCommand.CMD_GET_CONNECTED_DEVICES);

            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE,
                    ServiceType.forValue(serviceType).name());

            Bundle bundle = invoker.invoke();

            if (bundle == null) {
                return new ArrayList<ScmWearableDevice>();
            } else {
                return createWearableDeviceList(bundle
                        .getParcelableArrayList(CMKey.BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST));
            }
        }
    }

    @Override
    public String getACmodeDeviceAddress() {
        // Unlike the list queries, this returns null, not an empty value, when the service is
        // unavailable or there is no reply.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            return null;
        } else {
            SyncCommandInvoker invoker = new SyncCommandInvoker(CMCommand.CMD_GET_AC_DEVICE_ADDR);

            Bundle bundle = invoker.invoke();

            if (bundle == null) {
                return null;
            } else {
                // Also null when the reply has no address entry, since Bundle.getString returns
                // null for a missing key.
                return bundle.getString(CMKey.BUNDLE_STRING_ADDRESS);
            }
        }
    }

    @Override
    public boolean shutDown() {
        if (mConnector == null || !mConnector.isServiceConnected()) {
            return false;
        } else {
            SyncCommandInvoker invoker = new SyncCommandInvoker(CMCommand.CMD_SHUTDOWN);
            // True means only that a reply bundle came back; its contents are not checked.
            return invoker.invoke() != null;
        }
    }

    @Override
    public boolean setScsPreference(ScmWearableDevice device, boolean allow) {
        // Returns false for no connection, a null device, or no reply. True, as in shutDown, only
        // means a bundle was returned.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            return false;
        } else {
            if (device == null) {
                return false;
            } else {
                boolean result = false;
                // A local default of false is kept and only raised to true when a bundle arrives.
                SyncCommandInvoker invoker = new SyncCommandInvoker(CMCommand.CMD_SCS_PREFERENCE);

                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                            ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }

                invoker.putBoolean(CMKey.BUNDLE_CMKEY_BOOLEAN_SCS_PREFERENCE, allow);

                Bundle bundle = invoker.invoke();
                if (bundle != null) {
                    result = true;
                }

                return result;
            }
        }
    }

    @Override
    public void setAccount(String guid, String appId, String targetAppId, String token, String cc,
            String emailId, String appSecret, boolean dataTransportMode, int mcc, int mnc, String tokenSecret) {
        // Failures before sending are logged and reported through onSetAccount with code 1, the
        // same callback responseScsSetAccount uses for replies.
        if (mConnector == null || !mConnector.isServiceConnected()) {
            DLog.v_service(TAG, "service is not available..");
            if (mResponseListener != null) {
                mResponseListener.onSetAccount(1);
            }
        } else {
            AsyncCommandInvoker invoker =
                    new AsyncCommandInvoker(CMCommand.CMD_SCS_SETACCOUNT, mResponseHandler);

            // Each argument goes under its own key; null strings are stored as null entries rather
            // than being skipped.
            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SCS_GUID, guid);
            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SCS_APPID, appId);
            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SCS_TARGETAPPID, targetAppId);
            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SCS_TOKEN, token);
            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SCS_CC, cc);
            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SCS_EMAILID, emailId);
            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SCS_APPSECRET, appSecret);
            invoker.putBoolean(CMKey.BUNDLE_CMKEY_BOOLEAN_SCS_DATANETWORK, dataTransportMode);
            // mcc and mnc are sent as int entries, so they need no name conversion on the way out.
            invoker.putInt(CMKey.BUNDLE_CMKEY_INT_SCS_MCC, mcc);
            invoker.putInt(CMKey.BUNDLE_CMKEY_INT_SCS_MNC, mnc);
            invoker.putString(CMKey.BUNDLE_CMKEY_STRING_SCS_TOKENSECRET, tokenSecret);
            // A -1L from invoke is logged and reported as code 1; otherwise the result comes later
            // through mResponseHandler.
            if (invoker.invoke() == -1L) {
                DLog.v_service(TAG, "request fail!");
                if (mResponseListener != null) {
                    mResponseListener.onSetAccount(1);
                }
            }
        }
    }

    /**
     * Builds one request and blocks on requestSync. As an inner class it reads the outer
     * mConnector, so it sees the same connector as the calling method.
     */
    private class SyncCommandInvoker {
        /**
         * Each invoker owns a new message and is used for one request; entries added through the
         * put methods go into that message's bundle.
         */
        private CVMessage mMessage = new CVMessage();

        @SuppressWarnings("unused")
        private SyncCommandInvoker() {
        }

        /**
         * The command ID picks the service operation; sync replies are not routed through
         * mResponseHandler.
         */
        private SyncCommandInvoker(int cmdID) {
            mMessage.setCmdID(cmdID);
        }

        void putParcelable(String key, Parcelable obj) {
            mMessage.getBundle().putParcelable(key, obj);
        }

        void putString(String key, String str) {
            mMessage.getBundle().putString(key, str);
        }

        void putBoolean(String key, boolean bool) {
            mMessage.getBundle().putBoolean(key, bool);
        }

        Bundle invoke() {
            // Checks the connection again because it could change between the caller's own check
            // and this call; returns null instead of calling the connector.
            if (mConnector == null || !mConnector.isServiceConnected()) {
                return null;
            } else {
                // A null reply is passed on as a null bundle, which every caller treats as a
                // failure.
                CVMessage rsp = mConnector.requestSync(mMessage);
                if (rsp == null) {
                    return null;
                }
                return rsp.getBundle();
            }
        }
    }

    /**
     * Queues one request with requestAsync. The reply goes to the handler stored here, and every
     * call site passes mResponseHandler.
     */
    private class AsyncCommandInvoker {
        private CVMessage mMessage = new CVMessage();
        /**
         * Kept only so invoke can pass it to requestAsync.
         */
        private ResponseHandler handler = null;

        @SuppressWarnings("unused")
        private AsyncCommandInvoker() {
        }

        private AsyncCommandInvoker(int cmdID, ResponseHandler handler) {
            mMessage.setCmdID(cmdID);
            this.handler = handler;
        }

        void putParcelable(String key, Parcelable obj) {
            mMessage.getBundle().putParcelable(key, obj);
        }

        void putString(String key, String str) {
            mMessage.getBundle().putString(key, str);
        }

        void putBoolean(String key, boolean bool) {
            mMessage.getBundle().putBoolean(key, bool);
        }

        /**
         * Only this invoker has putInt, because only setAccount sends int values.
         */
        void putInt(String key, int value) {
            mMessage.getBundle().putInt(key, value);
        }

        long invoke() {
            // -1L is the value every caller checks for as a failure to send, so this path and a
            // -1L from requestAsync are handled the same way.
            if (mConnector == null || !mConnector.isServiceConnected()) {
                return -1L;
            } else {
                return mConnector.requestAsync(mMessage, handler);
            }
        }
    }

    /**
     * Make a list of WearableDevice according to list of bundle
     * 
     * @param list A list of device bundles
     * @return a created list of WearableDevice
     * @see #getConnectedDeviceList(int serviceType)
     * @see #getBondedDeviceList()
     */
    private ArrayList<ScmWearableDevice> createWearableDeviceList(ArrayList<Bundle> list) {

        // A null input, for example a reply without a device-list key, becomes an empty list, so
        // the list queries never return null.
        if (list == null) {
            return new ArrayList<ScmWearableDevice>();
        } else {
            ArrayList<ScmWearableDevice> wearableDeviceList = new ArrayList<ScmWearableDevice>();
            ScmWearableDeviceImpl dev = null;
            // Keeps the input order and wraps each bundle in a new ScmWearableDeviceImpl; three
            // bundles give three devices in the same order.
            for (Bundle bundle : list) {
                dev = new ScmWearableDeviceImpl(bundle);
                wearableDeviceList.add(dev);
            }
            return wearableDeviceList;
        }
    }

    /**
     * Created as a field initializer, so ScmConnector.getMainLooper() is read when the controller
     * is constructed and the handler is bound to that looper from then on.
     */
    private ResponseHandler mResponseHandler = new ResponseHandler(
            ScmConnector.getMainLooper()) {
        @Override
        public void handleResponseMessage(CVMessage msg) {
            int cmdId = msg.getCmdID();
            DLog.v_service(TAG, "mResponseHandler, handleEventMessage : " + cmdId);

            // Routes by the command ID echoed in the reply. CMD_CONNECT and CMD_DISCONNECT share
            // handlers with their ALL variants, although this class sends only the ALL variants.
            switch (cmdId) {
                case CMCommand.CMD_START_SCAN:
                    responseStartScan(msg);
                    break;

                case CMCommand.CMD_STOP_SCAN:
                    responseStopScan(msg);
                    break;

                case CMCommand.CMD_PAIRING:
                    responseCreateBond(msg);
                    break;

                case CMCommand.CMD_UNPAIRING:
                    responseUnpairing(msg);
                    break;

                case CMCommand.CMD_DISCONNECT:
                case CMCommand.CMD_DISCONNECTALL:
                    responseDisconnect(msg);
                    break;

                case CMCommand.CMD_CONNECT:
                case CMCommand.CMD_CONNECTALL:
                    responseConnect(msg);
                    break;

                case CMCommand.CMD_CANCEL:
                    responseCancel(msg);
                    break;

                case CMCommand.CMD_SET_AUTO_SWITCH_OFF_ON:
                    responseSetAutoSwtichOffOn(msg);
                    break;

                case CMCommand.CMD_SET_AUTO_CONNECT_MODE:
                    responseSetAutoConnectMode(msg);
                    break;

                case CMCommand.CMD_SCS_SETACCOUNT:
                    responseScsSetAccount(msg);
                    break;

                // Commands sent through SyncCommandInvoker never reach here because they carry no
                // handler; any unexpected ID is only logged.
                default:
                    DLog.w_service(TAG,
                            "mResponseHandler, never come here!!");
                    break;
            }
        }

        private void responseStartScan(CVMessage msg) {
            // Every response method turns the error string through getErrorType, so a missing or
            // unknown value reaches the listener as FAIL.value().
            ErrorType errorType = getErrorType(msg);

            if (mResponseListener != null) {
                mResponseListener.onStartScan(errorType.value());
            }
        }

        private void responseStopScan(CVMessage msg) {
            ErrorType errorType = getErrorType(msg);

            if (mResponseListener != null) {
                mResponseListener.onStopScan(errorType.value());
            }
        }

        private void responseUnpairing(CVMessage msg) {
            ErrorType errorType = getErrorType(msg);
            // The device passed to the listener is rebuilt from the reply's bundle, so it is a new
            // object, not the instance the caller passed to removeBond.
            Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
            ScmWearableDeviceImpl dev = new ScmWearableDeviceImpl(bundle);
            if (mResponseListener != null) {
                mResponseListener.onRemoveBond(dev, errorType.value());
            }
        }

        private void responseCreateBond(CVMessage msg) {
            ErrorType errorType = getErrorType(msg);
            // Same rebuilding as responseUnpairing, reported through onCreateBond.
            Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
            ScmWearableDeviceImpl dev = new ScmWearableDeviceImpl(bundle);
            if (mResponseListener != null) {
                mResponseListener.onCreateBond(dev, errorType.value());
            }
        }

        private void responseConnect(CVMessage msg) {
            ErrorType errorType = getErrorType(msg);
            // Connected service types come back as name strings and are turned into integers;
            // unknown names are dropped.
            ArrayList<Integer> serviceTypeList = getServiceTypeList(msg);
            Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
            ScmWearableDeviceImpl dev = new ScmWearableDeviceImpl(bundle);
            if (mResponseListener != null) {
                mResponseListener.onConnect(dev, serviceTypeList, errorType.value());
            }
        }

        private void responseCancel(CVMessage msg) {
            // Cancel replies carry the same fields as connect replies: error type, service-type
            // list and device bundle.
            ErrorType errorType = getErrorType(msg);
            ArrayList<Integer> serviceTypeList = getServiceTypeList(msg);
            Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
            ScmWearableDeviceImpl dev = new ScmWearableDeviceImpl(bundle);

            if (mResponseListener != null) {
                mResponseListener.onCancel(dev, serviceTypeList, errorType.value());
            }

        }

        private void responseDisconnect(CVMessage msg) {
            // Shared by CMD_DISCONNECT and CMD_DISCONNECTALL replies.
            ErrorType errorType = getErrorType(msg);
            ArrayList<Integer> serviceTypeList = getServiceTypeList(msg);

            Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
            ScmWearableDeviceImpl dev = new ScmWearableDeviceImpl(bundle);

            if (mResponseListener != null) {
                mResponseListener.onDisconnect(dev, serviceTypeList, errorType.value());
            }

        }

        private void responseScsSetAccount(CVMessage msg) {
            ErrorType errorType = getErrorType(msg);

            if (mResponseListener != null) {
                mResponseListener.onSetAccount(errorType.value());
            }
        }

        private void responseSetAutoConnectMode(CVMessage msg) {
            // Reports the device the reply names, rebuilt from its bundle, along with the error
            // value.
            ErrorType errorType = getErrorType(msg);

            Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
            ScmWearableDeviceImpl dev = new ScmWearableDeviceImpl(bundle);

            if (mResponseListener != null) {
                mResponseListener.onSetAutoConnectMode(dev, errorType.value());
            }
        }

        // No device is involved; only the error value is passed on.
        private void responseSetAutoSwtichOffOn(CVMessage msg) {
            ErrorType errorType = getErrorType(msg);

            if (mResponseListener != null) {
                mResponseListener.onSetAutoSwitchOffOn(errorType.value());
            }
        }

        private ErrorType getErrorType(CVMessage msg) {
            String errorTypeStr = msg.getBundle().getString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE);

            // FAIL is the fallback. A missing key gives a null string, valueOf throws
            // NullPointerException, and the catch keeps FAIL; an unrecognised name throws
            // IllegalArgumentException with the same result.
            ErrorType errorType = ErrorType.FAIL;

            try {
                errorType = ErrorType.valueOf(errorTypeStr);
            } catch (Exception e) {
            }

            return errorType;
        }

        // Maps each name to ServiceType.value(). A missing key gives an empty list rather than
        // null.
        private ArrayList<Integer> getServiceTypeList(CVMessage msg) {
            ArrayList<String> arrayList =
                    msg.getBundle().getStringArrayList(CMKey.BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST);

            if (arrayList == null) {
                return new ArrayList<Integer>();
            } else {
                ArrayList<Integer> serviceTypeList = new ArrayList<Integer>();

                // Bad entries are skipped one by one, so ["SPP", "BOGUS"] gives a list holding
                // only ServiceType.SPP.value() instead of failing the whole list.
                for (String str : arrayList) {
                    try {
                        serviceTypeList.add(ServiceType.valueOf(str).value());
                    } catch (Exception e) {
                    }
                }

                return serviceTypeList;
            }
        }
    };

    /**
     * Built on the main looper like mResponseHandler, and receives events only while subscribed
     * through setEventListener.
     */
    private EventHandler mEventHandler = new EventHandler(
            ScmConnector.getMainLooper()) {
        @Override
        public void handleEventMessage(CVMessage msg) {
            int eventId = msg.getEventID();
            DLog.v_service(TAG, "mEventHandler, handleEventMessage : " + eventId);

            // Routes by event ID. The three error events share one converter, and unknown IDs are
            // ignored without logging.
            switch (eventId) {
                case CMCommand.EVENT_CM_SERVICE_STATE:
                    cmStateChanged(msg);
                    break;

                case CMCommand.EVENT_DEVICE_ADDED:
                    deviceAdded(msg);
                    break;

                case CMCommand.EVENT_SCAN_FINISHED:
                    scanFinished(msg);
                    break;

                case CMCommand.EVENT_BOND_STATE_CHANGED:
                    bondStateChanged(msg);
                    break;

                case CMCommand.EVENT_LINK_STATE_CHANGED:
                    linkStateChanged(msg);
                    break;

                case CMCommand.EVENT_SERVICE_STATE_CHANGED:
                    serviceStateChanged(msg);
                    break;

                case CMCommand.EVENT_MSG_ACCESSORY_ERROR:
                case CMCommand.EVENT_SAP_AGENT_ERROR:
                case CMCommand.EVENT_WIFIP2P_CONNECTION_ERROR:
                    errorEventReceived(msg);
                    break;

                default:
                    break;
            }
        }

        // Each event method checks mEventListener before parsing, so events that arrive after the
        // listener is cleared do no work.
        private void errorEventReceived(CVMessage msg) {
            DLog.v_service(TAG, "errorEventReceived");

            if (mEventListener != null) {
                Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
                ScmWearableDeviceImpl device = new ScmWearableDeviceImpl(bundle);
                // SPP_FATAL is the fallback when the error-code string is missing or unknown; the
                // exception text is logged rather than rethrown.
                ErrorCode errorCode = ErrorCode.SPP_FATAL;

                try {
                    String str = msg.getBundle().getString(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE);
                    errorCode = ErrorCode.valueOf(str);
                    DLog.v_service(TAG, "errorCode : " + errorCode
                            + " str : " + str);
                } catch (Exception e) {
                    DLog.v_service(TAG, e.toString());
                }

                mEventListener.onError(device, errorCode.value());
            }
        }

        // Same conversion as errorEventReceived, but falls back to WIFIP2P_CONNECT_ERROR and logs
        // nothing.
        private void errorWifiP2pEventReceived(CVMessage msg) {

            if (mEventListener != null) {
                Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
                ScmWearableDeviceImpl device = new ScmWearableDeviceImpl(bundle);
                ErrorCode errorCode = ErrorCode.WIFIP2P_CONNECT_ERROR;

                try {
                    String str = msg.getBundle().getString(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE);
                    errorCode = ErrorCode.valueOf(str);
                } catch (Exception e) {
                }

                mEventListener.onError(device, errorCode.value());
            }
        }

        private void serviceStateChanged(CVMessage msg) {

            if (mEventListener != null) {
                Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
                ScmWearableDeviceImpl device = new ScmWearableDeviceImpl(bundle);
                // Service type and state are parsed in separate try blocks, so a bad state string
                // still keeps a valid service type; the fallbacks are SPP and DISCONNECTED.
                ServiceType serviceType = ServiceType.SPP;

                try {
                    String str = msg.getBundle().getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE);
                    serviceType = ServiceType.valueOf(str);

                } catch (Exception e) {
                    
                }

                ServiceState serviceState = ServiceState.DISCONNECTED;

                try {
                    String str = msg.getBundle().getString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE);
                    serviceState = ServiceState.valueOf(str);
                } catch (Exception e) {
                    
                }

                DLog.v_service(TAG, "serviceStateChanged : " + serviceType.value()
                        + ", " + serviceState.value());
                
                // Passes enum int values, matching the integers callers use with getServiceState
                // and connect.
                mEventListener.onServiceStateChanged(device, serviceType.value(),
                        serviceState.value());
            } else {
                DLog.v_service(TAG, "serviceStateChanged : mEventListener is null");
            }
        }

        // The link state falls back to DISCONNECTED when the string is missing or unknown.
        private void linkStateChanged(CVMessage msg) {

            if (mEventListener != null) {
                Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
                ScmWearableDeviceImpl device = new ScmWearableDeviceImpl(bundle);
                LinkState linkState = LinkState.DISCONNECTED;

                try {
                    String linkStateStr = msg.getBundle().getString(CMKey.BUNDLE_CMKEY_STRING_LINKSTATE);
                    linkState = LinkState.valueOf(linkStateStr);
                } catch (Exception e) {
                }

                mEventListener.onLinkStateChanged(device, linkState.value());
            }
        }

        // The bond state falls back to NONE when the string is missing or unknown.
        private void bondStateChanged(CVMessage msg) {

            if (mEventListener != null) {
                Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
                ScmWearableDeviceImpl device = new ScmWearableDeviceImpl(bundle);
                BondState bondState = BondState.NONE;

                try {
                    String bondStateStr = msg.getBundle().getString(CMKey.BUNDLE_CMKEY_STRING_BONDSTATE);

                    bondState = BondState.valueOf(bondStateStr);
                } catch (Exception e) {
                }

                mEventListener.onBondStateChanged(device, bondState.value());
            }
        }

        // Carries no payload; only tells the listener that scanning has ended.
        private void scanFinished(CVMessage msg) {
            if (mEventListener != null) {
                mEventListener.onScanFinished();
            }
        }

        // The device is built from the event bundle, and its BT link feature is read from that new
        // object and passed as the first argument.
        private void deviceAdded(CVMessage msg) {
            if (mEventListener != null) {
                Bundle bundle = (Bundle) msg.getBundle().getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);

                ScmWearableDevice device = new ScmWearableDeviceImpl(bundle);

                mEventListener.onDeviceAdded(device.getBTLinkFeature(), device);
            }
        }

        // The overall state falls back to CM_AVAILABLE when the state string is missing or does
        // not match a State constant.
        private void cmStateChanged(CVMessage msg) {
            if (mEventListener != null) {
                String str = "";
                
                State state = State.CM_AVAILABLE;

                try {
                    str = msg.getBundle().getString(CMKey.BUNDLE_CMKEY_STRING_CM_STATE);
                    
                    state = ScmController.State.valueOf(str);
                    
                } catch (Exception e) {
                }

                mEventListener.onStateChanged(state.value());
            }
        }
    };
}
