/*
 * Rebuilds a conversation from the messaging-style extras of a posted Notification and logs it.
 * The static extractMessagingStyleFromNotification checks for the self display name key, creates a
 * fresh instance and lets restoreFromCompatExtras fill the display name, title and both message
 * lists. getMessagingStyleDetails wraps that call and writes every field and message to NSLog. The
 * nested UtilMessage turns each message Bundle into an object, keeping at most the last ten
 * entries of an array and dropping entries that are not Bundles or lack text or time.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.app.Notification;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilMessagingStyle extends NotificationCompat.Style {
    private static final String TAG = "UtilMessagingStyle";

    /**
     * Keys read from the notification extras; the self display name key alone decides whether a
     * notification is treated as messaging style at all.
     */
    private static final String EXTRA_SELF_DISPLAY_NAME = "android.selfDisplayName";
    private static final String EXTRA_CONVERSATION_TITLE = "android.conversationTitle";
    private static final String EXTRA_MESSAGES = "android.messages";
    private static final String EXTRA_HISTORIC_MESSAGES = "android.messages.historic";

    CharSequence mUserDisplayName;
    CharSequence mConversationTitle;

    List<UtilMessage> mMessages = new ArrayList<>();
    List<UtilMessage> mHistoricMessages = new ArrayList<>();

    /**
     * Cap applied per array by getMessagesFromBundleArray, to the current and historic lists
     * separately, so a style can hold up to ten of each.
     */
    private static final int MAX_NUMBER_OF_MESSAGES = 10;

    public CharSequence getUserDisplayName() {
        return mUserDisplayName;
    }

    public CharSequence getConversationTitle() {
        return mConversationTitle;
    }

    public List<UtilMessage> getMessages() {
        return mMessages;
    }

    public List<UtilMessage> getHistoricMessages() {
        return mHistoricMessages;
    }

    /**
     * Ignores this instance's own fields: the result is a new object from
     * extractMessagingStyleFromNotification, or null, and only that object's contents are logged.
     */
    public UtilMessagingStyle getMessagingStyleDetails(Notification noti) {
        NSLog.i(TAG, "getMessagingStyleDetails");
        UtilMessagingStyle messagingStyle = extractMessagingStyleFromNotification(noti);
        if (messagingStyle != null) {
            NSLog.i(TAG, "MessagingStyle = " + messagingStyle);
            NSLog.i(TAG, "UserDisplayName = " + messagingStyle.getUserDisplayName());
            NSLog.i(TAG, "ConversationTitle = " + messagingStyle.getConversationTitle());

            List<UtilMessage> messages = messagingStyle.getMessages();
            NSLog.i(TAG, "Number of messages = " + messages.size());
            List<UtilMessage> historicMessages = messagingStyle.getHistoricMessages();
            NSLog.i(TAG, "Number of historicMessages = " + historicMessages.size());
            // One formatter serves both loops; the pattern gives month, day and year, then time
            // with milliseconds, and new Timestamp reads getTimestamp() as milliseconds since the
            // epoch.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss:S");
            for (UtilMessage message : messages) {
                Timestamp timestamp = new Timestamp(message.getTimestamp());
                String type = message.getDataMimeType();
                Uri uri = message.getDataUri();
                if (message.getSender() == null) {
                    // Outgoing message from ME
                    NSLog.i(TAG, "Sender: Me || Text: " + message.getText().toString() + " || Time: " + sdf.format(timestamp) + " || MimeType: " + type + " || URI: " + uri);
                } else {
                    NSLog.i(TAG, "Sender: " + message.getSender().toString() + " || Text: " + message.getText().toString() + " || Time: " + sdf.format(timestamp) + " || MimeType: " + type + " || URI: " + uri);
                }
            }

            NSLog.i(TAG, "Historic Messages List");
            // Same logging as the loop above, for the list restored from the historic key, which
            // stays empty on a fresh instance when that key is absent.
            for (UtilMessage message1 : historicMessages) {
                Timestamp timestamp = new Timestamp(message1.getTimestamp());
                String type = message1.getDataMimeType();
                Uri uri = message1.getDataUri();
                if (message1.getSender() == null) {
                    // Outgoing message from ME
                    NSLog.i(TAG, "Sender: Me || Text: " + message1.getText().toString() + " || Time: " + sdf.format(timestamp) + " || MimeType: " + type + " || URI: " + uri);
                } else {
                    NSLog.i(TAG, "Sender: " + message1.getSender().toString() + " || Text: " + message1.getText().toString() + " || Time: " + sdf.format(timestamp) + " || MimeType: " + type + " || URI: " + uri);
                }
            }
        }
        return messagingStyle;
    }


    public static UtilMessagingStyle extractMessagingStyleFromNotification(Notification noti) {
        UtilMessagingStyle utilMessagingStyle = null;
        NSLog.i(TAG, "extractMessagingStyleFromNotification");
        Bundle extras = NotificationCompat.getExtras(noti);
        // A notification without the self display name key yields null, even if it carries a
        // messages array.
        if (!extras.containsKey(EXTRA_SELF_DISPLAY_NAME)) {
            NSLog.i(TAG, "does not contain key, so ignore it");
        } else {
            try {
                NSLog.i(TAG, "messaging style noti");
                UtilMessagingStyle messagingStyle = new UtilMessagingStyle();
                // If restoring throws ClassCastException, the partly filled object is dropped and
                // null is returned.
                messagingStyle.restoreFromCompatExtras(extras);
                utilMessagingStyle = messagingStyle;
            } catch (ClassCastException e) {
                // ignore
            }
        }
        return utilMessagingStyle;
    }


    @Override
    protected void restoreFromCompatExtras(Bundle extras) {
        // The current list is cleared before reading so that an absent messages key leaves it
        // empty; the historic list is only replaced when its key is present.
        mMessages.clear();
        mUserDisplayName = extras.getString(EXTRA_SELF_DISPLAY_NAME);
        mConversationTitle = extras.getString(EXTRA_CONVERSATION_TITLE);

        // Each array is trimmed and converted on its own by getMessagesFromBundleArray, which
        // returns a new list that replaces the field.
        final Parcelable[] parcelMessages = extras.getParcelableArray(EXTRA_MESSAGES);
        if (parcelMessages != null) {
            mMessages = UtilMessage.getMessagesFromBundleArray(parcelMessages);
        }
        final Parcelable[] parcelHistoricMessages = extras.getParcelableArray(EXTRA_HISTORIC_MESSAGES);
        if (parcelHistoricMessages != null && parcelHistoricMessages instanceof Parcelable[]) {
            mHistoricMessages = UtilMessage.getMessagesFromBundleArray(parcelHistoricMessages);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setUserDisplayName(CharSequence displayName) {
        mUserDisplayName = displayName;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setConversationTitle(CharSequence conversationTitle) {
        mConversationTitle = conversationTitle;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setMessages(List<UtilMessage> messages){
        mMessages = messages;
    }


    @SuppressWarnings("UnusedDeclaration")
    public static final class UtilMessage {

        static final String KEY_TEXT = "text";
        static final String KEY_TIMESTAMP = "time";
        static final String KEY_SENDER = "sender";

        static final String KEY_DATA_MIME_TYPE = "type";
        static final String KEY_DATA_URI = "uri";

        private final CharSequence mText;
        private final long mTimestamp;

        private final CharSequence mSender;

        private String mDataMimeType;
        private Uri mDataUri;

        public UtilMessage(CharSequence text, long timestamp, CharSequence sender) {
            mText = text;
            mTimestamp = timestamp;
            mSender = sender;
        }

        public UtilMessage setData(String dataMimeType, Uri dataUri) {
            mDataMimeType = dataMimeType;
            mDataUri = dataUri;
            return this;
        }

        /**
         * Only sender, timestamp and text are written, under the field names; the MIME type and
         * URI are left out. org.json's put removes a key whose value is null, so a message with no
         * sender has no mSender entry.
         */
        public JSONObject getJSONObject() {
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("mSender", mSender);
                jObject.put("mTimestamp", mTimestamp);
                jObject.put("mText", mText);
            } catch (JSONException e) {
                NSLog.i(TAG,"JSONException: "+e.getMessage());
            }
            return jObject;
        }
        public CharSequence getText() {
            return mText;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        public CharSequence getSender() {
            return mSender;
        }

        public String getDataMimeType() {
            return mDataMimeType;
        }

        public Uri getDataUri() {
            return mDataUri;
        }

        /**
         * Keeps the tail of the array: with 15 entries numOfMessages is 10 and indexes 5 through
         * 14 are read, in order. Entries that are not Bundles, or that getMessageFromBundle
         * rejects, are skipped rather than replaced, so the list can hold fewer than ten.
         */
        static List<UtilMessage> getMessagesFromBundleArray(Parcelable[] bundles) {
            final int n = bundles.length;
            // An empty array gives an empty list, which is assigned as the message list.
            if (n <= 0) return new ArrayList<UtilMessage>();
            int numOfMessages = n;
            if (n > MAX_NUMBER_OF_MESSAGES) {
                numOfMessages = MAX_NUMBER_OF_MESSAGES;
                NSLog.i(TAG, "Number of messages more than " + MAX_NUMBER_OF_MESSAGES+", Number of messages is " + bundles.length);
            }
            final List<UtilMessage> messages = new ArrayList<UtilMessage>(numOfMessages); // max 10 messages
            for (int i = 0;i < numOfMessages;i++) {
                if (bundles[bundles.length-numOfMessages + i] instanceof Bundle) {
                    UtilMessage message = getMessageFromBundle(
                            (Bundle) bundles[bundles.length-numOfMessages + i]);
                    if (message != null) {
                        messages.add(message);
                    }
                }
            }
            return messages;
        }

        /**
         * Returns null when the Bundle lacks the text or time key, or when a read throws
         * ClassCastException; a missing sender key is allowed and leaves sender null, which the
         * logging treats as the user's own message.
         */
        static UtilMessage getMessageFromBundle(Bundle bundle) {
            UtilMessage message;
            NSLog.i(TAG, "getMessageFromBundle");
            try {
                if (bundle.containsKey(KEY_TEXT) && bundle.containsKey(KEY_TIMESTAMP)) {
                    final CharSequence text = bundle.getCharSequence(KEY_TEXT);
                    final CharSequence sender = bundle.getCharSequence(KEY_SENDER);
                    long timetime = bundle.getLong(KEY_TIMESTAMP);
                    final String timestampLen = Long.toString(timetime);

                    // The check counts decimal digits: a 16-digit value such as 1234567890123456
                    // is divided by 1000 to 1234567890123, while a value of any other length is
                    // kept as given.
                    if (timestampLen.length() == 16) {
                        long timestampU = timetime / 1000;
                        NSLog.i(TAG, "timestamp :: "+timestampU);
                        timetime = timestampU;
                    }

                    message = new UtilMessage(text, timetime, sender);
                    // Both the type and the URI keys must be present; with only one of them the
                    // message keeps null data fields.
                    if (bundle.containsKey(KEY_DATA_MIME_TYPE) &&
                            (bundle.containsKey(KEY_DATA_URI))) {
                        String type = bundle.getString(KEY_DATA_MIME_TYPE);
                        Uri uri = bundle.getParcelable((KEY_DATA_URI));
                        message.setData(type, uri);
                    }
                } else {
                    message = null;
                }
            } catch (ClassCastException e) {
                message = null;
            }
            return message;
        }
    }
}
