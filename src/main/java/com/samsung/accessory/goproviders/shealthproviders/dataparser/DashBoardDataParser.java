/*
 * Handles the dashboard sync exchange between host and gear. An incoming request whose message
 * marks dashboard sync as done only triggers FunctionUtil.sendDataToInternal with the internal
 * sync-done action. An outgoing intent is wrapped in a WearableResponseData tagged as dashboard
 * sync data and passed to the inherited parseOutgoingMessageAndSendToSync. An incoming response
 * tagged as gear-to-host dashboard data is passed, with a new intent carrying the dashboard
 * data-send action, to the inherited addParsedData.
 */
package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class DashBoardDataParser extends GearDataParser {
    private static final String TAG = "SHealth_Provider - DashBoardDataParser";

    public DashBoardDataParser(SyncManager syncManager) {
        super(syncManager);
    }

    @Override
    public void parseIncomingMessage(WearableRequestData wearableRequestData) {
        String requestMessage = wearableRequestData.getRequestMessage();
        // The constant is the receiver of equals, so a null request message is simply ignored
        // instead of throwing.
        if (Constants.DATA_TYPE_GEAR2_TO_HOST_DASHBOARD_SYNC_DONE.equals(requestMessage)) {
            FunctionUtil.sendDataToInternal(Constants.ACTION_SYNC_DONE_INTERNAL);
        }
    }

    @Override
    public void parseOutgoingMessage(Intent intent) {
        WLOG.d(TAG, "Send DashBoard response making");
        WearableResponseData response = new WearableResponseData();
        response.setResponseMessage(Constants.DATA_TYPE_HOST_TO_GEAR2_DASHBOARD_SYNC_DATA);
        // The response code field carries the current wall-clock time in milliseconds, not a
        // status value.
        response.setReponseCode(System.currentTimeMillis());

        WLOG.d(TAG, "sendCoachResponseMeesageToGear ..." + intent.getAction());

        // An intent without extras produces nothing for the gear; the prepared response is
        // discarded after the error log.
        if (intent.getExtras() != null) {
            super.parseOutgoingMessageAndSendToSync(response, intent);
        } else {
            WLOG.e(TAG, " error in Dashboard response");
        }
    }

    @Override
    public void parseIncomingMessage(WearableResponseDataHeader wearableResponseDataHeader) {

        // Header subtypes other than WearableResponseData are ignored without any log.
        if (wearableResponseDataHeader instanceof WearableResponseData) {
            WearableResponseData wearableResponseData = (WearableResponseData) wearableResponseDataHeader;
            // The intent is built up front but is only used when the message check below matches.
            Intent intent = new Intent(Constants.DASHBOARD_ACTION_DATA_SEND);

            WLOG.i(TAG, "DashBoardDataParser NEW *** sync .... ");
            try {
                // Here equals is called on the received message, so a null message throws and
                // lands in the catch below rather than propagating.
                if (wearableResponseData.getResponseMessage().equals(Constants.DATA_TYPE_GEAR2_TO_HOST_DASHBOARD_SYNC_DATA)) {
                    WLOG.i(TAG, "SAPedometerSettingDashBoardDataConnector");
                    super.addParsedData(wearableResponseData, intent);
                }
            } catch (Exception e) {
                WLOG.e(TAG, "SAPedometerSettingDashBoardDataConnector parsing error from gear2 ");
                e.printStackTrace();
            }
        }

    }
}
