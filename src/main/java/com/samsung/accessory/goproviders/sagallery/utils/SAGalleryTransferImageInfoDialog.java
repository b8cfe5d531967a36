/*
 * Shows a small dialog with no title bar and a transparent window background, whose content is
 * inflated from a layout and filled in through setters. setTitle, setMessage and setPositiveButton
 * find their views inside the inflated layout each time they are called, so they work before or
 * after show. create hands out the one Dialog built in the constructor, while show, dismiss and
 * isShowing act on that same instance.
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

public class SAGalleryTransferImageInfoDialog {

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mLayout;

    public SAGalleryTransferImageInfoDialog(Context context) {
        mContext = context;

        mDialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        // Android requires window features to be requested before content is set, so this comes
        // before setContentView below.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gallery_transfer_image_info_dialog, null);
        mDialog.setContentView(mLayout);
        // Cancelable means the back key cancels the dialog, which calls the listener given to
        // setOnCancelListener.
        mDialog.setCancelable(true);
    }

    public void setTitle(String title) {
        TextView titleView = mLayout.findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * Each line is the localized label, then " : ", then the value as passed, e.g. a name label
     * and "a.jpg" give "<label> : a.jpg"; a null value is printed as "null" by string
     * concatenation.
     */
    public void setMessage(String fileName, String fileType, String totalSize) {
        TextView textView = mLayout.findViewById(R.id.file_name);
        textView.setText(mContext.getText(R.string.file_name) + " : " + fileName);

        textView = mLayout.findViewById(R.id.file_type);
        textView.setText(mContext.getText(R.string.file_type) + " : " + fileType);

        textView = mLayout.findViewById(R.id.file_size);
        textView.setText(mContext.getText(R.string.file_size) + " : " + totalSize);
    }

    private void setButtonParentVisiblility(int visibility) {
        mLayout.findViewById(R.id.btnparent).setVisibility(visibility);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
    }

    /**
     * The button's parent row is made visible first, since a visible button inside a hidden parent
     * would not show; the listener gets the click but nothing here dismisses the dialog.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButtonParentVisiblility(View.VISIBLE);

        TextView button = mLayout.findViewById(R.id.positive);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    /**
     * Returns the instance built in the constructor, so repeated calls give the same dialog.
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
        // Dismisses only while showing, so calling this on a closed dialog does nothing.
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
