/*
 * Watches the email provider's VIP sender list and pushes the current list onward whenever the
 * list's row count changes. A change to a URI under the viplist path starts a background re-query
 * of SAEmailConfig's VIP list URI. The rows become VipAddressList entries, which are handed to
 * SAEmailProviderImpl.sendVIPListData. The row count of the last send is kept between callbacks
 * and is the only test for sending again, so an edit that leaves the count the same sends nothing.
 */
package com.samsung.accessory.saproviders.saemail.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiUtils;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailProviderImpl;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel.VipAddressList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SAEmailPrioritySenderObserver extends ContentObserver {
    private static final String TAG = "SAEmailPrioritySenderObserver";
    private Context mContext;
    
    private HashSet<String> mVipListSet = null;
    /**
     * Row count of the last list that was sent, or 0 before any send. The background run compares
     * it with the new count to decide whether to send.
     */
    private int mPrevVipListCount = 0;

    public SAEmailPrioritySenderObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Matching is by substring, so any URI beneath the viplist path, such as one ending in a
        // row id, triggers the refresh. All other URIs are ignored.
        if (uri.toString().contains("content://com.samsung.android.email.provider/viplist")) {
            Log.d(TAG, "changed Uri " + uri);
            
            // The query and the send run off the callback thread. The runnable reads and writes
            // both fields without locking.
            SAEmailNotiUtils.runAsync(new Runnable() {
                public void run() {
                    Cursor cursor = null;
                    Uri viplistUri = SAEmailConfig.getVipListUri();
                    if (mVipListSet == null) {
                        mVipListSet = new HashSet<String>();
                        mPrevVipListCount = 0;
                    }
                    List<VipAddressList> vipListArr = new ArrayList<VipAddressList>();
                    try {
                        cursor = mContext.getContentResolver()
                                .query(viplistUri, null, null, null, null);
                        if (cursor != null) {
                            // Example: the previous count is 3 and the query returns 2 rows. All 2
                            // rows are sent and the count becomes 2. A later query that returns 2
                            // rows again sends nothing.
                            if (cursor.getCount() > 0 && cursor.getCount() != mPrevVipListCount) {
                                SAEmailNotiLogs.LogD(TAG, "vip list item is changed.");
                                int index = 0;
                                cursor.moveToFirst();
                                do {
                                    String mail = cursor.getString(cursor
                                            .getColumnIndex("EmailAddress"));
                                    String name = cursor.getString(cursor
                                            .getColumnIndex("DisplayName"));
                                    int id = cursor.getInt(cursor
                                            .getColumnIndex("_id"));
                                    mVipListSet.add(mail);
                                    vipListArr.add(new VipAddressList(id, mail, name));
                                    index++;
                                } while (cursor.moveToNext());
                                SAEmailProviderImpl.getInstance().sendVIPListData(vipListArr);
                                mPrevVipListCount = index;
                            } else if (cursor.getCount() == 0
                                    && cursor.getCount() != mPrevVipListCount) {
                                // clear viplist
                                SAEmailNotiLogs.LogD(TAG, "vip list item is 0.");
                                // An emptied list is sent as a single entry with id 0 and null
                                // address and name, so the receiver still gets one item. This
                                // happens only when the previous send had rows.
                                vipListArr.add(new VipAddressList(0, null, null));
                                SAEmailProviderImpl.getInstance().sendVIPListData(vipListArr);
                                mPrevVipListCount = 0;
                            }
                        }
                    } catch (SQLiteException e) {
                        // A missing VIP table leaves the stored count unchanged, so the next
                        // change notification tries the query and send again.
                        SAEmailNotiLogs.LogD(TAG,
                                "SQLiteException : viplist DB doesn't exist.");
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            });
        }
    }

}
