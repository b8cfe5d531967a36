/*
 * Relays media playback state and track metadata to a music provider by broadcast. onReceivedEvent
 * dispatches on msg.arg1, not msg.what, to one of three converters: a play-state integer, a
 * RemoteController.MetadataEditor, or a notification extras Bundle. Both metadata paths reduce
 * their input to title, artist, album and an album-art string, then share
 * sendBroadcastMetadataNoti. Nothing is sent when no context was given at construction.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;
import android.os.Bundle;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.util.MusicUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class MusicEventHandler implements EventCallback{

    private static final String TAG = "MusicEventHandler";

    /**
     * May be null. Every broadcast checks it and is skipped silently when it is.
     */
    private Context mContext = null;

    /* Event Information */
    public static final int MUSIC_EVENT_STATE_UPDATE = 10001;
    /**
     * These codes are matched against msg.arg1, and the three values must stay distinct for the
     * switch to compile.
     */
    public static final int MUSIC_EVENT_META_DATA_UPDATE = 10002;
    public static final int MUSIC_EVENT_META_DATA_UPDATE_SONY = 10003;

    /* MusicProvider Constants */
    private static final String ACTION_MUSICPROVIDER_METADATA_NOTI = "com.samsung.accessory.goproviders.samusic.metachanged";
    private static final String ACTION_MUSICPROVIDER_PLAYSTATE_NOTI = "com.samsung.accessory.goproviders.samusic.playstatechanged";


    public MusicEventHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onReceivedEvent(Message msg) {

        // A null message is ignored without logging.
        if(msg != null)
        {
            switch(msg.arg1)
            {
                case MUSIC_EVENT_STATE_UPDATE:
                    processClientStateUpdate(msg);
                    break;
                case MUSIC_EVENT_META_DATA_UPDATE:
                    processClientMetaDataUpdate(msg);
                    break;
                case MUSIC_EVENT_META_DATA_UPDATE_SONY:
                    processClientMetaDataUpdate4Sony(msg);
                    break;
                default:
                    NSLog.i(TAG,"onReceivedEvent - this event did not define in Event");
                    break;
            }
        }
    }

    void processClientStateUpdate(Message msg)
    {
        NSLog.i(TAG,"[Listener] processClientStateUpdate()");


        // msg.obj must be a boxed Integer. The cast unboxes it, so null or any other type throws
        // here.
        int musicState  = (int) msg.obj;

        Intent i = new Intent(ACTION_MUSICPROVIDER_PLAYSTATE_NOTI);
        i.putExtra("playstate", musicState);

        if (mContext != null){
            BroadcastHelper.sendBroadcast(mContext ,i);
            NSLog.i(TAG,"processClientStateUpdate() - send complete");
        }

    }

    void processClientMetaDataUpdate(Message msg)
    {
        NSLog.i(TAG,"[Listener] processClientMetaDataUpdate()");

        String mTitle = null;
        String mArtist = null;
        String mAlbum = null;
        String mAlbumartBitmap = null;
        // A null obj passes this cast. The first getString inside the try then throws a
        // NullPointerException, which is caught, and the broadcast still goes out with every field
        // null.
        RemoteController.MetadataEditor data = (RemoteController.MetadataEditor) msg.obj;

        try{
            mTitle = data.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);
            mArtist = data.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, null);
            mAlbum = data.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, null);

            Bitmap mTempBitmap = data.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);

            // A missing title falls back to the album artist value.
            if(mTitle == null)
            {
                mTitle = data.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, null);
            }

            // Only a present, unrecycled bitmap is converted to a string; otherwise the album art
            // stays null.
            if(mTempBitmap != null && !mTempBitmap.isRecycled()){
                mAlbumartBitmap = MusicUtil.convertBitmap(mTempBitmap);
            } else {
                NSLog.i(TAG,"processClientMetaDataUpdate() mAlbumartBitmap is null");
            }

        } catch(NullPointerException e){
            NSLog.i(TAG,"processClientMetaDataUpdate() mTitle is null");
            e.printStackTrace();
        }

        // Runs after the catch, so fields read before an exception are still sent, with the rest
        // left null.
        sendBroadcastMetadataNoti(mTitle, mArtist, mAlbum, mAlbumartBitmap);

    }

    void processClientMetaDataUpdate4Sony(Message msg)
    {
        NSLog.i(TAG,"[Listener] processClientMetaDataUpdate4Sony()");

        String mTitle = null;
        String mArtist = null;
        Bitmap mAlbumartBitmap = null;
        Bundle data = null;

        data = (Bundle) msg.obj;
        // This read is outside any try, so a null Bundle throws here before anything is broadcast.
        mTitle = data.getString(Notification.EXTRA_TITLE);
        mAlbumartBitmap = (Bitmap)data.getParcelable(Notification.EXTRA_LARGE_ICON);

        CharSequence referenceText = null;

        try{
            // The artist comes from the notification text. When the text is absent, the artist
            // stays null.
            referenceText = data.getCharSequence(Notification.EXTRA_TEXT);
        } catch(NullPointerException e){
            NSLog.e(TAG,"MusicProvider - notificationText is null");
        }
        if(referenceText != null){
            mArtist = referenceText.toString();
        }

        String mTempAlbumArt = null;

        if(mAlbumartBitmap != null && !mAlbumartBitmap.isRecycled()){
            mTempAlbumArt = MusicUtil.convertBitmap(mAlbumartBitmap);
        } else {
            NSLog.i(TAG,"MusicProvider - onNotificationPosted() mAlbumartBitmap is null");
        }

        // This path never supplies an album, so album is always null in its broadcast.
        sendBroadcastMetadataNoti(mTitle, mArtist, null, mTempAlbumArt);

    }

    private void sendBroadcastMetadataNoti(String mTitle, String mArtist, String mAlbum, String mAlbumArt)
    {
        Intent musicIntent = new Intent (ACTION_MUSICPROVIDER_METADATA_NOTI);
        // Any of these four values may be null, and each is still put under its key.
        musicIntent.putExtra("title", mTitle);
        musicIntent.putExtra("artist", mArtist);
        musicIntent.putExtra("album", mAlbum);
        musicIntent.putExtra("albumart", mAlbumArt);

        if ( mContext != null ){
            BroadcastHelper.sendBroadcast(mContext,musicIntent);
            NSLog.i(TAG,"[Listener] processClientMetaDataUpdate() - send complete");
        }
    }
}
