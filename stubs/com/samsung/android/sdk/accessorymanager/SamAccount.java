// Stand-in for the accessory manager SDK's SamAccount (see README, "Stand-ins"): the account that lets a watch
// connect through the vendor's server. That sign-in server is not rebuilt, so activation always fails.
package com.samsung.android.sdk.accessorymanager;

import java.io.IOException;

public class SamAccount {
    private static final int ACTIVATION_FAILED = 1;

    public SamAccount(String hubAppId, String checksum, String token, String hubId, String preAuthorizedKey,
            String accessToken, String accountServerUrl, boolean isOnDemandConnection, int validity,
            int color, String deviceNickName) {
    }

    public int activate() throws IOException {
        return ACTIVATION_FAILED;
    }
}
