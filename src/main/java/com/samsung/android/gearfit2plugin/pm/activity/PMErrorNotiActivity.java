/*
 * Shows an error dialog whose text comes from the notiMessage extra, with a fixed title and one OK
 * button that closes it. With no extras or a blank message, it finishes at once. The window width
 * then comes from calcPopupWidth, which scales the screen width by orientation and caps it at 570
 * dp, while the height wraps the content.
 */
package com.samsung.android.gearfit2plugin.pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

public class PMErrorNotiActivity extends Activity {
  private static final String TAG = PMErrorNotiActivity.class.getSimpleName();

  private static final String NOTI = "notiMessage";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate()");
    super.onCreate(savedInstanceState);
    HostManagerUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    Intent intent = getIntent();
    Bundle bundleData = intent.getExtras();
    if(null != bundleData) {
      String notiMsg = bundleData.getString(NOTI);
      Log.d(TAG, "Noti msg: " + notiMsg);
      // A message made only of whitespace counts as missing.
      if (notiMsg != null && !notiMsg.trim().isEmpty()) {
        setContentView(R.layout.dialog_pm_error);

        TextView tvTitle = (TextView) findViewById(R.id.textTitle);
        tvTitle.setText(getResources().getString(R.string.title_dialog_pm_error));

        TextView tvContent = (TextView) findViewById(R.id.contentView);
        tvContent.setText(notiMsg);
        // On phones the message is capped at 7 lines in landscape and 16 in portrait, and extra
        // text scrolls; tablets have no cap.
        if(!Utilities.isTablet()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                tvContent.setMaxLines(7);
            } else {
                tvContent.setMaxLines(16);
            }
        }
        tvContent.setMovementMethod(new ScrollingMovementMethod());

        TextView tvOkBtn = (TextView) findViewById(R.id.btn_error_ok);
        tvOkBtn.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });
      } else {
        Log.e(TAG, "No Message is delivered!");
        finish();
      }
    } else {
      Log.e(TAG, "Dialog created without Extras!");
      finish();
    }

    // These run even on the early-exit paths, because finish does not stop the rest of onCreate.
    setFinishOnTouchOutside(false);
    getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    getWindow().setLayout(calcPopupWidth(), LayoutParams.WRAP_CONTENT);
  }

  /**
   * Landscape uses 60% of the display width and portrait 95%, then the result is capped at 570 dp.
   * A 1080 px portrait screen at density 3 gives 1026 px, under the 1710 px cap. A 2560 px
   * landscape screen at density 2 gives 1536 px, which the 1140 px cap cuts down.
   */
  private int calcPopupWidth() {
      float ratio;

      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          ratio = 0.60F;
      } else {
          ratio = 0.95F;
      }

      int displayWidth = (int) (getApplicationContext().getResources().getDisplayMetrics().widthPixels * ratio);
      return (displayWidth > convertDipToPixels(570.0F)) ? convertDipToPixels(570.0F) : displayWidth;
  }

  public int convertDipToPixels(float dips) {
      float scale = getResources().getDisplayMetrics().density;
      // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 570 dp at
      // density 3 gives 1710.5, which becomes 1710.
      int pixels = (int) (dips * scale + 0.5f);
      return pixels;
  }
}
