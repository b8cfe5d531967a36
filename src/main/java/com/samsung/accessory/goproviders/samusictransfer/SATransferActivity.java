/*
 * Hosts the transfer entry screen: a custom action-bar title whose home view logs an event and
 * finishes, and a MainFragment placed in the music_fragment container. A device connection
 * receiver, registered in onCreate and released in onDestroy, finishes the screen when its
 * disconnect callback fires. Nested interfaces hold constants for device names, a Bluetooth state
 * value and a device content provider. Page and home/end keys are turned into page scrolls of the
 * transfer scroll view.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceConnectionReceiver;
import com.samsung.accessory.goproviders.samusictransfer.list.MainFragment;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class SATransferActivity extends BaseActivity {
    private static final String TAG = SATransferActivity.class.getSimpleName();

    private final DeviceConnectionReceiver mDeviceConnectionReceiver = new DeviceConnectionReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fade animations are requested before super.onCreate and before any content is built.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity_main);

        String deviceModel = UiUtils.getGearName(this);
        iLog.d(TAG, "onCreate gearName: " + deviceModel);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.music_transfer_action_bar_home_title);
        View view = actionBar.getCustomView();
        ((TextView) view.findViewById(R.id.title)).setText(R.string.transfer_content_to_gear);
        view.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the home tap with ids ("403", "1000") before closing the screen.
                SAMTransferLogUtil.insertSALog("403", "1000");
                finish();
            }
        });

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MainFragment fragment = new MainFragment();
        // Tagging with MainFragment.TAG lets the fragment be found by that tag later.
        fragmentTransaction.replace(R.id.music_fragment, fragment, MainFragment.TAG);
        fragmentTransaction.commit();
        SAGalleryAppFeatures.brandGlowEffect(this);

        mDeviceConnectionReceiver.setOnDeviceDisconnectListener(new DeviceConnectionReceiver.OnDeviceDisconnectListener() {
            @Override
            public void onDisconnected() {
                // Skips finish when the activity is already finishing or destroyed.
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        // Only the connection-updated action is registered here, unlike the picker screen, which
        // also listens for a wearable-disconnected action.
        filter.addAction("com.samsung.android.uhm.db.CONNECTION_UPDATED");
        registerReceiver(mDeviceConnectionReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Clears the listener and unregisters the receiver registered in onCreate, pairing one
        // registration with one release.
        mDeviceConnectionReceiver.setOnDeviceDisconnectListener(null);
        unregisterReceiver(mDeviceConnectionReceiver);
        super.onDestroy();
    }

    public interface DeviceName {
        String MODEL_NAME_GEARS2 = "Gear S2";
        String MODEL_NAME_GEARA = "Gear A";
    }

    public interface DeviceBTState {
        int BT_CONNECTED  = 2;
    }

    public interface DeviceInfo {
        String AUTHORITY = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";
        Uri DEVICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Device");

        String DEVICE_FIXED_NAME = "device_fixed_name";
        String DEVICE_CONNECTED = "connected";
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent - event : " + event);
        int keyCode = event.getKeyCode();
        int direction = -1;

        switch(keyCode) {
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_MOVE_HOME:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MOVE_END:
                direction = View.FOCUS_DOWN;
                break;
            default:
                break;
        }

        if (direction != -1) {
            final ScrollView sv = (ScrollView) findViewById(R.id.media_transfer_layout_scrollview);
            final int scrollDirection = direction;
            if (sv != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                // pageScroll is posted to the view's queue, so it runs after the current key
                // dispatch returns.
                sv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.pageScroll(scrollDirection);
                    }
                });
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
