package com.samsung.accessory.goproviders.samusictransfer;

import android.app.ListFragment;
import android.content.ComponentName;
import android.database.ContentObserver;
import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.service.AgentUtils;
import com.samsung.accessory.goproviders.samusictransfer.service.TransferService;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.SendMenuGroup;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;

/**
 * The transfer screen: started with MANUAL_SEND and the picked track ids it hands them to the
 * transfer service; it lists the transfer list with each track's state as it changes, and its menu
 * cancels the transfer. The transfer's dialogs (failed, low memory) show over it.
 */
public class SendActivity extends BaseActivity {
    public static final String ACTION_MANUAL_SEND = "com.samsung.accessory.goproviders.samusictransfer.MANUAL_SEND";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SAMTransferLogUtil.insertSALog("409");
        addActivityLifeCycleCallbacks(new GearMessageReceiver(this));
        setTitle(R.string.sending_files_to_gear);
        if (savedInstanceState == null) {
            if (ACTION_MANUAL_SEND.equals(getIntent().getAction())) {
                Intent intent = new Intent(TransferService.ACTION_MANUAL_SEND);
                intent.setComponent(new ComponentName(this, TransferService.class));
                intent.putExtra(TransferService.EXTRA_SEND_TRACK_IDS, getIntent().getLongArrayExtra(TransferService.EXTRA_SEND_TRACK_IDS));
                AgentUtils.getInstance(this).onStartCommand(intent);
            }
            getFragmentManager().beginTransaction().replace(android.R.id.content, new TransferListFragment()).commit();
        }
    }

    /**
     * The transfer list: title and state of each track.
     */
    public static class TransferListFragment extends ListFragment {
        private SendMenuGroup mMenu;
        private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                refresh();
            }
        };

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setListAdapter(new SimpleCursorAdapter(getActivity(), R.layout.music_transfer_list_item_default, null,
                    new String[]{MusicContents.MusicTransfer.TITLE, MusicContents.MusicTransfer.STATE},
                    new int[]{R.id.text1, R.id.text2}, 0) {
                @Override
                public void setViewText(android.widget.TextView v, String text) {
                    if (v.getId() == R.id.text2) {
                        String[] states = getResources().getStringArray(R.array.music_transfer_states);
                        text = states[Integer.parseInt(text)];
                    }
                    super.setViewText(v, text);
                }
            });
            mMenu = new SendMenuGroup(this, R.menu.music_transfer_send);
            setHasOptionsMenu(true);
        }

        @Override
        public void onResume() {
            super.onResume();
            getActivity().getContentResolver().registerContentObserver(MusicContents.MusicTransfer.CONTENT_URI, true, mObserver);
            refresh();
        }

        @Override
        public void onPause() {
            getActivity().getContentResolver().unregisterContentObserver(mObserver);
            super.onPause();
        }

        @Override
        public void onDestroyView() {
            ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
            super.onDestroyView();
        }

        private void refresh() {
            if (getActivity() == null) {
                return;
            }
            Cursor cursor = getActivity().getContentResolver().query(MusicContents.MusicTransfer.CONTENT_URI,
                    new String[]{"_id", MusicContents.MusicTransfer.TITLE, MusicContents.MusicTransfer.STATE}, null, null, "_id");
            ((SimpleCursorAdapter) getListAdapter()).changeCursor(cursor);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            mMenu.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            mMenu.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return mMenu.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
        }
    }
}
