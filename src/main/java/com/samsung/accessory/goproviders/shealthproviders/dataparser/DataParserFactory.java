/*
 * Maps a message string or an intent action to a newly created parser, using a lazily created
 * singleton. Matching cases build a fresh parser bound to the given SyncManager and store it in
 * mDataParser, which is returned. An unmatched case leaves mDataParser untouched, so the
 * previously chosen parser, or null before any match, comes back. For gear sync messages the
 * device type from GearTypeFinder picks GearSDataParser or GearS2DataParser, and exercise ids are
 * converted for Gear 2 class devices.
 */
package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.GearIDConversionHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class DataParserFactory {

    private static final String TAG = "SHealth_Provider - DataParserFactory";

    private static DataParserFactory sInstance = null;

    /**
     * Shared by all three lookup methods and by every caller of the singleton; it is never reset,
     * so it always reflects the last successful match of any kind.
     */
    private IDataParser mDataParser;

    private DataParserFactory() {
    }

    /**
     * synchronized makes the null check and creation atomic, so concurrent first callers cannot
     * end up with two instances.
     */
    public synchronized static DataParserFactory getInstance() {

        if (null == sInstance) {
            sInstance = new DataParserFactory();
        }
        return sInstance;
    }

    /**
     * This will return the GearDataParser object based upon the type of data made available
     *
     * @param wearableResponseDataHeader
     * @return IDataParser
     */
    public IDataParser getDataParser(WearableResponseDataHeader wearableResponseDataHeader, SyncManager syncManager) {

        WLOG.i(TAG, "getDataParser() : Response");

        // Switching on a null String throws NullPointerException; the adapter filters out null and
        // empty messages before calling.
        String responseMessage = wearableResponseDataHeader.getResponseMessage();

        int wearableType;

        switch (responseMessage) {
            case Constants.DATA_TYPE_GEAR2_TO_HOST_DASHBOARD_SYNC_DATA: {
                mDataParser = new DashBoardDataParser(syncManager);
                break;
            }
            case Constants.DATA_TYPE_ACTION_GEAR_SHEALTH_SYNC: {

                wearableType = GearTypeFinder.getInstance().getWearableType();
                WLOG.d(TAG, "DATA_TYPE_ACTION_GEAR_SHEALTH_SYNC : wearableType : " + wearableType);
                // The listed older types, including GEAR_NONE, get GearSDataParser; any other
                // value, including an unlisted type, gets GearS2DataParser.
                switch (wearableType) {
                    case Constants.DEVICE_TYPE.GEAR_NONE:
                    case Constants.DEVICE_TYPE.GEAR_1:
                    case Constants.DEVICE_TYPE.GEAR_2:
                    case Constants.DEVICE_TYPE.GEAR_S:
                    case Constants.DEVICE_TYPE.GEAR_2LITE: {
                        mDataParser = new GearSDataParser(syncManager);
                        break;
                    }

                    default: {
                        mDataParser = new GearS2DataParser(syncManager);
                        break;
                    }
                }
                break;
            }

            // Matched by literal text rather than a constant; it selects the base GearDataParser.
            case "Gear2_SHealth_Sync": {
                mDataParser = new GearDataParser(syncManager);
                break;
            }

            // mDataParser keeps whatever an earlier call stored, so the return may be a non-null
            // parser of an unrelated type.
            default: {
                WLOG.w(TAG, "getDataParser() : No match Response Message");
                break;
            }
        }

        return mDataParser;
    }

    /**
     * This will return the GearDataParser object based upon the type of data made available
     *
     * @param wearableRequestData
     * @return IDataParser
     */
    public IDataParser getDataParser(WearableRequestData wearableRequestData, SyncManager syncManager) {

        WLOG.i(TAG, "getDataParser() : Request");

        String requestMessage = wearableRequestData.getRequestMessage();
        int wearableType;

        switch (requestMessage) {
            case Constants.DATA_TYPE_GEAR_TO_HOST_GEAR_SYNC_CMD: {

                wearableType = GearTypeFinder.getInstance().getWearableType();

                // The default here is the reverse of the response path. Only S2, Fit2 and S3 get
                // GearS2DataParser, and any other type gets GearSDataParser. An unlisted type
                // therefore gets GearSDataParser for requests but GearS2DataParser for sync
                // responses.
                switch (wearableType) {

                    case Constants.DEVICE_TYPE.GEAR_S2:
                    case Constants.DEVICE_TYPE.GEAR_FIT2:
                    case Constants.DEVICE_TYPE.GEAR_S3: {
                        mDataParser = new GearS2DataParser(syncManager);
                        break;
                    }

                    default: {
                        mDataParser = new GearSDataParser(syncManager);
                        break;
                    }
                }
                break;
            }

            case Constants.RECEIVER_ACTION_CMD_SYNC_FROM_PEDOMETER:
            case Constants.PROVIDER_RESPONSE_MESSAGE_REPLACE: {
                mDataParser = new GearDataParser(syncManager);
                break;
            }

            default: {
                WLOG.w(TAG, "getDataParser() : No match Request Message");
                break;
            }
        }

        return mDataParser;
    }

    /**
     * This will return the GearDataParser object based upon the Intent field made available
     *
     * @param intent
     * @return IDataParser
     */
    public IDataParser getDataParser(Intent intent, SyncManager syncManager) {
        // A null intent returns the stored parser unchanged, which may be null or left over from
        // an earlier call.
        if (null == intent) {
            WLOG.e(TAG, "getDataParser() : Intent is Null");
            return mDataParser;
        }

        // A null action would make the String switch below throw NullPointerException.
        String action = intent.getAction();

        switch (action) {
            case Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_SHEALTH_RESPONSE_INTERNAL: {
                mDataParser = new GearSDataParser(syncManager);
                break;
            }

            case Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET: {
                mDataParser = new GearS2DataParser(syncManager);
                break;
            }

            case Constants.DASHBOARD_ACTION_USER_RESPONSE_INTERNAL: {
                mDataParser = new DashBoardDataParser(syncManager);
                break;
            }

            case Constants.ACTION_COACHING_RESPONSE_SHEALTH_INTERNAL: {
                mDataParser = new GearDataParser(syncManager);
                break;
            }

            default: {
                WLOG.w(TAG, "getDataParser() : No match Action");
                break;
            }
        }

        return mDataParser;
    }

    /**
     * Get valid exerciseType for gear devices
     *
     * @param exType
     * @return valid exerciseType
     */
    public int getValidGearExerciseType(int exType) {
        int wearableType = GearTypeFinder.getInstance().getWearableType();
        // Only Gear 2 and Gear 2 Lite ids are translated through GearIDConversionHelper; for every
        // other device type the input is returned as given.
        if (wearableType == Constants.DEVICE_TYPE.GEAR_2 ||
                wearableType == Constants.DEVICE_TYPE.GEAR_2LITE) {
            return GearIDConversionHelper.getInstance().getHealthServiceExerciseId(exType);
        } else {
            return exType;
        }
    }
}
