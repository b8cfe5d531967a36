package com.samsung.android.hostmanager.service.samsungaccount;

/**
 * The account services the app asks tokens for, and the kinds of account request. A request mode
 * travels between screens and the host manager as its code (the enum's position).
 */
public class SARequestAppInfo {

    /**
     * Each service keeps its account data in the preferences file "bnr_scs_pref_" + its name. The
     * app has no client registered with the account server, so the client id and secret are empty.
     */
    public enum SERVICE_ID {
        HM, WMS;

        public String getClientId() {
            return "";
        }

        public String getClientSecret() {
            return "";
        }

        public String getPrefName() {
            return "bnr_scs_pref_" + name();
        }
    }

    public enum REQUEST_MODE {
        GET_TOKEN_ALL,
        GET_TOKEN_ALL_FOR_SCS,
        GET_JUST_SEND_WMS_TOKEN,
        GET_WMS_TOKEN,
        GET_WMS_TOKEN_FOR_GEAR_STORE,
        GET_AUTH_FOR_GEAR_SA_LOGIN,
        GET_AUTH_FOR_RL_UNLOCK,
        GET_AUTH_FOR_RL_UNLOCK_KEEP_SETTING,
        GET_AUTH_FOR_ACCOUNT_LINKING,
        GET_AUTH_FOR_WTS_TOKEN
    }

    public static int requestModeToCode(REQUEST_MODE mode) {
        return mode.ordinal();
    }

    /**
     * An unknown code gives GET_TOKEN_ALL.
     */
    public static REQUEST_MODE requestModeFromCode(int code) {
        REQUEST_MODE[] modes = REQUEST_MODE.values();
        return code >= 0 && code < modes.length ? modes[code] : REQUEST_MODE.GET_TOKEN_ALL;
    }

    /**
     * 0 for a token request, 1 for an auth code request.
     */
    public static int getTypeFromReqMode(REQUEST_MODE mode) {
        return mode.name().startsWith("GET_AUTH_") ? 1 : 0;
    }
}
