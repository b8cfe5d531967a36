/*
 * Shows one promotional item as a page with a title, body text and an optional picture loaded from
 * a file path, and opens the item's web link when tapped. newInstance packs the item into the
 * fragment arguments. onCreateView reads it back into the ppmt field and fills the views. onClick
 * reads the same field, so a click before the view is built does nothing, and each tap records a
 * click-rate log and an analytics event whether or not a link is found.
 */
package com.samsung.android.gearfit2plugin.pm.peppermint.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.peppermint.IPpmtContents;
import com.samsung.android.gearfit2plugin.pm.peppermint.PpmtContents;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.gearfit2plugin.util.SALogUtil;

public class PpmtImageOnlyTypeFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = ("PM:" + "PpmtImageOnlyTypeFragment");
    /**
     * Set only in onCreateView from the arguments, and null until then.
     */
    IPpmtContents ppmt;

    public static PpmtImageOnlyTypeFragment newInstance(IPpmtContents ppmt) {
        PpmtImageOnlyTypeFragment fragment = new PpmtImageOnlyTypeFragment();
        Bundle args = new Bundle();
        args.putSerializable("ppmt", ppmt);
        args.putString("id", ppmt.getImage());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppmt_image_only_layout, container, false);
        // The cast throws ClassCastException if the stored item is any IPpmtContents type other
        // than PpmtContents.
        this.ppmt = (PpmtContents) getArguments().getSerializable("ppmt");
        ImageView image = (ImageView) view.findViewById(R.id.ppmt_image);
        TextView tv = (TextView) view.findViewById(R.id.content_title);
        TextView text = (TextView) view.findViewById(R.id.content_text);
        LinearLayout textBox = (LinearLayout) view.findViewById(R.id.text_box_layout);
        tv.setText(this.ppmt.getContentTitle());
        text.setText(this.ppmt.getContentText());
        // Both the root and the text box forward taps to onClick, so tapping anywhere on the page
        // follows the link.
        view.setOnClickListener(this);
        textBox.setOnClickListener(this);
        if (this.ppmt.getImage() != null) {
            Drawable ppmt_image = Drawable.createFromPath(this.ppmt.getImage());
            // The picture is applied only when the path decodes to a drawable and the fragment is
            // attached, since the dp conversions below need the activity; otherwise the ImageView
            // keeps the look its layout defines.
            if (!(ppmt_image == null || getActivity() == null)) {
                image.setImageDrawable(ppmt_image);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                // Width is twice the height, capped at 202dp
                int defaultDialogSize = HostManagerUtils.convertDpToPx(getActivity(), 95) * 2;
                int fullWidthDialogSize = HostManagerUtils.convertDpToPx(getActivity(), 202);
                // Example at density 2: the default is 95*2*2 = 380 px and the cap is 202*2 = 404
                // px, so the width stays 380 px; the cap applies only when it is the smaller
                // value.
                if (defaultDialogSize > fullWidthDialogSize) {
                    defaultDialogSize = fullWidthDialogSize;
                }
                params.width = defaultDialogSize;
                params.height = HostManagerUtils.convertDpToPx(getActivity(), 95);
                image.setLayoutParams(params);
                // FIT_XY stretches the bitmap to fill the fixed box whatever its own aspect ratio.
                image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (this.ppmt != null) {
            String[] urlArray = this.ppmt.getUrl();
            String[] urlTypeArray = this.ppmt.getUrlType();
            int i = 0;
            String url = "";
            // Takes the first URL whose matching type entry is exactly "url"; for example, types
            // {"app","url"} with urls {a,b} gives b. If no entry matches, url stays empty.
            while (true) {
                if (i >= urlArray.length) {
                    break;
                } else if (urlTypeArray[i].equals("url")) {
                    url = urlArray[i];
                    break;
                } else {
                    i++;
                }
            }
            String headerId = this.ppmt.getId();
            Log.d(TAG, "onClick() id" + headerId + ", start to GSIM logging (click rate)");
            LoggerUtil.insertLog(getContext(), GlobalConst.GSIM_GENERAL_LOGGING_PPMT_ITEM_CLICK, headerId, "1000");
            SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, GlobalConst.SA_LOG_EVENT_ID_INFO_PPMT);
            // With no link of type url, the click is still logged but nothing is launched.
            if (!url.isEmpty()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }
}
