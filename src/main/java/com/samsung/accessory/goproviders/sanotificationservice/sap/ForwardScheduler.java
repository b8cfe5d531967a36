/*
 * Runs one background looper thread that handles notification work for a connected accessory peer,
 * one message at a time. Callers get the shared instance and set the socket. They queue work
 * through the push methods, which start the thread on demand and put a task type in arg2 and a
 * per-type payload in obj, arg1 and what. The handler on that thread dispatches each message by
 * type to ForwardManager, or builds a packet and writes it to the socket itself. Sticker images
 * for one chat package are fetched, cached through the database provider and recorded in the
 * notification's JSON. After a timeout, a background retry queues the finished notification again
 * as a packet-building task.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.MessageQueueObject;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiComponent;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiConstructor;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.others.ParseAlgorithm;
import com.samsung.accessory.goproviders.sanotificationservice.service.NotiSAPService;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.hostmanager.aidl.NotificationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Thread so run() can host a Looper; the push methods call start() when isAlive() is
 * false, so the thread starts on first use rather than at construction.
 */
public class ForwardScheduler extends Thread {
    private static final String TAG = "ForwardScheduler";
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built object;
     * destroyInstance sets it to null, and the wait loops of task 13 poll it to stop early once
     * the scheduler is torn down.
     */
    private static volatile ForwardScheduler mInstance = null;

    /**
     * Socket that sendNotification writes to; while it is null, packets built by the handler are
     * logged and dropped.
     */
    private NotiSAPService.NSSAPSocket mNSSocket = null;
    /**
     * Created on the scheduler thread inside run() and bound to its Looper; push methods read it
     * from caller threads and drop the message with a log while it is still null.
     */
    private Handler mHandler = null;

    private ForwardScheduler() {
        super("THR:NSForwardScheduler");
    }

    public void setNSSocket(NotiSAPService.NSSAPSocket ns_socket) {
        this.mNSSocket = ns_socket;
    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each creating one. The new instance is
     * not started here.
     */
    public static ForwardScheduler getInstance() {
        if (mInstance == null) {
            synchronized(ForwardScheduler.class) {
                if (mInstance == null){
                    mInstance = new ForwardScheduler();
                }
            }
        }
        return mInstance;
    }
    /**
     * Clearing the reference makes the next getInstance build a fresh, unstarted thread object,
     * since a Thread that has finished cannot be started again.
     */
    private void destroyInstance() {
        synchronized(ForwardScheduler.class) {
            mInstance = null;
        }
    }

    @Override
    public void run() {
        try {
            // Looper.prepare must come before the Handler is built, because the no-argument
            // Handler constructor binds to the current thread's Looper; that is what makes every
            // message run on this thread.
            Looper.prepare();
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        NSLog.i(TAG, "Got message in scheduler Handler: " + msg.arg2);
                        // Built fresh for each message rather than kept in a field.
                        ForwardManager forwardManager = new ForwardManager();

                        // msg.arg2 carries the scheduler task type
                        int notificationType = msg.arg2;
                        // Type 2: arg1 and what reach receiveConfirmed as the value1 and value2
                        // that pushScheduler stored.
                        if (notificationType == 2) {
                            forwardManager.receiveConfirmed(msg.arg1,true,msg.what);
                        } else if (notificationType == 3) {
                            forwardManager.forwardPendingNotificationsToNewDevice();
                        } else if (notificationType == 28)
                        {
                            // Type 28: obj must hold an Integer; pushScheduler stores the caller's
                            // object unchanged, so any other type fails the cast and the outer
                            // catch logs it.
                            forwardManager.forwardRemovedbyUserId((Integer) msg.obj);
                        } else if (notificationType == 19) {
                            forwardManager.forwardPendingSync(true, true);
                        } else if (notificationType == 5) {
                            // Type 5: without an object, syncAll gets an empty source and event
                            // number -1; with one, obj is cast to String and what (value2 from
                            // pushScheduler) gives the event number.
                            int event_num = -1;
                            String from = "";
                            if (msg.obj != null) {
                                from = (String) msg.obj;
                                event_num = msg.what;
                            }
                            forwardManager.syncAll(from, event_num);
                        } else if (msg.arg2 == 6) {
                            // Type 6 carries both the forwarding unit and the raw Notification, so
                            // the text is parsed from the Notification here on the scheduler
                            // thread.
                            MessageQueueObject mqo = (MessageQueueObject) msg.obj;
                            Notification barNoti = mqo.barNoti;
                            NotificationUnit noti = mqo.notification;

                            NSLog.w(TAG, "noti.getTime()\t\t: " + noti.getTime());

                            try {
                                // Unsanitized notifications get text parsed from the Notification;
                                // sanitized ones get fixed placeholder lines from resources
                                // instead of their content.
                                if (!noti.getIsKnoxSanitized()) {
                                    StringBuffer line1 = new StringBuffer();
                                    StringBuffer line2 = new StringBuffer();
                                    ParseAlgorithm pa = new ParseAlgorithm(barNoti);
                                    String ticker = "";

                                    if (barNoti.tickerText != null) {
                                        ticker = barNoti.tickerText.toString();
                                    }

                                    // parse fills both buffers from the Notification; the steps
                                    // after it only act on what it left empty.
                                    pa.parse(line1, line2);

                                    // When parsing gave no text at all, the custom parser fills
                                    // the unit instead. Its extender is then copied into the
                                    // unit's JSON under NOTIFICATION_EXTRA_EXTENDER, so the JSON
                                    // matches the unit.
                                    if (line1.length() == 0 && line2.length() == 0) {
                                        pa.parseForCustom(noti);
                                        JSONObject js = new JSONObject(noti.getJsonString());

                                        js.put("NOTIFICATION_EXTRA_EXTENDER", noti.getExtraExtender());
                                        noti.setJsonString(js.toString());
                                    }

                                    // Ticker text is a fallback for the first line only. For
                                    // example, an empty line1 and a non-empty line2 keep line2 and
                                    // take line1 from the ticker, which is empty when tickerText
                                    // was null.
                                    if (line1.length() == 0) {
                                        line1.append(ticker);
                                    }

                                    noti.setLine1(line1.toString());
                                    noti.setLine2(line2.toString());

                                    // Notifications tagged low_battery get their title, text and
                                    // big text replaced with localized strings, overriding what
                                    // was parsed.
                                    if("low_battery".equals(noti.getTag())) {
                                        Context context = NotificationData.getInstance().getContext();

                                        noti.setContentTitle(context.getResources().getString(R.string.low_battery_title));
                                        noti.setContentText(context.getResources().getString(R.string.low_battery_body));
                                        noti.setBigText(context.getResources().getString(R.string.low_battery_body));
                                    }

                                    // May block this thread on a network download, up to the
                                    // connection timeouts, before forwarding continues.
                                    downloadSticker(noti, barNoti);
                                } else {
                                    Context context = NotificationData.getInstance().getContext();

                                    // The email case differs only in which resource string fills
                                    // the second line.
                                    if (noti.getIsSamsungEmail()) {
                                        noti.setLine1("Knox");
                                        noti.setLine2(context.getResources().getString(R.string.email_sanitize));
                                    } else {
                                        noti.setLine1("Knox");
                                        noti.setLine2(context.getResources().getString(R.string.knox_sanitize));
                                    }
                                }

                                // The content intent is copied into the unit when present; without
                                // one, the unit is forwarded with no pending intent.
                                if (barNoti.contentIntent != null) {
                                    noti.setPendingIntent(barNoti.contentIntent);
                                } else {
                                    NSLog.i(TAG, "setting pending intent = NULL");
                                }

                                // A failure in parsing, JSON or the sticker step skips forwarding
                                // for this notification only; the catch below keeps the loop
                                // running.
                                forwardManager.forwardNotification(noti);
                            } catch (Exception e) {
                                NSLog.e(TAG, "Could not parse Notification object, e : " + e.toString());
                                e.printStackTrace();
                            }
                        } else if (msg.arg2 == 9) {
                            MessageQueueObject mqo = (MessageQueueObject) msg.obj;
                            Bundle data = msg.getData();

                            // Type 9 is queued only by pushActionRequest, which supplies the unit,
                            // the category id and a copy of the caller's bundle.
                            forwardManager.executeActionReq(mqo.notification, mqo.categoryID, data);
                        } else if (msg.arg2 == 18) {
                            // Type 18 comes from pushBlockAppRequest: arg1 is the unit's sequence
                            // number and what is the block type.
                            forwardManager.executeBlockApp(msg.arg1, msg.what);
                        } else if (msg.arg2 == 10) {
                            forwardManager.forwardConfirmed((NotificationUnit) msg.obj);
                        } else if (msg.arg2 == 12) {
                            // Types 11 and 12 are handled the same way.
                            forwardManager.forwardNotification((NotificationUnit) msg.obj);
                        } else if (msg.arg2 == 11) {
                            forwardManager.forwardNotification((NotificationUnit) msg.obj);
                        } else if (msg.arg2 == 13) {
                            // Both waits below share one countdown: at most 180 polls of 50 ms,
                            // about 9 seconds in total. For example, if the socket becomes
                            // available after 40 polls, the init wait has about 139 left. Both
                            // waits also end early once StopScheduler clears mInstance.
                            int i = 180;

                            while (i-- > 0 && mInstance != null
                                    && !NotificationData.getInstance().isSocketAvailable()) {
                                Thread.sleep(50L);
                            }

                            // Block-app handling and pending sync run after the first wait even if
                            // it ran out, so they can run before the socket is available.
                            forwardManager.handleBlockApps(PacketParser.block_app_list);
                            NSLog.i(TAG, "After 1st Sleep, counter = " + i);
                            forwardManager.forwardPendingSync(true, true);
                            NSLog.w(TAG, "starting sleep to get gInit");

                            while (i-- > 0 && mInstance != null && !CommonUtil.gIsInitDone) {
                                Thread.sleep(50L);
                            }
                            NSLog.w(TAG, "Received gInit, out of sleep");
                            NSLog.i(TAG, "After 2nd Sleep, counter = " + i);

                            if (mInstance != null) {
                                // Active notifications are sent only if the scheduler was not
                                // stopped during the waits; as with the first wait, running out of
                                // time on init does not prevent this call.
                                forwardManager.forwardActiveNotification2Gear();
                            }
                            // Returning ends only this message's handling; the Looper goes on to
                            // the next message.
                            return;
                        } else if (msg.arg2 == 30) {
                            // Type 30 reads lists and sequence numbers from PacketParser's static
                            // fields, so these must be filled before this message is handled. It
                            // is skipped once the scheduler has been stopped.
                            if (mInstance != null) {
                                forwardManager.handleLastForward(
                                        PacketParser.unread_gear_noti_seq_num_list,
                                        PacketParser.last_sequenceNumber,
                                        PacketParser.last_sequenceNumber_panel);

                                forwardManager.receivePendingSyncList(
                                        PacketParser.unread_gear_noti_seq_num_list,
                                        PacketParser.clear_noti_list,
                                        PacketParser.category_list,
                                        PacketParser.bClearAll,
                                        PacketParser.last_sequenceNumber_panel);
                            }
                        } else if (msg.arg2 == 29) {
                            // Type 29 passes empty strings for both arguments.
                            forwardManager.clearAppData("", "");
                        } else if (msg.arg2 == 16) {
                            // Type 16: the component from obj is packed with a new, empty
                            // NotificationUnit and written straight to the socket.
                            PacketConstructor pc = new PacketConstructor();
                            NotiComponent cp = (NotiComponent)msg.obj;
                            NotificationUnit nu = new NotificationUnit();
                            byte[] data = pc.createPacket(nu, cp);
                            sendNotification(data);
                        } else if ( msg.arg2 == 20 ||
                                    msg.arg2 == 21 ||
                                    msg.arg2 == 22 ) {

                            // Types 20 to 22 share one path: the unit's JSON is packed and sent
                            // directly, and the type number appears only in the log.
                            PacketConstructor pc = new PacketConstructor();
                            NotificationUnit nu = (NotificationUnit) msg.obj;

                            NSLog.i(TAG, "[NOTI_GEAR] SchedulerTaskType " + msg.arg2 + " - " + nu.getJsonString());

                            byte[] data = pc.createJSONPacket(nu);
                            sendNotification(data);
                        } else if (msg.arg2 == 14) {
                            forwardManager.forwardAlertConfirmd((NotificationUnit) msg.obj);
                        } else if (msg.arg2 == 17) {
                            // Type 17 needs no payload; NotiConstructor builds the component here.
                            PacketConstructor pc = new PacketConstructor();
                            NotiConstructor nlc = new NotiConstructor();
                            NotificationUnit nu = new NotificationUnit();
                            NotiComponent cp = nlc.makeSendNSCreateTimeComponent();
                            byte[] data = pc.createPacket(nu, cp);
                            sendNotification(data);
                        } else {
                            // Every other type expects a MessageQueueObject whose unit and
                            // component are packed and sent. This includes 0, 1, 7 and 8 from
                            // pushScheduler and 0 from DownloadTask.
                            PacketConstructor pc = new PacketConstructor();
                            MessageQueueObject mqo = (MessageQueueObject) msg.obj;
                            byte[] data = pc.createPacket(mqo.notification, mqo.component);
                            sendNotification(data);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        NSLog.e(TAG, "Packet Construction Error in handler. " + e.toString());
                        e.printStackTrace();
                    }
                }
            };
            // Blocks until StopScheduler quits the Looper; then run returns and the thread ends.
            Looper.loop();
        } catch(Throwable e) {
            // Anything that escapes the loop ends the thread. The singleton is replaced with a
            // new, unstarted instance, which a later push method call on it will start.
            NSLog.e(TAG, "Thread Exception, Looper thread will stop. " + e.toString());
            destroyInstance();
            getInstance();
            e.printStackTrace();
        }
    }

    /**
     * Quitting the Looper lets the current message finish, and then run returns. Clearing
     * mInstance also cuts short any running wait loop of task 13, and the next getInstance creates
     * a new thread object.
     */
    public void StopScheduler() {
        if (this.isAlive()) {
            if (mHandler != null) {
                mHandler.getLooper().quit();
                mHandler = null;
            } else {
                NSLog.e(TAG, "mHandler == null");
            }
            destroyInstance();
        } else {
            NSLog.e(TAG, "StopScheduler(), isAlive == false");
        }
    }

    /**
     * Copies the caller's arguments into a Message according to type, ignoring arguments that type
     * does not use. Example: type 2 with value1 7 and value2 1 gives arg1 7, what 1 and no obj.
     */
    public void pushScheduler(int type, String devId,
                              NotificationUnit notification, NotiComponent component,
                              int value1, int value2, Object object) {

        int schedulerType = type;
        MessageQueueObject mqo;

        // A thread that is not running is started, and the 100 ms sleep gives run() time to
        // prepare its Looper and set mHandler before the message is sent.
        if (!this.isAlive()) {
            NSLog.e(TAG, "pushScheduler(), isAlive == false --> Start again");
            this.start();
            SystemClock.sleep(100);
        }

        if (this.isAlive()) {
            Message msg = new Message();
            mqo = new MessageQueueObject();
            msg.arg2 = schedulerType;

            NSLog.i(TAG, "pushScheduler : Type: " + schedulerType);

            // attach the payload each task type expects
            switch (schedulerType) {
                // These types travel as a MessageQueueObject holding the destination id, component
                // and unit, and the handler's default packet path handles them.
                case 0:
                case 1:
                case 7:
                case 8:

                    mqo._destDevID = devId;
                    mqo.component = component;
                    mqo.notification = notification;
                    mqo.barNoti = null;

                    msg.obj = mqo;
                    break;

                // Type 6 needs the raw Notification in barNoti; if object is not a Notification,
                // the cast fails here on the caller's thread.
                case 6:

                    mqo.component = null;
                    mqo.notification = notification;
                    mqo.barNoti = (Notification) object;

                    msg.obj = mqo;
                    break;

                // Types 14 and 20 to 22 carry the unit itself in obj.
                case 14:
                case 20:
                case 21:
                case 22:

                    msg.obj = notification;
                    break;
                // Type 5 fills arg1 and what, but the handler reads only obj and what.
                case 5:

                    msg.obj = object;
                    msg.arg1 = value1;
                    msg.what = value2;
                    break;
                case 2:

                    msg.arg1 = value1;
                    msg.what = value2;
                    break;
                case 10:
                case 11:
                case 12:

                    msg.obj = notification;
                    break;
                case 16:

                    msg.obj = component;
                    break;
                case 4:
                case 28:
                    msg.obj = object;
                    break;
                // Types with no case here, such as 3, 13, 17, 19, 29 and 30, are sent with only
                // arg2 set.
                default:
                    NSLog.i(TAG, "pushScheduler() - do not have any object transfer");
                    break;
            }

            // mHandler can still be null if run() had not created it during the sleep; the message
            // is then dropped with a log.
            if (mHandler != null) {
                boolean ret = mHandler.sendMessage(msg);
                NSLog.w(TAG, "pushScheduler() result : " + ret);
            } else {
                NSLog.e(TAG, "pushScheduler() mHandler == null");
            }
        } else {
            NSLog.e(TAG, "pushScheduler(), isAlive == false");
        }
    }

    /**
     * Queues type 9 with the same start-on-demand step as pushScheduler. The bundle is copied with
     * new Bundle, so later changes to the caller's bundle do not reach the queued data.
     */
    public void pushActionRequest(NotificationUnit notification, int catID, Bundle bundle) {
        if (!this.isAlive()) {
            NSLog.e(TAG, "pushActionRequest(), isAlive == false --> Start again");
            this.start();
            SystemClock.sleep(100);
        }

        if (this.isAlive()) {
            if (mHandler != null) {
                NSLog.i(TAG, "pushActionRequest()");
                // obtainMessage targets this handler and may reuse a pooled Message.
                Message msg = mHandler.obtainMessage();
                MessageQueueObject mqo = new MessageQueueObject();
                mqo.notification = notification;
                mqo.categoryID = catID;
                msg.obj = mqo;
                msg.arg2 = 9;
                msg.setData(new Bundle(bundle));
                mHandler.sendMessage(msg);
            } else {
                NSLog.e(TAG, "mHandler == null");
            }
        } else {
            NSLog.e(TAG, "pushActionRequest(), isAlive == false");
        }
    }

    /**
     * Queues type 18. The sequence number is read from the unit on the caller's thread, so the
     * unit must not be null.
     */
    public void pushBlockAppRequest(NotificationUnit notification, int blockType) {
        if (!this.isAlive()) {
            NSLog.e(TAG, "pushBlockAppRequest(), isAlive == false --> Start again");
            this.start();
            SystemClock.sleep(100);
        }

        if (this.isAlive()) {
            NSLog.i(TAG, "pushBlockAppRequest()");
            Message msg = new Message();
            msg.arg2 = 18;
            msg.arg1 = notification.getSequenceNumber();
            msg.what = blockType;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            } else {
                NSLog.e(TAG, "mHandler == null");
            }
        } else {
            NSLog.e(TAG, "pushBlockAppRequest(), isAlive == false");
        }
    }

    /**
     * Acts only for one chat package whose extras carry a sticker URL; other notifications pass
     * through unchanged. Runs on the scheduler thread and may block it for the length of a
     * download.
     */
    private void downloadSticker(NotificationUnit nu, Notification n) throws JSONException {
        Bitmap bitmap = null;
        InputStream is = null;
        HttpURLConnection connection = null;
        long uriId = -1;

        Bundle extra = NotificationCompat.getExtras(n);
        if(null != nu.getPackage() && null != extra) {
            if("jp.naver.line.android".equals(nu.getPackage())) {
                if(extra.containsKey("line.sticker.url")) { //For Line Application
                    String urlString = extra.getString("line.sticker.url");
                    long stickerId = 0L;
                    if(extra.containsKey("line.sticker.id")) {
                        stickerId = extra.getLong("line.sticker.id");
                    }
                    NSLog.i(TAG, "stickerId:" + stickerId + " urlString:" + urlString);
                    // A cache hit returns the stored image id; -1 means there is no cached entry,
                    // which leads to a synchronous download.
                    uriId = NotificationData.getInstance().getDBProvider().isImageCached("", urlString,5, "", -1);
                    if (uriId != -1) {
                        // A cached image is added only to the all-images list, not to the send
                        // list, unlike a freshly downloaded one.
                        nu.addAllImageUri(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId));
                    } else {
                        try {
                            // createConnection only sets timeouts; getInputStream makes the
                            // request, so connect and read timeouts surface there as
                            // SocketTimeoutException.
                            connection = createConnection(urlString);
                            is = connection.getInputStream();
                            bitmap = BitmapFactory.decodeStream(is);
                        } catch (SocketTimeoutException e) {

                            NotificationData notificationData = NotificationData.getInstance();
                            if (notificationData != null) {
                                if(notificationData.getContext() != null) {
                                    // On timeout, a bundled placeholder icon is used for now. When
                                    // internet access is reported, a DownloadTask retries the URL
                                    // in the background and later queues the notification again
                                    // with the real image.
                                    bitmap = BitmapFactory.decodeResource(notificationData.getContext().getResources(), R.drawable.dummy_icon);

                                    if (CommonUtil.getInternetStatus()) {
                                        DownloadTask downloader=new DownloadTask();
                                        downloader.execute(nu, n);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // Other I/O or decode failures leave bitmap null.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The stream and connection are released whether or not the download
                            // succeeded.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }

                        // Whatever bitmap the steps above left, downloaded or placeholder, is
                        // stored under the URL; a returned id other than -1 adds the image to both
                        // URI lists.
                        uriId = NotificationData.getInstance().getDBProvider().addImageToCache(-1, "", 5, urlString, CommonUtil.convertBitmapToByte(bitmap), "");
                        if (uriId != -1) {
                            nu.addAllImageUri(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId));
                            nu.addImageForSendUri(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId));
                        }
                    }
                    // The sticker's provider URI and id go into the extender under line_sticker;
                    // the URI uses the uriId left by the cache steps, which is -1 when nothing was
                    // stored.
                    JSONObject jObject = new JSONObject(nu.getExtraExtender());
                    JSONObject jTemp = new JSONObject();
                    jTemp.put("sticker_uri", Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId));
                    jTemp.put("sticker_id", stickerId);
                    jObject.put("line_sticker", jTemp);

                    nu.setExtraExtender(jObject.toString());
                    // The unit's JSON copy is rebuilt with the new extender and both URI lists, so
                    // whoever reads the JSON sees the same data as the unit's fields.
                    JSONObject jObjectNoti = new JSONObject(nu.getJsonString());
                    jObjectNoti.put("NOTIFICATION_EXTRA_EXTENDER", nu.getExtraExtender());

                    // Each list is written only when non-empty, so an empty list leaves any
                    // earlier value under that key in place.
                    if (!nu.getAllImageUris().isEmpty()) {
                        NSLog.i(TAG, "All imageUri list to bundle - sticker");
                        JSONArray jArray = new JSONArray();
                        List<Uri> uris = nu.getAllImageUris();
                        for (Uri uri : uris) {
                            jArray.put(uri.toString());
                        }
                        jObjectNoti.put("NOTIFICATION_ALL_IMAGE_LIST", jArray);
                    }

                    if (!nu.getImageForSendUris().isEmpty()) {
                        NSLog.i(TAG, "Image for send list to bundle - sticker");
                        JSONArray jArray = new JSONArray();
                        List<Uri> uris = nu.getImageForSendUris();
                        for (Uri uri : uris) {
                            jArray.put(uri.toString());
                        }
                        jObjectNoti.put("NOTIFICATION_IMAGE_FOR_SEND_LIST", jArray);
                    }

                    nu.setJsonString(jObjectNoti.toString());
                }
            }
        }
    }

    /**
     * Times are in milliseconds: 5 s to connect and 10 s between reads. Being protected, the
     * method can be overridden within the package or by subclasses.
     */
    protected HttpURLConnection createConnection(String urlString) throws IOException {
        URL url = null;
        url = new URL(urlString);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(10000);
        return urlConnection;
    }

    /**
     * Maps the unit's source code to the source type argument of getAppNotificationLevel. Source
     * 7, source 5 with the routing condition set, or any source up to 3 gives 4; all others give
     * 2. For example, source 5 without the routing condition gives 2, source 2 gives 4 and source
     * 6 gives 2.
     */
    private int getGearManagerSourceType(NotificationUnit nu) {
        if (nu.getSource() == 7){
            return 4;
        } else if (nu.getSource() == 5
                && nu.getRoutingCondition()) {
            return 4;
        } else if(nu.getSource() <= 3) {
            return 4;
        }

        return 2;
    }

    /**
     * Writes the packet to the socket with id 104. An IOException is logged and the packet is
     * lost; a null socket means the packet is dropped without sending.
     */
    public void sendNotification(byte[] data) {
        if(mNSSocket != null) {
            NSLog.i(TAG , "sending packet : " + data.length);
            try {
                mNSSocket.send(104, data);
            } catch (IOException e) {
                NSLog.i(TAG , "I/O Error occured while send");
                e.printStackTrace();
            }
        } else {
            NSLog.i(TAG , "mNSSocket is NULL - connection check");
        }
    }

    /**
     * True only when a socket is set and its connected peer's accessory reports transport type 16.
     */
    public boolean isCompanionMode() {
        if(mNSSocket != null && mNSSocket.getConnectedPeerAgent().getAccessory().getTransportType() == 16) {
            NSLog.i(TAG , "Companion Mode");
            return true;
        }
        return false;
    }

    /**
     * Retries a sticker download off the scheduler thread: doInBackground fetches the image, and
     * onPostExecute caches it, updates the unit and queues it again as a packet-building task.
     */
    private class DownloadTask extends AsyncTask<Object, String, Bitmap> {
        /**
         * These fields are written in doInBackground and read in onPostExecute, and each task
         * instance serves a single download.
         */
        NotificationUnit sNotification = null;
        Notification notification = null;
        Bitmap bitmap = null;
        /**
         * Holds the URL, which onPostExecute uses as the cache key, as the synchronous path does.
         */
        String mHash = null;
        long stickerId = 0;
        String urlString = null;

        @Override
        protected Bitmap doInBackground(Object... params) {
            // The thread is renamed for logging during the download and renamed back before
            // returning.
            Thread.currentThread().setName("AST:Noti-DownloadTask");

            InputStream is = null;
            HttpURLConnection connection = null;

            try {
                // params must be the unit followed by the Notification, in the order
                // downloadSticker passes them.
                sNotification = (NotificationUnit) params[0];
                notification = (Notification) params[1];

                Bundle extra = NotificationCompat.getExtras(notification);
                if(extra != null) {
                    if(extra.containsKey("line.sticker.url")) {
                        urlString = extra.getString("line.sticker.url");
                    }
                    if(extra.containsKey("line.sticker.id")) {
                        stickerId = extra.getLong("line.sticker.id");
                    }
                    mHash = urlString;
                    NSLog.i(TAG, "doInBackground urlString " + urlString);

                    // Uses the same timeouts as the synchronous attempt; any failure leaves bitmap
                    // null, so onPostExecute does nothing.
                    connection = createConnection(urlString);
                    is = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                }

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(connection != null) {
                    connection.disconnect();
                }
            }
            Thread.currentThread().setName("AST:NOTI");
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap) {
            long uriId = -1;
            NSLog.i(TAG, "onPostExecute");
            // Only a successful download changes anything; a null bitmap leaves the unit as the
            // synchronous path left it.
            if(resultBitmap != null) {
                uriId = NotificationData.getInstance().getDBProvider().addImageToCache(-1, "", 5, mHash, CommonUtil.convertBitmapToByte(resultBitmap), "");
                NSLog.w(TAG, "Checkers postExecute uriId" + uriId);
                if (uriId != -1) {
                    sNotification.addAllImageUri(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId));
                    sNotification.addImageForSendUri(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId));
                }
                try {
                    JSONObject jObject = new JSONObject(sNotification.getExtraExtender());
                    JSONObject jTemp = new JSONObject();
                    jTemp.put("sticker_uri", Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId));
                    jTemp.put("sticker_id", stickerId);
                    jObject.put("line_sticker", jTemp);

                    sNotification.setExtraExtender(jObject.toString());
                    // Marks the re-sent copy as not a pop-up.
                    sNotification.setIsPopUp(false);

                    JSONObject jObjectNoti = new JSONObject(sNotification.getJsonString());
                    jObjectNoti.put("NOTIFICATION_EXTRA_EXTENDER", sNotification.getExtraExtender());

                    if (!sNotification.getAllImageUris().isEmpty()) {
                        NSLog.w(TAG, "All imageUri list to bundle - sticker");
                        JSONArray jArray = new JSONArray();
                        List<Uri> uris = sNotification.getAllImageUris();
                        for (Uri uri : uris) {
                            jArray.put(uri.toString());
                        }
                        jObjectNoti.put("NOTIFICATION_ALL_IMAGE_LIST", jArray);
                    }

                    if (!sNotification.getImageForSendUris().isEmpty()) {
                        NSLog.w(TAG, "Image for send list to bundle - sticker");
                        JSONArray jArray = new JSONArray();
                        List<Uri> uris = sNotification.getImageForSendUris();
                        for (Uri uri : uris) {
                            jArray.put(uri.toString());
                        }
                        jObjectNoti.put("NOTIFICATION_IMAGE_FOR_SEND_LIST", jArray);
                    }

                    sNotification.setJsonString(jObjectNoti.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                NotiConstructor notiConstructor = new NotiConstructor();
                List<NotificationInfo> notiList = null;
                NotiComponent comp = null;

                // The first notification-level entry for the user, package and mapped source type
                // drives the component; with no entries, nothing is sent again.
                notiList = HMinterface.getInstance().getAppNotificationLevel(sNotification.getNotificationUserId(), sNotification.getPackage(), getGearManagerSourceType(sNotification));
                if (notiList != null && !notiList.isEmpty()) {
                    comp = notiConstructor.makeForwardNotificationComponent(notiList.get(0), sNotification.getSequenceNumber(), sNotification);
                    Message msg = new Message();
                    MessageQueueObject mqo = new MessageQueueObject();
                    mqo._destDevID = null;
                    mqo.component = comp;
                    mqo.notification = sNotification;

                    msg.obj = mqo;
                    // Type 0 reaches the handler's default branch, which packs the unit and
                    // component and writes them to the socket; if the scheduler has no handler,
                    // the message is dropped without a log.
                    msg.arg2 = 0;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                } else {
                    NSLog.i(TAG, "Noti list is null or empty");
                }
            }
        }
    }
}
