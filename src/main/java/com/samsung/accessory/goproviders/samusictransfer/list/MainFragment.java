/*
 * Drives the music-transfer main screen, which has a manual-transfer row, an auto-sync switch and,
 * when a music player is available, a playlist-to-sync row. Setup happens in onViewCreated, and
 * the screen is then kept in step with the shared preference file. onResume registers a preference
 * listener and refreshes the views, and onPause removes the listener. Toggling the switch writes
 * the preference and then either shows a one-time power dialog or notifies the transfer service
 * through AgentUtils. Changes to the auto flag, send state or playlist keys redraw the switch or
 * the matching sub text.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.AutoActivity;
import com.samsung.accessory.goproviders.samusictransfer.ManualActivity;
import com.samsung.accessory.goproviders.samusictransfer.SendActivity;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.dialog.message.GearMessageFactory;
import com.samsung.accessory.goproviders.samusictransfer.service.AgentUtils;
import com.samsung.accessory.goproviders.samusictransfer.service.TransferService;
import com.samsung.accessory.goproviders.samusictransfer.utils.TipsCardUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class MainFragment extends Fragment
{
	public static final String TAG = MainFragment.class.getSimpleName();
	private Switch mAutoSyncSwitch;
	private View mPlaylistToSyncLayout;
	private TextView mManualSubText;
	private TextView mPlaylistToSyncSubText;
	private SharedPreferences mPreference;
	private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener(){

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			iLog.d(TAG, (new StringBuilder()).append("onSharedPreferenceChanged() -  sharedPreferences : ").append(sharedPreferences).append(", key : ").append(key).toString());
			if (TransferPreferenceUtils.AUTO_ENABLED.equalsIgnoreCase(key)) {
				mAutoSyncSwitch.setChecked(mPreference.getBoolean(TransferPreferenceUtils.AUTO_ENABLED, false));
			} else if (TransferPreferenceUtils.PLAYLISTS_SIZE.equalsIgnoreCase(key)) {
				MainFragment.this.updatePlaylistToSyncSubText();
			} else if (TransferPreferenceUtils.SEND_STATE.equalsIgnoreCase(key)) {
				MainFragment.this.updateSubText();
			}
		}
	};

	public MainFragment()
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Uses the application context, so the preference object outlives this fragment's
	    // activity; the listener must still be unregistered in onPause.
	    mPreference = getActivity().getApplicationContext().getSharedPreferences(TransferPreferenceUtils.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    return inflater.inflate(R.layout.music_transfer_fragment_main, container, false);
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		View.OnClickListener mOnClickListener;
	    
	    super.onViewCreated(view, savedInstanceState);
	
	    final Context ctx = getActivity().getApplicationContext();
	    final String gearName = UiUtils.getGearName(ctx);
	    iLog.d(TAG, (new StringBuilder()).append("onViewCreated gearName: ").append(gearName).toString());
	    ((TextView)view.findViewById(R.id.list_sub_header_text)).setText(R.string.music_player);

	    // Routes by the stored send state: 0 opens ManualActivity to pick tracks, and any other
	    // value opens SendActivity to show the running transfer.
	    mOnClickListener = new View.OnClickListener() {
		    public void onClick(View view) {
		        SAMTransferLogUtil.insertSALog("403", "4010");
		        Context ctx = getActivity().getApplicationContext();
		        Intent intent = new Intent();
			    int sendState = TransferPreferenceUtils.getSendState(ctx);
	            Class<?> clz;
	            if (sendState == 0)
	            {
	            	clz = ManualActivity.class;
	            }
	            else
	            {
	            	clz = SendActivity.class;
	            }
	            intent.setClass(ctx, clz);
	            startActivity(intent);
		    }
	    };
	    view.findViewById(R.id.select_tracks_layout).setOnClickListener(mOnClickListener);
	    
	    mManualSubText = (TextView)view.findViewById(R.id.text2);
	    // For this one model string, the row gets a different title and its sub text is hidden.
	    // updateSubText still sets text on it, because the field stays non-null.
	    if ("Gear S4".equals(gearName))
	    {
	    	((TextView)view.findViewById(R.id.text1)).setText(R.string.add_tracks);
	    	mManualSubText.setVisibility(View.GONE);
	    }

	    mAutoSyncSwitch = (Switch)view.findViewById(R.id.auto_sync_switch);
	    mAutoSyncSwitch.setChecked(TransferPreferenceUtils.isAutoEnabled(getActivity().getApplicationContext()));
	    mAutoSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

	    	@Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	        {
		        // The preference is written first, so the dialog check and the log at the end see
		        // the new value.
		        Context ctx = getActivity().getApplicationContext();
		        TransferPreferenceUtils.setAutoEnabled(ctx, isChecked);
		        FragmentManager mgr = getFragmentManager();
		        boolean isDialogChecked = TransferPreferenceUtils.isDialogInfoChecked(ctx);
		        iLog.d(TAG, (new StringBuilder()).append("onCheckedChanged isChecked: ").append(isChecked).append(", isDialogChecked: ").append(isDialogChecked).toString());
		        // Warn about power consumption once, unless the info was already acknowledged
		        if ((isChecked) && (!isDialogChecked) && (mgr.findFragmentByTag(GearMessageFactory.POWER_CONSUMPTION_TAG) == null) && (!"Gear S4".equals(gearName)))
		        {
			        Bundle args = new Bundle();
			        args.putInt(AlertDialogFragment.EXTRA_RESULT_CODE, AlertDialogFragment.RESULT_POWER_CONSUMPTION);
			        AlertDialogFragment.newInstance(args).show(mgr, GearMessageFactory.POWER_CONSUMPTION_TAG);
		        } else
		        {
		            iLog.d(TAG, (new StringBuilder()).append("onCheckedChanged isChecked: ").append(isChecked).toString());
		            // The action reaches the service through AgentUtils.onStartCommand, not
		            // Context.startService.
		            Intent mIntent = new Intent();
		            mIntent.setComponent(new ComponentName(ctx, TransferService.class));
		            mIntent.setAction(TransferService.ACTION_CHANGE_AUTO_ENABLED);
		            AgentUtils.getInstance(ctx).onStartCommand(mIntent);
		        }
		        // Null when the music player is absent, because the playlist row is only looked up
		        // in that branch.
		        if (mPlaylistToSyncLayout != null)
		        {
		            mPlaylistToSyncLayout.setEnabled(isChecked);
		        }
		        // Logs the toggle as "a" for on or "b" for off, then logs the stored flag as 1 or
		        // 0.
		        SAMTransferLogUtil.insertSALog("403", "4011", (isChecked ? "a" : "b"));
		        SAMTransferLogUtil.insertSALog("403", "4014",
		        		(long)(mPreference.getBoolean(TransferPreferenceUtils.AUTO_ENABLED, false) ? 1 : 0));
		    }
	    });

	    View autoSyncLayout = view.findViewById(R.id.auto_sync_layout);
       autoSyncLayout.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view)
            {
                // Flipping the switch here goes through the same onCheckedChanged handler, so a
                // tap on the row and a tap on the switch behave alike.
                mAutoSyncSwitch.setChecked(!mAutoSyncSwitch.isChecked());
            }
       });
	    
	    // Mirrors the switch state into a separate key; commit writes synchronously on the UI
	    // thread.
	    SharedPreferences.Editor edt = mPreference.edit();
	    edt.putBoolean("music_transfer_auto_sync", mAutoSyncSwitch.isChecked());
	    edt.commit();
	    
	    boolean hasSamsungMusic = DeviceManager.getInstance(getActivity()).hasSamsungMusic();
	    TextView autoSyncText = (TextView)view.findViewById(R.id.auto_sync_text2);
	    Resources res = getResources();
	    // The integer resource is passed as the format argument of whichever help string is
	    // chosen.
	    autoSyncText.setText(res.getString(hasSamsungMusic ? R.string.auto_sync_help_text: R.string.auto_sync_no_music_help_text, res.getInteger(R.integer.charging_battery_power)));
	
	    // Only in this branch are mPlaylistToSyncLayout and mPlaylistToSyncSubText assigned, which
	    // is why later code null-checks both. The row starts enabled only if auto sync is on.
	    if (hasSamsungMusic) {
		    view.findViewById(R.id.playlist_to_sync_divider).setVisibility(View.VISIBLE);
		    mPlaylistToSyncLayout = view.findViewById(R.id.playlist_to_sync_layout);
		    mPlaylistToSyncLayout.setVisibility(View.VISIBLE);
		    mPlaylistToSyncLayout.setEnabled(mAutoSyncSwitch.isChecked());
		    mPlaylistToSyncLayout.setOnClickListener(new View.OnClickListener(){   
                    public void onClick(View view) {
                        // Request code 1; the stored playlist count is logged, or -1 if none is
                        // stored.
                        startActivityForResult(new Intent(getActivity().getApplicationContext(), AutoActivity.class), 1);
                        SAMTransferLogUtil.insertSALog("403", "4015", String.valueOf(mPreference.getInt(TransferPreferenceUtils.PLAYLISTS_SIZE, -1)));
                    }});
		    mPlaylistToSyncSubText = (TextView)view.findViewById(R.id.playlist_to_sync_sub_text);
		    updatePlaylistToSyncSubText();
	    }
	
	    TipsCardUtils.checkTipsCardCondition(ctx);
	}
	
	public void onResume()
	{
	    super.onResume();
	    mPreference.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
	    // Setting the switch in updateUi fires onCheckedChanged if the stored value differs from
	    // the view, which re-runs the dialog and service logic.
	    updateUi();
	}
	
	public void onPause()
	{
	    // Unregistered before super.onPause so no callback touches the views after the fragment
	    // stops being resumed.
	    mPreference.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
	    super.onPause();
	}
	
	private void updateUi()
	{
	    mAutoSyncSwitch.setChecked(mPreference.getBoolean(TransferPreferenceUtils.AUTO_ENABLED, false));
	    updateSubText();
	    updatePlaylistToSyncSubText();
	}
	
	private void updateSubText() {
	    Context ctx = getActivity().getApplicationContext();
	    int state = TransferPreferenceUtils.getSendState(ctx);
	    iLog.d(TAG, (new StringBuilder()).append("updateSubText state: ").append(state).toString());
	
	    TextView tv = mManualSubText;
	    if (tv != null) {
	        
	    	// The same 0-versus-other rule as the click handler picks the idle prompt or the
	    	// transferring label.
	    	tv.setText((state == 0) ? R.string.select_tracks_to_copy_to_your_gear : R.string.music_transfer_transferring);
	    }
	}
	
	private void updatePlaylistToSyncSubText() {
	    // Null whenever the playlist row was not set up, which happens when no music player is
	    // present.
	    if (mPlaylistToSyncSubText == null) {
	    	iLog.w(TAG, "updatePlaylistToSyncSubText - subText is null");
	    } else {
	        Resources res = getResources();
	        StringBuilder contents = new StringBuilder();
	        // -1 means no count is stored and shows the recently-added label; 0 shows the none
	        // label. Otherwise names are joined with ", ", so for count 2 the result is "A, B".
	        int count = mPreference.getInt(TransferPreferenceUtils.PLAYLISTS_SIZE, -1);
	        iLog.d(TAG, (new StringBuilder()).append("updatePlaylistToSyncSubText count : ").append(count).toString());
	        if (count != -1) {
	            if (count != 0) {
	                for (int i = 0; i < count; i++) {
	                    int playlistId;
	                    // IDs may be stored as int or long; a ClassCastException from getInt makes
	                    // it reread the key as a long and narrow it to int.
	                    try {
	                        playlistId = mPreference.getInt((new StringBuilder()).append(TransferPreferenceUtils.PLAYLISTS_IDS).append(i).toString(), -1);
	                    } catch (ClassCastException e) {
	                        playlistId = (int)mPreference.getLong((new StringBuilder()).append(TransferPreferenceUtils.PLAYLISTS_IDS).append(i).toString(), -1L);
	                    }
	                    String playlistName;
	                    // Default playlists take their name from resources by ID; others use the
	                    // stored name under the same index.
	                    if (UiUtils.isDefaultPlaylist(playlistId)) {
	                    	playlistName = UiUtils.getDefaultPlaylistName(res, playlistId);
	                    } else {
	                    	playlistName = mPreference.getString((new StringBuilder()).append(TransferPreferenceUtils.PLAYLISTS_NAME).append(i).toString(), null);
	                    }
	                    contents.append(playlistName);
	                    if (i != count - 1) {
	                    	contents.append(", ");
	                    }
	                    iLog.d(TAG, (new StringBuilder()).append("updatePlaylistToSyncSubText index: ").append(i).append(", playlistName: ").append(playlistName).toString());
	                }
	            } else {
	            	contents.append(res.getString(R.string.media_none));
	            }
	        } else {
	        	contents.append(res.getString(R.string.recently_added));
	        }
	        mPlaylistToSyncSubText.setText(contents.toString());
	    }
	}
}
