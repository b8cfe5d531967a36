/*
 * Binds album records to list rows that show a thumbnail, a name, an image count and a checkbox,
 * and tracks which albums the user ticks. The constructor seeds a working set of checked ids from
 * the enabled albums in the stored settings and passes every listed id to the settings'
 * pruneObsoleteSettings. Row clicks change only that working set, and saveSelectedAlbums writes it
 * back into the settings for each known id. selectAll, areAllSelected and getSlectedAlbumCount act
 * on the stored settings instead. getView reads the working set and the transfer fragment's
 * auto-sync flag on every bind, so rows follow both after notifyDataSetChanged.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalAlbum.AlbumData;
import com.samsung.accessory.goproviders.sagallery.fragment.SAGalleryTransferMainFragment;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

import java.util.HashSet;
import java.util.List;

public class SAGalleryAlbumDataAdapter extends ArrayAdapter<AlbumData> {

    private static final String TAG = "SAGalleryAlbumDataAdapter";
    private Context mContext;
    private List<AlbumData> mAlbumList;
    private SAGallerySettings mSettings;
    /**
     * Every album id passed to the constructor or to updateAlbums. Ids are only added and never
     * removed, so albums missing from a later list stay here.
     */
    private HashSet<String> mValidAlbumIds;
    private int mLayout;
    private final ItemClickListener mListener;
    private LayoutInflater mInflater;
    private Bitmap mDefaultThumbnailImage;
    /**
     * Working selection edited by row clicks. It is kept apart from mSettings until
     * saveSelectedAlbums copies it over.
     */
    private HashSet<String> mCheckedAlbumListIds;

    /**
     * Child views of one row, stored as the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public ImageView vImageView;
        public TextView vTextviewName;
        public TextView vTextviewCount;
        public CheckBox vCheckBox;
    }

    public SAGalleryAlbumDataAdapter(Context context, SharedPreferences preferences, int layout,
            List<AlbumData> objects) {
        super(context, layout, objects);

        mContext = context;
        mSettings = SAGallerySettings.getAlbumSettings(preferences);
        mLayout = layout;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mValidAlbumIds = new HashSet<String>(objects.size());

        for (AlbumData data : objects) {
            mValidAlbumIds.add(data.id);
        }

        mCheckedAlbumListIds = new HashSet<String>();
        // Built as a new set, so toggling rows does not change mSettings.mEnabledAlbums until the
        // selection is saved.
        for (String key : mSettings.mEnabledAlbums) {
            mCheckedAlbumListIds.add(key);
        }

        mAlbumList = objects;

        mListener = new ItemClickListener();
        // Runs after mValidAlbumIds is filled, so the settings see the full id list of this
        // adapter.
        mSettings.pruneObsoleteSettings(mValidAlbumIds);

        // Converted once here and handed to the thumbnail lookup for every row as its fallback
        // image.
        mDefaultThumbnailImage = SAGalleryAppFeatures.drawableToBitmap(mContext.getResources().getDrawable(
                R.drawable.gallery_default_thumbnail));
    }

    /**
     * Replaces the rows and adds their ids to the known set, but does not call
     * notifyDataSetChanged itself.
     */
    public void updateAlbums(List<AlbumData> albums) {
        mAlbumList = albums;
        for (AlbumData data : mAlbumList) {
            mValidAlbumIds.add(data.id);
        }
    }

    public boolean areAllSelected() {
        return mSettings.areAllEnabled(mValidAlbumIds);
    }

    /**
     * true enables every known id in the stored settings, and false disables all of them. The
     * working checked set is left as it is.
     */
    public void selectAll(boolean select) {
        if (select) {
            mSettings.enableAllAlbums(mValidAlbumIds);
        } else {
            mSettings.disableAllAlbums();
        }
        notifyDataSetChanged();
    }

    /**
     * Writes true for each known id in the working set and false for every other known id. For
     * example, known {A,B,C} with checked {A,X} gives A true, B false and C false, and X is not
     * written.
     */
    public void saveSelectedAlbums() {
        for (String AlbumId : mValidAlbumIds) {
            if (mCheckedAlbumListIds.contains(AlbumId)) {
                mSettings.setAlbumEnabled(AlbumId, true);
            } else {
                mSettings.setAlbumEnabled(AlbumId, false);
            }
        }
    }

    /**
     * Counts from the stored settings, so clicks that are not yet saved are not included.
     */
    public int getSlectedAlbumCount(){
        return mSettings.getEnabledAlbumCount();
    }

    /**
     * Adds to the working set without clearing it first, so ids that were already checked stay
     * checked.
     */
    public void setCheckedAlbumListIds(String[] albumList) {
        for (String AlbumId : albumList) {
            mCheckedAlbumListIds.add(AlbumId);
        }
    }

    /**
     * Returns the adapter's own set rather than a copy, so changes made by the caller show up in
     * the rows on the next bind.
     */
    public HashSet<String> getCheckedAlbumListIds() {
        return mCheckedAlbumListIds;
    }

    @Override
    public AlbumData getItem(int index) {
        return mAlbumList.get(index);
    }

    /**
     * The position is used as the id, so ids do not stay with an album when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mAlbumList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        AlbumData data = getItem(position);

        // reuse views
        if (rowView == null) {
            rowView = mInflater.inflate(mLayout, parent, false);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.vCheckBox = (CheckBox) rowView.findViewById(R.id.checkbox_album_autosync_on_off);
            // A custom checkbox drawable is used when either feature check fails.
            if ((!SAGalleryAppFeatures.isSamsungDevice()) || (!SAGalleryAppFeatures.isOverLollipopVersion())) {
                viewHolder.vCheckBox.setButtonDrawable(R.drawable.manager_music_checkbox_selector);
            }
            viewHolder.vImageView = (ImageView) rowView.findViewById(R.id.imageview_album_thumbnail);
            viewHolder.vTextviewName = (TextView) rowView.findViewById(R.id.textview_album_name);
            viewHolder.vTextviewCount = (TextView) rowView.findViewById(R.id.textview_album_image_count);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Hide the list dividers.
        if (parent != null && parent instanceof ListView) {
            ((ListView) parent).setDivider(null);
        }

        // If this returns null, the image view keeps whatever it already shows.
        Bitmap thumbnail = SAGalleryThumbnailTask.getThumbnailBitmap(mContext, viewHolder.vImageView, data.thumbnailId,
                data.thumbnailUrl, mDefaultThumbnailImage);

        if (thumbnail != null) {
            viewHolder.vImageView.setImageBitmap(thumbnail);
        }

        // A static flag read on each bind. When it is off, the checkbox, texts and row are
        // disabled.
        boolean enabled = SAGalleryTransferMainFragment.mIsAutoSyncEnabled;

        // The checkbox does not take taps itself, so a tap reaches the row and ItemClickListener
        // toggles the box.
        viewHolder.vCheckBox.setClickable(false);
        viewHolder.vCheckBox.setFocusable(false);
        viewHolder.vCheckBox.setChecked(mCheckedAlbumListIds.contains(data.id));
        // Lets the click listener find the album that belongs to this row's checkbox.
        viewHolder.vCheckBox.setTag(R.id.data_payload, data);
        viewHolder.vCheckBox.setEnabled(enabled);

        // The camera bucket id is built in the same form as constructId(false, ...), that is
        // "SAGalleryLocalAlbum:<bucket>", so that row shows the localized camera folder name.
        if (data.id.equals(SAGalleryLocalAlbum.BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.getBucketId(SAGalleryAppFeatures.CAMERA_IMAGE_BUCKET_NAME))) {
            viewHolder.vTextviewName.setText(mContext.getString(R.string.camera_folder_name));
        } else {
            viewHolder.vTextviewName.setText(data.title);
        }

        viewHolder.vTextviewName.setEnabled(enabled);
        viewHolder.vTextviewCount.setText(String.format("%d", data.count));
        viewHolder.vTextviewCount.setEnabled(enabled);

        rowView.setOnClickListener(mListener);
        rowView.setEnabled(enabled);

        return rowView;
    }

    /**
     * One shared instance handles clicks for all rows and finds the album through the checkbox
     * tag.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            View vChk = view.findViewById(R.id.checkbox_album_autosync_on_off);

            if (vChk != null && (vChk instanceof CheckBox)) {
                CheckBox chk = (CheckBox) vChk;
                AlbumData data = (AlbumData) chk.getTag(R.id.data_payload);
                boolean newState = !chk.isChecked();
                chk.setChecked(newState);
                // When the tag is null, the box flips on screen but the set does not change, and
                // the next bind resets the box from the set.
                if (data != null) {
                    if (newState) {
                        mCheckedAlbumListIds.add(data.id);
                    } else {
                        mCheckedAlbumListIds.remove(data.id);
                    }
                    Log.d(TAG, data.title + " is " + (newState ? "" : "not") + " enabled");
                } else {
                    Log.d(TAG, "data is null - cann't save setting value");
                }

                // Refresh the rows from the checked album ids.
                notifyDataSetChanged();
            } else {
                Log.d(TAG, "no checkbox found in settings row!");
            }

            // Visual feedback for the click
            view.setPressed(true);
        }
    }
}
