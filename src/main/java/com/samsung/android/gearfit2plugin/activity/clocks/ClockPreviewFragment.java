/*
 * Shows a preview of the idle clock setup returned by ClockUtils.getIdleClockSetup. onCreateView
 * stacks one third-party image view and twelve built-in clock views in a single frame.
 * setPreviewIndexTo hides them all and shows the one chosen. onResume registers a time broadcast
 * receiver, wires the edit and weather buttons found in the host activity, and calls
 * configurationClockPreview, which parses settings, sets the edit button's visibility and picks
 * the preview by the setup's package name. mCurView is the state shared by drawClockPreview and
 * setPreviewIndexTo. The receiver is registered in onResume and removed in onPause.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsMain;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsTypeDecision;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

public class ClockPreviewFragment extends BaseFragment {
    /**
     * Each *_INDEX value is both the child position its view gets in mPreviewRoot in onCreateView
     * and the case key in setPreviewIndexTo. The values run from 0 (third party) to 12 with no
     * gaps or repeats, which the ascending addView calls rely on.
     */
    private static final int ACC_INDEX = 4;
    private static final int AC_INDEX = 2;
    private static final int AS_INDEX = 7;
    private static final int CB_INDEX = 3;
    private static final int DC_INDEX = 1;
    /**
     * Delay in milliseconds before mTPRemovalThread runs once setPreviewIndexTo leaves the
     * third-party view.
     */
    private static final int DELAY_TIME_TP_REMOVE = 500;
    private static final int FP1_INDEX = 8;
    private static final int FP2_INDEX = 9;
    private static final int FP3_INDEX = 10;
    private static final int FP4_INDEX = 11;
    private static final int FS1_INDEX = 5;
    private static final int FS2_INDEX = 6;
    private static final int SC2_INDEX = 12;
    private static final String TAG = ClockPreviewFragment.class.getSimpleName();
    private static final int TP_INDEX = 0;
    /**
     * The preview view currently selected. drawClockPreview compares it with each clock's view to
     * skip a needless switch, and setPreviewIndexTo reads it before replacing it. onCreateView
     * resets it to the third-party view.
     */
    private View mCurView = null;
    private ActivityCirclesClockView mActivityCirclesClock = null;
    private ActivitySparklesClockView mActivitySparklesClock = null;
    private AnalogClockView mAnalogClock = null;
    private TextView mButtonTextView = null;
    private Context mContext = null;
    private ColorBandClockView mColorBandClock = null;
    private Dialog mDataCheckDialog = null;
    private DigitalClockView mDigitalClock = null;
    private TextView mSetWeatherButton = null;
    private FitnessPro1ClockView mFitnessPro1Clock = null;
    private FitnessPro2ClockView mFitnessPro2Clock = null;
    private FitnessPro3ClockView mFitnessPro3Clock = null;
    private FitnessPro4ClockView mFitnessPro4Clock = null;
    private StepCount2ClockView mStepCount2Clock = null;
    private Summary1ClockView mSummary1Clock = null;
    private Summary2ClockView mSummary2Clock = null;
    private ImageView mThirdPartyImageView = null;
    private View mThirdPartyInflateView = null;
    /**
     * Created in onCreateView, so mTPRemovalThread is posted to and cancelled on the thread that
     * builds the views, which is the thread allowed to change their visibility.
     */
    private Handler mClockPreviewChangeHandler = null;
    private RelativeLayout mPreviewRoot = null;
    /**
     * Queued by setPreviewIndexTo and cancelled when the third-party view is selected again. It
     * only sets that view to GONE and changes nothing else.
     */
    private Runnable mTPRemovalThread = new Runnable() {
        public void run() {
            Log.i(ClockPreviewFragment.TAG, "Removing TPView inside Thread");
            ClockPreviewFragment.this.mThirdPartyInflateView.setVisibility(View.GONE);
        }
    };
    /**
     * Refreshes only the built-in clock view that matches the idle setup's package, by calling
     * onTimeChanged(false) on it. A third-party or unknown package falls to the default case and
     * nothing is redrawn. A null setup is ignored.
     */
    private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_DATE_CHANGED)) {
                // The setup is read again on every broadcast, not cached, so the receiver follows
                // whichever clock is idle at that moment.
                ClocksSetup clocksSetupList = ClockUtils.getIdleClockSetup(ClockPreviewFragment.this.mContext);
                if (clocksSetupList != null) {
                    String selectedClockPackageName = clocksSetupList.getPackageName();
                    Log.i(ClockPreviewFragment.TAG, "m_timeChangedReceiver() - selectedClockPackageName : " + selectedClockPackageName);
                    // These cases mirror the package cases in drawClockPreview. A clock type added
                    // there also needs a case here, or its preview will not follow time changes.
                    switch (selectedClockPackageName) {
                        case ClockUtils.CLOCK_TYPE_DIGITAL_FIT2:
                            ClockPreviewFragment.this.mDigitalClock.onTimeChanged(false);
                            return;
                        case ClockUtils.CLOCK_TYPE_ANALOG_FIT2:
                            ClockPreviewFragment.this.mAnalogClock.onTimeChanged(false);
                            return;
                        case ClockUtils.CLOCK_TYPE_COLOR_BAND_FIT2:
                            ClockPreviewFragment.this.mColorBandClock.onTimeChanged(false);
                            return;
                        case ClockUtils.CLOCK_TYPE_ACTIVITY_CIRCLES_FIT2:
                            ClockPreviewFragment.this.mActivityCirclesClock.onTimeChanged(false);
                            return;
                        case ClockUtils.CLOCK_TYPE_SUMMARY1_FIT2:
                            ClockPreviewFragment.this.mSummary1Clock.onTimeChanged(false);
                            return;
                        case ClockUtils.CLOCK_TYPE_SUMMARY2_FIT2:
                            ClockPreviewFragment.this.mSummary2Clock.onTimeChanged(false);
                            return;
                        case ClockUtils.CLOCK_TYPE_ACTIVITY_SPARKLES_FIT2:
                            ClockPreviewFragment.this.mActivitySparklesClock.onTimeChanged(false);
                            return;
                        case ClockUtils.CLOCK_TYPE_FITNESS_PRO1_FIT2:
                            ClockPreviewFragment.this.mFitnessPro1Clock.onTimeChanged(false);
                            return;
                        case ClockUtils.CLOCK_TYPE_FITNESS_PRO2_FIT2:
                            ClockPreviewFragment.this.mFitnessPro2Clock.onTimeChanged(false);
                            return;
                        case ClockUtils.CLOCK_TYPE_FITNESS_PRO3_FIT2:
                            ClockPreviewFragment.this.mFitnessPro3Clock.onTimeChanged(false);
                            return;
                        case ClockUtils.CLOCK_TYPE_FITNESS_PRO4_FIT2:
                            ClockPreviewFragment.this.mFitnessPro4Clock.onTimeChanged(false);
                            return;
                        case ClockUtils.CLOCK_TYPE_STEP_COUNT2_FIT2:
                            ClockPreviewFragment.this.mStepCount2Clock.onTimeChanged(false);
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    };

    /**
     * Builds the preview frame. The third-party layout is inflated without attaching it, then
     * added at TP_INDEX. Each built-in clock wrapper is created with the activity context and its
     * view is added at its *_INDEX. Every call replaces the view fields and the clock wrappers, so
     * getters return the newest instances.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        this.mContext = getActivity();
        this.mClockPreviewChangeHandler = new Handler();
        View rootView = inflater.inflate(R.layout.fragment_clock_preview, container, false);
        this.mPreviewRoot = (RelativeLayout) rootView.findViewById(R.id.clockPreviewFrame);
        this.mThirdPartyInflateView = inflater.inflate(R.layout.activity_3rdparty_clock, container, false);
        this.mThirdPartyImageView = (ImageView) this.mThirdPartyInflateView.findViewById(R.id.thirdparty_clock);
        // The views are added in ascending index order. ViewGroup.addView throws if the index is
        // greater than the current child count, so inserting a higher index before a lower one
        // would fail.
        this.mPreviewRoot.addView(this.mThirdPartyInflateView, TP_INDEX);
        this.mDigitalClock = new DigitalClockView(this.mContext);
        this.mPreviewRoot.addView(this.mDigitalClock.getView(), DC_INDEX);
        this.mAnalogClock = new AnalogClockView(this.mContext);
        this.mPreviewRoot.addView(this.mAnalogClock.getView(), AC_INDEX);
        this.mColorBandClock = new ColorBandClockView(this.mContext);
        this.mPreviewRoot.addView(this.mColorBandClock.getView(), CB_INDEX);
        this.mActivityCirclesClock = new ActivityCirclesClockView(this.mContext);
        this.mPreviewRoot.addView(this.mActivityCirclesClock.getView(), ACC_INDEX);
        this.mSummary1Clock = new Summary1ClockView(this.mContext);
        this.mPreviewRoot.addView(this.mSummary1Clock.getView(), FS1_INDEX);
        this.mSummary2Clock = new Summary2ClockView(this.mContext);
        this.mPreviewRoot.addView(this.mSummary2Clock.getView(), FS2_INDEX);
        this.mActivitySparklesClock = new ActivitySparklesClockView(this.mContext);
        this.mPreviewRoot.addView(this.mActivitySparklesClock.getView(), AS_INDEX);
        this.mFitnessPro1Clock = new FitnessPro1ClockView(this.mContext);
        this.mPreviewRoot.addView(this.mFitnessPro1Clock.getView(), FP1_INDEX);
        this.mFitnessPro2Clock = new FitnessPro2ClockView(this.mContext);
        this.mPreviewRoot.addView(this.mFitnessPro2Clock.getView(), FP2_INDEX);
        this.mFitnessPro3Clock = new FitnessPro3ClockView(this.mContext);
        this.mPreviewRoot.addView(this.mFitnessPro3Clock.getView(), FP3_INDEX);
        this.mFitnessPro4Clock = new FitnessPro4ClockView(this.mContext);
        this.mPreviewRoot.addView(this.mFitnessPro4Clock.getView(), FP4_INDEX);
        this.mStepCount2Clock = new StepCount2ClockView(this.mContext);
        this.mPreviewRoot.addView(this.mStepCount2Clock.getView(), SC2_INDEX);
        // Starting from the third-party view means the first switch to a built-in clock queues the
        // delayed third-party hide in setPreviewIndexTo.
        this.mCurView = this.mThirdPartyInflateView;
        return rootView;
    }

    /**
     * On phones the fragment is marked with setSecondDepth(true) before super.onStart. Tablets
     * skip this call.
     */
    public void onStart() {
        Log.i(TAG, "onStart()");
        if (!Utilities.isTablet()) {
            setSecondDepth(true);
        }
        super.onStart();
    }

    /**
     * The steps run in a fixed order. The context is restored, the action bar is customized, and
     * the time receiver is registered. The edit button is looked up before
     * configurationClockPreview, because updateStylizeState writes its visibility. Click listeners
     * come next. Last, the SettingsMain check may override the edit button and weather button
     * visibility.
     */
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        if (this.mContext == null) {
            this.mContext = getActivity();
        }
        customizeActionBar();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // Registered here and unregistered in onPause, so time updates reach the previews only
        // while the fragment is resumed.
        this.mContext.registerReceiver(this.m_timeChangedReceiver, intentFilter);
        this.mButtonTextView = (TextView) getActivity().findViewById(R.id.clock_edit_textview);
        // mButtonTextView must be set before this call, because updateStylizeState uses it without
        // a null check.
        configurationClockPreview();
        this.mButtonTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Turns off the clock grid in the shared ClockListFragment instance while the
                // settings screen opens. If that instance or its grid is null, the error is only
                // logged and the settings still open.
                if (!(ClockListFragment.mClockListFragment == null || ClockListFragment.mClockListFragment.mClockGridView == null)) {
                    ClockListFragment.mClockListFragment.mClockGridView.setEnabled(false);
                } else {
                    Log.e(ClockPreviewFragment.TAG, "ClockListFragment.mClockListFragment is null or ClockListFragment.mClockListFragment.mClockGridView is null!!!");
                }
                ClocksSetup clocksSetupList = ClockUtils.getIdleClockSetup(ClockPreviewFragment.this.mContext);
                if (clocksSetupList != null) {
                    String settingFileName = clocksSetupList.getSettingFileName();
                    String imagePath = clocksSetupList.getClockImageName();
                    // The setting file name and the image name from the setup are relative. Both
                    // get the device folder path from ClockUtils prepended before they go to
                    // SettingsTypeDecision.
                    settingFileName = ClockUtils.getGMDeviceFolderFullPath(ClockPreviewFragment.this.mContext) + settingFileName;
                    new SettingsTypeDecision(clocksSetupList.getClockName(), clocksSetupList.getPackageName(), settingFileName, ClockUtils.getGMDeviceFolderFullPath(ClockPreviewFragment.this.mContext) + imagePath, clocksSetupList.getShownState(), clocksSetupList.getPreloadedState(), true, false, ClockPreviewFragment.this.mContext).startSetting();
                }
                // The host manager is notified with the current device ID even when the idle setup
                // was null and no settings screen was started.
                HostManagerInterface.getInstance().notifyWatchFaceSetting(HostManagerUtils.getCurrentDeviceID(ClockPreviewFragment.this.mContext));
            }
        });
        this.mSetWeatherButton = (TextView) getActivity().findViewById(R.id.clock_set_weather_textview);
        this.mSetWeatherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the weather settings screen through an implicit intent action, with
                // SETTING_MODE "3" and FROM_CLOCKS false as extras.
                Intent intent = new Intent("com.samsung.accessory.saweather.settings");
                intent.putExtra("SETTING_MODE", "3");
                intent.putExtra("FROM_CLOCKS", false);
                try {
                    ClockPreviewFragment.this.mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(ClockPreviewFragment.TAG, "can not find activity, intent[" + intent + "]");
                }
            }
        });
        // When SettingsMain fills general_layout, the edit button is removed from the layout with
        // GONE, which overrides the INVISIBLE or VISIBLE set by updateStylizeState a few steps
        // earlier.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.general_layout) instanceof SettingsMain) {
            Log.d(TAG, "inside SettingsMain Fragment");
            this.mButtonTextView.setVisibility(View.GONE);
            ArrayList<ClockExtraInfo> clockExtraInfoList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockExtraInfoList();
            if (clockExtraInfoList != null) {
                ArrayList<Complication> selectedComplicationList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedComplicationList();
                // For every extra-info entry from the weather package, the weather button is made
                // visible if its ID matches the ID of any selected complication. The break leaves
                // only the inner loop, so later entries are still checked. Nothing here hides the
                // button, so with no match it keeps its current visibility.
                for (ClockExtraInfo next : clockExtraInfoList) {
                    if (next.getPackageName().equals("com.samsung.weather")) {
                        for (Complication complication : selectedComplicationList) {
                            if (next.getID().equals(complication.getID())) {
                                setWeatherBtnVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Undoes onResume: a showing data-check dialog is dismissed and the time receiver is
     * unregistered.
     */
    public void onPause() {
        Log.i(TAG, "onPause()");
        if (this.mDataCheckDialog != null && this.mDataCheckDialog.isShowing()) {
            this.mDataCheckDialog.dismiss();
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Catching it lets onPause reach super.onPause in that case.
        try {
            if (this.mContext != null) {
                this.mContext.unregisterReceiver(this.m_timeChangedReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
    }

    public void onDestroyView() {
        Log.i(TAG, "onDestroyView()");
        // onCreateView builds a new analog clock, with a new thread, each time the view is built.
        this.mAnalogClock.stop();
        super.onDestroyView();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * The getters return the wrappers built by the latest onCreateView. They are null until the
     * first onCreateView runs.
     */
    public DigitalClockView getDigitalClock() {
        return this.mDigitalClock;
    }

    public AnalogClockView getAnalogClock() {
        return this.mAnalogClock;
    }

    public ColorBandClockView getColorBandClock() {
        return this.mColorBandClock;
    }

    public ActivityCirclesClockView getActivityCirclesClock() {
        return this.mActivityCirclesClock;
    }

    public Summary1ClockView getSummary1Clock() {
        return this.mSummary1Clock;
    }

    public Summary2ClockView getSummary2Clock() {
        return this.mSummary2Clock;
    }

    public ActivitySparklesClockView getActivitySparklesClock() {
        return this.mActivitySparklesClock;
    }

    public FitnessPro1ClockView getFitnessPro1Clock() {
        return this.mFitnessPro1Clock;
    }

    public FitnessPro2ClockView getFitnessPro2Clock() {
        return this.mFitnessPro2Clock;
    }

    public FitnessPro3ClockView getFitnessPro3Clock() {
        return this.mFitnessPro3Clock;
    }

    public FitnessPro4ClockView getFitnessPro4Clock() {
        return this.mFitnessPro4Clock;
    }

    public StepCount2ClockView getStepCount2Clock() {
        return this.mStepCount2Clock;
    }

    /**
     * Returns null for an empty name without touching storage. Otherwise the name is appended to
     * the device folder path and decoded as ARGB_8888. BitmapFactory.decodeFile returns null when
     * the file is missing or cannot be decoded.
     */
    private Bitmap getBitmapFromFile_create(String fileName) {
        if (!fileName.isEmpty()) {
            String filePath = ClockUtils.getGMDeviceFolderFullPath(this.mContext) + fileName;
            Log.i(TAG, "getBitmapFromFile_create : " + filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(filePath, options);
        }
        return null;
    }

    /**
     * Does nothing when there is no idle setup. Otherwise the settings XML is parsed, then the
     * edit button state is set, then the preview is drawn, in that order.
     */
    public void configurationClockPreview() {
        Log.i(TAG, "configurationClockPreview()");
        ClocksSetup clocksSetupList = ClockUtils.getIdleClockSetup(this.mContext);
        if (clocksSetupList != null) {
            SettingsParser.getInstance().parseXML(this.mContext);
            updateStylizeState(clocksSetupList);
            drawClockPreview(clocksSetupList);
        }
    }

    /**
     * Picks and draws the preview for the given setup. The full-size layout params go on mCurView
     * as it is on entry, before any switch below. A setup whose setting file name is the string
     * "null" always gets the third-party image path, whatever its package. A built-in package
     * switches views only when its view is not already current, then calls draw on every pass. Any
     * other package gets the third-party image.
     */
    public void drawClockPreview(ClocksSetup objClocksSetup) {
        String selectedClockPackageName = objClocksSetup.getPackageName();
        Log.i(TAG, "drawClockPreview() - selectedClockPackageName : " + selectedClockPackageName);
        // The current preview view is stretched to fill the frame.
        this.mCurView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // This is a comparison with the four-character text "null", not a null check. A setup with
        // no real settings file is therefore previewed only from its clock image.
        if (objClocksSetup.getSettingFileName().equals("null")) {
            Log.e(TAG, "Show default clock image, mClocksSetupList.getClockImageName() : " + objClocksSetup.getClockImageName());
            setPreviewIndexTo(TP_INDEX);
            this.mThirdPartyImageView = (ImageView) this.mThirdPartyInflateView.findViewById(R.id.thirdparty_clock);
            this.mThirdPartyImageView.setImageDrawable(new BitmapDrawable(getBitmapFromFile_create(objClocksSetup.getClockImageName())));
            return;
        }
        switch (selectedClockPackageName) {
            case ClockUtils.CLOCK_TYPE_DIGITAL_FIT2:
                // Comparing with mCurView skips setPreviewIndexTo on a redraw of the same clock.
                // That avoids hiding every view and, for the third-party case, queuing another
                // delayed hide.
                if (!this.mCurView.equals(this.mDigitalClock.getView())) {
                    setPreviewIndexTo(DC_INDEX);
                }
                this.mDigitalClock.draw();
                return;
            case ClockUtils.CLOCK_TYPE_ANALOG_FIT2:
                if (!this.mCurView.equals(this.mAnalogClock.getView())) {
                    setPreviewIndexTo(AC_INDEX);
                }
                this.mAnalogClock.draw();
                return;
            case ClockUtils.CLOCK_TYPE_COLOR_BAND_FIT2:
                if (!this.mCurView.equals(this.mColorBandClock.getView())) {
                    setPreviewIndexTo(CB_INDEX);
                }
                this.mColorBandClock.draw();
                return;
            case ClockUtils.CLOCK_TYPE_ACTIVITY_CIRCLES_FIT2:
                if (!this.mCurView.equals(this.mActivityCirclesClock.getView())) {
                    setPreviewIndexTo(ACC_INDEX);
                }
                this.mActivityCirclesClock.draw();
                return;
            case ClockUtils.CLOCK_TYPE_SUMMARY1_FIT2:
                if (!this.mCurView.equals(this.mSummary1Clock.getView())) {
                    setPreviewIndexTo(FS1_INDEX);
                }
                this.mSummary1Clock.draw();
                return;
            case ClockUtils.CLOCK_TYPE_SUMMARY2_FIT2:
                if (!this.mCurView.equals(this.mSummary2Clock.getView())) {
                    setPreviewIndexTo(FS2_INDEX);
                }
                this.mSummary2Clock.draw();
                return;
            case ClockUtils.CLOCK_TYPE_ACTIVITY_SPARKLES_FIT2:
                if (!this.mCurView.equals(this.mActivitySparklesClock.getView())) {
                    setPreviewIndexTo(AS_INDEX);
                }
                this.mActivitySparklesClock.draw();
                return;
            case ClockUtils.CLOCK_TYPE_FITNESS_PRO1_FIT2:
                if (!this.mCurView.equals(this.mFitnessPro1Clock.getView())) {
                    setPreviewIndexTo(FP1_INDEX);
                }
                this.mFitnessPro1Clock.draw();
                return;
            case ClockUtils.CLOCK_TYPE_FITNESS_PRO2_FIT2:
                if (!this.mCurView.equals(this.mFitnessPro2Clock.getView())) {
                    setPreviewIndexTo(FP2_INDEX);
                }
                this.mFitnessPro2Clock.draw();
                return;
            case ClockUtils.CLOCK_TYPE_FITNESS_PRO3_FIT2:
                if (!this.mCurView.equals(this.mFitnessPro3Clock.getView())) {
                    setPreviewIndexTo(FP3_INDEX);
                }
                this.mFitnessPro3Clock.draw();
                return;
            case ClockUtils.CLOCK_TYPE_FITNESS_PRO4_FIT2:
                if (!this.mCurView.equals(this.mFitnessPro4Clock.getView())) {
                    setPreviewIndexTo(FP4_INDEX);
                }
                this.mFitnessPro4Clock.draw();
                return;
            case ClockUtils.CLOCK_TYPE_STEP_COUNT2_FIT2:
                if (!this.mCurView.equals(this.mStepCount2Clock.getView())) {
                    setPreviewIndexTo(SC2_INDEX);
                }
                this.mStepCount2Clock.draw();
                return;
            // Unknown packages are treated as third-party clocks. setPreviewIndexTo(TP_INDEX)
            // cancels any pending delayed hide, so the image set next stays visible.
            default:
                setPreviewIndexTo(TP_INDEX);
                this.mThirdPartyImageView = (ImageView) this.mThirdPartyInflateView.findViewById(R.id.thirdparty_clock);
                this.mThirdPartyImageView.setImageDrawable(new BitmapDrawable(getBitmapFromFile_create(objClocksSetup.getClockImageName())));
                return;
        }
    }

    /**
     * A null setup leaves the edit button untouched. The method uses mButtonTextView without a
     * null check, so callers must wait until onResume has looked the button up.
     */
    public void updateStylizeState(ClocksSetup objClocksSetup) {
        Log.i(TAG, "updateStylizeState()");
        if (objClocksSetup != null) {
            Log.i(TAG, "updateStylizeState - getClockType(): " + objClocksSetup.getClockType());
            // In delete mode the edit button is always hidden. Otherwise it is hidden for clocks
            // without a settings file and for clock types "2nd" and "3rd". INVISIBLE is used
            // rather than GONE, so the button keeps its space in the layout.
            if (!ClockUtils.isWatchfaceDeleteMode()) {
                if (objClocksSetup.getSettingFileName().equals("null") || objClocksSetup.getClockType().equals("2nd") || objClocksSetup.getClockType().equals("3rd")) {
                    this.mButtonTextView.setVisibility(View.INVISIBLE);
                } else {
                    this.mButtonTextView.setVisibility(View.VISIBLE);
                }
            } else {
                this.mButtonTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does nothing until onResume has found the weather button, so calls made before that are
     * dropped rather than saved.
     */
    public void setWeatherBtnVisibility(int visibility) {
        if (this.mSetWeatherButton != null) {
            Log.i(TAG, "setWeatherBtnVisibility() - visibility : " + visibility);
            this.mSetWeatherButton.setVisibility(visibility);
        }
    }

    /**
     * Hides all thirteen preview views, then shows the one for index and makes it mCurView. For
     * example, with the third-party view current and index DC_INDEX: everything is hidden, a hide
     * of the third-party view is queued for 500 ms later, the digital view is shown and becomes
     * mCurView. If TP_INDEX is chosen within those 500 ms, that queued hide is cancelled.
     */
    private void setPreviewIndexTo(int index) {
        Log.i(TAG, "setPreviewIndexTo : " + index);
        // Hiding every view first means only the chosen view is visible afterward, whichever view
        // was current before.
        this.mThirdPartyInflateView.setVisibility(View.GONE);
        this.mDigitalClock.getView().setVisibility(View.GONE);
        this.mAnalogClock.getView().setVisibility(View.GONE);
        this.mColorBandClock.getView().setVisibility(View.GONE);
        this.mActivityCirclesClock.getView().setVisibility(View.GONE);
        this.mSummary1Clock.getView().setVisibility(View.GONE);
        this.mSummary2Clock.getView().setVisibility(View.GONE);
        this.mActivitySparklesClock.getView().setVisibility(View.GONE);
        this.mFitnessPro1Clock.getView().setVisibility(View.GONE);
        this.mFitnessPro2Clock.getView().setVisibility(View.GONE);
        this.mFitnessPro3Clock.getView().setVisibility(View.GONE);
        this.mFitnessPro4Clock.getView().setVisibility(View.GONE);
        this.mStepCount2Clock.getView().setVisibility(View.GONE);
        // When leaving the third-party view, a second hide of it is queued for
        // DELAY_TIME_TP_REMOVE ms later, on top of the immediate hide above. mCurView still
        // holds the old view at this point, so this check must stay before the switch reassigns
        // it.
        if (this.mCurView.equals(this.mThirdPartyInflateView)) {
            Log.e(TAG, "Not From Start delayed removal");
            this.mClockPreviewChangeHandler.postDelayed(this.mTPRemovalThread, DELAY_TIME_TP_REMOVE);
        }
        // The cases must match the *_INDEX constants, which are also the child positions from
        // onCreateView.
        switch (index) {
            case TP_INDEX /*0*/:
                Log.d(TAG, "Setting to TP_INDEX");
                // Without this cancel, a hide queued by an earlier switch away from the
                // third-party view would hide it again after it had just been made visible. It
                // also cancels the hide queued a few lines above when TP_INDEX is chosen while the
                // third-party view is already current.
                this.mClockPreviewChangeHandler.removeCallbacks(this.mTPRemovalThread);
                this.mThirdPartyInflateView.setVisibility(View.VISIBLE);
                this.mCurView = this.mThirdPartyInflateView;
                return;
            case DC_INDEX /*1*/:
                Log.d(TAG, "Setting to DC_INDEX");
                this.mDigitalClock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mDigitalClock.getView();
                return;
            case AC_INDEX /*2*/:
                Log.d(TAG, "Setting to AC_INDEX");
                this.mAnalogClock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mAnalogClock.getView();
                return;
            case CB_INDEX /*3*/:
                Log.d(TAG, "Setting to CB_INDEX");
                this.mColorBandClock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mColorBandClock.getView();
                return;
            case ACC_INDEX /*4*/:
                Log.d(TAG, "Setting to ACC_INDEX");
                this.mActivityCirclesClock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mActivityCirclesClock.getView();
                return;
            case FS1_INDEX /*5*/:
                Log.d(TAG, "Setting to FS1_INDEX");
                this.mSummary1Clock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mSummary1Clock.getView();
                return;
            case FS2_INDEX /*6*/:
                Log.d(TAG, "Setting to FS2_INDEX");
                this.mSummary2Clock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mSummary2Clock.getView();
                return;
            case AS_INDEX /*7*/:
                Log.d(TAG, "Setting to AS_INDEX");
                this.mActivitySparklesClock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mActivitySparklesClock.getView();
                return;
            case FP1_INDEX /*8*/:
                Log.d(TAG, "Setting to FP1_INDEX");
                this.mFitnessPro1Clock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mFitnessPro1Clock.getView();
                return;
            case FP2_INDEX /*9*/:
                Log.d(TAG, "Setting to FP2_INDEX");
                this.mFitnessPro2Clock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mFitnessPro2Clock.getView();
                return;
            case FP3_INDEX /*10*/:
                Log.d(TAG, "Setting to FP3_INDEX");
                this.mFitnessPro3Clock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mFitnessPro3Clock.getView();
                return;
            case FP4_INDEX /*11*/:
                Log.d(TAG, "Setting to FP4_INDEX");
                this.mFitnessPro4Clock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mFitnessPro4Clock.getView();
                return;
            case SC2_INDEX /*12*/:
                Log.d(TAG, "Setting to SC2_INDEX");
                this.mStepCount2Clock.getView().setVisibility(View.VISIBLE);
                this.mCurView = this.mStepCount2Clock.getView();
                return;
            // An unknown index leaves all views hidden and mCurView unchanged, so the frame shows
            // no preview.
            default:
                Log.e(TAG, "Setting to Wrong Index!");
                return;
        }
    }
}
