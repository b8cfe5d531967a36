package com.samsung.android.sdk.ppmt.data;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.ppmt.common.Constants;
import com.samsung.android.sdk.ppmt.common.DeviceInfo;
import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.storage.DBHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The data jobs: store what DataManager collected and ask for the sends it calls for.
 */
public class DataHandler {
    private static final String TAG = DataHandler.class.getSimpleName();

    private interface DbWork {
        void run(DBHandler db);
    }

    private static boolean withDb(Context context, DbWork work) {
        DBHandler db = DBHandler.open(context);
        if (db == null) {
            Slog.e(TAG, "db handler returns null.");
            return false;
        }
        work.run(db);
        db.close();
        return true;
    }

    /**
     * A location or IAP row, kept until the next send of collected data.
     */
    public static void addCumulativeData(Context context, final Bundle data) {
        withDb(context, new DbWork() {
            @Override
            public void run(DBHandler db) {
                db.addCumulativeData(data.getString(Constants.EXTRA_KEY_CUMULATIVE_DATA_TYPE),
                        data.getString(Constants.EXTRA_KEY_CUMULATIVE_DATA_VALUE));
            }
        });
    }

    /**
     * A batch of app usage; unless it is saved only, the collected data goes out.
     */
    public static void addAppUsageData(Context context, final Bundle data) {
        boolean stored = withDb(context, new DbWork() {
            @Override
            public void run(DBHandler db) {
                db.addCumulativeData(DataSender.KEY_UC, data.getString(Constants.EXTRA_KEY_APPUSAGE_DATA));
            }
        });
        if (stored && !data.getBoolean(Constants.EXTRA_KEY_DATA_SAVE_ONLY, false)) {
            DataManager.requestSendCumulativeData(context);
        }
    }

    @SuppressWarnings("unchecked")
    public static void upsertCustomData(Context context, Bundle data) {
        final HashMap<String, String> map = (HashMap<String, String>) data.getSerializable(Constants.EXTRA_KEY_UPDATED_DATA);
        if (map != null && upsert(context, map, "cs")) {
            DataManager.requestSendRegData(context);
        }
    }

    /**
     * The phone and SDK facts every upload carries.
     */
    public static void upsertBasicData(Context context, boolean sendImmediate) {
        HashMap<String, String> map = new HashMap<>();
        map.put("model", DeviceInfo.getModelName());
        map.put("platform", DeviceInfo.getPlatform());
        map.put("osver", DeviceInfo.getPlatformVersion());
        map.put("sdkver", DeviceInfo.getSdkVersion());
        map.put("appver", DeviceInfo.getAppVersion(context));
        map.put("locale", DeviceInfo.getLocale());
        if (upsert(context, map, "bs")) {
            if (sendImmediate) {
                DataManager.requestSendImmRegData(context);
            } else {
                DataManager.requestSendRegData(context);
            }
        }
    }

    /**
     * An app start, sent with the next updated data.
     */
    public static void upsertDAUData(Context context, final long startTs) {
        boolean stored = withDb(context, new DbWork() {
            @Override
            public void run(DBHandler db) {
                db.addCumulativeData(DataSender.KEY_START, String.valueOf(startTs));
            }
        });
        if (stored) {
            DataManager.requestSendRegData(context);
        }
    }

    public static void deleteDbData(Context context) {
        withDb(context, new DbWork() {
            @Override
            public void run(DBHandler db) {
                db.deleteAllData();
            }
        });
    }

    private static boolean upsert(Context context, final Map<String, String> map, final String type) {
        return withDb(context, new DbWork() {
            @Override
            public void run(DBHandler db) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    db.upsertUpdateData(entry.getKey(), entry.getValue(), type);
                }
            }
        });
    }
}
