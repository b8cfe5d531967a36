/*
 * Runs firmware-update steps on a connected accessory over a socket link. Each public entry point
 * checks for a backend agent, prepares a SocketConnect, attaches a SocketReceiver, sends one
 * action (device info, delta transfer, install or reset) and then sets a shared static connecting
 * flag. The device-info response is routed by the stored FUMO status to a checker. Depending on
 * the status, the checker validates identity, memory, battery or firmware version, then posts an
 * event, reports a result code or starts the next request. Failure paths end in ConnectFail or
 * CopyFail, which clear the flag before raising UI events or agent calls.
 */
package com.welveza.tp;

import android.widget.Toast;

import com.welveza.XDMDmUtils;
import com.welveza.XDMSecReceiverApiCall;
import com.welveza.XDMServiceManager;
import com.welveza.adapter.XDMInitAdapter;
import com.welveza.agent.XDMAccessoryAgent;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBAccessory;
import com.welveza.db.file.XDBAccessoryInfo;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMEvent;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XCommonInterface;
import com.welveza.interfaces.XDMAccessoryInterface;
import com.welveza.interfaces.XDMDialogInterface;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XFOTAInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.ui.XUIDialogActivity;
import com.welveza.ui.handler.XDMToastHandler;
import com.sec.accessory.fotaprovider.socket.request.SocketActionGetDeviceInfo;
import com.sec.accessory.fotaprovider.socket.request.SocketActionInstallPackage;
import com.sec.accessory.fotaprovider.socket.request.SocketActionResetDevice;
import com.sec.accessory.fotaprovider.socket.request.SocketActionSendDelta;
import com.sec.accessory.fotaprovider.socket.request.SocketConnect;
import com.sec.accessory.fotaprovider.socket.request.SocketError;
import com.sec.accessory.fotaprovider.socket.request.SocketReceiver;
import com.sec.accessory.fotaprovider.socket.request.SocketResult;
import com.sec.android.fotaagent.ProcessExtra;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;
import com.sec.android.fotaprovider.util.FotaProviderUtil;
import com.sec.android.fotaprovider.util.StringChanger;

import java.io.File;
import java.util.Locale;

/**
 * This class is adapter connection class to S-Watch.
 */

public class XTPFileTransferAdapter implements XFOTAInterface, XDMAccessoryInterface, XDMInterface, XEventInterface, XCommonInterface {

    /**
     * Shared by every entry point in this class. It is set true only after a request has been
     * handed to SocketConnect, and cleared by response callbacks, ConnectFail, CopyFail or
     * CopyComplete.
     */
    private static boolean m_bConnectingToWatch = false;

    // External Function
    public static boolean FiletransferIsConnecting() {
        return m_bConnectingToWatch;
    }

    /**
     * Private, so only this class's request and callback paths can change the connecting state
     * that FiletransferIsConnecting reports.
     */
    private static void FiletransferSetConnecting(boolean bConnecting) {
        m_bConnectingToWatch = bConnecting;
    }

    // Copy
    public static void FiletransferSendDelta() {
        // Without a backend agent no socket can be prepared, so the copy is reported as failed at
        // once and the flag is left as it was.
        if (FotaProviderApplication.getBackendAgent() != null) {

            Log.I("trying to sendpkgreq");
            // The path comes from the file id registered for firmware data, so the delta must
            // already be stored under that id before this is called.
            String filepath = XDB.xdbFileGetNameFromCallerID(XDB.xdbGetFileIdFirmwareData());
            Log.I(filepath);
            File file = new File(filepath);
            if (file.exists()) {

                SocketConnect sc = new SocketConnect();
                // A false return means another socket operation is still running. This path
                // returns without calling CopyFail and without touching the flag, which still
                // belongs to the earlier request.
                if (!sc.onPrepare(FotaProviderApplication.getBackendAgent())) {
                    Log.W("Previous Progress is not finished..");
                    return;
                }
                SocketActionSendDelta sad = new SocketActionSendDelta();
                sad.setFilePath(file.getPath());
                SocketReceiver sr = new SocketReceiver() {

                    @Override
                    public void onResponse(SocketResult sresult, SocketError error) {
                        // Success needs both a non-null result and isSuccess. A null result with a
                        // null error still falls through to CopyFail.
                        if (sresult != null && sresult.isSuccess()) {
                            Log.I("receive to success transfer delta package");
                            CopyComplete();
                        } else {
                            if(error != null) {
                                Log.I("error: " + error.displayError());
                            }

                            // Low memory on the device is reported as a low-memory condition for
                            // the copy step, not as a copy failure. The early return keeps
                            // CopyFail from also firing, so the flag is cleared here instead.
                            if(error != null && error.getErrorState() == SocketError.ERROR_LOW_MEMORY) {
                                Log.I("Low Memory by Socket");
                                FiletransferSetConnecting(false);
                                XDMAccessoryAgent.xdmAccessoryLowMemory(XDMAccessoryInterface.XDMAccessoryCheckState.XDM_ACCESSORY_CHECK_COPY);
                                return;
                            }

                            // Reached for every other error state and for a null error.
                            CopyFail();
                        }
                    }

                    @Override
                    public void onFileProgress(int percent) {
                        Log.I(String.format(Locale.US,"Copying Percentage:%d%%", percent));
                        // Each percentage reported by the socket layer is passed straight to the
                        // accessory agent for display.
                        XDMAccessoryAgent.xdmAccessoryCopyProgress(percent);
                    }

                    @Override
                    public void onFileTransferStart() {
                        Log.I("Copying Progress Reset");
                        // Progress is forced back to 0 when the transfer begins, so a retry does
                        // not show the last attempt's percentage.
                        XDMAccessoryAgent.xdmAccessoryCopyProgress(0);
                    }
                };
                sad.setSocketReceiver(sr);
                sc.onRequest(sad);

                // Set only after onRequest, on the path where the request was actually sent; the
                // early returns above leave it unchanged.
                FiletransferSetConnecting(true);
                Log.I("Start to transfer delta package!");
            } else {
                Log.I("file.exists() false!");
                CopyFail();
            }
        } else {
            CopyFail();
        }
    }

    // Reset Devices
    public static void FileTransferResetDevice() {
        Log.I("");
        // Same request pattern as the delta copy, but a missing agent or a failed response ends in
        // ConnectFail instead of CopyFail.
        if (FotaProviderApplication.getBackendAgent() != null) {

            Log.I("trying to Reset Device");

            SocketConnect sc = new SocketConnect();
            if (!sc.onPrepare(FotaProviderApplication.getBackendAgent())) {
                Log.W("Previous Progress is not finished..");
                return;
            }
            SocketActionResetDevice sard = new SocketActionResetDevice();
            SocketReceiver sr = new SocketReceiver() {

                @Override
                public void onResponse(SocketResult sresult, SocketError serror) {
                    // Cleared before the result is checked, so both outcomes leave the flag false.
                    FiletransferSetConnecting(false);

                    if (sresult != null && sresult.isSuccess()) {
                        Log.I("receive to success Reset Device");
                        FiletransferSetConnecting(false);
                    } else {
                        // serror may be null here, in which case ConnectFail only raises the
                        // generic connect-fail event.
                        ConnectFail(serror);
                    }
                }

                @Override
                public void onFileProgress(int percent) {

                }

                @Override
                public void onFileTransferStart() {

                }
            };
            sard.setSocketReceiver(sr);
            sc.onRequest(sard);

            FiletransferSetConnecting(true);
        } else {
            // With no agent, ConnectFail(null) clears the flag and raises the generic connect-fail
            // event.
            ConnectFail(null);
        }
    }

    // Install
    public static void FileTransferInstallPackage() {
        Log.I("");
        // Can be called from CheckUpdateReady inside a device-info callback, after the status has
        // been set to 50.
        if (FotaProviderApplication.getBackendAgent() != null) {

            Log.I("trying to installpkgreq");

            SocketConnect sc = new SocketConnect();
            if (!sc.onPrepare(FotaProviderApplication.getBackendAgent())) {
                Log.W("Previous Progress is not finished..");
                return;
            }

            SocketActionInstallPackage saip = new SocketActionInstallPackage();
            SocketReceiver sr = new SocketReceiver() {
                @Override
                public void onResponse(SocketResult sresult, SocketError serror) {

                    // The dialog is removed before the result is checked, so it closes whether the
                    // install request succeeded or failed.
                    XUIDialogActivity.xuiDlgRemove();
                    FiletransferSetConnecting(false);

                    if (sresult != null && sresult.isSuccess()) {
                        Log.I("receive to success installpkgreq");

                        // The consumer info returned with a successful install response is written
                        // to the database before the in-progress state is announced.
                        sresult.getConsumerInfo().setConsumerDB();

                        XDMAccessoryAgent.xdmAccessoryUpdateInProgress();

                        // After the agent is marked as updating, an intent announces the
                        // in-progress update to the rest of the system.
                        FotaProviderUtil.sendIntentUpdateInProgress();
                    } else {
                        ConnectFail(serror);
                    }
                }

                @Override
                public void onFileProgress(int percent) {

                }

                @Override
                public void onFileTransferStart() {

                }
            };
            saip.setSocketReceiver(sr);
            sc.onRequest(saip);

            FiletransferSetConnecting(true);
        } else {
            ConnectFail(null);
        }
    }

    public static void FileTransferChangeDevice() {
        // Only status 0 starts a device change and the seven listed statuses report result "415".
        // Any other status, for example 65, leaves this method with no effect.
        Log.I("");

        int updstatus = XDBFumoAdp.xdbGetFUMOStatus();
        // 기기변경
        switch (updstatus) {
            case 0:
                XDMAccessoryAgent.xdmAccessoryDeviceChange();
                break;

            case 40:
            case 50:
            case 60:
            case 200:
            case 220:
            case 250:
            case 251:
                XDMAccessoryAgent.xdmAccessoryInstallFailed("415");
                break;
        }
    }

    // Connect
    public static void FileTransferCheckDeviceInfo(final XUIEventInterface.ACCESSORY_UIEVENT nEvent) {
        Log.I("nEvent: " + nEvent);

        // For the notification variant of the check, a non-zero stored status or initiated type
        // answers the caller with 0 straight away and never contacts the device.
        if(XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE_NOTI.equals(nEvent) && (XDBFumoAdp.xdbGetFUMOStatus() != 0 || XDBFumoAdp.xdbGetFUMOInitiatedType() != 0)) {
            XDMSecReceiverApiCall.getInstance().xdmAccessoryCheckDeviceCallback(0);
            return;
        }

        if (FotaProviderApplication.getBackendAgent() != null) {
            SocketConnect sc = new SocketConnect();
            if (!sc.onPrepare(FotaProviderApplication.getBackendAgent())) {
                Log.W("Previous Progress is not finished..");
                // When a previous socket operation is still active, the user sees a short toast
                // and the request is dropped; the flag keeps its current value.
                XDMToastHandler.xdmShowToast(XDMDmUtils.getContext().getString(StringChanger.STR_ACCESSORY_CONNECTING_WATCH), Toast.LENGTH_SHORT);
                return;
            }

            // Only in UI mode 1 is an event posted before the request. The download-check event is
            // mapped to the download-in-progress event, and every other event is posted unchanged.
            if (XDBFumoAdp.xdbGetUiMode() == 1) {
                switch(nEvent) {
                    case XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE:
                        XDMEvent.XDMSetEvent(null, XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE);
                        break;
                    case XUI_DM_ACCESSORY_CONNECTING_CHECK_DOWNLOAD:
                        XDMEvent.XDMSetEvent(null, XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_IN_PROGRESS);
                        break;
                    default:
                        XDMEvent.XDMSetEvent(null, nEvent);
                        break;
                }
            }

            SocketActionGetDeviceInfo sagdi = new SocketActionGetDeviceInfo();
            SocketReceiver sr = new SocketReceiver() {

                @Override
                public void onResponse(SocketResult sresult, SocketError serror) {
                    Log.I("Response.....B check device info");

                    // Cleared before dispatch because a handler may start a new request. For
                    // example, CheckUpdateReady can call FileTransferInstallPackage, which sets
                    // the flag true again.
                    FiletransferSetConnecting(false);

                    // Get Update Mode
                    int updstatus = XDBFumoAdp.xdbGetFUMOStatus();

                    // The status is read when the response arrives, not when the request was sent.
                    // Example: status 220 routes to CheckUpdateReady, and 65 routes to
                    // UpdateReport. A status not listed here, such as 10, does nothing further;
                    // the flag is already false.
                    switch (updstatus) {
                        case 0:
                            CheckDevice(sresult, serror);
                            break;
                        case 40:
                        case 250:
                            CheckCopy(sresult, serror);
                            break;
                        case 50:
                            CheckUpdateReady(sresult, serror);
                            break;
                        case 60:
                            CheckConsumerStatus(sresult, serror);
                            break;
                        case 65:
                        case 80:
                        case 100:
                            UpdateReport(sresult, serror);
                            break;
                        case 200:
                            CheckDownload(sresult, serror);
                            break;
                        case 220:
                            CheckUpdateReady(sresult, serror);
                            break;
                        case 251:
                            CheckUpdateReady(sresult, serror);
                            break;
                    }
                }

                @Override
                public void onFileProgress(int percent) {

                }

                @Override
                public void onFileTransferStart() {

                }
            };

            sagdi.setSocketReceiver(sr);
            sc.onRequest(sagdi);

            FiletransferSetConnecting(true);
        } else {
            // With no agent the caller is still answered, with 0, after the generic connect-fail
            // event.
            ConnectFail(null);
            XDMSecReceiverApiCall.getInstance().xdmAccessoryCheckDeviceCallback(0);
        }
    }

    // Check Device
    private static void CheckDevice(SocketResult sresult, SocketError serror) {
        // Handles the device-info response when the status is 0. It confirms that the reporting
        // device matches the stored accessory record and answers the caller with 1 or 0.
        Log.I("");

        if (sresult != null && sresult.isSuccess()) {
            ConsumerInfo info = sresult.getConsumerInfo();

            // The reported info is persisted only when it matches the stored identity, so a
            // mismatched device never overwrites the stored record.
            if (info != null && IsCorrectDevice(info)) {
                info.setConsumerDB();
                XDMSecReceiverApiCall.getInstance().xdmAccessoryCheckDeviceCallback(1);
            } else {
                Log.I("Check fail");
                XDMSecReceiverApiCall.getInstance().xdmAccessoryCheckDeviceCallback(0);
            }
        } else {
            if (serror != null) {
                // Connect, connection-lost, scanning and modified errors answer the caller with 0
                // and then continue to ConnectFail. The two device-identity errors return early
                // and skip ConnectFail. Any other state reaches ConnectFail without a callback.
                switch (serror.getErrorState()) {
                    case SocketError.ERROR_CONNECT:
                    case SocketError.ERROR_CONNECTION_LOST:
                        XDMSecReceiverApiCall.getInstance().xdmAccessoryCheckDeviceCallback(0);
                        break;
                    case SocketError.ERROR_DIFFERENT_DEVICE:
                        Log.E("Socket error is different device. reset data and re-register!!");
                        // The check dialog is removed only if it is the one showing, so other
                        // dialogs stay open.
                        if (XUIDialogActivity.xuiCheckDlg(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_CONNECTING_CHECK_DEVICE.ordinal())) {
                            XUIDialogActivity.xuiDlgRemove();
                        }
                        FiletransferSetConnecting(false);
                        // Actions are blocked before the different-device event is sent, so
                        // nothing else starts while that event is being handled.
                        FotaProviderState.blockActionDuringChangedDeviceProcess();
                        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_ACCESSORY_DIFFERENT_DEVICE, null, null);
                        return;
                    case SocketError.ERROR_CHANGED_DEVICE_ID_TYPE:
                        Log.I("Socket error is changed device id. reset data and re-register!!");
                        // For a changed device id, the stored device info is handed to
                        // ProcessExtra to be changed, and no failure UI is shown.
                        new ProcessExtra().changeDeviceInfo();
                        return;
                    case SocketError.ERROR_CONSUMER_SCANNING:
                    case SocketError.ERROR_CONSUMER_MODIFIED:
                        XDMSecReceiverApiCall.getInstance().xdmAccessoryCheckDeviceCallback(0);
                        break;
                }
            }

            ConnectFail(serror);
        }
    }

    // Check Download
    private static void CheckDownload(SocketResult sresult, SocketError serror) {
        // Handles the device-info response when the status is 200, which is the step taken before
        // download.
        Log.I("");

        XUIDialogActivity.xuiDlgRemove();

        // Blocked errors (the three common states plus MDM blocked) are turned into an
        // install-failed result code and bypass ConnectFail.
        if (serror != null && isBlockedSocketErrorStateIncludedMdmState(serror.getErrorState())) {
            handleBySocketErrorState(serror.getErrorState());
            return;
        }

        if (sresult != null && sresult.isSuccess()) {
            ConsumerInfo info = sresult.getConsumerInfo();
            if (info != null) {
                // The info is persisted before the memory check, so the database holds the
                // reported values even when the download is refused.
                info.setConsumerDB();

                // Example: with an object size of 20000000, the device needs more than 40000000
                // free. A report of 35000000 therefore takes the low-memory path.
                if (!IsAvailableGearMemoryForDownloadAndCopy(info.getMemorySize())) {
                    Log.I("Low Memory");
                    XDMAccessoryAgent.xdmAccessoryLowMemory(XDMAccessoryInterface.XDMAccessoryCheckState.XDM_ACCESSORY_CHECK_DONWLOAD);
                } else {
                    XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_CONNECT, null, null);
                }
                // This return also skips ConnectFail. A successful result with null info falls
                // through to ConnectFail(serror) instead, and serror may be null there.
                return;
            }
        }

        ConnectFail(serror);
    }

    // Check Copy
    private static void CheckCopy(SocketResult sresult, SocketError serror) {
        // Handles the device-info response when the status is 40 or 250. The flow matches
        // CheckDownload, with a battery check added before the copy event.
        Log.I("");

        XUIDialogActivity.xuiDlgRemove();

        if (serror != null && isBlockedSocketErrorStateIncludedMdmState(serror.getErrorState())) {
            handleBySocketErrorState(serror.getErrorState());
            return;
        }

        if (sresult != null && sresult.isSuccess()) {
            ConsumerInfo info = sresult.getConsumerInfo();
            if (info != null) {
                info.setConsumerDB();

                // Memory is checked before battery, so a device low on both is reported only as
                // low memory.
                if (!IsAvailableGearMemoryForDownloadAndCopy(info.getMemorySize())) {
                    Log.I("Low Memory");
                    XDMAccessoryAgent.xdmAccessoryLowMemory(XDMAccessoryInterface.XDMAccessoryCheckState.XDM_ACCESSORY_CHECK_COPY);
                } else if (!IsAvailableGearBattery(info.getBatteryLevel())) {
                    Log.I("Low Battery");
                    XDMAccessoryAgent.xdmAccessoryLowBattery(XDMAccessoryInterface.XDMAccessoryCheckState.XDM_ACCESSORY_CHECK_COPY);
                } else {
                    // Once both checks pass, the copy step is started through the message queue
                    // rather than by calling FiletransferSendDelta directly.
                    XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_ACCESSORY_COPY, null, null);
                }
                return;
            }
        }

        ConnectFail(serror);
    }

    // Check Update Ready
    private static void CheckUpdateReady(SocketResult sresult, SocketError serror) {
        // Handles the device-info response when the status is 50, 220 or 251. It decides whether
        // the install request may be sent.
        Log.I("");

        XUIDialogActivity.xuiDlgRemove();

        if (serror != null && isBlockedSocketErrorStateIncludedMdmState(serror.getErrorState())) {
            handleBySocketErrorState(serror.getErrorState());
            return;
        }

        if (sresult != null && sresult.isSuccess()) {
            ConsumerInfo info = sresult.getConsumerInfo();
            // This is the firmware version stored for the accessory, read before the response is
            // examined so it can be compared with the device's report.
            String fw = XDBAccessory.xdbAccessoryGetFwVersion();
            if (info != null) {
                info.setConsumerDB();
                int status = info.getStatus();

                // Any consumer state other than ready-to-update ends the flow with result "414".
                // The persisted info still reflects what the device reported.
                if (status != ConsumerInfo.CONSUMER_STATE_READY_TO_UPDATE) {
                    XDMAccessoryAgent.xdmAccessoryInstallFailed("414");
                    return;
                }

                Log.I("Check Fw version " + fw + " : " + info.getFWVersion());
                // 체크 순서주의
                if (!IsAvailableGearMemoryForInstall(info.getMemorySize())) {
                    Log.I("Low Memory");
                    XDMAccessoryAgent.xdmAccessoryLowMemory(XDMAccessoryInterface.XDMAccessoryCheckState.XDM_ACCESSORY_CHECK_INSTALL);
                } else if (!IsAvailableGearBattery(info.getBatteryLevel())) {
                    Log.I("Low Battery");
                    XDMAccessoryAgent.xdmAccessoryLowBattery(XDMAccessoryInterface.XDMAccessoryCheckState.XDM_ACCESSORY_CHECK_INSTALL);
                } else if (!fw.equals(info.getFWVersion())) {
                    XDMAccessoryAgent.xdmAccessoryInstallFailed("403");
                } else {
                    // The status is set to 50 before the install request, so a later device-info
                    // response routes back to this method through case 50.
                    XDBFumoAdp.xdbSetFUMOStatus(50);
                    FileTransferInstallPackage();
                }

                return;
            }
        }

        ConnectFail(serror);
    }

    // Check ConsumerInfo Status
    private static void CheckConsumerStatus(SocketResult sresult, SocketError serror) {
        // Handles the device-info response when the status is 60. Here only the three common
        // blocked states are diverted, so an MDM-blocked error is not converted into a result code
        // by this method.
        Log.I("");

        XUIDialogActivity.xuiDlgRemove();

        if (serror != null && isBlockedSocketErrorStateForCommon(serror.getErrorState())) {
            handleBySocketErrorState(serror.getErrorState());
            return;
        }
        // An unsuccessful result with an error outside the common set ends here, with no further
        // call.
        if (sresult != null && sresult.isSuccess()) {
            ConsumerInfo info = sresult.getConsumerInfo();
            if (info != null) {
                int status = info.getStatus();
                // Every state except update-in-progress reports result "410" and resets the local
                // info to INIT. Update-in-progress goes to ConnectFail, and any state not listed
                // is only persisted.
                switch (status) {
                    case ConsumerInfo.CONSUMER_STATE_INIT:
                    case ConsumerInfo.CONSUMER_STATE_DOWNLOAD_FAILED:
                    case ConsumerInfo.CONSUMER_STATE_DOWNLOAD_IN_PROGRESS:
                    case ConsumerInfo.CONSUMER_STATE_READY_TO_UPDATE:
                        XDMInitAdapter.xdmAccessoryUpdateResultSetAndReport("410");
                        info.setStatus(ConsumerInfo.CONSUMER_STATE_INIT);
                        break;
                    case ConsumerInfo.CONSUMER_STATE_UPDATE_IN_PROGRESS:
                        ConnectFail(serror);
                        break;
                    case ConsumerInfo.CONSUMER_STATE_UPDATE_TO_REPORTING:
                        XDMInitAdapter.xdmAccessoryUpdateResultSetAndReport("410");
                        info.setStatus(ConsumerInfo.CONSUMER_STATE_INIT);
                        break;
                }

                // Runs after any reset above, so a reported "410" is stored together with the INIT
                // state.
                info.setConsumerDB();
            }
        }
    }

    /**
     * Used by the download, copy and update-ready checks. It extends the common set with the
     * MDM-blocked state.
     */
    private static boolean isBlockedSocketErrorStateIncludedMdmState(int socketErrorState) {
        if (isBlockedSocketErrorStateForCommon(socketErrorState)) {
            return true;
        }

        if (socketErrorState == SocketError.ERROR_CONSUMER_MDM_BLOCKED) {
            return true;
        }

        return false;
    }

    /**
     * Maps each blocked state to its install-failed result code: "415", "414", "450" or "462". A
     * state outside the four cases is silently ignored.
     */
    private static void handleBySocketErrorState(int socketErrorState) {
        switch (socketErrorState) {
            case SocketError.ERROR_DIFFERENT_DEVICE:
                Log.I("Socket error is different device. send result watch change");
                XDMAccessoryAgent.xdmAccessoryInstallFailed("415");
                break;
            case SocketError.ERROR_CHANGED_DEVICE_ID_TYPE:
                Log.I("Socket error is changed device id. send result watch reset");
                XDMAccessoryAgent.xdmAccessoryInstallFailed("414");
                break;
            case SocketError.ERROR_CONSUMER_MODIFIED:
                Log.I("Socket error is rooting device. send result watch rooting");
                XDMAccessoryAgent.xdmAccessoryInstallFailed("450");
                break;
            case SocketError.ERROR_CONSUMER_MDM_BLOCKED:
                Log.I("Socket error is mdm blocked. send result watch mdm blocked");
                XDMAccessoryAgent.xdmAccessoryInstallFailed("462");
                break;
            default:
                break;
        }
    }

    private static void UpdateReport(SocketResult sresult, SocketError serror) {
        // Handles the device-info response when the status is 65, 80 or 100. It sends the stored
        // update result once the device is reachable.
        Log.I("");

        XUIDialogActivity.xuiDlgRemove();

        if (sresult != null && sresult.isSuccess()) {
            XDMInitAdapter.xdmAccessoryUpdateResultReport();
        } else {

            if (serror != null) {
                Log.I("Check error state : " + serror.displayError());
                switch (serror.getErrorState()) {
                    // A changed device id still leads to the result being reported, instead of to
                    // a connect failure.
                    case SocketError.ERROR_CHANGED_DEVICE_ID_TYPE:
                        Log.I("Socket error is changed device id. send result watch reset");
                        XDMInitAdapter.xdmAccessoryUpdateResultReport();
                        return;
                }
            }

            ConnectFail(serror);
        }
    }

    private static boolean IsCorrectDevice(ConsumerInfo info) {
        // With no stored accessory record the device can never match, so the check fails.
        XDBAccessoryInfo accinfo = XDBAccessory.xdbAccessoryGetInfo();
        if (accinfo == null) {
            return false;
        }

		/* Check Device Id, Model, CC */
        if (!accinfo.m_deviceid.equals(info.getDeviceID()) ||
                !accinfo.m_model.equals(info.getModelName()) ||
                !accinfo.m_cc.equals(info.getCustomerCode())) {
            return false;
        }

        return true;
    }

    /**
     * Free memory must exceed both 31457280 and twice the object size. Example: with an object
     * size of 10000000, doubling gives 20000000, which is below the floor, so 31457281 passes and
     * 31457280 fails.
     */
    private static boolean IsAvailableGearMemoryForDownloadAndCopy(long gearFreeMemory) {
        Log.I("Gear FreeSpace : " + gearFreeMemory);
        Log.I("Delta Size   : " + XDBFumoAdp.xdbGetObjectSizeFUMO());
        if (gearFreeMemory <= 31457280L || gearFreeMemory <= XDBFumoAdp.xdbGetObjectSizeFUMO() * 2) {
            return false;
        }
        return true;
    }

    /**
     * Same floor as download and copy, but the object size counts only once. Example: with an
     * object size of 40000000, free memory must exceed 40000000.
     */
    private static boolean IsAvailableGearMemoryForInstall(long gearFreeMemory) {
        Log.I("Gear FreeSpace : " + gearFreeMemory);
        Log.I("Delta Size   : " + XDBFumoAdp.xdbGetObjectSizeFUMO());
        if (gearFreeMemory <= 31457280L || gearFreeMemory <= XDBFumoAdp.xdbGetObjectSizeFUMO() * 1) {
            return false;
        }
        return true;
    }

    /**
     * A level of 15 passes and 14 fails.
     */
    private static boolean IsAvailableGearBattery(int gearBattery) {
        Log.I("Gear Battery Level : " + gearBattery);
        if (gearBattery < 15) {
            return false;
        }
        return true;
    }

    /**
     * Shared failure path for the connect, reset, install and check flows. Except where it returns
     * early, it ends with the generic connect-fail UI event.
     */
    private static void ConnectFail(SocketError error) {
        Log.I("");
        // Cleared first, so the next request can start even if a later step here ends the service.
        FiletransferSetConnecting(false);

        if (XUIDialogActivity.xuiCheckDlg(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_CONNECTING_CHECK_DEVICE.ordinal())) {
            XUIDialogActivity.xuiDlgRemove();
        }

        // At status 200 a failed connection also cancels the pending download through the message
        // queue.
        if(XDBFumoAdp.xdbGetFUMOStatus() == 200) {
            XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_USER_CANCEL_DOWNLOAD, null, null);
        }

        if (error != null) {
            Log.I("Check error state : " + error.displayError());
            switch (error.getErrorState()) {
                case SocketError.ERROR_CONSUMER_SCANNING:
                    // Records that scanning was seen before the UI event is posted and the service
                    // is stopped.
                    XDMSecReceiverApiCall.getInstance().setSysScopeScanned(true);
                    XDMEvent.XDMSetEvent(null, XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_SYSCOPE_SCANNING);
                    // Scanning and modified errors stop the service and return, so the generic
                    // connect-fail event is not raised.
                    XDMServiceManager.getInstance().xdmStopService();
                    return;
                case SocketError.ERROR_CONSUMER_MODIFIED:
                    XDMEvent.XDMSetEvent(null, XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_SYSCOPE_MODIFIED);
                    XDMServiceManager.getInstance().xdmStopService();
                    return;
                case SocketError.ERROR_CONSUMER_MDM_BLOCKED:
                    // MDM blocked reports result "462" instead of a connect failure.
                    XDMAccessoryAgent.xdmAccessoryInstallFailed("462");
                    return;
            }
        }

        XDMEvent.XDMSetEvent(null, XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECT_FAIL);
    }

    private static void CopyFail() {
        Log.I("");
        // The flag is cleared before the agent is told, because the agent may trigger a new
        // request right away.
        FiletransferSetConnecting(false);
        XDMAccessoryAgent.xdmAccessoryCopyFail();
    }

    private static void CopyComplete() {
        Log.I("");
        // Cleared before the agent is notified, for the same reason as in CopyFail.
        FiletransferSetConnecting(false);
        XDMAccessoryAgent.xdmAccessoryCopyComplete();
    }

    /**
     * These are the three error states that every status check treats as a final result rather
     * than a retryable connection failure.
     */
    private static boolean isBlockedSocketErrorStateForCommon(int socketErrorState) {
        switch (socketErrorState) {
            case SocketError.ERROR_DIFFERENT_DEVICE:
            case SocketError.ERROR_CHANGED_DEVICE_ID_TYPE:
            case SocketError.ERROR_CONSUMER_MODIFIED:
                return true;
        }

        return false;
    }
}
