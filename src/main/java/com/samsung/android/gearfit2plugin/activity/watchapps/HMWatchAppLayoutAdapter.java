/*
 * Binds a list of watch apps to RecyclerView rows that show each app's icon and name, and supports
 * drag reordering. mAppIconsList is kept parallel to mWappItemsList, so index i pairs an app with
 * its icon. saveAppsIcons builds one drawable per app at the matching index. onItemMove moves
 * entries in both lists together to keep that pairing. When a drag ends, drop asks the owning
 * HMWatchAppsLayout to update its order list and sends a LoggerUtil event.
 */
package com.samsung.android.gearfit2plugin.activity.watchapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.watchapps.RecyclerView.HMItemTouchHelperInterface;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;

import java.util.ArrayList;

public class HMWatchAppLayoutAdapter extends RecyclerView.Adapter<HMWatchAppsRecyclerViewHolder> implements HMItemTouchHelperInterface {

	private static final String TAG = HMWatchAppLayoutAdapter.class.getSimpleName();
	private Context mContext = null;
	/**
	 * Holds the caller's list directly, not a copy, so reorders here also change the caller's
	 * list.
	 */
	private ArrayList<MyAppsSetup> mWappItemsList = null;
	private HMWatchAppsLayout mHMWatchAppsLayout;
	/**
	 * Icon for the app at the same index in mWappItemsList.
	 */
	private ArrayList<Drawable> mAppIconsList = null;

	public HMWatchAppLayoutAdapter(
			Context context,
			ArrayList<MyAppsSetup> appList,
			HMWatchAppsLayout hmWatchAppsLayout) {

		Log.i(TAG, "HMWatchAppsListAdapter() - Constructor");
		mContext = context;
		this.mHMWatchAppsLayout = hmWatchAppsLayout;
		mWappItemsList = appList;
		// saveAppsIcons creates the icon list with one entry per app.
		saveAppsIcons();

	}

	@Override
	public HMWatchAppsRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.item_watchapplist_layout, viewGroup, false);

		return new HMWatchAppsRecyclerViewHolder(view,mHMWatchAppsLayout);
	}

	@Override
	public void onBindViewHolder(HMWatchAppsRecyclerViewHolder holder, int position)  {

		int mRtl = View.LAYOUT_DIRECTION_RTL;

		// In right-to-left layouts the app name is aligned to the end.
		if (mContext.getResources().getConfiguration().getLayoutDirection() == mRtl) {

			holder.appName.setGravity(Gravity.END);
		}
		if (mWappItemsList != null) {

			String settingFileName = mWappItemsList.get(position).getSettingFileName();
			Log.d(TAG, "settingFileName = " + settingFileName);

			if (mWappItemsList != null && mWappItemsList.size() > position
					&& mWappItemsList.get(position) != null) {

				if (mAppIconsList != null && mAppIconsList.size() > position) {

					holder.appImage.setImageDrawable(mAppIconsList.get(position));
				}

				// The download indicator is hidden and the app image shown for every bound row.
				holder.downloadAppImage.setVisibility(View.GONE);
				holder.appImage.setVisibility(View.VISIBLE);

				// An out-of-range icon index is printed and the placeholder icon is shown.
				try {
					if (mAppIconsList != null) {

						holder.appImage.setImageDrawable(mAppIconsList.get(position));
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					holder.appImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.samsung_gear));
				}

				holder.appName.setText(mWappItemsList.get(position).getName());
			}
		}
	}
	
	@Override
	public int getItemCount() {
		
		// Requires mWappItemsList to be non-null, so this is not to be called after
		// destroyAdapter.
		return mWappItemsList.size();
	}

	
	public void destroyAdapter() {
	
		Log.i(TAG, "destroyAdapter()");
		mContext = null;
		// Clearing empties the list the caller passed in, since the adapter holds that list
		// itself.
		mWappItemsList.clear();
		mWappItemsList = null;
		mAppIconsList.clear();
		mAppIconsList = null;
		System.gc();
	}
	
	/**
	 * Rebuilds the icons for the new list but does not notify the RecyclerView; the caller has to
	 * do that for rows to refresh.
	 */
	public void setMyAppsList(ArrayList<MyAppsSetup> myAppsList) {
		mWappItemsList = myAppsList;
		saveAppsIcons();
	}

	private void saveAppsIcons() {

		Log.i(TAG, "saveClockIcons()");

		// Old icons are dropped before rebuilding so the new list never inherits stale entries.
		if (mAppIconsList != null) {

			mAppIconsList.clear();
			mAppIconsList = null;
			System.gc();
		}

		mAppIconsList = new ArrayList<Drawable>();

		if (mWappItemsList == null) {
			return;
		}

		int count = mWappItemsList.size();
		Log.d(TAG, "saveAppsIcons() mWappItemsList count = " + count);

		// Each pass adds exactly one entry, so add(index, ...) appends at the end. For example,
		// apps with an image, no image and an image give [decoded, placeholder, decoded].
		for (int index = 0; index < count; index++) {

			String imageName = mWappItemsList.get(index).getImageName();
			// An app with no image name gets the placeholder icon.
			if (imageName != null) {

				// Image bytes are requested for the current device ID. When present, they are also
				// passed to copyAppImageFile before being decoded.
				byte[] imgData = HostManagerInterface
						.getInstance()
						.getImageByteArray(
								HostManagerUtils
										.getCurrentDeviceID(mContext),
								imageName);

				if (imgData != null) {

					HostManagerUtils.copyAppImageFile(mContext, imageName,
							imgData);
					Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0,
							imgData.length);
					Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
					mAppIconsList.add(index, drawable);
				} else {

					Log.d(TAG, "imgData is null, Adding dummy drawable icon");
					mAppIconsList.add(index, mContext.getResources().getDrawable(R.drawable.samsung_gear));
				}
			} else {

				mAppIconsList.add(index, mContext.getResources().getDrawable(R.drawable.samsung_gear));
			}
		}
	}

	@Override
	public long getItemId(int position) {

		// Ids equal positions, so an item's id changes when it is moved.
		return position;
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		
		Log.d(TAG, "Reorder :: onItemMove from ===" + fromPosition
				+ "to ==== " + toPosition);
		
		int count = mWappItemsList.size();
		// Example: moving 0 to 2 in [A, B, C] removes A, giving [B, C], then inserts at 2, giving
		// [B, C, A]. The icon list goes through the same two steps to stay aligned. Out-of-range
		// positions are ignored, but true is still returned.
		if (fromPosition >= 0 && toPosition >= 0 && fromPosition < count
				&& toPosition < count) {
			MyAppsSetup item = mWappItemsList.remove(fromPosition);
			mWappItemsList.add(toPosition, item);
			Drawable drawableIcon = mAppIconsList.remove(fromPosition);
			mAppIconsList.add(toPosition, drawableIcon);
			notifyItemMoved(fromPosition, toPosition);
		}

		return true;
	}

	public void drop() {
		
			Log.d(TAG, "Reorder :: onDrop");
			// Lets the owning layout record the new order once the drag is released; the event
			// code A305 is passed as given.
			mHMWatchAppsLayout.updateAppsorderlist();
			Log.d(TAG, "Reorder :: onClick");
			new LoggerUtil.Builder(mHMWatchAppsLayout.getActivity(),
					"A305").buildAndSend();

	}
}
