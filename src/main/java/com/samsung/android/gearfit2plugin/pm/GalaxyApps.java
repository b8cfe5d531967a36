/*
 * Opens an app store page for the watch, and each constructor triggers exactly one launch when it
 * is built. The page-number constructors call openDetailPage, which maps the page to a deep link.
 * It then either starts the store app through startSamsungApps or opens a web store through
 * MobileWebStoreUtils, depending on whether isSamsungDevice is true; page 13 is routed by app id
 * instead. The three-argument constructor takes the banner path through openBannerPage.
 * startSamsungApps reads mDeepLink, mPage and mTag, so every field must be set before the open
 * call, as each constructor does.
 */
package com.samsung.android.gearfit2plugin.pm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.activity.DisabledSamsungAppsActivity;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.PMConstant;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class GalaxyApps {
    static final int TIME_OUT = 20000;
    static final int MSG_DISMISS_DIALOG = 0;
    /**
     * Built up in stages: set by a constructor or the page switch, then extended in
     * startSamsungApps and setLogging. The final string becomes the launch intent's data URI.
     */
    private String mDeepLink = null;
    private Context mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Selects the link in openDetailPage. Value 13 also routes by app id and makes
     * startSamsungApps send mTag as the "type" extra.
     */
    private int mPage = 1;
    private String mAppId = null;
    private String mProductId = null;
    private String mReferId = null;
    /**
     * Picks the tracking suffix in setLogging. A null or unmatched tag gets the normal suffix.
     */
    private String mTag = null;

    private static final String TAG = "GM::" + "GalaxyApps";
    private static final String FROM_BANNER = "banner";

    /**
     * No deep link is given here, so a page the switch does not map leaves mDeepLink null.
     */
    public GalaxyApps(Context iContext, int page) {
        mContext = iContext;
        mPage = page;
        openDetailPage();
    }

    public GalaxyApps(Context iContext, int page, String tag) {
        mContext = iContext;
        mPage = page;
        mTag = tag;
        openDetailPage();
    }

    /**
     * The given deep link survives only for pages the switch does not map, or for page 13, where
     * mAppId is appended to it.
     */
    public GalaxyApps(Context context, int page, String deeplink, String appid, String tag) {
        mContext = context;
        mPage = page;
        mAppId = appid;
        mDeepLink = deeplink;
        mTag = tag;
        openDetailPage();
    }

    /**
     * productid and referId are read only on the web store path for page 13, where they go into
     * MobileWebStoreConfig.
     */
    public GalaxyApps(Context context, int page, String deeplink, String appid, String productid, String referId) {
        mContext = context;
        mPage = page;
        mAppId = appid;
        mDeepLink = deeplink;
        mProductId = productid;
        mReferId = referId;
        openDetailPage();
    }

    /**
     * mContext is assigned inside openBannerPage, not here; mPage keeps its default, which the
     * banner path does not read.
     */
    public GalaxyApps(Context context, String deeplink, String target) {
        mDeepLink = deeplink;
        openBannerPage(context, deeplink, target);
    }

    /**
     * A web store config targeting the deep link is built only when a link exists. Otherwise null
     * is handed on as the config.
     */
    private void openDetailPageInNonSamsungDevice() {
        Log.d(TAG, "openDetailPageInNonSamsungDevice ::  page " + mDeepLink);

        MobileWebStoreConfig config = null;
        if (mDeepLink != null) {
            config = new MobileWebStoreConfig(mContext);
            config.setTarget(mDeepLink);
        }
        MobileWebStoreUtils.openWebStoreForNonSamsung(mContext, config);
    }

    private void openDetailPage() {
        Log.d(TAG, "openDetailPage ::  page " + mPage);

        // Read once so that the link chosen in the switch and the launch path chosen after it
        // agree.
        boolean iSamsungDevice = CommonUtils.isSamsungDevice();
        mHostManagerInterface = HostManagerInterface.getInstance();

        // Pages 12 and 14 set a store-app link only on Samsung devices. Unknown pages keep the
        // link given to the constructor.
        switch (mPage) {
            case 1:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_RENEWAL_OPEN_MYAPPS_TAB : PMConstant.NONSAMSUNG_RENEWAL_OPEN_MYAPPS_TAB;
                break;
            case 2:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_RENEWAL_OPEN_TOP_CATEGORYTAB : PMConstant.NONSAMSUNG_RENEWAL_OPEN_CATEGORY_TAB;
                break;
            case 3:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_RENEWAL_OPEN_FEATUERED_TAB : PMConstant.NONSAMSUNG_RENEWAL_OPEN_BESTPCIK_TAB;
                break;
            case 4:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_RENEWAL_OPEN_TOP_TAB_FOR_ONLY_VOLT : PMConstant.NONSAMSUNG_RENEWAL_OPEN_TOP_TAB;
                break;
            case 5:
                // On these devices, the link depends on whether the installed store app meets the
                // renewal version. Older versions get the older main-tab link.
                if (iSamsungDevice) {
                    if (HostManagerUtils.isAvailableSamsungAppsVersion(mContext, GlobalConst.EXPECTED_VERSION_FOR_RENEWAL))
                        mDeepLink = PMConstant.SAMSUNG_RENEWAL_OPEN_FEATUERED_TAB;
                    else
                        mDeepLink = PMConstant.SAMSUNG_OLDER_OPEN_MAIN_TAB;
                } else
                    mDeepLink = null;
                break;
            case 6:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_RENEWAL_OPEN_TOP_FREE_TAB : null;
                break;
            case 7:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_RENEWAL_OPEN_TOP_PAID_TAB : null;
                break;
            case 8:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_RENEWAL_OPEN_MYUPDATE_TAB : PMConstant.NONSAMSUNG_RENEWAL_OPEN_MYAPPS_TAB;
                break;
            case 9:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_RENEWAL_OPEN_WATCHFACE_TAB_FOR_ONLY_VOLT : PMConstant.NONSAMSUNG_RENEWAL_OPEN_WATCHFACE_TAB_FOR_ONLY_VOLT;
                break;
            case 10:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_RENEWAL_OPEN_ESSENTIAL_TAB_FOR_ONLY_VOLT : PMConstant.NONSAMSUNG_RENEWAL_OPEN_ESSENTIAL_TAB_FOR_ONLY_VOLT;
                break;
            case 11:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_RENEWAL_OPEN_TOP_TAB_FOR_ONLY_VOLT : PMConstant.NONSAMSUNG_RENEWAL_OPEN_TOP_TAB_FOR_ONLY_VOLT;
                break;
            case 12:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_OLDER_OPEN_MAIN_TAB : null;
                break;
            case 13:
                // Returns early so the generic launch below does not run a second time.
                openDetailPageUsingAppID();
                return;
            case 14:
                mDeepLink = iSamsungDevice ? PMConstant.SAMSUNG_RENEWAL_OPEN_TOP_CATEGORYTAB : null;
                break;
            default:
                break;
        }

        Log.d(TAG, "openDetailPage :" + mDeepLink);

        // For example, page 6 with isSamsungDevice false leaves mDeepLink null, so the web store
        // opens with a null config.
        if (iSamsungDevice)
            startSamsungApps(null, null);
        else
            openDetailPageInNonSamsungDevice();
    }


    /**
     * On the web store path, equals is called on deeplink, so callers must pass a non-null link
     * there.
     */
    private void openBannerPage(Context context, String deeplink, String target) {
        mContext = context;
        mHostManagerInterface = HostManagerInterface.getInstance();

        if (HostManagerUtils.isSamsungDevice()) {
            startSamsungApps(FROM_BANNER, target);
        } else if (!HostManagerUtils.isSamsungDevice()) {
            MobileWebStoreConfig config = new MobileWebStoreConfig(mContext);
            // Product-set links pass a type and the target, and product-detail links pass the
            // target as the app id. Any other link opens the web store with a bare config.
            if (deeplink.equals(PMConstant.SAMSUNG_RENEWAL_OPEN_PRODUCT_SET_LIST)) {
                config.setType("productset");
                config.setTarget(target);
            } else if (deeplink.equals(PMConstant.SAMSUNG_RENEWAL_OPEN_PRODUCT_DETAIL)) {
                config.setAppID(target);
            }
            MobileWebStoreUtils.openWebStoreForNonSamsung(mContext, config);
        }
    }

    private void openDetailPageUsingAppID() {
        if (HostManagerUtils.isSamsungDevice()) {
            // The app id is appended to the constructor's deep link. For example, link "L" and id
            // "A" become "LA" before the tracking suffix is added.
            startSamsungApps(null, mAppId);
        } else if (!HostManagerUtils.isSamsungDevice()) {
            MobileWebStoreConfig config = new MobileWebStoreConfig(mContext, mAppId, mProductId, mReferId);
            MobileWebStoreUtils.openWebStoreForNonSamsung(mContext, config);
        }
    }

    private void startSamsungApps(String from, String target) {
        // Result 0 shows the disabled-store screen and 2 broadcasts that no market app exists. Any
        // other value proceeds to launch; the second check queries again rather than reusing the
        // first result.
        if (HostManagerUtils.isDisabledSamsungApps(mContext) == 0) {
            Intent iDisabledPush = new Intent(mContext, DisabledSamsungAppsActivity.class);
            iDisabledPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(iDisabledPush);

        } else if (HostManagerUtils.isDisabledSamsungApps(mContext) == 2) {
            Intent intent = new Intent(PMConstant.NOMARKETAPP_EXIST_INTENT);
            BroadcastHelper.sendBroadcast(mContext, intent);

        } else {
            String mGearOSVersion = HostManagerUtils.getGearOSVersion(HostManagerUtils.getCurrentDeviceID(mContext));
            HostManagerInterface.getInstance().PMlogging(TAG, "Device Platform Version: " + mGearOSVersion);
            String fakeModel = HostManagerUtils.getGearFakeModel(HostManagerUtils.getCurrentDeviceID(mContext));
            HostManagerInterface.getInstance().PMlogging(TAG, "Fake model name: " + fakeModel);

            // Both the model and the OS version are sent as extras, so an empty value for either
            // cancels the launch silently.
            if ("".equals(fakeModel) || "".equals(mGearOSVersion)) {
                Log.d(TAG, "Essential Information is missing. Don't start Samsung Apps Store.");
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("voltModel", Boolean.valueOf("true"));
            // Banner links get the target and then the banner suffix. setLogging is skipped, so
            // mTag has no effect here. For example, "L" with target "T" becomes "LT" followed by
            // the banner suffix.
            if (FROM_BANNER.equals(from)) {
                mDeepLink = mDeepLink + target + PMConstant.SAMSUNG_APPS_LOGGING_BANNER;
            } else {
                // A null target leaves the link unchanged, which is the case for every page except
                // 13.
                if (target != null)
                    mDeepLink = mDeepLink + target;

                // Runs after the target is appended, so the tracking suffix always ends the link.
                setLogging();
                if (mPage == 13)
                    intent.putExtra("type", mTag);
            }

            HostManagerInterface.getInstance().PMlogging(TAG, "deepLink : " + mDeepLink);

            intent.setData(Uri.parse(mDeepLink));
            intent.putExtra("fakeModel", fakeModel);
            intent.putExtra("GOSVERSION", mGearOSVersion);

            // Store versions that meet the renewal version reuse an existing top instance and can
            // reach stopped packages. Older versions get a new task on every launch.
            if (HostManagerUtils.isAvailableSamsungAppsVersion(mContext, GlobalConst.EXPECTED_VERSION_FOR_RENEWAL))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            else
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            // Launch failures are only logged, and the constructor returns normally either way.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG, "menu_samsungapps ActivityNotFoundException");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "menu_samsungapps Exception");
            }
        }
    }

    /**
     * Appends exactly one tracking suffix, chosen by comparing mTag against the four card logging
     * tags in order.
     */
    private void setLogging() {
        if (PMConstant.WATCH_CARD_BUTTON_LOGGING.equals(mTag))
            mDeepLink = mDeepLink + PMConstant.SAMSUNG_APPS_LOGGING_WATCHFACE_MORE;
        else if (PMConstant.WATCH_CARD_ITEM_LOGGING.equals(mTag))
            mDeepLink = mDeepLink + PMConstant.SAMSUNG_APPS_LOGGING_WATCHFACE_ITEM;
        else if (PMConstant.APPS_CARD_BUTTON_LOGGING.equals(mTag))
            mDeepLink = mDeepLink + PMConstant.SAMSUNG_APPS_LOGGING_MYAPPSCARD_MORE;
        else if (PMConstant.APPS_CARD_ITEM_LOGGING.equals(mTag))
            mDeepLink = mDeepLink + PMConstant.SAMSUNG_APPS_LOGGING_MYAPPSCARD_ITEM;
        else
            mDeepLink = mDeepLink + PMConstant.SAMSUNG_APPS_LOGGING_NORMAL;
    }
}
