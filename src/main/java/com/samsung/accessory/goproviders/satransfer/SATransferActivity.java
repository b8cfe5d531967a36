/*
 * Shows the screen for sending content to a connected watch. onCreate sets up the layout, a custom
 * action bar and two broadcast receivers. onResume adds the music transfer fragment under the tag
 * "music_main" unless the fragment manager already holds one. The activity closes itself in three
 * cases: when the power-saving broadcast arrives, when the Up control is tapped, or when a
 * disconnect broadcast arrives and getModelName finds no connected device with a DeviceName model
 * name. Page and Home/End keys scroll the layout's scroll view, and both receivers live from
 * onCreate until onDestroy.
 */
package com.samsung.accessory.goproviders.satransfer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.fragment.SAGalleryTransferMainFragment;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.samusictransfer.SAMusicTransferMainFragment;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class SATransferActivity extends Activity {

    private final static String TAG = "SATransferActivity";
    /**
     * Broadcast whose int extra under KEY_EXTRA_CONNECTION carries the connection state, and a
     * value equal to DISCONNECTION_STATE (1) is handled as a disconnect.
     */
    private final String ACTION_CONNECTION_UPDATED = "com.samsung.android.uhm.db.CONNECTION_UPDATED";
    /**
     * The receiver reads this key with a default of 0, so a broadcast without the extra never
     * counts as a disconnect.
     */
    private final String KEY_EXTRA_CONNECTION = "conntected";
    private final int DISCONNECTION_STATE = 1;

    SAMusicTransferMainFragment mMusicTransferMain;
    SAGalleryTransferMainFragment mGalleryTransferMain;

    /**
     * Both are fetched again on every onResume, and the transaction is begun and committed inside
     * that same call, so neither is reused across resumes.
     */
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isEventConsumed = true;

        Log.d(TAG, "dispatchKeyEvent keyevent::");
        // page and home/end keys scroll the transfer layout
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_PAGE_UP:
                Log.d(TAG, "gearfit2plugin page down");
                Log.d(TAG, "gearfit2plugin KEYCODE_MOVE_END");
                // The scroll is posted to the view's message queue instead of running inside key
                // dispatch. If the layout has no such scroll view, the key is still consumed and
                // does nothing.
                final ScrollView scrollView = (ScrollView) findViewById(R.id.media_transfer_layout_scrollview);
                if (scrollView != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // pageScroll moves one visible height at a time, while Home and End
                            // below use fullScroll to jump straight to the top or the bottom.
                            scrollView.pageScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                Log.d(TAG, "gearfit2plugin page up");
                Log.d(TAG, "gearfit2plugin KEYCODE_MOVE_END");
                final ScrollView scrollView4 = (ScrollView) findViewById(R.id.media_transfer_layout_scrollview);
                if (scrollView4 != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    scrollView4.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView4.pageScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                final ScrollView scrollView2 = (ScrollView) findViewById(R.id.media_transfer_layout_scrollview);
                if (scrollView2 != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    scrollView2.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView2.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                Log.d(TAG, "gearfit2plugin KEYCODE_MOVE_END");
                final ScrollView scrollView1 = (ScrollView) findViewById(R.id.media_transfer_layout_scrollview);
                if (scrollView1 != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    scrollView1.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                break;
            default:
                isEventConsumed = super.dispatchKeyEvent(event);
                break;
        }
        return isEventConsumed;
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Requests the fade animations for the transition that opens this activity.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_transfer_layout);
        // getActionBar is used without a check, so the activity's theme must provide an action
        // bar.
        initActionBar(getActionBar());
        SAGalleryAppFeatures.brandGlowEffect(SATransferActivity.this);

        // Both receivers are registered here and unregistered only in onDestroy, so either can
        // finish the activity even while it is in the background.
        registerReceiver(mConnectionUpdateReceiver, new IntentFilter(ACTION_CONNECTION_UPDATED));
        registerReceiver(mPowerSavingModeReceiver, new IntentFilter("com.samsung.android.gearfit2plugin.wearable.upsmode"));
    }
	
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. When a fragment tagged "music_main" is already present, for
        // instance one the fragment manager restored after recreation, nothing is added and an
        // empty transaction is committed.
        mFragmentManager = getFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();

        SAMusicTransferMainFragment prevMusicMainFrag = (SAMusicTransferMainFragment) getFragmentManager()
                .findFragmentByTag("music_main");
        if (prevMusicMainFrag == null) {
            mMusicTransferMain = new SAMusicTransferMainFragment();
            // replace removes whatever the music_fragment container holds before adding the new
            // instance, so the container never shows two copies.
            mFragmentTransaction.replace(R.id.music_fragment, mMusicTransferMain, "music_main");
        }

        // commit only schedules the transaction, and the fragment is attached on a later pass of
        // the main thread.
        mFragmentTransaction.commit();
    }

    /**
     * On a disconnect it queries the device provider again and finishes only when no supported
     * model is still connected, so a supported watch that remains connected keeps the screen open.
     */
    private final BroadcastReceiver mConnectionUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CONNECTION_UPDATED.equals(action)) {
                int connectionState = intent.getIntExtra(KEY_EXTRA_CONNECTION, 0);
                Log.d(TAG, "mConnectionUpdateReceiver - action:" + action + ", conntected : " + connectionState);
                if (connectionState == DISCONNECTION_STATE) {
                    // get current connected device name
                    String modelName = SATransferActivity.getModelName(context);
                    if ((modelName == null) || modelName.equals("")) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Model names of supported Gear devices
     */
    public interface DeviceName {
        public static final String MODEL_NAME_GEARS2 = "Gear S2";
        public static final String MODEL_NAME_GEARA = "Gear A";
    }

    /**
     * Value of the provider's connected column that marks a device as connected over Bluetooth;
     * rows with any other value are skipped.
     */
    public interface DeviceBTState {
        public static final int BT_CONNECTED = 2;
    }

    /**
     * Provider columns read by getConntectedDeviceName from the Device table behind this
     * authority.
     */
    public interface DeviceInfo {
        public static final String AUTHORITY = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";
        public static final Uri DEVICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Device");
        public static final String DEVICE_CONNECTED = "connected";
        public static final String DEVICE_FIXED_NAME = "device_fixed_name";
    }

    /**
     * Walks the Device rows and stops at the first one that is both connected (BT_CONNECTED) and
     * named with a DeviceName constant, returning that name. For example, with rows (other name,
     * 2), (MODEL_NAME_GEARS2, 0) and (MODEL_NAME_GEARA, 2), the first row is logged and skipped,
     * the second is not connected, and the third is returned. A null cursor, an empty table or no
     * match gives null.
     */
    private static String getConntectedDeviceName(Context context) {
        String fixedName = null;
        boolean isGearExist = false;
        Cursor cursor = context.getContentResolver().query(DeviceInfo.DEVICE_CONTENT_URI, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int connState = cursor.getInt(cursor.getColumnIndex(DeviceInfo.DEVICE_CONNECTED));
                if (connState == DeviceBTState.BT_CONNECTED) {
                    fixedName = cursor.getString(cursor.getColumnIndex(DeviceInfo.DEVICE_FIXED_NAME));
                    if (DeviceName.MODEL_NAME_GEARA.equals(fixedName) || DeviceName.MODEL_NAME_GEARS2.equals(fixedName)) {
                        iLog.d(TAG, "getConntectedDeviceName  fixedName " + fixedName);
                        isGearExist = true;
                        // Leaving here skips the per-row log below, so the matching row is logged
                        // only by the line above.
                        break;
                    } else {
                        iLog.d(TAG, "getConntectedDeviceName - find gear name : " + fixedName);
                    }
                }
                iLog.d(TAG, "getConntectedDeviceName - device name : "
                        + cursor.getString(cursor.getColumnIndex(DeviceInfo.DEVICE_FIXED_NAME)) + ",connected: " + connState);
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the loop on every path, including an empty table.
        if (cursor != null) {
            cursor.close();
        }
        // Without this reset, the name of the last connected but unsupported row would leak out as
        // the result.
        if (!isGearExist) {
            fixedName = null;
        }

        return fixedName;
    }

    /**
     * Delegates and logs only, so callers such as the connection receiver get null whenever no
     * supported model is connected.
     */
    public static String getModelName(Context context) {
        String fixedName = null;
        fixedName = SATransferActivity.getConntectedDeviceName(context);
        iLog.d(TAG, "getModelName - fixedName : " + fixedName);

        return fixedName;
    }

    /**
     * Hides the stock title and home icon and shows the transfer_custom_actionbar view instead,
     * whose title text is set here and whose Up control finishes the activity.
     */
    private void initActionBar(ActionBar actionbar) {

        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(false);

        // Passing DISPLAY_SHOW_CUSTOM as both value and mask turns on only that flag and leaves
        // the other display options as they were.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        View view = getLayoutInflater().inflate(R.layout.transfer_custom_actionbar, null);
        TextView actionbar_csc_title = ((TextView) view.findViewById(R.id.title));
        actionbar_csc_title.setText(R.string.transfer_content_to_gear);
        actionbar_csc_title.setTextColor(getResources().getColor(R.color.action_title_text_color));

        view.findViewById(R.id.home_as_up).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This is the same view that got the click listener above. In right-to-left layouts it is
        // rotated 180 degrees to mirror it.
        View up = view.findViewById(R.id.home_as_up);
        Configuration config = getResources().getConfiguration();
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            up.setRotation(180);
        }

        up.setVisibility(View.VISIBLE);

        actionbar.setCustomView(view);
    }

    /**
     * Any broadcast with the power-saving action closes the screen at once, and no extra is read.
     */
    private final BroadcastReceiver mPowerSavingModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            iLog.d(TAG, "mPowerSavingModeReceiver - action : " + action);
            if ("com.samsung.android.gearfit2plugin.wearable.upsmode".equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is unregistered here, before the superclass
        // teardown.
        Log.d(TAG, "onDestroy");

        if (mConnectionUpdateReceiver != null) {
            unregisterReceiver(mConnectionUpdateReceiver);
        }

        unregisterReceiver(mPowerSavingModeReceiver);
        super.onDestroy();
    }

}
