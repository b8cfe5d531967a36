/*
 * Tracks the device's active media sessions, keeps one controller as the active one, and passes
 * session and playback events on to registered listeners. handleMediaSessionInitialization
 * registers a session-change listener with MediaSessionManager under the NotificationListener
 * component. Each session change re-runs checkActiveMediaControllerInternal, which drops the old
 * controller callbacks, registers new ones and picks the active controller. When
 * SAMusicDeviceHelper.isSamsungMobile() is true on Android R or below, the first controller in the
 * list is taken as active; otherwise one callback is registered per package and
 * scanActiveControllers ranks controllers by playback state and update time, rescanning on
 * playback-state changes. The getters and transport helpers act on that active controller, and the
 * close, check and scan steps all lock mSyncObject.
 */
package com.samsung.accessory.goproviders.samusic.mediasession;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.goproviders.samusic.util.SAMusicDeviceHelper;
import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SAMediaSessionHelper {

	private static final String TAG = SAMediaSessionHelper.class.getSimpleName();

	/**
	 * Guards the controller maps and mActiveController during check, close and scan. Java monitors
	 * are reentrant, so checkActiveMediaControllerInternal can call
	 * closeAllMediaControllerCallbacks while already holding this lock.
	 */
	private final Object mSyncObject = new Object();

	private Context mContext = null;

	/**
	 * Set to true once setMediaSessionCallbacks has registered the session listener, and cleared
	 * whenever that listener is removed. handleMediaSessionInitialization uses it to register only
	 * when needed.
	 */
	private boolean mIsMediaSessionInitialized = false;
	/**
	 * Selects single-controller mode: only the first controller of the active-session list is
	 * watched and taken as active, and playback-state changes trigger no rescan.
	 */
	private boolean mActiveInZeroIndex = false;
	private Handler mMainHandler = null;

	// listeners
	private ActiveMediaSessionsChangedImpl mActiveMediaSessionsChanged = null;
	private List<SAMediaSessionsChangedListener> mSAMediaSessionsChangedListeners = null;
	/**
	 * Receivers of forwarded controller events. Events reach them from every watched controller,
	 * not only from the active one.
	 */
	private List<MediaController.Callback> mSAMediaControllerCallbackListeners = null;

	private MediaSessionManager mMediaSessionManager = null;
	private ComponentName mComponentName = null;
	/**
	 * The controller that every getter and transport call acts on. It is null when no session is
	 * active, and also between a close and the next register or scan.
	 */
	private MediaController mActiveController = null;
	/**
	 * The single callback reused in single-controller mode; per-package mode creates a new
	 * callback for each controller instead.
	 */
	private SAMediaControllerCallback mMediaControllerCallback = null;

	// controllers and callbacks keyed by package name
	private ConcurrentHashMap<String, MediaController> mMediaControllers= null;
	/**
	 * Holds the callback registered on each controller in mMediaControllers, under the same
	 * package key, so each controller can be unregistered with its own callback.
	 */
	private ConcurrentHashMap<String, SAMediaControllerCallback> mMediaControllerCallbacks = null;

	// MediaSession Callbacks
	public interface SAMediaSessionsChangedListener {
		public void onSetMediaSessionCallbacks(MediaController mediaController, List<MediaController> mediaControllers);			// called when setMediaSessionCallbacks() is completed
		public void onActiveSessionsChanged(MediaController mediaController, List<MediaController> mediaControllers);			// called when onActiveSessionsChanged() is triggered
		public void onActiveMediaControllerChanged(MediaController mediaController, boolean newActive);							// called when the active MediaController is checked or rescanned
	}

	/**
	 * These command objects let performOnAllListeners and performOnAllCallbacks deliver one event
	 * to every registered receiver.
	 */
	public interface SAMediaListenerCommand {
		public void performOnListener(SAMediaSessionsChangedListener listener);
	}

	public interface SAMediaCallbackCommand {
		public void performOnCallback(MediaController.Callback callback);
	}

	public SAMediaSessionHelper(Context context, Handler mainHandler) {
		mContext = context;
		mIsMediaSessionInitialized = false;
		// Samsung Mobile (below 'S')
		mActiveInZeroIndex = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) && SAMusicDeviceHelper.isSamsungMobile();
		mMainHandler = mainHandler;

		// listeners
		mActiveMediaSessionsChanged = new ActiveMediaSessionsChangedImpl();
		mSAMediaSessionsChangedListeners = new ArrayList<SAMediaSessionsChangedListener>();
		mSAMediaControllerCallbackListeners = new ArrayList<MediaController.Callback>();

		mActiveController = null;
		mMediaControllerCallback = new SAMediaControllerCallback();

		mMediaControllers = new ConcurrentHashMap<String, MediaController>();
		mMediaControllerCallbacks = new ConcurrentHashMap<String, SAMediaControllerCallback>();
	}

	/**
	 * Tears down in order: controller callbacks and the session listener are removed first, then
	 * both listener lists are cleared and set to null.
	 */
	public void closeHelper() {

		closeActiveMediaSessionChangedListener();
		removeAllListeners();

		Log.i(TAG, "closeHelper()");
	}

	/**
	 * Either argument may be null, and only the other one is then added. Duplicates are not
	 * checked, so an object added twice gets each event twice.
	 */
	public void addActiveSessionsChangedListener(SAMediaSessionsChangedListener mediaSessionChangeListener, MediaController.Callback controllerCallback) {
		if (mediaSessionChangeListener != null) {
			mSAMediaSessionsChangedListeners.add(mediaSessionChangeListener);
		}
		if (controllerCallback != null) {
			mSAMediaControllerCallbackListeners.add(controllerCallback);
		}
	}

	/**
	 * Checks the service on every call: if it is enabled and not yet set up, this registers; if it
	 * is disabled, this tears down. The return value stays false when setMediaSessionCallbacks
	 * threw or found no MediaSessionManager.
	 */
	public boolean handleMediaSessionInitialization() {

		if ( SAMusicDeviceHelper.isServiceEnabled(mContext, "handleMediaSessionInitialization") ) {
			if (mIsMediaSessionInitialized == false) {
				setMediaSessionCallbacks();
			}
		} else {
			stopMediaSessionConnection();
		}

		return mIsMediaSessionInitialized;
	}

	public void stopMediaSessionConnection() {
		closeActiveMediaSessionChangedListener();
		Log.i(TAG, "stopMediaSessionConnection(): "+mIsMediaSessionInitialized);
	}

	/** MediaController List */
	public List<MediaController> getMediaControllers() {
		// Both fields are set only by setMediaSessionCallbacks, so this returns null before
		// initialization. Closing keeps both fields, so the list stays readable after
		// stopMediaSessionConnection.
		if ((mMediaSessionManager != null) && (mComponentName != null)) {
			return mMediaSessionManager.getActiveSessions(mComponentName);
		}
		Log.i(TAG, "getMediaControllers(): No MediaSessionManager or NotificationListener.");
		return null;
	}

	public void checkActiveMediaController(List<MediaController> mediaControllers) {
		checkActiveMediaControllerInternal(mediaControllers);
	}

	/**
	 * Unregisters the controller callbacks and clears the active controller without registering
	 * new ones. The session listener stays, so the next session change rebuilds the callbacks.
	 */
	public void handleOnAppSelection() {
		closeAllMediaControllerCallbacks(true);
	}

	/** MediaController Metadata */
	public MediaMetadata getActiveMediaMetadata() {
		// Falls back to an empty metadata object instead of null, both when no controller is
		// active and when the controller has no metadata, so callers need no null check.
		MediaMetadata activeMetadata = new MediaMetadata.Builder().build();
		if (mActiveController == null) {
			return activeMetadata;
		}

		MediaMetadata iMediaMetadata = mActiveController.getMetadata();
		if (iMediaMetadata != null) {
			return iMediaMetadata;
		}
		return activeMetadata;
	}

	/** MediaController PlaybackState */
	public PlaybackState getActivePlaybackState() {
		PlaybackState activePlaybackState = new PlaybackState.Builder().build();

		if (mActiveController == null) {
			return activePlaybackState;
		}

		PlaybackState iPlaybackState = mActiveController.getPlaybackState();
		if (iPlaybackState != null) {
			return iPlaybackState;
		}
		return activePlaybackState;
	}

	/** MediaController Active QueueItem id */
	public long getActiveQueueItemId() {
		// Returns -1 when there is no active controller or it has no playback state.
		long queueItemId = -1;

		if (mActiveController != null) {
			PlaybackState playbackState = mActiveController.getPlaybackState();
			if ( playbackState != null ) {
				queueItemId = playbackState.getActiveQueueItemId();
			}
		}

		return queueItemId;
	}

	/** MediaController Queue */
	public List<MediaSession.QueueItem> getActiveQueue() {
		if (mActiveController == null) {
			return null;
		}

		List<MediaSession.QueueItem> queue = mActiveController.getQueue();
		// An empty queue is reported as null, the same as having no controller, so callers only
		// test for null.
		if ( (queue != null) && (queue.size() > 0) ) {
			return queue;
		} else {
			return null;
		}
	}

	/** Select a queue item on the queue list */
	public void skipToSelectedQueueItem(String id) {
		if ((mActiveController == null) || TextUtils.isEmpty(id)) {
			Log.i(TAG, "skipToSelectedQueueItem(): no active controller or queue id is empty");
			return;
		}

		// The id must be a decimal number; otherwise Long.parseLong throws NumberFormatException,
		// which reaches the caller.
		mActiveController.getTransportControls().skipToQueueItem(Long.parseLong(id));
	}

	/** Set repeat and shuffle mode */
	public boolean setRepeatAndShuffle(String repeatMode, String shuffleMode) {
		Log.i(TAG, "setRepeatAndShuffle("+repeatMode+", "+shuffleMode+")");
		if (mActiveController == null) {
			return false;
		}

		Bundle repeatShuffleArgs = new Bundle();
		int repeat = -1;
		int shuffle = -1;

		// Maps the text modes to the integers sent in the custom action: repeatoff 0, repeatone 1,
		// repeatall 2, shuffle off 0, shuffle on 1. For example, (repeatall, on) sends repeat=2
		// and shuffle=1.
		if (TextUtils.equals(repeatMode, "repeatoff")) {
			repeat = 0;
		} else if (TextUtils.equals(repeatMode, "repeatone")) {
			repeat = 1;
		} else if (TextUtils.equals(repeatMode, "repeatall")) {
			repeat = 2;
		}

		if (TextUtils.equals(shuffleMode, "off")) {
			shuffle = 0;
		} else if (TextUtils.equals(shuffleMode, "on")) {
			shuffle = 1;
		}

		// A null or unrecognised value in either mode leaves -1, and then nothing is sent; both
		// modes must be valid together.
		if ((repeat < 0) || (shuffle < 0)) {
			return false;
		}

		repeatShuffleArgs.putInt("repeat", repeat);
		repeatShuffleArgs.putInt("shuffle", shuffle);
		mActiveController.getTransportControls().sendCustomAction("com.samsung.android.bt.AVRCP", repeatShuffleArgs);

		return true;
	}

	/** Get repeat mode */
	public String getRepeatMode(Bundle metaBundle) {
		if (mActiveController == null) {
			return null;
		}

		// A bundle passed in by the caller is read as given. Otherwise the controller extras are
		// used, or an empty bundle when they are null, which gives the default 0.
		if (metaBundle == null) {
			metaBundle = mActiveController.getExtras();
			if (metaBundle == null) {
				metaBundle = new Bundle();
			}
		}
		int repeat = 0;
		try {
			repeat = metaBundle.getInt("com.sec.android.app.music.EXTRA_REPEAT", 0);
		} catch (Exception p) {
			Log.e(TAG, "getRepeatMode(): "+ p);
		}

		String repeatMode = "repeatoff";
		// Any value outside 0 to 2 keeps the initial repeatoff, the same result as 0.
		switch (repeat) {
		case 0:
			repeatMode = "repeatoff";
			break;
		case 1:
			repeatMode = "repeatone";
			break;
		case 2:
			repeatMode = "repeatall";
			break;
		}


		return repeatMode;
	}

	/** Get shuffle mode */
	public String getShuffleMode(Bundle metaBundle) {
		if (mActiveController == null) {
			return null;
		}

		if (metaBundle == null) {
			metaBundle = mActiveController.getExtras();
			if (metaBundle == null) {
				metaBundle = new Bundle();
			}
		}
		int shuffle = 0;

		try {
			shuffle = metaBundle.getInt("com.sec.android.app.music.EXTRA_SHUFFLE", 0);
		} catch (Exception p) {
			Log.e(TAG, "getShuffleMode(): "+ p);
		}
		// Any nonzero value counts as on; for example, 2 gives on.
		String shuffleMode = (shuffle == 0) ? "off" : "on";

		return shuffleMode;
	}


	private void setMediaSessionCallbacks() {
		// Clears any earlier registration first, so the session listener and the controller
		// callbacks are never registered twice.
		closeActiveMediaSessionChangedListener();

		try {
			// MediaSessionManager
			mMediaSessionManager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);

			if (mMediaSessionManager != null) {
				// getActiveSessions and the session listener require a notification listener
				// component belonging to this app, which is why NotificationListener is named
				// here.
				mComponentName = new ComponentName(mContext.getPackageName(), NotificationListener.class.getName());
				// onActiveSessionsChanged
				mMediaSessionManager.addOnActiveSessionsChangedListener(mActiveMediaSessionsChanged, mComponentName, mMainHandler);
				// Picks the first active controller before the flag is set; if anything here
				// throws, the flag stays false.
				checkActiveMediaControllerInternal(null);

				mIsMediaSessionInitialized = true;

				// Listeners receive onSetMediaSessionCallbacks only when a controller was found;
				// with no sessions they wait for onActiveSessionsChanged.
				if (mActiveController != null) {
					callOnSetMediaSessionCallbacks(mActiveController, getMediaControllers());
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "setMediaSessionCallbacks(): " + e);
		}
		Log.i(TAG, "setMediaSessionCallbacks(): " + mIsMediaSessionInitialized);
	}

	/**
	 * Returns the active package name, read before anything is reset, or an empty string when none
	 * is active; callers use it to find the previous app in the next list. In single-controller
	 * mode the shared callback is unregistered whatever closeAll says. In per-package mode,
	 * closeAll false keeps every registration and only clears the active controller.
	 */
	private String closeAllMediaControllerCallbacks(boolean closeAll) {
		synchronized(mSyncObject) {
			String oldPackage = getActivePackageName();
			if (mActiveInZeroIndex) {
				if (mActiveController != null) {
					mMediaControllerCallback.resetPackageName();
					mActiveController.unregisterCallback(mMediaControllerCallback);
				}
			} else {
				if (closeAll) {
					if (!mMediaControllers.isEmpty()) {
						MediaController ctrl;
						SAMediaControllerCallback cbk;
						for (String key : mMediaControllers.keySet()) {
							ctrl = mMediaControllers.get(key);
							cbk = mMediaControllerCallbacks.get(key);
							if ( (ctrl != null) && (cbk != null) ) {
								ctrl.unregisterCallback(cbk);
							}
							// ConcurrentHashMap key views allow removal while iterating; the clear
							// calls after the loop empty both maps in any case.
							mMediaControllers.remove(key);
							mMediaControllerCallbacks.remove(key);
						}
						mMediaControllers.clear();
						mMediaControllerCallbacks.clear();
					}
				}
			}
			// Every path ends with no active controller; a register or a scan must follow to pick
			// one again.
			mActiveController = null;

			Log.i(TAG, "closeAllMediaControllerCallbacks("+oldPackage+")");
			return oldPackage;
		}
	}

	private void closeActiveMediaSessionChangedListener() {

		// Controller callbacks are removed before the session listener. The manager and component
		// fields are kept, so getMediaControllers still works after this.
		closeAllMediaControllerCallbacks(true);

		if (mMediaSessionManager != null) {
			mMediaSessionManager.removeOnActiveSessionsChangedListener(mActiveMediaSessionsChanged);
		}

		mIsMediaSessionInitialized = false;
		Log.i(TAG, "closeActiveMediaSessionChangedListener()");
	}

	private void removeAllListeners() {
		if (mSAMediaSessionsChangedListeners != null) {
			mSAMediaSessionsChangedListeners.clear();
			mSAMediaSessionsChangedListeners = null;
		}

		if (mSAMediaControllerCallbackListeners != null) {
			mSAMediaControllerCallbackListeners.clear();
			mSAMediaControllerCallbackListeners = null;
		}
	}
 
	private String getActivePackageName() {
		// Returns an empty string rather than null, so TextUtils.equals against a list's package
		// names finds no match when nothing was active.
		return (mActiveController == null) ? "" : mActiveController.getPackageName(); 
	}

	private void checkActiveMediaControllerInternal(List<MediaController> mediaControllers) {
		synchronized(mSyncObject) {
			Log.i(TAG, "checkActiveMediaControllerInternal() ----- BEGIN");
			// A null list means the caller has none at hand, as during first setup, so the current
			// sessions are fetched here.
			if (mediaControllers == null) {
				mediaControllers = getMediaControllers();
			}
	
			// The previous package is read here, before the callbacks are dropped, so the scan can
			// keep that app in the null-state case.
			String oldPackage = closeAllMediaControllerCallbacks(true);
	
			if ((mediaControllers != null) && !mediaControllers.isEmpty()) {
				if (mActiveInZeroIndex) {
					registerActiveMediaControllerCallback(mediaControllers);
				} else {
					registerActiveMediaControllerCallback(mediaControllers, oldPackage);
				}
			}
	
			// Listeners are always told with newActive true, even when the same app stays active
			// or when no controller was found and mActiveController is null.
			callOnActiveMediaControllerChanged(mActiveController, true);
			Log.i(TAG, "checkActiveMediaControllerInternal() ----- E N D : "+ getActivePackageName());
		}
	}

	private class ActiveMediaSessionsChangedImpl implements MediaSessionManager.OnActiveSessionsChangedListener {
		@Override
		public void onActiveSessionsChanged(List<MediaController> mediaControllers) {
			Log.i(TAG, "onActiveSessionsChanged()");
			// The check runs first, so listeners receive the newly chosen active controller
			// together with the new list.
			checkActiveMediaControllerInternal(mediaControllers);
			callOnActiveSessionChanged(mActiveController, mediaControllers);
		}
	}

	private void registerActiveMediaControllerCallback(List<MediaController> mediaControllers) {
		// Takes the first entry as active; the caller has already checked that the list is not
		// empty.
		mActiveController = mediaControllers.get(0);
		mMediaControllerCallback.setPackageName(getActivePackageName());
		mActiveController.registerCallback(mMediaControllerCallback, mMainHandler);
	}

	private void registerActiveMediaControllerCallback(List<MediaController> mediaControllers, String oldPackage) {

		// Entries are keyed by package name, so there is one map entry per package: an app's first
		// session, which the list ranks above its others, gets the callback.
		for (MediaController mc : mediaControllers) {

			// closeAllMediaControllerCallbacks(true) has just emptied the maps, so this check only
			// filters out a second session of the same package within this list.
			if ((mc != null) && !mMediaControllers.containsKey(mc.getPackageName())) {
				SAMediaControllerCallback cbk = new SAMediaControllerCallback();
				String packageName = mc.getPackageName();
				cbk.setPackageName(packageName);

				mc.registerCallback(cbk, mMainHandler);

				mMediaControllerCallbacks.put(packageName, cbk);
				mMediaControllers.put(packageName, mc);

			}
		}

		// Callbacks are registered for each package, but the active controller is chosen only
		// afterwards, by the scan.
		scanActiveControllers(mediaControllers, oldPackage);
	}

	/**
	 * Each instance watches one controller and passes its events to every listener in
	 * mSAMediaControllerCallbackListeners, so events from controllers other than the active one
	 * are passed on too. The stored package name is used in the log lines.
	 */
	private class SAMediaControllerCallback extends MediaController.Callback {

		private final String TAG_CALLBACK = SAMediaControllerCallback.class.getSimpleName();
		private String mThisPackageName = "";
	
		public void setPackageName(String packageName) {
			mThisPackageName = packageName;
		}
	
		public String getPackageName() {
			return mThisPackageName;
		}
	
		public void resetPackageName() {
			mThisPackageName = "";
		}
	
		@Override
		public void onSessionDestroyed() {
			super.onSessionDestroyed();
	
	        	Log.i(TAG_CALLBACK, "onSessionDestroyed(" + mThisPackageName + ")");
			performOnAllCallbacks(new SAMediaCallbackCommand() {
				@Override
				public void performOnCallback(MediaController.Callback callback) {
					callback.onSessionDestroyed();
				}
			});
		}
	
		@Override
		public void onPlaybackStateChanged(final PlaybackState state) {
			super.onPlaybackStateChanged(state);
			Log.i(TAG_CALLBACK, "onPlaybackStateChanged(" + mThisPackageName + "): " + state);
		
			// Null states are dropped. In per-package mode the rescan runs before forwarding, so a
			// listener that calls getActivePlaybackState already sees the newly chosen controller.
			if (state == null)
				return;	
	
			if (!mActiveInZeroIndex) {
				scanActiveControllerOnPlaybackStateChanged();
			}
	
			performOnAllCallbacks(new SAMediaCallbackCommand() {
				@Override
				public void performOnCallback(MediaController.Callback callback) {
					callback.onPlaybackStateChanged(state);
				}
			});
		}
	
		@Override
		public void onMetadataChanged(final MediaMetadata metadata) {
			super.onMetadataChanged(metadata);
			Log.i(TAG_CALLBACK, "onMetadataChanged(" + mThisPackageName + "): " + metadata);
	
			// Null metadata and null extras are not forwarded, while queue and title changes are
			// forwarded even when they are null.
			if (metadata == null)
				return;
	
			performOnAllCallbacks(new SAMediaCallbackCommand() {
				@Override
				public void performOnCallback(MediaController.Callback callback) {
					callback.onMetadataChanged(metadata);
				}
			});
		}
	
		@Override
		public void onQueueChanged(final List<MediaSession.QueueItem> queue) {
			super.onQueueChanged(queue);
			Log.i(TAG_CALLBACK, "onQueueChanged(" + mThisPackageName + "): " + queue);
	
			performOnAllCallbacks(new SAMediaCallbackCommand() {
				@Override
				public void performOnCallback(MediaController.Callback callback) {
	                     		callback.onQueueChanged(queue);
				}
			});
		}
	
		@Override
		public void onQueueTitleChanged(final CharSequence title) {
			super.onQueueTitleChanged(title);
			Log.i(TAG_CALLBACK, "onQueueTitleChanged(" + mThisPackageName + "): " + title);
	
			performOnAllCallbacks(new SAMediaCallbackCommand() {
				@Override
				public void performOnCallback(MediaController.Callback callback) {
	                     		callback.onQueueTitleChanged(title);
				}
			});
		}
	
		@Override
		public void onExtrasChanged(final Bundle extras) {
			super.onExtrasChanged(extras);
			Log.i(TAG_CALLBACK, "onExtrasChanged(" + mThisPackageName + ")");
			
			if (extras == null)
				return;
			
			performOnAllCallbacks(new SAMediaCallbackCommand() {
				@Override
				public void performOnCallback(MediaController.Callback callback) {
	                     		callback.onExtrasChanged(extras);
				}
			});
		}
	}

	private void performOnAllCallbacks(SAMediaCallbackCommand command) {
		// Null entries are skipped, and the list is iterated as it stands, without taking a copy.
		for (MediaController.Callback callback : mSAMediaControllerCallbackListeners) {
			if (callback != null)
				command.performOnCallback(callback);
		}
	}

	private void performOnAllListeners(SAMediaListenerCommand command) {
		for (SAMediaSessionsChangedListener listener : mSAMediaSessionsChangedListeners) {
			if (listener != null)
				command.performOnListener(listener);
		}
	}

	private void callOnSetMediaSessionCallbacks(final MediaController mediaController, final List<MediaController> mediaControllers) {
		performOnAllListeners(new SAMediaListenerCommand() {
			@Override
			public void performOnListener(SAMediaSessionsChangedListener listener) {
				listener.onSetMediaSessionCallbacks(mediaController, mediaControllers);
			}
		});
	}

	private void callOnActiveSessionChanged(final MediaController mediaController, final List<MediaController> mediaControllers) {
		performOnAllListeners(new SAMediaListenerCommand() {
			@Override
			public void performOnListener(SAMediaSessionsChangedListener listener) {
				listener.onActiveSessionsChanged(mediaController, mediaControllers);
			}
		});
	}

	private void callOnActiveMediaControllerChanged(final MediaController mediaController, final boolean newActive) {
		performOnAllListeners(new SAMediaListenerCommand() {
			@Override
			public void performOnListener(SAMediaSessionsChangedListener listener) {
				listener.onActiveMediaControllerChanged(mediaController, newActive);
			}
		});
	}

	/**
	 * Runs in per-package mode on each non-null playback-state change.
	 * closeAllMediaControllerCallbacks(false) keeps the registrations and only clears the active
	 * controller, then the scan picks again and listeners get its changed flag. With a null or
	 * empty session list nothing is closed, and the active controller stays as it was.
	 */
	private void scanActiveControllerOnPlaybackStateChanged() {

		synchronized(mSyncObject) {
			Log.i(TAG, "scanActiveControllerOnPlaybackStateChanged() ----- BEGIN");

			List<MediaController> mediaControllers = getMediaControllers();
			boolean changed = false;
			if ( (mediaControllers != null) && !mediaControllers.isEmpty() ) {
				String oldPackage = closeAllMediaControllerCallbacks(false);
				changed = scanActiveControllers(mediaControllers, oldPackage);
				callOnActiveMediaControllerChanged(mActiveController, changed);
			}

			Log.i(TAG, "scanActiveControllerOnPlaybackStateChanged("+(changed ? "changed" : "unchanged")+") ----- E N D");
		}
	}

	/**
	 * Sets mActiveController from the list and returns true when its package differs from
	 * oldPackage, including a change from an empty name to a real one.
	 */
	private boolean scanActiveControllers(List<MediaController> mediaControllers, String oldPackage) {
		boolean returnBool = false;
		int tempState = PlaybackState.STATE_NONE;
		long tempTime = 0L;
		long activeTime = 0L;

		int activeState = PlaybackState.STATE_NONE;
		int oldActiveIndex = -1;
		// Defaults to 0, so the first entry wins when no candidate is ever accepted, for example
		// when every update time is 0.
		int targetActiveIndex = 0;
		int stateOverPlaying = 0;  // there is a controller whose state is over 'STATE_PAUSED'
		boolean nullPlayState = false; // no controller is over 'STATE_PAUSED' and the last controller has a null playState
		PlaybackState playbackState = null;
	
		int count = 0;
		int mSize = mediaControllers.size();
	
		String targetApp = "";
		for (MediaController mediaController :  mediaControllers) {
			if (mediaController == null) {
				Log.i(TAG, "scanActiveControllers("+count+"): MediaController is NULL");
				continue;
			}
			if (TextUtils.equals(oldPackage, mediaController.getPackageName())) {
				Log.i(TAG, "scanActiveControllers("+count+"): targetApp("+oldPackage+")");
				oldActiveIndex = count;
			}
	
			playbackState = mediaController.getPlaybackState();
			if (playbackState != null) {
				tempTime = playbackState.getLastPositionUpdateTime();
				tempState = playbackState.getState();

				Log.i(TAG, "scanActiveControllers("+count+"): PlayState: "+tempState+", UpdateTime: "+tempTime + " <- " + mediaController.getPackageName());

				// Counts states numerically above STATE_PAUSED, which include playing, buffering
				// and error. This count matters only for the null-state case below.
				if (tempState > PlaybackState.STATE_PAUSED) {
					stateOverPlaying++;
				}

				boolean bool_temp = false;
				// A candidate qualifies when its state is at least the best state so far. Equal
				// states also qualify, except that a PLAYING controller at index 0 that holds the
				// best spot keeps it against any later PLAYING one.
				if (activeState == tempState) {
					if ((activeState == PlaybackState.STATE_PLAYING) && (targetActiveIndex == 0) && (count > 0)) { // two controller are in playing
						Log.i(TAG, "scanActiveControllers("+count+"): "+targetActiveIndex + " and " + count + " are on PLAYING state.");
						bool_temp = false;
					} else {
						bool_temp = true;
					}
				} else {
					if (activeState <= tempState) bool_temp = true;
				}

				// take the candidate only if it was updated later than the current one
				if (bool_temp && (activeTime < tempTime)) {
					// A qualifying candidate still needs a strictly later update time. Trace: [A
					// PAUSED t=100, B PLAYING t=50] keeps A, because B's higher state still needs
					// a later time; [A PLAYING t=100, B PLAYING t=200] also keeps A, through the
					// index-0 rule.
					activeTime = tempTime;
					activeState = tempState;
					targetActiveIndex = count;
				}
			} else {
				Log.i(TAG, "scanActiveControllers("+count+"): " + mediaController.getPackageName() + ", PlayState: NULL");

				// This flag is set only when the last entry has no playback state and no earlier
				// entry was above PAUSED. A null state on any other entry is simply skipped.
				if (stateOverPlaying == 0) { // there is no controller over paused state
					if (count == (mSize-1)) { // only last controller cause this situation 
						Log.i(TAG, "scanActiveControllers("+count+"): There is no controller has over 'STATE_PLAYING'.");
						nullPlayState = true;
					}
				}
			}
			count++;
		}
	
		int activeIndex = 0;
		// In that case the previous app stays active if it is in the list, otherwise the last
		// entry is taken. For example, if the old package is at index 1 of 3, index 1 is chosen
		// whatever the ranking found.
		if ( nullPlayState ) {
		// 2nd case, There is no controller has over playing state and last controller has null playState
			activeIndex = (oldActiveIndex > -1) ? oldActiveIndex : (mSize-1);
		} else {
		// 3rd case, There is a controller has over playing state. BUT state is not always '3'
		// 1st case, There is a controller has state of '3'. this case is based on the LatestPositionTime
			activeIndex = targetActiveIndex;
		}
	
		// This only selects the active controller; it registers no callback.
		mActiveController = mediaControllers.get(activeIndex);
		targetApp = getActivePackageName();

	        // The comparison is by package name, so switching to another session of the same app
	        // counts as unchanged.
	        returnBool = !TextUtils.equals(oldPackage, targetApp);

	        Log.i(TAG, "scanActiveController("+activeIndex+"): [" + oldPackage + "] -> [" + targetApp + "]");
	
		return returnBool;
	}
}
