/*
 * Supplies the cells of a grid of home background choices: a number of leading button cells, then
 * wallpaper previews, then gallery images, each drawn into an inflated chip layout with an overlay
 * that marks the selected wallpaper. The constructor copies the wallpaper list and reads
 * background names and preview bitmaps from the shared SettingsParser. setSupportGallery and
 * setGalleryImage replace the gallery contents, and getCount recomputes the section sizes that
 * getView then uses to map a grid position to a list index. initAdapter must run before
 * setLatestGallery, which masks a scaled image with the bitmaps it loads, and destroy recycles the
 * held bitmaps and drops the activity, so no view may be built after it.
 */
package com.samsung.android.gearfit2plugin.activity.homebackground;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockBitmapStorage;
import com.samsung.android.gearfit2plugin.activity.clocks.ExpandableGridView;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsMultiAdapter;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;

import java.util.ArrayList;

public class HMHomeBGWallpapersAdapter extends BaseAdapter
{
    private static final String TAG = HMHomeBGWallpapersAdapter.class.getSimpleName();

    private Activity mActivity;

    private ArrayList<Bitmap> mWallpaperImage;

    private int mResolutionWidth;
    private int mResolutionHeight;
    /**
     * Cached by getCount and read by getView; it stays zero until getCount has run once.
     */
    private int mWallpaperNum;

    private LayoutInflater mInflater;
    private int mButtonCount = 0;
    private SettingsMultiAdapter mSettingsMultiAdapter;
    /**
     * Grid position, buttons included, whose content description gets the selected suffix; -1
     * marks none.
     */
    private int mSelectedPosition;
    /**
     * Background names in the same order as the wallpaper previews; getView compares the entry at
     * a wallpaper index with the first selected name.
     */
    ArrayList<String>mBGList=null;
    /* add: for Add Images button */
    private ArrayList<Bitmap> mGalleryImage = null;
    private ArrayList<String> mGalleryImageName = null;
    private boolean mSupportGallery = false;
    private int mGalleryNum;
    /* add: more image button */
    private ImageView mMoreImageButton;
    private int mButtonMoreImagesPos = -1;
    /**
     * Both masks are loaded by initAdapter and used only by setLatestGallery.
     */
    private Bitmap mImageMask = null;
    private Bitmap mButtonMask = null;

    /* add: for check mark */
    private boolean[] mShowCheckbox = null;
    private Bitmap mLatestGalleryImage = null;
    private ClockBitmapStorage mClockBitmapStorage=null;
    public HMHomeBGWallpapersAdapter(Activity activity, int resolutionWidth, int resolutionHeight,
                                   ArrayList<Bitmap> mWallpaperImage, int buttonCount, SettingsMultiAdapter settingsMultiAdapter)
    {
        Log.i(TAG, "HMHomeBGWallpapersAdapter()");
        this.mActivity = activity;
        this.mResolutionWidth = resolutionWidth;
        this.mResolutionHeight = resolutionHeight;
        // A null or empty list leaves mWallpaperImage null, which getCount counts as zero
        // wallpapers; the list itself is copied, but the bitmaps in it are the caller's and are
        // recycled by destroy.
        if (mWallpaperImage != null && mWallpaperImage.size() > 0)
        {

            this.mWallpaperImage = new ArrayList<>();
            this.mWallpaperImage.addAll(mWallpaperImage);
        }
        this.mButtonCount = buttonCount;
        this.mMoreImageButton = null;
        this.mSelectedPosition = -1;
        this.mSettingsMultiAdapter = settingsMultiAdapter;
        this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGalleryImage = new ArrayList<>();
        mGalleryImageName = new ArrayList<>();
        // getView indexes both the names and the stored preview bitmaps by wallpaper index.
        mBGList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getBGList();
        mClockBitmapStorage=SettingsParser.getInstance().getClockBitmapStorage();
    }

    public void setSupportGallery(boolean support,int buttonPosition, ArrayList<Bitmap> galleryImage, Bitmap latestGallery,
                                  boolean[] showCheckbox, ArrayList<String> galleryImagePath)
    {
        this.mSupportGallery = support;
        this.mButtonMoreImagesPos = buttonPosition;
        // The contents are replaced instead of keeping the caller's lists, so later changes to
        // those lists do not reach the adapter; neither list may be null, as addAll would throw.
        mGalleryImage.clear();
        mGalleryImage.addAll(galleryImage);
        mLatestGalleryImage = latestGallery;
        mShowCheckbox = showCheckbox;
        mGalleryImageName.clear();
        mGalleryImageName.addAll(galleryImagePath);
    }

    public void initAdapter()
    {
        // Rounded-shape mask; setLatestGallery cuts its image to this shape with DST_IN.
        BitmapDrawable bd = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.gearmanager_clock_bg_mask);
        mImageMask = bd.getBitmap();
        // The button frame is loaded only when buttons exist, so with zero buttons mButtonMask
        // stays null.
        if (mButtonCount > 0) {
            bd = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.gearmanager_clock_bg);
            mButtonMask = bd.getBitmap();
        }
    }

    @Override
    public int getCount()
    {
        if (mGalleryImage == null) {
            mGalleryNum = 0;
        } else {
            mGalleryNum = mGalleryImage.size();
        }
        if (mWallpaperImage == null) {
            mWallpaperNum = 0;
        } else {
            mWallpaperNum = mWallpaperImage.size();
        }
        // Buttons come first, then wallpapers, then gallery images, as setClickImage maps them.
        // With 1 button, 2 gallery images and 3 wallpapers the count is 6. The cached counts are
        // refreshed on every call.
        int nCount = mButtonCount + mGalleryNum + mWallpaperNum;
        return nCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        /* get the wallpaper index */
        Log.d(TAG, "getView(" + position + ", " + convertView + ", " + parent + ")");
        // Negative for button positions. With 1 button and 3 wallpapers, position 0 gives -1 (a
        // button), positions 1 to 3 give 0 to 2 (wallpapers), and position 4 gives 3, the first
        // gallery image at 3 - 3 = 0.
        int wallpaperIndex = position - mButtonCount;
        ViewHolder viewHolder;
        if (mInflater == null)
        {
            mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A new cell is inflated and its two image views cached in a ViewHolder on the tag; a
        // recycled cell reuses them.
        if (convertView == null)
        {
            Log.d(TAG, "convertView is null, inflating new.");
            convertView = mInflater.inflate(R.layout.clock_color_chip, null);
            viewHolder = new ViewHolder();
            viewHolder.mBackGroundImage = (ImageView) convertView.findViewById(R.id.clock_color_chip_image);
            viewHolder.mBackGroundImageSelected =(ImageView) convertView.findViewById(R.id.clock_color_chip_image_overlay);
            convertView.setTag(viewHolder);
        }
        else
        {
            Log.d(TAG, "convertView exist. Get View Holder");
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind so a recycled cell reports its current position;
        // the parent must be an ExpandableGridView, whose performItemClick hands the position to
        // the grid's item click listener.
        convertView.setOnClickListener(new View.OnClickListener()
         {
             @Override
             public void onClick(View clickedView)
             {
                 Log.d(TAG, "convertView setOnClickListener position: " + position);
                 ((ExpandableGridView) clickedView.getParent()).performItemClick(clickedView, position, clickedView.getId());
             }
         }
        );

        /* set visibility of the check mark image */
        viewHolder.mBackGroundImageSelected.setVisibility(View.INVISIBLE);
        // A recycled view keeps nothing of its last position: a button shows no image, as a new
        // cell does, and so does a wallpaper whose file did not decode.
        viewHolder.mBackGroundImage.setImageBitmap(null);
        // Read on every bind, so a change of selection shows the next time the cell is drawn.
        ArrayList<String> mSelectedBGList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getSelectedBGList();
        int mImageSize = mActivity.getResources().getDimensionPixelSize(R.dimen.home_bg_image_size);



        // A wallpaper position shows its preview and a gallery position its gallery image.
        if (wallpaperIndex >= 0 && wallpaperIndex < mWallpaperNum)
        {
            if (mWallpaperImage != null && mWallpaperImage.get(wallpaperIndex) != null)
            {
                // Marks this wallpaper when its name equals the first selected name, and asks for
                // focus so the grid moves to it.
                if (mSelectedBGList.get(0).equals(mBGList.get(wallpaperIndex)))
                    {
                    viewHolder.mBackGroundImageSelected.setVisibility(View.VISIBLE);
                    convertView.requestFocus();
                }

                // The picture comes from the shared storage; mWallpaperImage only decides whether
                // the slot has an image at all.
                viewHolder.mBackGroundImage.setImageBitmap(mClockBitmapStorage.getBGPreviewBitmap(wallpaperIndex));
            }
            else
            {
                Log.e(TAG, "mWallpaperImage[" + wallpaperIndex + "] is null.");
            }
        }
        else if (wallpaperIndex >= mWallpaperNum)
        {
            viewHolder.mBackGroundImage.setImageBitmap(mGalleryImage.get(wallpaperIndex - mWallpaperNum));
        }

        String action = mActivity.getResources().getString(R.string.home_bg_background);
        // The number is wallpaperIndex + 1, so with 2 buttons position 3 reads as background 2,
        // while button positions give 0 or below.
        String contentDes = action + String.valueOf(wallpaperIndex + 1);

        // Compared with the grid position, not the wallpaper index.
        if (mSelectedPosition == position) {
            Log.d(TAG, "mSelectedPosition : " + mSelectedPosition);
            contentDes = contentDes + mActivity.getResources().getString(R.string.home_bg_delete_actionbar_selected);

        }
        if(viewHolder.mBackGroundImage!=null)
        {
            viewHolder.mBackGroundImage.setContentDescription(contentDes);
        }
        return convertView;
    }

    public void setSelectedItemPosition(int pos) {
        Log.d(TAG, "setSelectedItemPosition() - position : " + pos);
        mSelectedPosition = pos;
    }


    /**
     * Returns a mutable ARGB_8888 copy of the source with the mask drawn at its top-left corner
     * under the given Porter-Duff mode: SRC_OVER paints the mask over the image, DST_IN keeps the
     * image only where the mask is opaque. The source bitmap is left unchanged.
     */
    private Bitmap getMaskedBitmap(Bitmap srcBitmap, Bitmap maskBitmap, PorterDuff.Mode mode) {
        Bitmap resultBitmap = null;
        Paint paint = null;
        Canvas canvas = null;

        resultBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        resultBitmap.setHasAlpha(true);
        canvas = new Canvas(resultBitmap);
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Stored as the cell view's tag so a recycled cell skips the view lookups.
     */
    private static class ViewHolder
    {
        ImageView mBackGroundImage;
        ImageView mBackGroundImageSelected;
    }

    /**
     * Asks for confirmation, then removes the gallery image at the position captured when the
     * listener was made, through the settings adapter.
     */
    private class RemoveBackgroundListener implements View.OnClickListener {
        int mPosition;

        RemoveBackgroundListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "clicked on delete button at position" + mPosition);
            final CommonDialog mDeleteDialog;
            String title = mActivity.getString(R.string.menu_actionbar_remove);
            final String message = String.format(mActivity.getString(R.string.home_bg_delete_dialog_msg), 1);
            mDeleteDialog = new CommonDialog(mActivity, 1, 0, 3);
            mDeleteDialog.createDialog();
            mDeleteDialog.setTitle(title);
            mDeleteDialog.setMessage(message);
            mDeleteDialog.setTextToOkBtn(mActivity.getString(R.string.menu_actionbar_remove));
            mDeleteDialog.setOkBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "Removing background.");
                    // Only a non-empty path is queued for deletion and removed, and only then is
                    // the dialog closed; the settings adapter is refreshed in either case.
                    String deleteImage = mSettingsMultiAdapter.getGalleryImagePath(mPosition);
                    if (!TextUtils.isEmpty(deleteImage)) {
                        mSettingsMultiAdapter.addDeleteGalleryImage(deleteImage);
                        mSettingsMultiAdapter.deleteWallpaper(mPosition);
                        mDeleteDialog.dismiss();
                    }
                    mSettingsMultiAdapter.notifyDataSetChanged();
                }
            });
            mDeleteDialog.setCancelBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "Cancel Remove operation");
                    mDeleteDialog.dismiss();
                }
            });
        }
    }
    /**
     * Same gallery replacement as setSupportGallery, leaving the support flag, button position and
     * latest image as they were.
     */
    public void setGalleryImage(ArrayList<Bitmap> galleryImage, boolean[] showCheckbox, ArrayList<String> galleryImagePath) {
        mGalleryImage.clear();
        mGalleryImage.addAll(galleryImage);
        mShowCheckbox = showCheckbox;
        mGalleryImageName.clear();
        mGalleryImageName.addAll(galleryImagePath);
    }

    public void setLatestGallery(Bitmap mLatestImage) {

        // A null image leaves both the stored latest image and the button unchanged.
        if (mLatestImage != null) {
            mLatestGalleryImage = mLatestImage;
            if (mMoreImageButton != null) {
                int mImageSize = mActivity.getResources().getDimensionPixelSize(R.dimen.home_bg_image_size);

                // Scales to the cell width and keeps the screen's aspect ratio: a 100 px cell on a
                // 360 by 480 resolution gives sx1 of about 0.278 and a height of 480 * 0.278 =
                // 133.3, truncated to 133.
                float sx1 = mImageSize * 1.0f / mResolutionWidth;
                float sy1 = mResolutionHeight * sx1;
                Bitmap scaleMImage = Bitmap.createScaledBitmap(mLatestGalleryImage, mImageSize, (int) sy1, true);

                // The button frame is drawn over the scaled image, then the rounded mask cuts the
                // result to its shape; both masks must have been loaded by initAdapter.
                Bitmap tempImage = getMaskedBitmap(scaleMImage, mButtonMask, PorterDuff.Mode.SRC_OVER);
                Bitmap roundedMImage = getMaskedBitmap(tempImage, mImageMask, PorterDuff.Mode.DST_IN);
                mMoreImageButton.setImageBitmap(roundedMImage);
            } else {
                Log.d(TAG, "background is null");
            }
        }
    }
    /**
     * Recycles each non-null wallpaper, gallery and latest gallery bitmap and clears the activity
     * and inflater, so getView cannot run afterwards and the caller must not draw the wallpaper
     * bitmaps it passed in.
     */
    public void destroy()
    {
        Log.i(TAG, "destroy()");
        mActivity = null;
        mInflater = null;
        if (mWallpaperImage != null)
        {

            for (Bitmap image : mWallpaperImage)
            {
                if (image != null)
                {
                    image.recycle();
                }
            }
        }

        if (mGalleryImage != null)
        {
            for (Bitmap image1 : mGalleryImage)
            {
                if (image1 != null)
                {
                    image1.recycle();
                }
            }
        }

        if (mLatestGalleryImage != null)
        {
            mLatestGalleryImage.recycle();
            mLatestGalleryImage = null;
        }

        mSettingsMultiAdapter = null;
    }

    @Override
    public Object getItem(int position) {
        // Cells carry no data object; clicks are reported by position through performItemClick in
        // getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id of 0, so ids cannot tell cells apart.
        return 0;
    }
}
