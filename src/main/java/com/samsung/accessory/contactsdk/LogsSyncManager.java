/*
 * Reads and deletes call log rows through the content resolver and turns them into CallLogsInfo or
 * AllCallLogs lists. The constructor fixes two flags. The caller's isSamsungDevice value chooses
 * between Constants2.LOGS_URI and Constants2.CALL_LOG_URI and picks the column set. A
 * FloatingFeature lookup decides whether message logs are supported; when they are not, on a
 * Samsung device each read on those URIs excludes logtype 200 and 300. The lighter methods return
 * only ids, names and dates, while fetchRecordsForLogIDCursor and getLogsListModelForTypeCursor
 * read full rows and rewrite type and presentation codes. splitLogIds and buildPlaceholders turn a
 * comma-separated id string into bound IN arguments.
 */
package com.samsung.accessory.contactsdk;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;

import com.samsung.accessory.contactsdk.constants.AllCallLogs;
import com.samsung.accessory.contactsdk.constants.CallLogsInfo;
import com.samsung.android.feature.FloatingFeature;

import java.util.ArrayList;

public class LogsSyncManager {
    private static final String TAG = "SALogsSyncManager";
    /**
     * Read once per class load; being above JELLY_BEAN_MR2 means KitKat or later, which selects
     * the OVER_KITKAT column sets.
     */
    private static final int mSdkVersion = Build.VERSION.SDK_INT;
    private Context mContext;
    /**
     * Stays false unless the FloatingFeature lookup in the constructor succeeds and reports
     * support.
     */
    private boolean mIsMsgLogsSupport = false;
    /**
     * Supplied by the caller rather than detected here; it picks the URI, the column set and
     * whether the extra Samsung columns are read for each row.
     */
    private boolean mIsSamsungDevice;

    public LogsSyncManager(Context context, boolean isSamsungDevice) {
        this.mContext = context;
        this.mIsSamsungDevice = isSamsungDevice;
        // Any Throwable from the lookup, including an error from a FloatingFeature class missing
        // at run time, is swallowed and leaves mIsMsgLogsSupport false.
        try {
            this.mIsMsgLogsSupport = FloatingFeature.getInstance().getEnableStatus("SEC_FLOATING_FEATURE_MESSAGE_SUPPORT_CLOGS", true);
        } catch (Throwable th) {
        }
        SecLog.d(TAG, "Support Message logs: " + this.mIsMsgLogsSupport);
    }

    /**
     * Returns rows newer than mLastUpdateTime, newest first, or rows of any date when
     * isFirstTimeLoad is true.
     */
    public ArrayList<CallLogsInfo> getAllLogs(boolean isFirstTimeLoad, long mLastUpdateTime) {
        SecLog.d(TAG, "inside getAllLogs isFirstTimeLoad -> " + isFirstTimeLoad + " mLastUpdateTime -> " + mLastUpdateTime);
        String[] COLUMNS = new String[]{"_id", "name", "date"};
        // Trace: with mLastUpdateTime 1000 on a Samsung device without message log support, the
        // selection becomes date >? AND logtype != 200 AND logtype != 300 with the argument 1000,
        // so only rows dated strictly after 1000 return.
        String selection = "date >?";
        // Exclude message log types unless message logs are supported
        if (this.mIsSamsungDevice && !this.mIsMsgLogsSupport) {
            selection = selection + " AND logtype != 200 AND logtype != 300";
        }
        String[] selectionArgs = new String[]{String.valueOf(mLastUpdateTime)};
        // The first load drops the date condition and keeps only the logtype filter, if any.
        if (isFirstTimeLoad) {
            selection = (this.mIsSamsungDevice && !this.mIsMsgLogsSupport) ? " logtype != 200 AND logtype != 300" : null;
            selectionArgs = null;
        }
        String LOGS_TIMESTAMP = "date DESC";
        // Ordering by date DESC puts the row with the largest date first in the returned list.
        Cursor cursor = this.mContext.getContentResolver().query(this.mIsSamsungDevice ? Constants2.LOGS_URI : Constants2.CALL_LOG_URI, COLUMNS, selection, selectionArgs, LOGS_TIMESTAMP);
        ArrayList<CallLogsInfo> callLogs = new ArrayList();
        // A null or empty cursor yields an empty list; a non-null empty cursor is still closed
        // below.
        if (cursor != null && cursor.getCount() > 0) {
            SecLog.d(TAG, "size ofcursor getAllLogs-->" + cursor.getCount());
            // One instance is refilled for each row and its clone is added, because adding the
            // instance itself would repeat the same object in the list.
            CallLogsInfo callLogsInfo = new CallLogsInfo();
            while (cursor.moveToNext()) {
                long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                callLogsInfo.setCachedName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                callLogsInfo.setDate(timestamp);
                callLogsInfo.setId(id);
                callLogs.add(callLogsInfo.clone());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return callLogs;
    }

    /**
     * Same columns, logtype filter and newest-first order as the first load of getAllLogs, with no
     * date condition.
     */
    public ArrayList<CallLogsInfo> getAllLogsCursor() {
        SecLog.d(TAG, "inside getAllLogsCursor()");
        String[] COLUMNS = new String[]{"_id", "name", "date"};
        String selection = null;
        if (this.mIsSamsungDevice && !this.mIsMsgLogsSupport) {
            selection = " logtype != 200 AND logtype != 300";
        }
        Cursor cursor = this.mContext.getContentResolver().query(this.mIsSamsungDevice ? Constants2.LOGS_URI : Constants2.CALL_LOG_URI, COLUMNS, selection, null, "DATE desc");
        ArrayList<CallLogsInfo> callLogs = new ArrayList();
        if (cursor != null && cursor.getCount() > 0) {
            SecLog.d(TAG, "size ofcursor getAllLogsCursor-->" + cursor.getCount());
            CallLogsInfo callLogsInfo = new CallLogsInfo();
            while (cursor.moveToNext()) {
                long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                callLogsInfo.setCachedName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                callLogsInfo.setDate(timestamp);
                callLogsInfo.setId(id);
                callLogs.add(callLogsInfo.clone());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return callLogs;
    }

    /**
     * Returns one entry per id in ascending _id order, with the name set to an empty string and
     * the date to 0, so only the ids carry data.
     */
    public ArrayList<CallLogsInfo> getAllLogsIds() {
        SecLog.d(TAG, "inside getAllLogsIds()");
        String[] COLUMNS;
        COLUMNS = new String[]{"_id"};
        String selection = null;
        if (this.mIsSamsungDevice && !this.mIsMsgLogsSupport) {
            selection = " logtype != 200 AND logtype != 300";
        }
        Cursor cursor = this.mContext.getContentResolver().query(this.mIsSamsungDevice ? Constants2.LOGS_URI : Constants2.CALL_LOG_URI, COLUMNS, selection, null, "_id");
        ArrayList<CallLogsInfo> callLogs = new ArrayList();
        if (cursor != null && cursor.getCount() > 0) {
            SecLog.d(TAG, "size ofcursor getAllLogsIds-->" + cursor.getCount());
            CallLogsInfo callLogsInfo = new CallLogsInfo();
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                callLogsInfo.setCachedName("");
                callLogsInfo.setDate(0);
                callLogsInfo.setId(id);
                callLogs.add(callLogsInfo.clone());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return callLogs;
    }

    /**
     * logIDs is a comma-separated id string, and each id is bound as its own argument instead of
     * being spliced into the SQL. For example, "12, 15" gives the selection _id IN(?,?) with the
     * arguments 12 and 15, followed by the logtype filter when it applies.
     */
    public ArrayList<AllCallLogs> fetchRecordsForLogIDCursor(String logIDs) {
        SecLog.d(TAG, "inside fetchRecordsForLogIDCursor()");
        String[] logIdArgs = splitLogIds(logIDs);
        String selection = "_id IN(" + buildPlaceholders(logIdArgs.length) + ")";
        if (this.mIsSamsungDevice && !this.mIsMsgLogsSupport) {
            selection = selection + " AND logtype != 200 AND logtype != 300";
        }
        String[] COLUMNS_ALL_LOG;
        // The column set depends on the device flag and on whether the platform is above
        // JELLY_BEAN_MR2; the Samsung sets must contain every extra column read below, since
        // getColumnIndexOrThrow throws IllegalArgumentException when one is absent.
        if (this.mIsSamsungDevice) {
            if (mSdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                COLUMNS_ALL_LOG = Constants2.COLUMNS_ALL_LOG_FOR_SAMSUNG_OVER_KITKAT;
            } else {
                COLUMNS_ALL_LOG = Constants2.COLUMNS_ALL_LOG_FOR_SAMSUNG_UNDER_KITKAT;
            }
        } else if (mSdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            COLUMNS_ALL_LOG = Constants2.COLUMNS_ALL_LOG_FOR_GED_OVER_KITKAT;
        } else {
            COLUMNS_ALL_LOG = Constants2.COLUMNS_ALL_LOG_FOR_GED_UNDER_KITKAT;
        }
        String LOGS_TIMESTAMP = "DATE desc";
        Cursor cursor = this.mContext.getContentResolver().query(this.mIsSamsungDevice ? Constants2.LOGS_URI : Constants2.CALL_LOG_URI, COLUMNS_ALL_LOG, selection, logIdArgs, LOGS_TIMESTAMP);
        ArrayList<AllCallLogs> callLogs = new ArrayList();
        if (cursor != null && cursor.getCount() > 0) {
            SecLog.d(TAG, "size ofcursor fetchRecordsForLogIDCursor-->" + cursor.getCount());
            AllCallLogs allCallLogs = new AllCallLogs();
            while (cursor.moveToNext()) {
                String logID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String Date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                String cachedName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String Duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                // presentation defaults to 0 and is read only if the column exists; the empty
                // catch absorbs the IllegalArgumentException that getColumnIndexOrThrow throws
                // when it does not.
                String Presentation = "0";
                try {
                    Presentation = cursor.getString(cursor.getColumnIndexOrThrow("presentation"));
                } catch (IllegalArgumentException e) {
                }
                // Common fields are overwritten on every row, but the Samsung-only fields are set
                // only in the Samsung branch, so on other devices they keep the values of the
                // freshly created instance.
                allCallLogs.setId(logID);
                allCallLogs.setDate(Date);
                allCallLogs.setType(type);
                allCallLogs.setNumber(number);
                allCallLogs.setCachedName(cachedName);
                allCallLogs.setDuration(Duration);
                allCallLogs.setPresentation(Presentation);
                if (this.mIsSamsungDevice) {
                    int iNumber;
                    String Logtype = cursor.getString(cursor.getColumnIndexOrThrow("logtype"));
                    String ContactId = cursor.getString(cursor.getColumnIndexOrThrow("contactid"));
                    String RawContactId = cursor.getString(cursor.getColumnIndexOrThrow("raw_contact_id"));
                    String LookupUri = cursor.getString(cursor.getColumnIndexOrThrow("lookup_uri"));
                    String CnapName = cursor.getString(cursor.getColumnIndexOrThrow("cnap_name"));
                    String fName = cursor.getString(cursor.getColumnIndexOrThrow("fname"));
                    String lName = cursor.getString(cursor.getColumnIndexOrThrow("lname"));
                    String bName = cursor.getString(cursor.getColumnIndexOrThrow("bname"));
                    String SimId = cursor.getString(cursor.getColumnIndexOrThrow("sim_id"));
                    String SimNum = cursor.getString(cursor.getColumnIndexOrThrow("simnum"));
                    String serviceCategory = cursor.getString(cursor.getColumnIndexOrThrow("service_type"));
                    allCallLogs.setLogtype(Logtype);
                    allCallLogs.setContactId(ContactId);
                    allCallLogs.setRawContactId(RawContactId);
                    allCallLogs.setLookupUri(LookupUri);
                    allCallLogs.setCnapName(CnapName);
                    allCallLogs.setfName(fName);
                    allCallLogs.setlName(lName);
                    allCallLogs.setbName(bName);
                    allCallLogs.setSimId(SimId);
                    allCallLogs.setSimNum(SimNum);
                    // A service_type of 25 replaces the name read from the name column with a
                    // fixed display string.
                    if ("25".equals(serviceCategory)) {
                        allCallLogs.setCachedName("긴급재난문자");
                    }
                    // Negative numbers are special codes that map to presentation values
                    try {
                        // Trace: a number of -2 sets presentation 2 over the value read from the
                        // column. A number such as 42 parses but matches no case, while a null or
                        // non-numeric number throws NumberFormatException, so in both cases the
                        // column's presentation is kept.
                        iNumber = Integer.valueOf(number).intValue();
                        if (iNumber == -3) {
                            allCallLogs.setPresentation("4");
                        } else if (iNumber == -2) {
                            allCallLogs.setPresentation("2");
                        } else if (iNumber == -1) {
                            allCallLogs.setPresentation("3");
                        }
                    } catch (NumberFormatException e2) {
                        SecLog.d(TAG, "calllogs number can't change the integer.");
                    }
                    // Map Samsung-specific call types onto outgoing/incoming
                    try {
                        // Types 50, 11 and 12 become 2, and 13 to 15 become 1; any other integer,
                        // or a value that does not parse, keeps the type read from the row.
                        iNumber = Integer.valueOf(type).intValue();
                        if (iNumber == 50) {
                            allCallLogs.setType("2");
                        } else {
                            switch (iNumber) {
                                case 11:
                                case 12:
                                    allCallLogs.setType("2");
                                    break;
                                case 13:
                                case 14:
                                case 15:
                                    allCallLogs.setType("1");
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (NumberFormatException e3) {
                        SecLog.d(TAG, "CallType number can't change the integer.");
                    }
                } else {
                    // On other devices, types 5, 6, 50 and 11 to 15 are all rewritten to 0; other
                    // integers and unparsable values keep their stored type.
                    try {
                        int cntType = Integer.valueOf(type).intValue();
                        if (cntType == 5 || cntType == 6 || cntType == 50) {
                            allCallLogs.setType("0");
                        } else {
                            switch (cntType) {
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    allCallLogs.setType("0");
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (NumberFormatException e4) {
                        SecLog.d(TAG, "CallType number can't change the integer.");
                    }
                }
                // The clone is added because the same instance is refilled on the next row.
                callLogs.add(allCallLogs.clone());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return callLogs;
    }

    public ArrayList<CallLogsInfo> getUnreadMissedCallsCursor() {
        SecLog.d(TAG, "inside getUnreadMissedCallsCursor()");
        // Unlike the other reads, this one always queries CallLog.Calls.CONTENT_URI whatever the
        // device flag, with no logtype filter and no sort order, and keeps rows whose type is 3
        // and new is 1; the result carries only ids.
        Cursor cursor = this.mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, "type = 3 AND new = 1 ", null, null);
        ArrayList<CallLogsInfo> callLogs = new ArrayList();
        if (cursor != null && cursor.getCount() > 0) {
            SecLog.d(TAG, "size ofcursor getUnreadMissedCallsCursor-->" + cursor.getCount());
            CallLogsInfo callLogsInfo = new CallLogsInfo();
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                callLogsInfo.setCachedName("");
                callLogsInfo.setDate(0);
                callLogsInfo.setId(id);
                callLogs.add(callLogsInfo.clone());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return callLogs;
    }

    /**
     * mTitle is used as the selection clause and mMissedCallSplit as its bound arguments. When the
     * logtype filter applies, it is appended to mTitle with AND, so an OR in mTitle without
     * parentheses would bind looser than the appended conditions. No sort order is passed, so rows
     * come back in the provider's own order.
     */
    public ArrayList<AllCallLogs> getLogsListModelForTypeCursor(String mTitle, String[] mMissedCallSplit) {
        SecLog.d(TAG, "inside getLogsListModelForTypeCursor()");
        String[] COLUMNS_ALL_LOG;

        if (this.mIsSamsungDevice) {
            if (mSdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                COLUMNS_ALL_LOG = Constants2.COLUMNS_ALL_LOG_FOR_SAMSUNG_OVER_KITKAT;
            } else {
                COLUMNS_ALL_LOG = Constants2.COLUMNS_ALL_LOG_FOR_SAMSUNG_UNDER_KITKAT;
            }
        } else if (mSdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            COLUMNS_ALL_LOG = Constants2.COLUMNS_ALL_LOG_FOR_GED_OVER_KITKAT;
        } else {
            COLUMNS_ALL_LOG = Constants2.COLUMNS_ALL_LOG_FOR_GED_UNDER_KITKAT;
        }
        if (this.mIsSamsungDevice && !this.mIsMsgLogsSupport) {
            mTitle = mTitle + " AND logtype != 200 AND logtype != 300";
        }
        Cursor cursor = this.mContext.getContentResolver().query(this.mIsSamsungDevice ? Constants2.LOGS_URI : Constants2.CALL_LOG_URI, COLUMNS_ALL_LOG, mTitle, mMissedCallSplit, null);
        ArrayList<AllCallLogs> callLogs = new ArrayList();
        if (cursor != null && cursor.getCount() > 0) {
            SecLog.d(TAG, "size ofcursor getLogsListModelForTypeCursor-->" + cursor.getCount());
            AllCallLogs allCallLogs = new AllCallLogs();
            while (cursor.moveToNext()) {
                // iNumber first holds the _id column index and is later reused for the parsed
                // number and type.
                int iNumber = cursor.getColumnIndexOrThrow("_id");
                String logID = cursor.getString(iNumber);
                String Date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                String cachedName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String Duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                String Presentation = "0";
                try {
                    Presentation = cursor.getString(cursor.getColumnIndexOrThrow("presentation"));
                } catch (IllegalArgumentException e) {
                }
                allCallLogs.setId(logID);
                allCallLogs.setDate(Date);
                allCallLogs.setType(type);
                allCallLogs.setNumber(number);
                allCallLogs.setCachedName(cachedName);
                // String.valueOf turns a null Duration into the text null, whereas
                // fetchRecordsForLogIDCursor passes a null duration through unchanged.
                allCallLogs.setDuration(String.valueOf(Duration));
                allCallLogs.setPresentation(Presentation);
                if (this.mIsSamsungDevice) {
                    String Logtype = cursor.getString(cursor.getColumnIndexOrThrow("logtype"));
                    String ContactId = cursor.getString(cursor.getColumnIndexOrThrow("contactid"));
                    String RawContactId = cursor.getString(cursor.getColumnIndexOrThrow("raw_contact_id"));
                    String LookupUri = cursor.getString(cursor.getColumnIndexOrThrow("lookup_uri"));
                    String CnapName = cursor.getString(cursor.getColumnIndexOrThrow("cnap_name"));
                    String fName = cursor.getString(cursor.getColumnIndexOrThrow("fname"));
                    String lName = cursor.getString(cursor.getColumnIndexOrThrow("lname"));
                    String bName = cursor.getString(cursor.getColumnIndexOrThrow("bname"));
                    String SimId = cursor.getString(cursor.getColumnIndexOrThrow("sim_id"));
                    String SimNum = cursor.getString(cursor.getColumnIndexOrThrow("simnum"));
                    String serviceCategory = cursor.getString(cursor.getColumnIndexOrThrow("service_type"));
                    allCallLogs.setLogtype(Logtype);
                    allCallLogs.setContactId(ContactId);
                    allCallLogs.setRawContactId(RawContactId);
                    allCallLogs.setLookupUri(LookupUri);
                    allCallLogs.setCnapName(CnapName);
                    allCallLogs.setfName(fName);
                    allCallLogs.setlName(lName);
                    allCallLogs.setbName(bName);
                    allCallLogs.setSimId(SimId);
                    allCallLogs.setSimNum(SimNum);
                    // The rewrites match fetchRecordsForLogIDCursor: service_type 25 sets a fixed
                    // name, numbers -3, -2 and -1 set presentation 4, 2 and 3, and types are
                    // remapped by the same per-device rules.
                    if ("25".equals(serviceCategory)) {
                        allCallLogs.setCachedName("긴급재난문자");
                    }
                    try {
                        iNumber = Integer.valueOf(number).intValue();
                        if (iNumber == -3) {
                            allCallLogs.setPresentation("4");
                        } else if (iNumber == -2) {
                            allCallLogs.setPresentation("2");
                        } else if (iNumber == -1) {
                            allCallLogs.setPresentation("3");
                        }
                    } catch (NumberFormatException e2) {
                        SecLog.d(TAG, "number can't change the integer.");
                    }
                    try {
                        iNumber = Integer.valueOf(type).intValue();
                        if (iNumber == 50) {
                            allCallLogs.setType("2");
                        } else {
                            switch (iNumber) {
                                case 11:
                                case 12:
                                    allCallLogs.setType("2");
                                    break;
                                case 13:
                                case 14:
                                case 15:
                                    allCallLogs.setType("1");
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (NumberFormatException e3) {
                        SecLog.d(TAG, "number can't change the integer.");
                    }
                } else {
                    try {
                        int cntType = Integer.valueOf(type).intValue();
                        if (cntType == 5 || cntType == 6 || cntType == 50) {
                            allCallLogs.setType("0");
                        } else {
                            switch (cntType) {
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    allCallLogs.setType("0");
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (NumberFormatException e4) {
                        SecLog.d(TAG, "number can't change the integer.");
                    }
                }
                callLogs.add(allCallLogs.clone());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return callLogs;
    }

    /**
     * Deletes rows whose _id is listed in the comma-separated logIDs and returns the row count
     * reported by the resolver. Unlike the reads, this adds no logtype filter, so a listed id is
     * deleted whatever its logtype.
     */
    public int deleteLogs(String logIDs) {
        SecLog.d(TAG, "inside deleteLogs()");
        String[] logIdArgs = splitLogIds(logIDs);
        return this.mContext.getContentResolver().delete(this.mIsSamsungDevice ? Constants2.LOGS_URI : Constants2.CALL_LOG_URI, "_id IN (" + buildPlaceholders(logIdArgs.length) + ")", logIdArgs);
    }

    /**
     * Splits on commas, trims each piece and drops empty ones, so " 5, ,7," gives 5 and 7; null or
     * blank input gives an empty array.
     */
    private static String[] splitLogIds(String logIDs) {
        ArrayList<String> ids = new ArrayList<>();
        if (logIDs != null) {
            for (String id : logIDs.split(",")) {
                String trimmed = id.trim();
                if (!trimmed.isEmpty()) {
                    ids.add(trimmed);
                }
            }
        }
        return ids.toArray(new String[0]);
    }

    /**
     * Produces count question marks joined by commas, so 3 gives ?,?,? and 0 gives an empty
     * string; the count must equal the length of the argument array passed with the selection.
     */
    private static String buildPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Reports the flag fixed in the constructor, which shows whether rows with logtype 200 and 300
     * are filtered out of reads on Samsung devices.
     */
    public boolean getIsMsgLogsSupport() {
        return this.mIsMsgLogsSupport;
    }
}
