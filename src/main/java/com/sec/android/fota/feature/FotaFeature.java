/*
 * Decides by sales code and mobile country code whether the provider or consumer side counts as
 * China. Push type follows the provider result, and both roaming flags are fixed at true.
 */
package com.sec.android.fota.feature;

import android.text.TextUtils;

import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;
import com.sec.android.fotaprovider.deviceinfo.ProviderInfo;

public class FotaFeature {

    private static final String SALESCODE_CHINA = "CTC/CHN/CHM/CHU/CHC/CHZ";
    private static final String MCC_CHINA = "460";

    public static boolean isChinaOfProvider() {
        ProviderInfo mInfo = new ProviderInfo();
        if (ProviderInfo.isSamsungDevice()) {
            String salesCode = mInfo.getCustomerCode();
            // contains is a substring test against the slash-separated list, so a code such as CHN
            // matches.
            if (!TextUtils.isEmpty(salesCode) && SALESCODE_CHINA.contains(salesCode)) {
                return true;
            }
        }

        // Reached for non-Samsung devices or unmatched codes. Either the MCC or the network MCC
        // equal to 460 is enough.
        mInfo.readProviderOperator(FotaProviderApplication.getContext());
        String mcc = mInfo.getMCC();
        String netMcc = mInfo.getNetMCC();
        if (MCC_CHINA.equals(mcc) || MCC_CHINA.equals(netMcc)) {
            return true;
        }

        return false;
    }

    public static boolean isChinaOfConsumer() {
        ConsumerInfo consumerInfo = new ConsumerInfo();
        // Loads the consumer data before the code is read. Unlike the provider check, there is no
        // MCC fallback.
        consumerInfo.getConsumerDB();
        String salescode = consumerInfo.getCustomerCode();
        if (!TextUtils.isEmpty(salescode)) {
            if (SALESCODE_CHINA.contains(salescode)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSPPPushType() {
        return isChinaOfProvider();
    }

    public static boolean isWiFiOnlyOnRoaming() {
        return true;
    }

    public static boolean isUnableMessageOnRoaming() {
        return true;
    }
}
