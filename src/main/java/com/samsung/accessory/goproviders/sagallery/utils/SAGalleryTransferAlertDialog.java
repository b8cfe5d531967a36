/*
 * Wraps a framework Dialog around a custom layout with a title, a message and up to two buttons.
 * The dialog has no title bar and a transparent window background, so the layout supplies the
 * whole look. Each setter finds its view in the inflated layout, fills it and makes it visible,
 * and setting either button also reveals the shared button row. The dialog is fully built in the
 * constructor, and create simply hands it back.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

public class SAGalleryTransferAlertDialog {
    private final Dialog mDialog;
    private final LinearLayout mLayout;

    /**
     * This is a callback contract for callers. This class never invokes it; callers call it from
     * the View.OnClickListener they pass to the button setters.
     */
    public interface OnDialogButtonClickListener {
        public void onPositiveButtonClick();

        public void onNegativeButtonClick();
    }

    public SAGalleryTransferAlertDialog(Context context) {
        mDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gallery_transfer_custom_alert, null);
        mDialog.setContentView(mLayout);

        // Being cancelable lets the back key close the dialog, which fires the listener set
        // through setOnCancelListener.
        mDialog.setCancelable(true);
    }

    public void setTitle(String title) {
        TextView titleView = (TextView) mLayout.findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setMessage(String message) {
        TextView msgView = (TextView) mLayout.findViewById(R.id.message);
        msgView.setVisibility(View.VISIBLE);
        msgView.setText(message);
    }

    /**
     * The title, message and button views are revealed only by their setters, so the layout
     * presumably starts with them hidden.
     */
    private void setButtonParentVisiblility(int visibility) {
        View btnParent = mLayout.findViewById(R.id.btnparent);
        btnParent.setVisibility(visibility);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
    }

    public void setPositiveButton(String text, android.view.View.OnClickListener listener) {
        setButtonParentVisiblility(View.VISIBLE);
        TextView positiveView = (TextView) mLayout.findViewById(R.id.positive);
        positiveView.setText(text);
        positiveView.setVisibility(View.VISIBLE);
        positiveView.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, android.view.View.OnClickListener listener) {
        setButtonParentVisiblility(View.VISIBLE);
        TextView negativeView = (TextView) mLayout.findViewById(R.id.negative);
        negativeView.setText(text);
        negativeView.setVisibility(View.VISIBLE);
        negativeView.setOnClickListener(listener);
    }

    /**
     * Performs no work; it returns the dialog the constructor already built, so calling it is
     * optional before show.
     */
    public Dialog create() {
        return mDialog;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (mDialog == null) {
            return false;
        }
        return mDialog.isShowing();
    }
}
