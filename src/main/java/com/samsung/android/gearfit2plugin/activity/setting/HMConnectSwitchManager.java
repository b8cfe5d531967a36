/*
 * Drives a connect/disconnect toggle for the wearable at a Bluetooth address and reports results
 * as empty messages to an optional handler supplied by the caller. onClickConnection picks a
 * branch from ConnectionManager's current status. The disconnect branch and the "Wingtip" connect
 * branch both go through show_disconnect_dialog, whose OK listener does the actual work. connect
 * first makes sure Bluetooth is on and then hands off to ConnectionUtil.connectDevice. The dialog
 * field and mShowConnectDialog are shared state: they are set during the click and read later by
 * listeners.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.ConnectionUtil;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;

public class HMConnectSwitchManager {
    private static final String TAG = "HMConnectSwitchManager";
    /**
     * This class itself sends only DISCONNECT_SUCCESSFUL (1) and CONNECT_CANCEL_CONFIRMED_BY_USER
     * (0) to mSwitchOperationHandler; the handler is also passed on to
     * ConnectionUtil.connectDevice.
     */
    public static final int CONNECT_SUCCESSFUL = 2;
    public static final int DISCONNECT_SUCCESSFUL = 1;
    public static final int DISCONNECTED = 0;
    public static final int CONNECTED = 1;
    public static final int CONNECTION_FAILED = -1;
    public static final int CONNECT_CANCEL_CONFIRMED_BY_USER = 0;
    /**
     * Values for request_from in onClickConnection. Only MORE_OPTION and CONN_STATUS_TAB change
     * behaviour; any other value takes the default path.
     */
    public static final int REQUEST_FROM_MORE_OPTION = 0;
    public static final int REQUEST_FROM_CONNECTIONS_GROUP = 1;
    public static final int REQUEST_FROM_CONN_STATUS_TAB = 2;
    public static final int REQUEST_FROM_NOT_FROM_USER = -1;

    /**
     * May be null on hardware without Bluetooth, so connect checks it before use.
     */
    private BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
    private Context mContext = null;
    private String mBTAddress;
    private HostManagerInterface mHostManagerInterface;
    /**
     * Stays null when the context is null, yet the Wingtip branch and show_disconnect_dialog
     * dereference it, so those paths need a non-null context.
     */
    private Resources mResources = null;

    /**
     * The handler and the switch are both null with the two-argument constructor, and every use
     * below checks for null.
     */
    private Handler mSwitchOperationHandler;
    private Switch mConnectionSwitch = null;

    /**
     * Holds the most recently built dialog; its own button listeners and dismissDisconnectDialog
     * use this field to close it.
     */
    private CommonDialog disconnect_dialog = null;
    /**
     * Set on each connect click from request_from and read when connect runs, which may happen
     * later from the dialog's OK listener.
     */
    private boolean mShowConnectDialog = true;

    public HMConnectSwitchManager(Context context, String BTAddress,
            Handler handler, Switch connectionSwitch) {
        this.mContext = context;
        this.mBTAddress = BTAddress;
        if (context != null) {
            mResources = context.getResources();
        }

        mHostManagerInterface = HostManagerInterface.getInstance();
        mSwitchOperationHandler = handler;
        mConnectionSwitch = connectionSwitch;
    }

    public HMConnectSwitchManager(Context context, String BTAddress) {
        this(context, BTAddress, null, null);
    }

    public void setDeviceId(String BTAddress){
        mBTAddress = BTAddress;
    }

    /**
     * Acts on the switch passed in, not on mConnectionSwitch.
     */
    public void syncConnectSwitchwithConnectStatus(boolean isConnected, Switch connectionSwitch) {
        if(connectionSwitch == null) {
            Log.d(TAG, "connection switch null : return ");
            return;
        }
        Log.d(TAG, "syncConnectSwitch : " + isConnected);
        connectionSwitch.setChecked(isConnected);
    }

    public void dismissDisconnectDialog() {
        Log.d(TAG, "dismissDisconnectDialog()::dialog = " + disconnect_dialog);
        if ((disconnect_dialog != null) && (disconnect_dialog.isShowing())) {
            disconnect_dialog.dismiss();
        }
    }

    public void onClickConnection(final int request_from) {
        // CONNECT <-> DISCONNECT toggle
        if (ConnectionManager.getInstance().getConnectionStatus()) { // PROCESSING DISCONNECTION

            HostManagerInterface.getInstance().logging(TAG, "onClickConnection() - CONNECTED");

            Log.d(TAG, "ConnectionSwitch : set enabled");
            // The switch is re-enabled in both branches before any dialog is shown or any
            // connection call is made.
            if (mConnectionSwitch != null) {
                mConnectionSwitch.setEnabled(true);
            }

            // Nothing is disconnected until the user presses OK; the message names the device by
            // the alias looked up for mBTAddress.
            show_disconnect_dialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // start disconnection
                    if (request_from == REQUEST_FROM_MORE_OPTION) {
                        LoggerUtil.insertLog(mContext, "C005");
                    }
                    // In this result handler, what 0 means success and 1 means timeout, the
                    // reverse of connect's handler where 1 is success. Only success is forwarded,
                    // as DISCONNECT_SUCCESSFUL.
                    ConnectionUtil.disconnectDevice(mBTAddress, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 0: // disconnection succeeded
                                    Log.d(TAG, "CM::Receive disconnect success!");

                                    if (mSwitchOperationHandler != null) {
                                        mSwitchOperationHandler.sendEmptyMessage(DISCONNECT_SUCCESSFUL);
                                    }
                                    break;

                                case 1: // disconnection failed
                                    Log.d(TAG, "CM::Receive disconnect fail(time out)!");
                                    break;
                            }
                        }
                    }, mContext);
                    // Sent as soon as the request is issued, before any result arrives, so the
                    // caller first sees 0 and may later see 1.
                    if (mSwitchOperationHandler != null) {
                        mSwitchOperationHandler.sendEmptyMessage(CONNECT_CANCEL_CONFIRMED_BY_USER);
                    }

                    disconnect_dialog.dismiss();
                }
            }, ConnectionUtil.getDeviceAliasName(mBTAddress));
        } else { // PROCESSING CONNECTION
            HostManagerInterface.getInstance().logging(TAG, "onClickConnection() - DISCONNECTED");

            // For example, a tap from more options (0) logs "H007" and keeps the connect dialog
            // flag true. A tap from the status tab (2) sets it false, and connect then passes
            // false to setShowDialogFlag.
            if (request_from == REQUEST_FROM_MORE_OPTION) {
                LoggerUtil.insertLog(mContext, "H007");
                mShowConnectDialog = true;
            } else if (request_from == REQUEST_FROM_CONN_STATUS_TAB) {
                mShowConnectDialog = false;
            } else {
                mShowConnectDialog = true;
            }

            Log.d(TAG, "ConnectionSwitch : set enabled");
            if (mConnectionSwitch != null) {
                mConnectionSwitch.setEnabled(true);
            }

            // When the reported wearable is "Wingtip", the same confirmation dialog is shown using
            // the gear_fit string, and connecting waits for OK; otherwise connect starts at once.
            if ("Wingtip".equals(ConnectionUtil.getConnectedWearable(mContext))) {
                show_disconnect_dialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connect(mShowConnectDialog);
                        disconnect_dialog.dismiss();
                    }
                }, mResources.getString(R.string.gear_fit));
            } else {
                connect(mShowConnectDialog);
            }
        }
    }

    private void show_disconnect_dialog(View.OnClickListener listener,
            String aliasName) {
        // If a dialog is already showing, this returns and the new listener is not attached; the
        // earlier dialog keeps its own listener.
        if (disconnect_dialog != null && disconnect_dialog.isShowing())
            return;

        disconnect_dialog = new CommonDialog(mContext, 1, 0, 3);
        disconnect_dialog.createDialog();
        disconnect_dialog.setTitle(mContext.getResources().getString(R.string.title_alertdialog_disconnect_popup));
        disconnect_dialog.setTextToOkBtn(mContext.getResources().getString(R.string.popupmenu_disconnect));

        // Falls back to the current device id so the feature check below has an address.
        if (null == mBTAddress) {
            mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        }
        // The gear_fit alias (Wingtip path) always gets the new-device text. Otherwise the text
        // depends on whether the device supports the SCS feature. The U+202A left-to-right
        // embedding character keeps the alias rendering left to right inside right-to-left text.
        if (aliasName != null && aliasName.equalsIgnoreCase(mResources.getString(R.string.gear_fit))) {
            disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_new_device_content, "\u202a" + aliasName));
        } else {
            if (Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_SCS)) {
                disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_description, "\u202a" + aliasName));
            } else {
                disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_new_device_content, "\u202a" + aliasName));
            }
        }
        disconnect_dialog.setOkBtnListener(listener);

        // Cancel only closes the dialog; no message goes to the handler and no connection state
        // changes.
        disconnect_dialog.setCancelBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "disconnect canceled");
                disconnect_dialog.dismiss();
            }
        });
        disconnect_dialog.show();
    }

    private void connect(boolean isShowConnectDialog) {

        // With Bluetooth off, this only asks to enable it and returns without connecting; nothing
        // in this class retries the connection afterwards.
        if ((mBTAdapter != null) && (!mBTAdapter.isEnabled())) {
            mBTAdapter.enable();
            Log.d(TAG, "BT off...turn on BT by gearfit2plugin.");
            return;
        }

        // Set before connectDevice so the flag is in place when the connection attempt starts.
        ConnectionUtil.setShowDialogFlag(isShowConnectDialog);
        ConnectionUtil.connectDevice(mBTAddress, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Checked on every result message; when the interface instance is null, the result
                // is ignored.
                if (mHostManagerInterface == null) {
                    Log.d(TAG, "mHostManagerInterface is null. return this handler.");
                    return;
                }

                // Result codes are 1 for success, 0 for failure and -1 for timeout. Only failure
                // gives the user feedback: a long toast naming the device.
                switch (msg.what) {
                    case 1: // connection succeeded
                        Log.d(TAG, "CM::success to connect");
                        break;
                    case 0: // connection failed
                        Log.d(TAG, "CM::call setConnectionText from connect fail");
                        if (mContext != null) {
                            Resources rs = mContext.getResources();

                            // Prefers the name stored in the device registry, and falls back to
                            // the HostManagerUtils alias when no registry row exists.
                            DeviceRegistryData savedDeviceRegistryData = getDeviceRegistryDataByDeviceId(mBTAddress, mContext);
                            String aliasName;
                            if (savedDeviceRegistryData == null) {
                                aliasName = HostManagerUtils.getAliasName(mBTAddress);
                            } else {
                                aliasName = savedDeviceRegistryData.deviceName;
                            }
                            if (rs != null) {
                                Toast.makeText(mContext, rs.getString(R.string.connection_failed_toast, aliasName), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case -1: // connection timed out
                        Log.d(TAG, "CM::HMConnectSwitchManager() : connection failed (timeout) ");
                        break;
                }

            }
        }, mContext, mSwitchOperationHandler);
    }

    /**
     * Queries the registry by device id and returns the first matching row, or null when the query
     * returns no rows.
     */
    public static DeviceRegistryData getDeviceRegistryDataByDeviceId(String DeviceID, Context context) {
        Log.d(TAG, "getDeviceRegistryDataByDeviceId Id : " + DeviceID);

        RegistryDbManagerWithProvider manager = new RegistryDbManagerWithProvider();
        ArrayList<DeviceRegistryData> dataList = (ArrayList<DeviceRegistryData>) manager.queryDevicebyDeviceIdRegistryData(DeviceID, context);

        if (dataList.size() != 0) {
            return dataList.get(0);
        } else {
            Log.e(TAG, "getDeviceRegistryDataByDeviceId has 0 value");
            return null;
        }

    }

}
