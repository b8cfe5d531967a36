/*
 * Shows the device's image albums as a checkable list for choosing which ones to auto sync. Album
 * loading runs on a worker HandlerThread and the results are passed to the main thread. onCreate
 * builds the worker handler, then init queues FIND_ALBUMS on it; the worker builds the adapter
 * from findAlbums and messages mHandler, which attaches the adapter and refreshes the empty view
 * and the select-all row. A MediaStore observer later queues UPDATE_ALUMS refreshes through the
 * same worker-then-main relay. mAlbumDataAdapter is assigned on the worker and read on the main
 * thread, and stays null until the first load ends, so the click, menu and save paths check it
 * first.
 */
package com.samsung.accessory.goproviders.sagallery;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryAlbumDataAdapter;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalAlbum;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

import java.util.LinkedList;

public class SAGalleryAlbumListActivity extends ListActivity implements View.OnClickListener {
    private static final String TAG = "SAGalleryAlbumListActivity";
    protected SharedPreferences mSettings;
    private ContentObserver mContentObserver;
    private SAGalleryLocalAlbum mLocalAlbum;
    private Context mContext;
    public SAGalleryAlbumDataAdapter mAlbumDataAdapter;
    private RelativeLayout mSelectAllLayout;
    private LinearLayout mSelectAllChecBoxWithText;
    private CheckBox mSelectAllCheckBox;
    private TextView mSelectAllText;
    private static final int MENU_DONE = 1;
    private static final int FIND_ALBUMS = 0;
    private static final int UPDATE_ALUMS = 1;
    private HandlerThread mHandlerThread;
    private Handler mAdapterHandler;
    private int mSelectedCount;

    /**
     * Created with no looper argument while the activity is constructed, so it runs on the main
     * thread. FIND_ALBUMS attaches the adapter the worker just built. UPDATE_ALUMS only notifies,
     * because updateAlbums already replaced the data on the worker. Both cases then refresh the
     * empty view and the select-all row.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FIND_ALBUMS) {
                mAlbumDataAdapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                    }

                    @Override
                    public void onInvalidated() {
                    }
                });
                setListAdapter(mAlbumDataAdapter);
            } else if (msg.what == UPDATE_ALUMS) {
                mAlbumDataAdapter.notifyDataSetChanged();
            }
            showNoImages(mAlbumDataAdapter.getCount() == 0);
            updateSelectAll();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.gallery_transfer_album_list_activity);

        // The application context is shared by the preferences, the album finder, the adapter and
        // the content resolver registration.
        mContext = this.getApplicationContext();
        // This same preferences object is handed to the adapter.
        mSettings = mContext.getSharedPreferences(SAGalleryAppFeatures.PREFS_NAME, Context.MODE_PRIVATE);
        mLocalAlbum = new SAGalleryLocalAlbum(mContext);
        setListAdapter(mAlbumDataAdapter);

        mSelectAllLayout = (RelativeLayout) findViewById(R.id.select_all_layout);
        // Stays hidden until updateSelectAll finds at least one album.
        mSelectAllLayout.setVisibility(View.GONE);
        mSelectAllChecBoxWithText = (LinearLayout) findViewById(R.id.select_all_checkbox_layout);
        mSelectAllChecBoxWithText.setOnClickListener(this);

        mSelectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);

        // The custom checkbox drawable is applied unless the helpers report both a Samsung device
        // and a version over Lollipop.
        if (!SAGalleryAppFeatures.isSamsungDevice() || !SAGalleryAppFeatures.isOverLollipopVersion()) {
            mSelectAllCheckBox.setButtonDrawable(R.drawable.manager_music_checkbox_selector);
        }
        mSelectAllText = (TextView) findViewById(R.id.select_all_text);

        mHandlerThread = new HandlerThread("SAGalleryAlbumListActivity");
        // The thread must be started before getLooper is called below, because HandlerThread
        // returns a null looper for a thread that is not alive.
        mHandlerThread.start();

        mAdapterHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == FIND_ALBUMS) {
                    Log.d(TAG, "FIND_ALBUMS");
                    // The findAlbums result is wrapped in a new LinkedList, so the adapter holds
                    // its own list.
                    mAlbumDataAdapter = new SAGalleryAlbumDataAdapter(mContext, mSettings,
                            R.layout.gallery_transfer_album_list_item,
                            new LinkedList<>(mLocalAlbum.findAlbums()));
                    // Saved checked ids are applied here before the main thread is told to attach
                    // the adapter; the ids come from the Bundle captured by onCreate and use the
                    // key written in onSaveInstanceState.
                    if (savedInstanceState != null) {
                        String[] checkAlbumArray;
                        checkAlbumArray = savedInstanceState.getStringArray("checkAlbumIds");
                        if (checkAlbumArray != null) {
                            mAlbumDataAdapter.setCheckedAlbumListIds(checkAlbumArray);
                        }
                    }
                    // Sent only after mAlbumDataAdapter is assigned, so the main handler never
                    // attaches a null adapter for this message.
                    mHandler.sendEmptyMessage(FIND_ALBUMS);
                } else if (msg.what == UPDATE_ALUMS) {
                    Log.d(TAG, "UPDATE_ALUMS");
                    // The adapter already exists when this runs. The observer that sends this
                    // message is registered only after FIND_ALBUMS is queued on this same worker
                    // queue, and the queue handles messages in order.
                    mAlbumDataAdapter.updateAlbums(new LinkedList<>(mLocalAlbum.findAlbums()));
                    mHandler.sendEmptyMessage(UPDATE_ALUMS);
                }
            }
        };

        init();
        initActionBar(getActionBar());

        SAGalleryAppFeatures.enableStatusBarOpenByNotification(getWindow());
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");

        if (mContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        }

        // Quitting the looper ends the worker and drops its pending messages. The main-thread
        // queue is cleared next so that no adapter callbacks run after destroy.
        mHandlerThread.quit();

        mAdapterHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    /**
     * Replaces the standard bar with a custom view that has a title. The home_as_up view is wired
     * to finish, and its image is mirrored for right-to-left layouts, but it is then hidden, so
     * leaving goes through the Done menu item.
     */
    private void initActionBar(ActionBar bar) {
        bar.setDisplayShowHomeEnabled(false);

        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        View customActionBarView = getLayoutInflater().inflate(R.layout.gallery_custom_actionbar, null);
        TextView title = (TextView) customActionBarView.findViewById(R.id.title);
        title.setText(R.string.albums_to_sync);
        View doneBtn = customActionBarView.findViewById(R.id.home_as_up);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SAGalleryAlbumListActivity.this.finish();
            }
        });
        View upIndicator = customActionBarView.findViewById(R.id.home_as_up);
        int layoutDirection = this.getResources().getConfiguration().getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            upIndicator.setRotation(180.f);
        }
        upIndicator.setVisibility(View.GONE);
        bar.setCustomView(customActionBarView);
    }

    /**
     * Clearing the worker queue first means a full load replaces any refresh that is still queued.
     */
    private void startAdapter() {
        mAdapterHandler.removeCallbacksAndMessages(null);
        mAdapterHandler.sendEmptyMessage(FIND_ALBUMS);
    }

    protected void init() {
        // Drops any main-thread attach left from an earlier load before a new one starts.
        mHandler.removeMessages(FIND_ALBUMS);
        startAdapter();
        mContentObserver = new ContentObserver(new Handler(mContext.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d(TAG, "mContentObserver - onChange()");
                // Collapse bursts of media changes into a single delayed album refresh
                mHandler.removeMessages(UPDATE_ALUMS);
                mAdapterHandler.removeMessages(UPDATE_ALUMS);
                // Each new change clears any queued refresh and restarts the 500 ms wait, so the
                // refresh runs 500 ms after the last change of a burst.
                mAdapterHandler.sendEmptyMessageDelayed(UPDATE_ALUMS, 500);
                super.onChange(selfChange);
            }
        };
        // With notifyForDescendants set to false, only changes reported for this exact images URI
        // trigger a refresh.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                mContentObserver);
    }

    /**
     * The layout may not contain the no_images view, so a missing view is skipped.
     */
    private void showNoImages(boolean show) {
        View noImageLayout = findViewById(R.id.no_images);
        if (noImageLayout != null) {
            noImageLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * For example, with 5 albums: 2 selected shows "2" and leaves the box unchecked; 0 selected
     * shows the albums_to_sync title; all 5 selected shows "5" and checks the box. If the adapter
     * is not built yet, the row is left alone.
     */
    private void updateSelectAll() {
        if (mAlbumDataAdapter != null && mSelectAllLayout != null) {
            if (mAlbumDataAdapter.isEmpty()) {
                mSelectAllLayout.setVisibility(View.GONE);
            } else {
                mSelectAllLayout.setVisibility(View.VISIBLE);
                mSelectedCount = mAlbumDataAdapter.getSlectedAlbumCount();
                if (mAlbumDataAdapter.areAllSelected()) {
                    mSelectAllText.setText(String.valueOf(mSelectedCount));
                    mSelectAllCheckBox.setChecked(true);
                } else {
                    if (mSelectedCount == 0) {
                        mSelectAllText.setText(R.string.albums_to_sync);
                    } else {
                        mSelectAllText.setText(String.valueOf(mSelectedCount));
                    }
                    mSelectAllCheckBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_all_checkbox_layout) {
            if (mAlbumDataAdapter != null) {
                // Works as a toggle: when every album is selected, all are cleared; otherwise, all
                // are selected.
                mAlbumDataAdapter.selectAll(!(mAlbumDataAdapter.areAllSelected()));
                updateSelectAll();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared each time it is prepared, so the Done item is added once rather than
        // once per call.
        menu.clear();
        menu.add(0, MENU_DONE, 1, R.string.done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saves the choice, then always stops auto sync. It starts auto sync again only when at
        // least one album is selected, and the toast's string is formatted with the integer 200.
        // Before the adapter exists, Done falls through to the default handling.
        if (item.getItemId() == MENU_DONE && mAlbumDataAdapter != null) {
            mAlbumDataAdapter.saveSelectedAlbums();
            SAGalleryAppFeatures.stoptAutoSync(getApplicationContext(), true);
            if (mAlbumDataAdapter.getSlectedAlbumCount() != 0) {
                SAGalleryAppFeatures.startAutoSync(getApplicationContext(), false);
                Toast.makeText(this, getResources().getString(R.string.images_auto_sync_start_explanation,
                        Integer.valueOf(200)), Toast.LENGTH_SHORT).show();
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the checked ids into an array under "checkAlbumIds", the key the worker reads
        // back when it rebuilds the adapter. The array order follows the iteration order of the
        // adapter's collection.
        if (mAlbumDataAdapter != null && mAlbumDataAdapter.getCheckedAlbumListIds() != null) {
            String[] checkedAlbumArray = new String[mAlbumDataAdapter.getCheckedAlbumListIds().size()];
            int i = 0;
            for (String albumId : mAlbumDataAdapter.getCheckedAlbumListIds()) {
                checkedAlbumArray[i++] = albumId;
            }
            outState.putStringArray("checkAlbumIds", checkedAlbumArray);
        }
        super.onSaveInstanceState(outState);
    }
}
