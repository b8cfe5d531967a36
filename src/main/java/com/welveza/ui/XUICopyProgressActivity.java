/*
 * Shows the progress of copying the update package and keeps a notification indicator in step with
 * it. Progress lives in static fields, so the copy can report whether or not the screen exists.
 * Callers reset with xuiCopyProgressInit and set the total with xuiSetDeltaTotalSize. Then, for
 * each step, they call xuiSetCopyPercent, xuiUpdateCopyInfo and xuiDlgUpdateCopyProgress. The last
 * posts to CopyProgressHandler while an instance is alive, which refreshes the views on the
 * handler's thread; otherwise it updates only the notification. Both paths refresh only once the
 * copied size passes a checkpoint that moves up by one percent of the total.
 */
package com.welveza.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welveza.XDMService;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBFumoInfo;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XUIInterface;
import com.welveza.ui.notification.XUINotificationManager;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;

import java.util.Locale;

public class XUICopyProgressActivity extends Activity implements XDMInterface, XEventInterface, XUIInterface {
    public static final int DIALOG_MSG_UPDATE_COPY_UI = 1;

    /**
     * The live instance, used by xuiCopyProgressActivityFinish to close the screen from outside;
     * onDestroy clears it only when it still points to that same instance.
     */
    private static XUICopyProgressActivity m_CopyProgress;
    /**
     * Non-null while an instance is alive. While it is null, xuiDlgUpdateCopyProgress
     * updates only the notification path.
     */
    public static Handler CopyProgressHandler = null;
    /**
     * Checkpoint in bytes: a refresh happens only after m_lCopySize passes it, and each refresh
     * raises it by one hundredth of the total.
     */
    private static long m_lCopychecksize = 0;
    /**
     * Bytes copied as derived from the percent in xuiUpdateCopyInfo, not a measured count.
     */
    private static long m_lCopySize = 0;
    private static int m_nCopyPercent = 0;
    private static long m_lDeltaPackageTotalSize = 0;
    /**
     * Text under the bar; being static, it survives between instances, so a reopened screen shows
     * it at once.
     */
    private static String m_szCopySizeInfo = "";
    /**
     * Raised when the derived size changes and cleared once the copy-progress indicator is set, so
     * the indicator is set once per change rather than on every refresh.
     */
    private static boolean m_bIncreasePercentage = false;

    private ProgressBar m_CopyProgressbar = null;
    private TextView m_CopyPercentageText = null;
    private TextView m_CopySizeText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.I("");

        m_CopyProgress = this;
        setContentView(R.layout.xfotaui_copyprogressdetail);
        XUINotificationManager.xuiSetIndicator(XUI_INDICATOR_ALL_OFF);

        XDBFumoInfo fumoinfo = XDBFumoAdp.xdbGetObjectFUMO();
        // Dividing by 1048576 converts bytes to mebibytes; the value is shown with two decimals in
        // the default locale.
        double dObjSize = XDBFumoAdp.xdbGetObjectSizeFUMO() / 1048576.0;

        if (!TextUtils.isEmpty(fumoinfo.szUpdateFWVer)) {
            TextView tvVersion = (TextView) findViewById(R.id.tv_copy_progress_version);
            String szDetails = String.format(getString(R.string.WSS_RSR_STR_UPDATE_VERSION), fumoinfo.szUpdateFWVer);
            tvVersion.setText(szDetails);

        } else {
            ((TextView) findViewById(R.id.tv_copy_progress_version)).setVisibility(View.GONE);
        }

        String sWebviewMsg = String.format(getString(R.string.WSS_RSR_STR_FOTA_UpdateSizeMB),String.format(Locale.getDefault(),"%.2f", dObjSize));
        TextView descriptionText = (TextView) findViewById(R.id.tv_copy_progress_size);
        descriptionText.setText(sWebviewMsg);

        if (!TextUtils.isEmpty(fumoinfo.szDescription)) {
            TextView descriptionTextLink = (TextView) findViewById(R.id.tv_copy_progress_description);
            descriptionTextLink.setText(fumoinfo.szDescription);
        }

        m_CopyProgressbar = (ProgressBar) findViewById(R.id.progressbar_copy_progress_copyprogressbar);
        m_CopyPercentageText = (TextView) findViewById(R.id.tv_copy_progress_copypercentage);
        m_CopySizeText = (TextView) findViewById(R.id.tv_copy_progress_copysize);

        m_CopyProgressbar.setMax(100);

        // Starts from the static percent so a screen opened mid-copy shows the current value; at 0
        // the bar spins indeterminately until the first refresh.
        if (m_nCopyPercent > 0) {
            m_CopyProgressbar.setIndeterminate(false);
            m_CopyProgressbar.setProgress(m_nCopyPercent);
            m_CopyPercentageText.setText(String.format(Locale.getDefault(), "%d", m_nCopyPercent).concat("%"));
        } else {
            m_CopyProgressbar.setIndeterminate(true);
        }

        m_CopySizeText.setText(m_szCopySizeInfo);

        xuiUpdateCopyInfo();

        // Created after the views are bound because handled messages write to them;
        // Handler(Callback) uses the looper of the thread running onCreate, so refreshes run on
        // that thread.
        CopyProgressHandler = new Handler (new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case DIALOG_MSG_UPDATE_COPY_UI:
                        xuiUpdateCopyProgressBar();
                        break;
                }
                return true;
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static references, so only this
        // instance's own are cleared; pending messages are dropped so none reaches views of a
        // destroyed screen.
        if (m_CopyProgress == this) {
            m_CopyProgress = null;
            if (CopyProgressHandler != null) {
                CopyProgressHandler.removeCallbacksAndMessages(null);
                CopyProgressHandler = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Refreshes the views only when the derived size has passed the checkpoint or equals the
     * total, which lets the final step show. It then calls the notification update, which re-tests
     * the same condition and moves the checkpoint. Any exception is logged, not thrown.
     */
    private void xuiUpdateCopyProgressBar() {
        try {
            if (m_lCopySize > m_lCopychecksize || m_lCopySize == m_lDeltaPackageTotalSize) {
                m_CopyProgressbar.setIndeterminate(false);
                m_CopyProgressbar.setProgress(m_nCopyPercent);
                m_CopyPercentageText.setText(String.format(Locale.getDefault(), "%d", m_nCopyPercent).concat("%"));
                m_CopySizeText.setText(m_szCopySizeInfo);
                xuiUpdateCopyNotificationProgress();
            }
        } catch (Exception e) {
            Log.E(e.toString());
        }
    }

    private static void xuiUpdateCopyNotificationProgress() {
        // One percent of the total, truncated to int; for example, 200,000,000 bytes gives a step
        // of 2,000,000. A total under 100 bytes gives 0, so the checkpoint never moves and any
        // nonzero size passes.
        int INDICATOR_CHECK_SIZE = (int) (m_lDeltaPackageTotalSize / 100);

        // Once the copy is complete the equality keeps passing, so each later call adds another
        // step; the indicator is still set only while m_bIncreasePercentage is raised.
        if (m_lCopySize > m_lCopychecksize || m_lCopySize == m_lDeltaPackageTotalSize) {
            m_lCopychecksize += INDICATOR_CHECK_SIZE;

            if (m_bIncreasePercentage) {
                XUINotificationManager.xuiSetIndicator(XUI_INDICATOR_COPY_PROGRESS);
                m_bIncreasePercentage = false;
            }
        }
    }

    /**
     * Resets progress for a new copy; m_bIncreasePercentage keeps its current value.
     */
    public static void xuiCopyProgressInit() {
        Log.I("");

        m_lCopySize = 0;
        m_lCopychecksize = 0;
        m_nCopyPercent = 0;
        m_lDeltaPackageTotalSize = 0;
        m_szCopySizeInfo = "";
    }

    public static void xuiSetDeltaTotalSize(long deltaPackageTotalSize) {
        Log.I("deltaPackageTotalSize : " + deltaPackageTotalSize);
        m_lDeltaPackageTotalSize = deltaPackageTotalSize;
    }

    /**
     * Copied bytes are total × percent ÷ 100, multiplied first so long arithmetic keeps precision.
     * For example, a total of 52,428,800 at 40 percent gives 20,971,520, shown as 20.00 and 50.00,
     * each followed by the megabyte string and joined with a slash. With a total of 0 the text is
     * left unchanged and the size becomes 0.
     */
    public static void xuiUpdateCopyInfo() {
        long nCopySize = 0;

        if (m_nCopyPercent >= 0 && m_lDeltaPackageTotalSize > 0) {
            try {
                nCopySize = (m_lDeltaPackageTotalSize * m_nCopyPercent) / 100;

                String szMegaByte = XDMService.xdmGetContext().getString(R.string.WSS_RSR_STR_COMMON_MegaByte);
                double nReceivedsize = nCopySize / 1048576.0;
                String szCopyRecvSize = String.format(Locale.getDefault(), "%.2f", nReceivedsize);
                double nTotalsize = m_lDeltaPackageTotalSize / 1048576.0;
                String szCopyTotalSize = String.format(Locale.getDefault(), "%.2f", nTotalsize);

                m_szCopySizeInfo = szCopyRecvSize;
                m_szCopySizeInfo = m_szCopySizeInfo.concat(szMegaByte);
                m_szCopySizeInfo = m_szCopySizeInfo.concat("/");
                m_szCopySizeInfo = m_szCopySizeInfo.concat(szCopyTotalSize);
                m_szCopySizeInfo = m_szCopySizeInfo.concat(szMegaByte);

            } catch (Exception e) {
                Log.E(e.toString());
            }
        }

        // Raises the flag only when the derived size changed, so repeating the same percent does
        // not set the indicator again.
        if (m_lCopySize != nCopySize) {
            Log.I(String.format(Locale.getDefault(),"Copying Percentage:%d%% Size:%d", m_nCopyPercent, nCopySize));
            m_bIncreasePercentage = true;
        }

        m_lCopySize = nCopySize;
    }

    public static int xuiGetCopyPercent() {
        return m_nCopyPercent;
    }

    public static void xuiSetCopyPercent(int nCopyPercent) {
        m_nCopyPercent = nCopyPercent;
    }

    /**
     * type becomes the message code, and the handler acts only on DIALOG_MSG_UPDATE_COPY_UI.
     * Without a live instance, type is ignored and the checkpoint logic runs on the caller's
     * thread.
     */
    public static void xuiDlgUpdateCopyProgress(int type) {
        if (CopyProgressHandler != null) {
            CopyProgressHandler.sendEmptyMessage(type);
        } else {
            xuiUpdateCopyNotificationProgress();
        }
    }

    /**
     * Does nothing when no instance is alive; an exception from finish is logged instead of
     * thrown.
     */
    public static void xuiCopyProgressActivityFinish() {
        try {
            if (m_CopyProgress != null) {
                Log.I("CopyProgress finish!!");
                m_CopyProgress.finish();
            }
        } catch (Exception e) {
            Log.E(e.toString());
        }
    }
}
