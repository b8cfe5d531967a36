// Stand-in for the client of the Google messaging app's external API (no registry serves it). It answers as a phone
// on which that app offers no such API: every request's future fails.
package com.google.android.apps.messaging.externalapi.sdk;

import android.content.Context;
import android.net.Uri;

import com.google.android.apps.messaging.externalapi.proto.CmcUserConsentSettingResponse;
import com.google.android.apps.messaging.externalapi.proto.XmsConfigsResponse;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class MessagingServiceClient {
    public static MessagingServiceClient get(Context context) {
        return new MessagingServiceClient();
    }

    public ListenableFuture<XmsConfigsResponse> getXmsConfigs(int subscriptionId) {
        return unavailable();
    }

    public ListenableFuture<CmcUserConsentSettingResponse> getUserConsentSetting() {
        return unavailable();
    }

    public ListenableFuture<Void> markMessagesAsRead(ImmutableList<Uri> messageUris) {
        return unavailable();
    }

    private <T> ListenableFuture<T> unavailable() {
        return Futures.immediateFailedFuture(
                new IllegalStateException("the messaging app's external API is not available"));
    }
}
