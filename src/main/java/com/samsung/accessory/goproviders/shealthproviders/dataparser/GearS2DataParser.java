/*
 * Specializes GearSDataParser for capability-based gears. An outgoing health-app intent carries
 * its payload in one extra, which is sent through SyncManager.sendHealthResponseData as bytes when
 * the compress flag is set and as a string otherwise. The JWearableData path defers to the
 * superclass. Incoming responses and requests are first handled by the superclass. After that,
 * device info gear data is forwarded to DataCommunicationUtil, and a gear sync-done request is
 * reported to the health app through IntentDataConnection.
 */
package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SADeviceInfoBody;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.sync.DataCommunicationUtil;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.TimerManager;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

public class GearS2DataParser extends GearSDataParser {

    private static final String TAG = "SHealth_Provider - GearS2DataParser";

    public GearS2DataParser(SyncManager syncManager) {
        super(syncManager);
    }

    /**
     * SHealth will call this with Intent. This will send the health response to gear
     *
     * @param intent
     */
    @Override
    public void parseOutgoingMessage(Intent intent) {

        try {
            // A missing compress extra defaults to false, so such intents take the string path.
            boolean compressed = intent.getBooleanExtra(Constants.RESPONSE_DATA_COMPRESS, false);
            WLOG.d(TAG, "[WEARABLE_FLOW] [10] send data to Gear via SAP, compressed : " + compressed);
            if (compressed) { // compressed case
                // The same extra key holds a byte array when compressed and a String otherwise;
                // reading it with the other getter returns null and ends in the null-log branch.
                byte[] healthResponse = intent.getByteArrayExtra(Constants.DATA_TYPE_EXTRA_COACHING_RESPONSE);
                if (healthResponse != null) {
                    WLOG.d(TAG, "[WEARABLE_FLOW] rawData size : " + healthResponse.length);
                    // The byte[] overload is used here and the String overload in the uncompressed
                    // branch.
                    mSyncManager.sendHealthResponseData(healthResponse);
                } else {
                    WLOG.d(TAG, " rawData is null");
                }
            } else { // uncompressed case
                String healthResponse = intent.getStringExtra(Constants.DATA_TYPE_EXTRA_COACHING_RESPONSE);
                WLOG.d(TAG, " healthResponse : " + healthResponse);
                if (healthResponse != null) {
                    mSyncManager.sendHealthResponseData(healthResponse);
                } else {
                    WLOG.d(TAG, " healthResponse is null");
                }
            }
        } catch (Exception e) {
            WLOG.d(TAG, " parseOutgoingMessage exception");
            e.printStackTrace();
        }
    }

    @Override
    public void parseOutgoingMessage(JWearableData jWearableData) {
        WLOG.i(TAG, " parseOutgoingMessage in GearS2, It will call super");
        super.parseOutgoingMessage(jWearableData);
    }

    /**
     * Gear will proactively call this with SADeviceInfoBody object. Here parse the incoming SADeviceInfoBody and
     * send the extracted data to SHealth.
     *
     * @param wearableResponseDataHeader
     */
    @Override
    public void parseIncomingMessage(WearableResponseDataHeader wearableResponseDataHeader) {

        // The superclass handles every header first; the device info forwarding below is extra
        // work on top of that.
        super.parseIncomingMessage(wearableResponseDataHeader);

        // The error log for other header types runs only after the superclass has already
        // processed them.
        if (wearableResponseDataHeader instanceof SADeviceInfoBody) {

            SADeviceInfoBody sadeveviceInfoBody = (SADeviceInfoBody) wearableResponseDataHeader;

            WLOG.i(TAG, " DataParser for GearS2 ");
            WLOG.d(TAG, " useSocket : " + ShealthProvidersSettingVariables.useSocket);
            WLOG.d(TAG, " sync flag : " + TimerManager.getInstance().isExecuting());
            // Only the gear data inside the device info body is forwarded, not the whole header.
            DataCommunicationUtil.getInstance().sendParsedData(sadeveviceInfoBody.getGearData());
        } else {
            WLOG.e(TAG, "Not Proper instance");
        }
    }

    /**
     * Gear will call this with WearableRequestData object. Here parse the incoming WearableRequestData
     * and, when the gear reports that sync is done, notify SHealth
     *
     * @param wearableRequestData
     */
    @Override
    public void parseIncomingMessage(WearableRequestData wearableRequestData) {
        WLOG.d(TAG, "------GearX  parseIncomingMessage ----" + wearableRequestData.getRequestMessage());

        // The superclass sees the request first; the sync-done notification below is added
        // afterwards.
        super.parseIncomingMessage(wearableRequestData);

        // The constant is the receiver of equals, so a null request message skips the notification
        // instead of throwing.
        if (Constants.DATA_TYPE_GEAR_TO_HOST_GEAR_SYNC_DONE.equals(wearableRequestData.getRequestMessage())) {
            IntentDataConnection.sendDataToSHealth(Constants.DATA_TYPE_GEAR_TO_HOST_GEAR_SYNC_DONE,
                    wearableRequestData.getDevice(), wearableRequestData.getVersion(), wearableRequestData.getDeviceType());
        }
    }
}
