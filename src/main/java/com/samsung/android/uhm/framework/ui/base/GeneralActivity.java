/*
 * Base screen that hosts one fragment at a time in the general_layout container, under an action
 * bar built by ActionBarHelper. onCreate checks permissions, tints the overscroll glow on older
 * releases, sets the layout and configures the action bar, then calls customizeActionBar so
 * subclasses can adjust it after the defaults. It also schedules a title padding fix 100 ms later.
 * showFragment swaps fragments and uses isSaveInstanceState, which the save and restore callbacks
 * maintain, to choose a commit that tolerates lost state. The activity is passed to
 * PermissionHelper as its PermissionInterface, and the check runs again on every resume.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.UIUtils;
import com.samsung.android.gearfit2plugin.util.PermissionHelper;
import com.samsung.android.gearfit2plugin.util.PermissionInterface;

public class GeneralActivity extends AppCompatActivity implements ActionBarHelper.ActionBarListener, PermissionInterface {

    private static String TAG = "GeneralActivity";
    /**
     * True between onSaveInstanceState and onRestoreInstanceState. A plain commit in that window
     * would throw IllegalStateException, so showFragment switches to commitAllowingStateLoss.
     */
    protected boolean isSaveInstanceState = false;
    //custom button selector Id
    protected int mActionBarButtonSelectorId = 0;
    /**
     * Created in onCreate and never cleared, so any method running after onCreate can use it.
     */
    private ActionBarHelper mActionBarHelper;
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        checkForPermission();
        brandGlowEffect();
        setContentView(R.layout.general_layout);
        mActionBarHelper = new ActionBarHelper(this);
        // Zero keeps ActionBarHelper's default. A subclass must set the id before super.onCreate
        // runs, since it is read only here and before createActionBar builds the bar.
        if (mActionBarButtonSelectorId != 0) {
            mActionBarHelper.setActionBarButtonSelectorId(mActionBarButtonSelectorId);
        }
        mActionBarHelper.createActionBar();
        mActionBarHelper.setActionBarUpButton(R.drawable.plugin_winset_ic_ab_back);
        UIUtils.setColorFilter(getResources().getColor(R.color.actionbar_up_button_color),
                getResources().getDrawable(R.drawable.plugin_winset_ic_ab_back));
        mActionBarHelper.setActionBarListener(this);
        // Runs after every default above, so an override can change anything onCreate has set on
        // the bar.
        customizeActionBar();

        // Title padding is adjusted 100 ms after onCreate rather than at once. The Handler is
        // created on the thread running onCreate, so the runnable touches the helper on that same
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("GeneralActivity", "action::postDelayed()");
                if (mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleRightPadding();
                }
            }
        }, 100);


    }

    protected void customizeActionBar() {

    }

    /**
     * Call this to show fragment
     *
     * @param fragment the fragment to show
     */
    public void showFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.general_layout, fragment);
        // Chooses the commit from the flag kept by the save and restore callbacks.
        if (isSaveInstanceState) {
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            fragmentTransaction.commit();
        }
        fragmentTransaction.show(fragment);

    }

    public ActionBarHelper getActionBarHelper() {
        return mActionBarHelper;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        // Repeats the onCreate check on every resume, reusing the PermissionHelper created by the
        // first call.
        checkForPermission();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed starts");
        // An IllegalStateException thrown by the default back handling is printed and swallowed
        // instead of crashing the activity.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onBackPressed ends");
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isSaveInstanceState = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isSaveInstanceState = false;
    }

    void brandGlowEffect() {
        // Only on KITKAT and earlier, the platform's overscroll glow and edge drawables are looked
        // up by name and tinted with boundry_effect_color. SRC_IN keeps each drawable's shape and
        // replaces its colour.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            int glowDrawableId = this.getResources().getIdentifier(
                    "overscroll_glow", "drawable", "android");
            Drawable androidGlow = this.getResources().getDrawable(glowDrawableId);
            androidGlow.setColorFilter(getResources().getColor(R.color.boundry_effect_color),
                    PorterDuff.Mode.SRC_IN);

            int edgeDrawableId = this.getResources().getIdentifier(
                    "overscroll_edge", "drawable", "android");
            Drawable androidEdge = this.getResources().getDrawable(edgeDrawableId);
            androidEdge.setColorFilter(getResources().getColor(R.color.boundry_effect_color),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    private void checkForPermission() {
        Log.d(TAG, "checkForPermission()");
        // The helper is fetched once per activity instance and kept for later resumes.
        if (permissionHelper == null)
            permissionHelper = PermissionHelper.getInstance(this, this);
        permissionHelper.getPermissionList();
        if (permissionHelper.getPermissionList() != null) {
            Log.d(TAG, "get permission list size: " + permissionHelper.getPermissionList().size());
            permissionHelper.getPermissionList().size();
        }
    }

    @Override
    public void permissionGranted() {
        Log.i(TAG, "permissionGranted()");
    }

    @Override
    public void permissionDenied() {
        Log.i(TAG, "permissionDenied()");
    }
}
