/*
 * Lays out a fullscreen firmware update screen and exposes setters that a presenter calls to fill
 * it. onCreate inflates the base layout and looks up the head, version and size views. It inflates
 * the description area itself and hands the body and bottom stubs to subclass hooks, so every
 * setter depends on onCreate having run first. Firmware text gets a bullet drawn in its leading
 * margin. Destruction, the up button and the back key are all forwarded to the presenter from
 * getPresenter, which may be null.
 */
package com.welveza.ui.fullscreen.basefullscreen;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;

/**
 * Base fullscreen activity to show on xfota process
 * In the body, description area, items can be added
 */
public abstract class XUIBaseFullscreenActivity extends Activity implements XUIBaseFullscreenContract.View {
    /**
     * Null when the activity has no action bar, which is why the title setter checks it.
     */
    private ActionBar actionBar = null;
    private TextView tvHeadText = null;
    private TextView tvFirmwareVersion = null;
    private TextView tvFirmwareSize = null;
    private ViewStub viewStubDescription = null;
    private TextView tvDescriptionText = null;
    private ViewStub viewStubBody = null;
    private ViewStub viewStubBottom = null;

    protected abstract XUIBaseFullscreenContract.Presenter getPresenter();

    protected abstract void xuiGenerateBodyLayout(ViewStub viewStubBody);

    protected abstract void xuiGenerateBottomLayout(ViewStub viewStubBodyBottom);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.I("");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xfotaui_accessory_base_activity);

        actionBar = getActionBar();

        tvHeadText = (TextView)findViewById(R.id.textview_base_activity_head_text);
        tvFirmwareVersion = (TextView)findViewById(R.id.textview_base_activity_firmware_version);
        tvFirmwareSize = (TextView)findViewById(R.id.textview_base_activity_firmware_size);
        viewStubDescription = (ViewStub)findViewById(R.id.base_activity_description);
        // The description is inflated here rather than by a subclass, so tvDescriptionText is set
        // before any presenter call to xuiSetDescriptionText.
        xuiGenerateDescriptionLayout(viewStubDescription);
        viewStubBody = (ViewStub)findViewById(R.id.base_activity_body);
        viewStubBottom = (ViewStub)findViewById(R.id.base_activity_bottom);

        xuiGenerateBodyLayout(viewStubBody);
        xuiGenerateBottomLayout(viewStubBottom);
    }

    @Override
    public void xuiSetActionBarTitleText(String actionBarTitleText) {
        if (actionBar != null) {
            actionBar.setTitle(actionBarTitleText);
        }
    }

    @Override
    public void xuiSetHeadText(String headText) {
        tvHeadText.setText(headText);
    }

    @Override
    public void xuiSetHeadTextColor(int headTextColorResourceId) {
        tvHeadText.setTextColor(getResources().getColor(headTextColorResourceId));
    }

    @Override
    public void xuiSetFirmwareVersion(String firmwareVersion) {
        // An empty or null version hides the line entirely, so no lone bullet is drawn.
        if (TextUtils.isEmpty(firmwareVersion)) {
            tvFirmwareVersion.setVisibility(View.GONE);
            return;
        }

        tvFirmwareVersion.setText(insertBulletTo(firmwareVersion));
    }

    @Override
    public void xuiSetFirmwareSize(String firmwareSize) {
        tvFirmwareSize.setText(insertBulletTo(firmwareSize));
    }

    @Override
    public void xuiSetDescriptionText(String descriptionText) {
        tvDescriptionText.setText(descriptionText);
    }

    private void xuiGenerateDescriptionLayout(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.xfotaui_accessory_activity_description_whatsnew);
        viewStub.inflate();
        tvDescriptionText = (TextView)findViewById(R.id.textview_base_activity_description_text);
    }

    /**
     * Text that contains a line break, such as two release-note lines, gets a bullet. Text on a
     * single line comes back as the plain String.
     */
    protected CharSequence insertBulletIfNeeded(String text) {
        return isNeedToInsertBullet(text) ? insertBulletTo(text) : text;
    }

    /**
     * Judge to insert bullet if needed
     *
     * @return true if the text has more than one line
     */
    private boolean isNeedToInsertBullet(String text) {
        return text.contains("\n");
    }

    private SpannableString insertBulletTo(String text) {
        SpannableString spannableString = new SpannableString(text);
        LeadingMarginSpan span = new LeadingMarginSpan() {
            // Starts as a dimension-based value and is replaced by the paint's font spacing on the
            // first draw, so later layouts indent by one line height.
            float leadingMargin = getResources().getDimensionPixelSize(R.dimen.activity_base_description_textsize);

            @Override
            public int getLeadingMargin(boolean first) {
                return (int) leadingMargin;
            }

            @Override
            public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
                leadingMargin = p.getFontSpacing();

                // bullet only on the first line of the paragraph
                String bullet = " \u2022 ";
                // Wrapped continuation lines keep the indent but draw nothing, so only the first
                // line of each paragraph shows the bullet.
                if (!first) {
                    bullet = "";
                }

                // remember previous paint settings
                Paint.Align originalTextAlignment = p.getTextAlign();

                // NOTE: call this with dir parameter, otherwise rtl language will be broken!
                p.setTextAlign(dir < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT); // dir = rtl ? -1 : 1
                // With dir -1 the text is right-aligned, so the bullet ends at x. With dir 1 it is
                // left-aligned, so the bullet starts at x.
                c.drawText(bullet, x, baseline, p);

                // NOTE: set text alignment back!
                p.setTextAlign(originalTextAlignment);
            }};
        // The span covers the whole text, so every paragraph in it gets its own bullet.
        spannableString.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void xuiOnBackPressed() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (getPresenter() != null) {
            // The presenter is told before the activity's own teardown runs.
            getPresenter().onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Home is answered only by the presenter. With no presenter it returns false
                // without falling through to the default handling.
                return getPresenter() != null && getPresenter().onOptionItemSelected(item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is likewise decided by the presenter and never reaches the default handler.
                return getPresenter() != null && getPresenter().onKeyDown(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }
}
