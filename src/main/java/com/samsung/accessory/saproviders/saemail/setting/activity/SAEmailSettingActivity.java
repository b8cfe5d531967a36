/*
 * Hosts the email settings screen. On creation it picks a layout by device class and orientation
 * and installs a custom action bar whose title scrolls and whose arrow closes the activity. On a
 * fresh start it also places a SAEmailSettingFragment into the setting_view_fragment container.
 * Phones are held in portrait, and tablets choose between two layouts using isOver10Tablet. The
 * public projection and column-index constants are read by the fragment when it queries account
 * rows, so the indexes must match the projection's order.
 */
package com.samsung.accessory.saproviders.saemail.setting.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;

@SuppressWarnings("deprecation")
public class SAEmailSettingActivity extends Activity {

    private static final String TAG = "SAEmailSettingActivity";
    private ActionBar mActionBar = null;
    private LinearLayout mCustomActionBar;
    private LinearLayout mArrow;
    private TextView mActionTextView;

    public static final String CONTENT_EMAIL_ID = "_id";
    public static final String CONTENT_EMAIL_ADDRESS = "emailAddress";
    public static final String CONTENT_EMAIL_DISPLAYNAME = "displayName";
    public static final String EMAIL_ACCOUNT_CONTENT_PROJECTION[] = {
            CONTENT_EMAIL_ID,
            CONTENT_EMAIL_DISPLAYNAME,
            CONTENT_EMAIL_ADDRESS
    };

    /**
     * Indexes into EMAIL_ACCOUNT_CONTENT_PROJECTION: _id is 0, displayName 1, emailAddress 2.
     * Reordering the array without updating these would make the fragment read the wrong columns.
     */
    public static final int CONTENT_ID_COLUMN = 0;
    public static final int CONTENT_DISPLAY_NAME_COLUMN = 1;
    public static final int CONTENT_EMAIL_ADDRESS_COLUMN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        // There are three layout choices. A non-tablet gets the portrait-locked phone layout. A
        // tablet whose smallest width is 800dp or more and that is in landscape gets the 10-inch
        // layout. Any other tablet, e.g. a 600dp tablet in landscape, gets the plain tablet
        // layout.
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // portrait fixed
            setContentView(R.layout.saemail_activity_email_setting);
        } else if (isOver10Tablet()) {
            setContentView(R.layout.saemail_activity_email_setting_10tablet);
        } else {
            setContentView(R.layout.saemail_activity_email_setting_tablet);
        }

        // Inflated with no parent so it can be handed to the action bar as its custom view; the
        // title and arrow are then looked up inside it.
        mCustomActionBar = (LinearLayout)getLayoutInflater().inflate(R.layout.saprovider_custom_actionbar, null);
        mActionTextView = (TextView)mCustomActionBar.findViewById(R.id.actionbar_title);
        mArrow = (LinearLayout)mCustomActionBar.findViewById(R.id.actionbar_arrow);
        mActionTextView.setText(R.string.device_admin_label);
        // Marquee scrolling only runs on a selected TextView, so setSelected(true) is what makes a
        // long title scroll instead of being cut.
        mActionTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mActionTextView.setSelected(true);

        Configuration config = getResources().getConfiguration();
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // arrow is right side in RTL
            mArrow.setRotation(180);
        }
        mActionBar = getActionBar();
        // When there is no action bar the custom view is never attached, but the arrow still gets
        // its click listener below.
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(mCustomActionBar);
            // Re-applies the same custom view with explicit layout params, wrap-content wide and
            // the full action-bar height.
            restoreDefaultCustomView();
        }
        mArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If this activity is being created for the first time, use this to replace the
        // (empty) container with the actual fragment.
        if (savedInstanceState != null) {
            // On recreation the fragment manager restores the earlier fragment itself, so adding
            // one here would stack a second copy.
            return;
        }

        getFragmentManager().beginTransaction()
                .replace(R.id.setting_view_fragment, new SAEmailSettingFragment())
                .commit();
    }
    public void restoreDefaultCustomView() {
        ActionBar.LayoutParams lp =
            new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.MATCH_PARENT);
        setActionCustomView(mCustomActionBar, lp);
    }
    /**
     * Uses mActionBar without a null check, so this only works after onCreate found an action bar.
     */
    public void setActionCustomView(View v, ActionBar.LayoutParams lp) {
        mActionBar.setCustomView(v, lp);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen the same way the custom arrow does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onAttach(Fragment fragment) {
        if (fragment instanceof SAEmailSettingFragment) {
            SAEmailSettingFragment SAEmailSettingFragment = (SAEmailSettingFragment) fragment;
        }
    }
    /**
     * smallestScreenWidthDp > 799 means 800dp or more, and landscape is also required, so an 800dp
     * tablet held in portrait returns false.
     */
    private boolean isOver10Tablet() {
        if (getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp > 799
                && getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static so it needs no instance. It checks whether the build-characteristics system property
     * contains "tablet" and treats a null property as not a tablet.
     */
    public static boolean isTablet() {
        String device_feature = SAEmailConfig.getSystemProperties("ro.build.characteristics");
        if (device_feature != null && device_feature.contains("tablet")) {
            return true;
        } else {
            return false;
        }
    }
}
