package com.samsung.accessory.saproviders.samessage.event;

import android.net.Uri;
import android.provider.Telephony;

/**
 * The kinds of messages the watch is told of, by index: 0 MMS, 1 SMS, 2 WAP push, 3 emergency alert (CMAS),
 * 4 cell broadcast, 5 delivery report, 6 MMS delivery notice, 7 chat, 8 chat file, 9 and 10 chat and chat file
 * of the Google messaging app. For each: the name the watch knows it by, the table it is read from, the columns
 * its event reads (by position) and the selections of its unread, read and sent messages. A sent selection
 * takes the last synced id and the first launch date as its two arguments.
 */
public class SAEventType {
    private static final Uri MMS = Telephony.Mms.CONTENT_URI;
    private static final Uri SMS = Telephony.Sms.CONTENT_URI;
    private static final Uri WAP = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "wap-push-messages");
    private static final Uri CHAT = Uri.parse("content://im/chat");
    private static final Uri FT = Uri.parse("content://im/ft");

    public static final String CHATBOT_MESSAGE_CONSTRAINT = "(is_bot = 0 OR is_bot IS NULL)";

    /** The table whose rows the messaging app marks read, by type. */
    public static final Uri[] TYPE = {MMS, SMS, WAP, SMS, SMS, SMS, MMS, CHAT, FT, CHAT, FT};
    public static final Uri[] URI = {MMS, SMS, WAP, SMS, SMS, SMS, MMS, CHAT, FT, CHAT, FT};
    public static final String[] NAME = {"mms", "sms", "wap", "cmas", "cb", "ddm", "mms_noti", "chat", "ft", "chat",
            "ft"};
    /** The kind a cleared notification names. */
    public static final String[] REAL_NAME = {"mms", "sms", "wap", "cmas", "cb", "ddm", "mms_noti", "chat", "ft",
            "chat", "ft"};
    /** The messaging app's notification of that kind: SMS, emergency alerts and delivery reports have their own. */
    public static final int[] NOTIFICATION_ID = {-1, 123, -1, 1052, -1, 888, -1, -1, -1, -1, -1};
    public static final String[] TOKEN = {"mms/", "sms/", "wap/", "cmas/", "cb/", "ddm/", "mms_noti/", "chat/", "ft/",
            "amchat/", "amft/"};

    /** _id, MMS type, protocol, date, as SAMsgDbHelper.addTypeToId reads them. */
    private static final String[] SMS_ID = {"_id", "0", "protocol", "date"};
    private static final String[] MMS_ID = {"_id", "m_type", "0", "date"};
    private static final String[] WAP_ID = {"_id", "0", "0", "date"};
    private static final String[] IM_ID = {"_id", "0", "0", "date"};
    public static final String[][] ID_PROJECTION = {MMS_ID, SMS_ID, WAP_ID, SMS_ID, SMS_ID, SMS_ID, MMS_ID, IM_ID,
            IM_ID, IM_ID, IM_ID};

    private static final String[] SMS_WHOLE = {"thread_id", "date", "body", "address", "protocol", "callback_number",
            "group_id", "hidden"};
    private static final String[] MMS_WHOLE = {"thread_id", "date", "sub", "m_type", "exp", "m_id", "tr_id"};
    private static final String[] CHAT_WHOLE = {"thread_id", "date", "address", "body", "display_notification_status",
            "imdn_message_id"};
    private static final String[] FT_WHOLE = {"thread_id", "date", "address", "body", "display_notification_status",
            "imdn_message_id", "content_type", "file_name", "file_path"};
    public static final String[][] WHOLE_PROJECTION = {MMS_WHOLE, SMS_WHOLE,
            {"thread_id", "date", "body", "href"},
            {"thread_id", "date", "body", "address"},
            {"thread_id", "date", "body", "address"},
            {"thread_id", "delivery_date", "status", "address"},
            MMS_WHOLE, CHAT_WHOLE, FT_WHOLE, CHAT_WHOLE, FT_WHOLE};

    private static final String MMS_UNREAD = "read = 0 AND msg_box = 1 AND m_type IN (130, 132)";
    private static final String MMS_READ = "read = 1 AND msg_box = 1 AND m_type IN (130, 132)";
    private static final String MMS_SENT = "msg_box = 2 AND m_type = 128 AND _id > ? AND date > ?";
    /** Alerts and broadcasts come into the SMS inbox under a sender that starts with '#'. */
    private static final String CMAS = " AND (address LIKE '#CMAS#%' OR address LIKE '#Emergency Alert#%')";
    private static final String CB = " AND address LIKE '#CB#%'";
    private static final String SMS_UNREAD = "read = 0 AND type = 1 AND address NOT LIKE '#%'";
    private static final String SMS_READ = "read = 1 AND type = 1 AND address NOT LIKE '#%'";
    private static final String SMS_SENT = "type = 2 AND _id > ? AND date > ?";
    private static final String IM_UNREAD = "read = 0 AND type = 1";
    private static final String IM_READ = "read = 1 AND type = 1";
    private static final String IM_SENT = "type = 2 AND _id > ? AND date > ?";
    private static final String NO_SENT = "0";

    public static final String[] SELECTION_NO_USINGMODE = {MMS_UNREAD, SMS_UNREAD, "read = 0",
            "read = 0 AND type = 1" + CMAS, "read = 0 AND type = 1" + CB, "type = 2 AND status != -1", MMS_UNREAD,
            IM_UNREAD, IM_UNREAD, IM_UNREAD, IM_UNREAD};
    public static final String[] READ_SELECTION_NO_USINGMODE = {MMS_READ, SMS_READ, "read = 1",
            "read = 1 AND type = 1" + CMAS, "read = 1 AND type = 1" + CB, "type = 2 AND status != -1", MMS_READ,
            IM_READ, IM_READ, IM_READ, IM_READ};
    public static final String[] SENT_SELECTION_NO_USINGMODE = {MMS_SENT, SMS_SENT, NO_SENT, NO_SENT, NO_SENT,
            NO_SENT, NO_SENT, IM_SENT, IM_SENT, IM_SENT, IM_SENT};

    /** The same, leaving out what was written in the phone's second (private) mode. */
    public static final String[] SELECTION = withUsingMode(SELECTION_NO_USINGMODE);
    public static final String[] READ_SELECTION = withUsingMode(READ_SELECTION_NO_USINGMODE);
    public static final String[] SENT_SELECTION = withUsingMode(SENT_SELECTION_NO_USINGMODE);

    private static String[] withUsingMode(String[] selections) {
        String[] result = new String[selections.length];
        for (int i = 0; i < selections.length; i++) {
            result[i] = selections[i] + " AND (using_mode = 0 OR using_mode IS NULL)";
        }
        return result;
    }
}
