/*
 * Holds the install-confirmation logic and postpone bookkeeping in one process-wide singleton, and
 * keeps its state in XDBPostPoneAdp and XDBFumoAdp. The presenter calls initializeInstall when the
 * screen opens, then one of startInstall, postponeByMode or cancel: startInstall and cancel reset
 * the stored postpone counters, and postponeByMode raises the count and schedules an alarm one day
 * ahead. isForceInstall checks the stored force flag and counts to decide whether Later is dropped
 * and a 30-second countdown starts. The nested handler ticks once a second on its own thread and
 * calls startInstall at zero. The text getters supply the head, the cautions and the button titles
 * for the shared full-screen layout.
 */
package com.welveza.ui.installconfirm;

import com.welveza.XDMDmUtils;
import com.welveza.adapter.XDMDevinfAdapter;
import com.welveza.adapter.XDMInitAdapter;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBPostPoneAdp;
import com.welveza.db.file.XDBPostPoneInfo;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.interfaces.XUIInterface;
import com.welveza.tp.XTPFileTransferAdapter;
import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsModel;
import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.manager.NotificationType;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.util.GeneralUtil;
import com.sec.android.fotaprovider.util.StringChanger;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class XUIInstallConfirmModel extends XUIFullscreenWithBottomButtonsModel {

    /**
     * Built eagerly, and it owns the countdown field, so at most one countdown is tracked across
     * all activity instances.
     */
    private static final XUIInstallConfirmModel instance = new XUIInstallConfirmModel();
    /**
     * Null when no countdown runs; set by startForceInstallCount and cleared by
     * stopForceInstallCount.
     */
    private XUIForceInstallCountDownHandler forceInstallCountDownHandler;

    public static XUIInstallConfirmModel getInstance() {
        return instance;
    }

    protected void initializeInstall() {
        Log.I("Postpone count: " + getPostponeCount());
        // Any pending postpone alarm is dropped while the confirmation is shown; only
        // postponeByMode or updateAndRestartPostpone set a new one.
        XDMDmUtils.getInstance().xdmStopAlarm(XUIInterface.XUI_ALARM_ID_POSTPONE);
    }

    protected void startInstall() {
        Log.I("");
        // Stopping the countdown first keeps its next tick from calling startInstall a second time
        // after Install now is pressed.
        stopForceInstallCount();
        // Clears postpone state, so a later confirmation starts again with all its allowed
        // postpones.
        XDBPostPoneAdp.xdbSetPostponeStatus(0);
        XDBPostPoneAdp.xdbSetPostponeCount(0);
        XDBPostPoneAdp.xdbSetPostponeWifiCount(0);
        // Hands control to the file-transfer layer with the check-install event; the install
        // continues from there.
        XTPFileTransferAdapter.FileTransferCheckDeviceInfo(XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_INSTALL);
    }

    /**
     * Clears the postpone counters as startInstall does, then stores fixed UI-mode and
     * initiated-type values, reports the fixed result code "473" and resets the device link.
     */
    protected void cancel() {
        Log.I("");
        XDBPostPoneAdp.xdbSetPostponeStatus(0);
        XDBPostPoneAdp.xdbSetPostponeCount(0);
        XDBPostPoneAdp.xdbSetPostponeWifiCount(0);
        XDBFumoAdp.xdbSetUiMode(2);
        XDBFumoAdp.xdbSetFUMOInitiatedType(0);
        XDMInitAdapter.xdmAccessoryUpdateResultSetAndReport("473");
        XTPFileTransferAdapter.FileTransferResetDevice();
    }

    protected void postponeByMode(int mode) {
        Log.I("");
        XDBPostPoneInfo pPostInfo = XDBPostPoneAdp.xdbGetPostPoneInfo();
        // A missing record leaves everything as it was, including any running alarm.
        if (pPostInfo == null) {
            Log.W("postpone data from database is null. return without any action");
            return;
        }
        XDMDmUtils.getInstance().xdmStopAlarm(XUIInterface.XUI_ALARM_ID_POSTPONE);
        // The count grows before it is saved. At the max count, isAvailablePostponeCount turns false
        // and the left button becomes Cancel.
        pPostInfo.nPostPoneCount = pPostInfo.nPostPoneCount + 1;
        pPostInfo.CurrentVersion = XDMDevinfAdapter.xdmDevAdpGetFirmwareVersion();
        // Fills the current time, the one-day length and the end time on the record before it is
        // saved.
        generatePostponeTimeInfoByMode(pPostInfo, mode);
        setPostponeInfoToDB(pPostInfo);
        // Only in an accepted update state is the status set to 220 and the postpone status to 3,
        // with a notification shown; otherwise the postpone status becomes 0.
        if (isAvailableToSetPostponeByFumoStatus() == true) {
            XDBFumoAdp.xdbSetFUMOStatus(220);
            XDBPostPoneAdp.xdbSetPostponeStatus(3);
            showPostponeNotification();
        } else {
            XDBPostPoneAdp.xdbSetPostponeStatus(0);
        }
        // The alarm is started in both branches, at the end time just saved.
        startPostponeTimer(pPostInfo.tEndTime);
    }

    private void startPostponeTimer(long tEndTime) {
        Log.I("");
        XDMDmUtils.getInstance().xdmStartAlarm(tEndTime);
    }

    /**
     * The mode has no effect, because getPostponeTime returns one day for every mode: a call at t
     * ms sets tEndTime to about t + 86,400,000. The two clock reads can differ by a few ms, so
     * tEndTime may be slightly later than tCurrentTime + nPostPoneTime.
     */
    private void generatePostponeTimeInfoByMode(XDBPostPoneInfo postpInfo, int mode) {
        postpInfo.tCurrentTime = System.currentTimeMillis();
        postpInfo.nPostPoneTime = getPostponeTime(mode);
        postpInfo.tEndTime = System.currentTimeMillis() + postpInfo.nPostPoneTime;
        Log.H("PostPoneTime :" + GeneralUtil.convertMillisToDateTime(postpInfo.tEndTime));
    }

    private void setPostponeInfoToDB(XDBPostPoneInfo postpInfo) {
        XDBPostPoneAdp.xdbSetPostPoneInfo(postpInfo);
    }

    private boolean isAvailableToSetPostponeByFumoStatus() {
        int fotaStatus = XDBFumoAdp.xdbGetFUMOStatus();

        // Any stored status other than these three blocks recording a postpone state and leaves
        // the status unchanged.
        return fotaStatus == 220
                || fotaStatus == 50
                || fotaStatus == 251;
    }

    /**
     * Fills in missing postpone times and restarts the postpone notification and alarm
     * if a postpone is waiting.
     */
    public void updateAndRestartPostpone() {
        Log.I("");
        XDBPostPoneInfo pPostInfo = XDBPostPoneAdp.xdbGetPostPoneInfo();
        if (pPostInfo == null) {
            Log.W("postpone data from database is null. return without any action");
            return;
        }

        // Both fields at zero mean the record holds no times; it then gets a one-day window from
        // now, saved before the restart check below.
        if ((pPostInfo.nPostPoneTime == 0) && (pPostInfo.tEndTime == 0)) {
            Log.I("pPostUpdate not set or postpone time is passed by");
            generatePostponeTimeInfoByMode(pPostInfo, XUIInterface.XUI_POSTPONE_DAY);
            setPostponeInfoToDB(pPostInfo);
            if (isAvailableToSetPostponeByFumoStatus() == true) {
                XDBFumoAdp.xdbSetFUMOStatus(220);
            }
        }

        // The restart needs a non-zero nPostPoneDownload and postpone status 3, the value
        // postponeByMode writes in its accepted-state branch.
        if (pPostInfo.nPostPoneDownload != 0) {
            if (XDBPostPoneAdp.xdbGetPostponeStatus() == 3) {
                showPostponeNotification();
                Log.H("PostPoneTime :" + GeneralUtil.convertMillisToDateTime(pPostInfo.tEndTime));
                startPostponeTimer(pPostInfo.tEndTime);
            }
        } else {
            Log.W("previous postpone is none, so not restart postpone");
        }
    }

    private int getPostponeCount() {
        return XDBPostPoneAdp.xdbGetPostponeCount();
    }

    protected boolean isAvailablePostponeCount() {
        int postponeCount = getPostponeCount();
        // Later is allowed below the max count: the offer's, or 3.
        return postponeCount < XDBPostPoneAdp.xdbGetPostponeMaxCount();
    }

    /**
     * When the force flag is 1, the install is forced once the postpones allowed are used. Only
     * then is the max count reset to 0, so the install stays forced; below it, Later stays.
     */
    public boolean isForceInstall() {
        int postponeMaxCount = XDBPostPoneAdp.xdbGetPostponeMaxCount();
        if (XDBPostPoneAdp.xdbGetPostponeForce() == 1) {
            // A max of 0 forces at once; with a max of 3, a count of 3 forces and a count of 2
            // does not. Because this writes 0, a second call, as from getCautionsDescriptionText,
            // gives the same answer.
            if (postponeMaxCount == 0 || (postponeMaxCount > 0 && getPostponeCount() >= postponeMaxCount)) {
                XDBPostPoneAdp.xdbSetPostponeMaxCount(0);
                Log.I("It is force install");
                return true;
            }
        }
        Log.I("It is not force install");
        return false;
    }

    protected void startForceInstallCount(XUIInstallConfirmContract.View installConfirmView) {
        // A running countdown is kept as it is, so a repeated call neither adds a second timer nor
        // restarts the 30 seconds.
        if (!isCountingDown()) {
            forceInstallCountDownHandler = new XUIForceInstallCountDownHandler(installConfirmView, this);
            forceInstallCountDownHandler.start();
        }
    }

    protected void stopForceInstallCount() {
        if (forceInstallCountDownHandler != null) {
            forceInstallCountDownHandler.stop();
            forceInstallCountDownHandler = null;
        }
    }

    private boolean isCountingDown() {
        return forceInstallCountDownHandler != null && forceInstallCountDownHandler.isStarted();
    }

    /**
     * Runs the forced-install countdown on its own single-thread scheduler and holds the view and
     * the model only weakly. Since stop shuts the scheduler down, each instance serves one
     * countdown, and startForceInstallCount builds a new one each time.
     */
    static class XUIForceInstallCountDownHandler {

        private static final int COUNT_DOWN_STEP = 1;  // seconds

        private static final int COUNT_DOWN_START = 30;  // seconds

        private final WeakReference<XUIInstallConfirmContract.View> viewReference;
        private final WeakReference<XUIInstallConfirmModel> modelReference;
        private final ScheduledExecutorService scheduledExecutorService;
        private State state;
        /**
         * The first tick runs with no delay, so the head shows 30, 29, …, 0 over about 30 seconds,
         * and the install starts on the tick that shows 0.
         */
        private int remainingTime = COUNT_DOWN_START;  // seconds

        XUIForceInstallCountDownHandler(XUIInstallConfirmContract.View view, XUIInstallConfirmModel model) {
            this.viewReference = new WeakReference<>(view);
            this.modelReference = new WeakReference<>(model);
            this.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            this.state = State.STOPPED;
        }

        void start() {
            state = State.STARTED;
            // The wake lock is held from start until stop releases it.
            XDMDmUtils.getInstance().xdmWakeLockAcquire("FotaProvider_Install");
            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    Log.I("remainingTime: " + remainingTime);
                    final XUIInstallConfirmContract.View view = viewReference.get();
                    XUIInstallConfirmModel model = modelReference.get();
                    // If either one has been collected, the countdown ends without installing.
                    if (view == null || model == null) {
                        Log.W("view: " + view + ", model: " + model);
                        stop();
                        return;
                    }

                    // This task runs off the main thread, so view updates are posted to the UI
                    // thread, with this tick's time.
                    final int shownTime = remainingTime;
                    view.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.xuiSetHeadText(getHeadTextForForceInstall(shownTime));
                        }
                    });

                    // At zero the timer is stopped before the install starts and the screen
                    // closes; startInstall then also clears the model's handler field.
                    if (remainingTime == 0) {
                        stop();
                        Log.I("Install Timer ends!!");
                        model.startInstall();
                        view.finish();
                    }

                    remainingTime--;
                }
            }, 0, COUNT_DOWN_STEP, TimeUnit.SECONDS);
        }

        /**
         * Besides shutting the scheduler down, this resets the time to 30 and the state to
         * STOPPED, so isCountingDown turns false.
         */
        void stop() {
            Log.I("");
            XDMDmUtils.getInstance().xdmWakeLockRelease();
            scheduledExecutorService.shutdown();
            remainingTime = COUNT_DOWN_START;
            state = State.STOPPED;
        }

        boolean isStarted() {
            return state == State.STARTED;
        }

        private String getHeadTextForForceInstall(int remainingTime) {
            // The localized format string receives the seconds left as its only argument.
            return String.format(FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_INSTALL_CONFIRM_FORCE), remainingTime);
        }

        enum State {
            STARTED,
            STOPPED
        }
    }

    private void showPostponeNotification() {
        XUINotificationManager.getInstance().xuiSetIndicator(NotificationType.XUI_INDICATOR_UPDATE_POSTPONE);
    }

    @Override
    protected String getHeadText() {
        return FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_INSTALL_CONFIRM);
    }

    protected String getCautionsDescriptionText() {
        String cautionsDescriptionText;
        // Force install shows the force cautions, and any other case shows the normal ones; each
        // extra string whose id is -1 is skipped, and the others are appended on a new line.
        if (isForceInstall()) {
            cautionsDescriptionText = FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS_FORCE);
            if (StringChanger.STR_FOTA_CAUTIONS_DETAILS_FORCE_2 != -1) {
                cautionsDescriptionText += "\n" + FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS_FORCE_2);
            }
        } else {
            cautionsDescriptionText = FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS);
            if (StringChanger.STR_FOTA_CAUTIONS_DETAILS_2 != -1) {
                cautionsDescriptionText += "\n" + FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS_2);
            }
            if (StringChanger.STR_FOTA_CAUTIONS_DETAILS_3 != -1) {
                cautionsDescriptionText += "\n" + FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS_3);
            }
        }

        return cautionsDescriptionText;
    }

    @Override
    protected String getLeftBottomButtonTitleText() {
        // This uses the same count check as doLeftButtonAction, so the Later title goes with a
        // postpone and the Cancel title with a cancel.
        if (isAvailablePostponeCount()) {
            return FotaProviderApplication.getContext().getString(R.string.STR_BTN_LATER);
        } else {
            return FotaProviderApplication.getContext().getString(R.string.STR_BTN_CANCEL);
        }
    }

    @Override
    protected String getRightBottomButtonTitleText() {
        return FotaProviderApplication.getContext().getString(R.string.STR_BTN_INSTALL_NOW);
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, whatever the mode.
     */
    private long getPostponeTime(int postponeMode) {
        // 1day
        return 86400000L;
    }

}
