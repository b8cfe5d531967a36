/*
 * Shows the images queued for sending, in an adapter over a list that comes from the saved
 * instance state or from the send activity's file-transfer service. The list is refreshed from
 * that service on every resume. Tapping a row opens an info dialog with the file name, its
 * upper-cased extension and its size. onCreate builds the single adapter, and onUpdatedImageList
 * only swaps lists into it, so onCreate must run first.
 */
package com.samsung.accessory.goproviders.sagallery.fragment;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalImage;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryTransferringImageDataAdapter;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryTransferDailogUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment displays the currently selected files to Send.
 */
public class SAGalleryTransferringListFragment extends ListFragment {

    private static final String TAG = "SAGalleryTransferringListFragment";
    
    private SAGalleryTransferringImageDataAdapter mImageDataAdapter;
    private Context mContext;
    private List<SAGalleryLocalImage> mImages;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SAGalleryLocalImage image = (SAGalleryLocalImage) parent.getAdapter().getItem(position);
            if (image != null) {
                // The extension is the text after the last dot, so "a.b.jpg" gives "jpg". With no
                // dot, lastIndexOf returns -1 and the whole title is used.
                String fileType = image.title.substring(image.title.lastIndexOf(".") + 1, image.title.length());
                // Integer division truncates, so a file under 1024 bytes shows as 0KB.
                long imageSizeKb = image.size / 1024;
                String imageSize;
                // Up to 1024 KB the size is shown in whole KB. Above that it is shown in MB with
                // two decimals: 3,145,728 bytes gives 3072 KB, which prints as "3.00MB" (the
                // separator follows the default locale).
                if (imageSizeKb <= 1024) {
                    imageSize = imageSizeKb + "KB";
                } else {
                    float imageSizeMb = imageSizeKb / 1024f;
                    imageSize = String.format("%.2f", imageSizeMb) + "MB";
                }
                SAGalleryTransferDailogUtility.getInstance().showImageInfoDialog(getActivity(),
                        image.title, fileType.toUpperCase(), imageSize);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        // The adapter is given the application context rather than the activity itself.
        mContext = getActivity().getApplicationContext();
        mImages = new ArrayList<SAGalleryLocalImage>();
        if (savedInstanceState != null) {
            Log.d(TAG,"onCreate savedinstancestate");
            // A restored list takes priority over the service, so a recreated fragment shows what
            // it saved.
            mImages = savedInstanceState.getParcelableArrayList("sending_images_list");
        } else if (getActivity() != null && ((SAGalleryTransferSendActivity) getActivity()).getFTServie() != null) {
            mImages = ((SAGalleryTransferSendActivity) getActivity()).getFTServie().getImagesList();
        }
        mImageDataAdapter = new SAGalleryTransferringImageDataAdapter(mContext, R.layout.gallery_transfer_image_list_item, mImages);
        setListAdapter(mImageDataAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds only while mImages is an ArrayList. The key must match the one read back
        // in onCreate.
        outState.putParcelableArrayList("sending_images_list", (ArrayList<? extends Parcelable>) mImages);
    }

    public void onUpdatedImageList() {
        if (getActivity() != null && ((SAGalleryTransferSendActivity) getActivity()).getFTServie() != null) {
            mImages = ((SAGalleryTransferSendActivity) getActivity()).getFTServie().getImagesList();
        }
        // When no service is available, the adapter is handed the list it already holds and simply
        // redraws.
        mImageDataAdapter.updateImages(mImages);
        mImageDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG,"onActivityCreated");
        // The listener is attached here because getListView needs the fragment's view, which
        // exists only after view creation.
        getListView().setOnItemClickListener(mItemClickListener);
        ((SAGalleryTransferSendActivity) getActivity()).showFileListTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
        // Re-reading on every resume picks up changes the service made while the fragment was
        // paused.
        onUpdatedImageList();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        super.onDestroy();
    }

}
