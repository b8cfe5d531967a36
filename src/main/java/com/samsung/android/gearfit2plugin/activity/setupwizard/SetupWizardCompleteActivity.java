/*
 * Plays a timed "setup complete" screen, then hands control to HMRootActivity. onCreate reads a
 * device id from the launching intent, uses it to pick the top image, and posts delayed steps to
 * the main thread: the frame animation at 1000 ms, the text fade at 2500 ms and the body-image
 * fade at 2800 ms. When the text fade ends, a further 2000 ms delay calls launchMainFragment,
 * which reuses the launching intent to open the root activity and closes this screen.
 */
package com.samsung.android.gearfit2plugin.activity.setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

public class SetupWizardCompleteActivity extends Activity {
    static final String TAG = SetupWizardCompleteActivity.class.getSimpleName();

    private Intent mLaunchIntent = null;
    private ImageView mMainImage;
    private ImageView mMainImageBody;
    private Animation animFadein_enjoygear;
    private Animation animFadein_body_image;
    private TextView txtMessage_enjoygear;
    private TextView txtMessage_setupcomplete;
    private AnimationDrawable animFrame_setupcomplete;
    /**
     * Stays null when the intent carries neither extra; it is still passed to getBTName in that
     * case.
     */
    private String mDeviceId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.activity_setupwizard_complete);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        mLaunchIntent = getIntent();

        // When both extras are present, "device_address" takes precedence over "deviceid".
        if ((mLaunchIntent != null) && mLaunchIntent.hasExtra("device_address")) {
            mDeviceId = mLaunchIntent.getStringExtra("device_address");
        } else if ((mLaunchIntent != null) && mLaunchIntent.hasExtra("deviceid")) {
            mDeviceId = mLaunchIntent.getStringExtra("deviceid");
        }

        txtMessage_enjoygear = (TextView) findViewById(R.id.enjoygear);
        txtMessage_setupcomplete = (TextView) findViewById(R.id.setupcomplete);

        mMainImage = (ImageView) findViewById(R.id.completeimage);
        mMainImageBody = (ImageView) findViewById(R.id.completeimage_body);

        // The cast requires the layout to give completeimage an AnimationDrawable background,
        // otherwise onCreate throws ClassCastException.
        animFrame_setupcomplete = (AnimationDrawable) mMainImage.getBackground();


        ImageView imgTopView = (ImageView) findViewById(R.id.topView);
        imgTopView.setImageResource(HostManagerUtils.getTopImageDrawable(HostManagerUtils.getBTName(mDeviceId)));



        // Posting through the view runs the start on the UI thread after 1000 ms, when the
        // activity is already on screen.
        mMainImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                animFrame_setupcomplete.start();
            }
        }, 1000);



        animFadein_enjoygear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.complete_text_anim);
        animFadein_body_image = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.complete_image_anim);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only on API 21 and above is the sine-out interpolator applied; older versions keep
            // whatever the animation resource defines.
            animFadein_body_image.setInterpolator(getApplicationContext(), R.anim.sine_out_60);
        }

        animFadein_enjoygear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The identity check ensures the hand-off is triggered only by the text fade
                // animation.
                if (animation == animFadein_enjoygear) {
                    Handler mCommandHandler = new Handler();
                    mCommandHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launchMainFragment();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Each delay counts from onCreate, not from the previous step, so the body fade starts 300
        // ms after the text fade.
        Handler mCommandHandler = new Handler();
        mCommandHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtMessage_enjoygear.startAnimation(animFadein_enjoygear);
                // Both text views share one Animation instance, so they fade in step and report to
                // the same listener.
                txtMessage_setupcomplete.startAnimation(animFadein_enjoygear);
            }
        }, 2500);

        mCommandHandler = new Handler();
        mCommandHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMainImageBody.startAnimation(animFadein_body_image);
            }
        }, 2800);
    }

    private void launchMainFragment() {
        Intent mIntent = getIntent();
        // NEW_TASK with CLEAR_TASK discards the current task, so Back cannot return here; reusing
        // the launch intent carries its extras, such as the device id, to the root activity.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.setClass(this, HMRootActivity.class);
        startActivity(mIntent);
        // Finishing here removes this screen even if the task flags are not honoured.
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

}
