/*
 * Static helpers for a contacts provider: a cached SDK level, clearing one external-storage
 * folder, sorting a folder's files by modification time, clearing the missed-call notification,
 * and listing the accounts new contacts may be written to. Only getSDK touches the two static
 * fields, filling them on its first call. getAccountList builds its result by calling
 * isSamsungDevice, findAuthenticator, one of the two type whitelists and getResourceText for each
 * account. The missed-call helpers are split by platform level: one reaches the hidden telephony
 * service through reflection, the other uses TelecomManager, which exists only from API 21.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telecom.TelecomManager;

import com.samsung.accessory.goproviders.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SAContactB2Utils {

    private static final String TAG = "SAContactUtils";

    public static final int JB43_SDK = android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final int FAKE_QUERY_CNT = 30;

    /**
     * Cached copy of Build.VERSION.SDK_INT, valid only once sIsInitialized is true; nothing but
     * getSDK reads either field.
     */
    private static int sSDK;
    private static boolean sIsInitialized;

    private static void initialize() {
        sSDK = android.os.Build.VERSION.SDK_INT;
        sIsInitialized = true;
    }

    /**
     * Lazily fills the cache on the first call and returns it afterwards; the context argument is
     * not used.
     */
    public static int getSDK(Context context) {
        if (!sIsInitialized) {
            initialize();
        }
        return sSDK;
    }

    /**
     * Deletes only the direct children of the folder; File.delete fails on a non-empty
     * subdirectory, so nested content stays. Delete results are ignored and a missing folder does
     * nothing.
     */
    public static void flushOldFiles() {

        File sdcard = Environment.getExternalStorageDirectory();
        String sdcardpath = sdcard.getPath()
                + "/Android/data/com.samsung.accessory.contacts";

        File checkfile = new File(sdcardpath);

        if (checkfile.isDirectory()) {
            if (checkfile.exists())
                try {
                    File[] files = checkfile.listFiles();
                    // listFiles returns null on an I/O error, so the loop is skipped instead of
                    // throwing.
                    if (files != null) {
                        for (File tempfiles : files)
                            if (null != tempfiles)
                                tempfiles.delete();
                    }
                } catch (NullPointerException npe) {
                    SAContactB1SecLog.e(TAG, "File Null Point Exception" + npe.getMessage());

                }
        }

    }

    /**
     * Walks the hidden telephony binder by reflection. ServiceManager.getService("phone") gives
     * the binder, the nested ITelephony.Stub class is found by simple name, Stub.asInterface wraps
     * the binder, and the proxy's no-argument cancelMissedCallsNotification is invoked. Every
     * failure, including errors, is caught and logged, so callers never see an exception.
     */
    @SuppressWarnings({
            "rawtypes", "unchecked"
    })
    public static void cancelMissedCallsNotification() {

        SAContactB1SecLog.i(TAG, "inside cancelMissedCallsNotification");
        try {
            Class serviceManagerClz = Class.forName("android.os.ServiceManager");
            Class[] getServiceParamsTypes = new Class[] {
                    String.class
            };
            Method getServiceMethod = serviceManagerClz.getMethod("getService",
                    getServiceParamsTypes);
            Object telephonyBinder = getServiceMethod.invoke(null,
                    new Object[] {
                            Context.TELEPHONY_SERVICE
                    });
            Class localClass = Class.forName("com.android.internal.telephony.ITelephony");
            Class sub = null;
            // The nested class is looked up by scanning getDeclaredClasses because it is reached
            // only by its simple name, "Stub", here.
            for (Class sub1 : localClass.getDeclaredClasses()) {
                if (sub1.getSimpleName().equals("Stub")) {
                    sub = sub1;
                    break;
                }
            }
            if (sub != null) {
                Class[] asInterfaceParamsTypes = new Class[] {
                        Class.forName("android.os.IBinder")
                };
                Method asInterfaceMethod = sub.getDeclaredMethod("asInterface",
                        asInterfaceParamsTypes);
                Object telephonyInterface = asInterfaceMethod.invoke(null,
                        new Object[] {
                            telephonyBinder
                        });
                // asInterface returns null when given a null binder, which happens if the service
                // lookup found nothing.
                if (telephonyInterface != null) {
                    SAContactB1SecLog.i(TAG, " cancelMissedCallsNotification");
                    Method cancelMissedCallsNotification = telephonyInterface.getClass().getMethod(
                            "cancelMissedCallsNotification", new Class[] {});
                    cancelMissedCallsNotification.invoke(telephonyInterface);
                } else {
                    SAContactB1SecLog
                            .e(TAG,
                                    "Telephony service is null, can't call cancelMissedCallsNotification");
                }
            } else {
                SAContactB1SecLog.e(TAG, "Unable to locate ITelephony.Stub class!");
            }
        } catch (ClassNotFoundException e) {
            SAContactB1SecLog
                    .e(TAG,
                            "Failed to clear missed calls notification due to ClassNotFoundException!",
                            e);
        } catch (InvocationTargetException e) {
            SAContactB1SecLog
                    .e(
                            TAG,
                            "Failed to clear missed calls notification due to InvocationTargetException!",
                            e);
        } catch (NoSuchMethodException e) {
            SAContactB1SecLog
                    .e(TAG,
                            "Failed to clear missed calls notification due to NoSuchMethodException!",
                            e);
        } catch (Throwable e) {
            SAContactB1SecLog.e(TAG,
                    "Failed to clear missed calls notification due to Throwable!" + e.getMessage());
        }
    }

    /**
     * The two model strings checked by isSamsungGEDModel are excluded first, so such a device
     * returns false even when its manufacturer string matches. getAccountList then gives it the
     * null phone account and the shorter whitelist.
     */
    public static boolean isSamsungDevice() {

        if (isSamsungGEDModel()) {
            return false;
        }
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
    }

    private static boolean isSamsungGEDModel() {
        // Uses contains rather than equals, so any model string with these codes as a substring
        // also matches.
        return android.os.Build.MODEL != null
                && (android.os.Build.MODEL.contains("SM-G900FG") || android.os.Build.MODEL
                        .contains("GT-I9505G"));
    }

    public static boolean isAndroidVersionBelow18() {
        // JB43_SDK is API 18, so this is true on API 17 and below.
        return android.os.Build.VERSION.SDK_INT < JB43_SDK;
    }

    /**
     * Returns the directory's files ordered oldest-first by lastModified. For example, times 300,
     * 100 and 200 come back as 100, 200, 300. A missing directory or a failed listing yields an
     * empty list, never null. Arrays.sort on objects is stable, so equal times keep the order
     * listFiles gave them.
     */
    public static ArrayList<File> SortFiles(String dirloc) {
        ArrayList<File> oList = new ArrayList<File>();
        SAContactB1SecLog.v(TAG, "Utils SortFiles: " + dirloc);

        try {
            File tempDir = new File(dirloc);
            if (tempDir.exists()) {
                File[] files = tempDir.listFiles();
                if (files != null) {
                    FilesComparer[] files_C = new FilesComparer[files.length];
                    for (int i = 0; i < files.length; i++) {
                        // Each wrapper reads lastModified once, so the sort compares fixed values
                        // even if files change meanwhile; File.lastModified gives 0 for a file
                        // that has vanished, placing it first.
                        files_C[i] = getFilesComparer(files[i]);
                    }

                    Arrays.sort(files_C);

                    for (int i = 0; i < files_C.length; i++) {
                        oList.add(files_C[i].file);
                        SAContactB1SecLog.v(TAG, i + " : "
                                + files_C[i].file.getName());
                    }
                }
            }
        } catch (ClassCastException cc) {
            SAContactB1SecLog.e(TAG, "Exception ClassCastException: "
                    + cc.getMessage());
        }
        return oList;
    }

    /**
     * Pairs a file with its modification time so the files can be sorted by it.
     */
    private static class FilesComparer implements Comparable<FilesComparer> {
        File file;
        long timeStamp;

        public FilesComparer(File file) {
            this.file = file;
            timeStamp = file.lastModified();
            SAContactB1SecLog.i(TAG, file.getName() + ", "
                    + timeStamp);
        }

        @Override
        public int compareTo(FilesComparer other) {
            // Compares the longs directly instead of subtracting them, because casting a long
            // difference to int could flip its sign.
            return (timeStamp < other.timeStamp) ? -1 :
                (timeStamp > other.timeStamp) ? 1 : 0;
        }
    }

    public static FilesComparer getFilesComparer(File file) {
        return new FilesComparer(file);
    }

    public static boolean isAPIVersionMoreThen20() {
        int iVersion = Build.VERSION.SDK_INT;
        // KITKAT_WATCH is API 20, so this is true from API 21 on.
        if (iVersion > Build.VERSION_CODES.KITKAT_WATCH) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAPIVersionMoreThen22() {
        int iVersion = Build.VERSION.SDK_INT;
        // LOLLIPOP_MR1 is API 22, so this is true from API 23 on.
        if (iVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * TelecomManager and TELECOM_SERVICE exist only from API 21, the same bound
     * isAPIVersionMoreThen20 tests. The cast result is used without a null check.
     */
    public static void cancelMissedCallNotificationsAboveL(
            Context context) {
        TelecomManager telecomManager =
                (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        telecomManager.cancelMissedCallsNotification();
    }

    /**
     * Account type strings compared with Account.type by the two whitelist methods; DEVICE also
     * serves as both name and type of the leading phone entry.
     */
    public static final class AccountType {
        public static final String DEVICE = "vnd.sec.contact.phone";
        public static final String GOOGLE = "com.google";

        public static final String SAMSUNG = "com.osp.app.signin";
        public static final String DOCOMO = "com.android.nttdocomo";

        /**
         * The AOSP/Google exchange account type is "com.android.exchange",
         * and Samsung exchange account type is "com.samsung.android.exchange".
         */
        public static final String EXCHANGE_AOSP = "com.android.exchange";
        public static final String EXCHANGE_GOOGLE = "com.samsung.android.exchange";

        public static final String SHAREPOINT ="com.android.sharepoint";
        public static final String TMOACCOUNT = "vnd.tmobileus.contact.phone";
        public static final String SEVEN = "com.seven.Z7.work";
        public static final String AUID = "com.kddi.ast.auoneid";
    }

    /**
     * Plain holder for one list entry. On devices where isSamsungDevice is false, the phone entry
     * has a null name and type.
     */
    public static class AccountItem {
        public String accountName;
        public String accountType;
        public String accountLabel;
    }

    /**
     * Returns null only for a null context. Otherwise the first entry is the phone entry labelled
     * from R.string.account_phone, followed by every account that has a registered authenticator
     * and a whitelisted type, in AccountManager order. For example, with a com.google account and
     * an unlisted type on a non-matching device, the result is [phone(null, null), google]. Two
     * accounts of the same type are both added.
     */
    public static List<AccountItem> getAccountList(final Context context) {

        if (context == null) {
            SAContactB1SecLog.e(TAG, "getAccountList context is NULL");
            return null;
        }

        long startTime = System.nanoTime();
        final AccountManager am = AccountManager.get(context);
        final Account[] accounts = am.getAccounts();
        final AuthenticatorDescription[] authTypes = am.getAuthenticatorTypes();
        final List<AccountItem> contactWritableAccounts = new ArrayList<AccountItem>();
        AccountItem defaultDeviceAccountItem = new AccountItem();

        if (SAContactB2Utils.isSamsungDevice()) {
            defaultDeviceAccountItem.accountName = SAContactB2Utils.AccountType.DEVICE;
            defaultDeviceAccountItem.accountType = SAContactB2Utils.AccountType.DEVICE;
        } else {
            defaultDeviceAccountItem.accountName = null;
            defaultDeviceAccountItem.accountType = null;
        }
        defaultDeviceAccountItem.accountLabel = context.getString(R.string.account_phone);
        contactWritableAccounts.add(defaultDeviceAccountItem);

        for (Account account : accounts) {

            // An account whose type has no authenticator is skipped, whatever its type.
            final AuthenticatorDescription authDescription = findAuthenticator(authTypes,
                    account.type);

            final boolean writeAccount;
            if (authDescription == null) {
                SAContactB1SecLog.w(TAG, "No authenticator found for type=" + account.type
                        + ", ignoring it.");
                writeAccount = false;
            } else {
                // isSamsungDevice reads only Build fields, so repeating it per account gives the
                // same answer as above.
                if (SAContactB2Utils.isSamsungDevice()) {
                    writeAccount = isSamsungDeviceAccount(account.type);
                } else {
                    writeAccount = isGEDDeviceAccount(account.type);
                }
            }

            if (writeAccount) {
                AccountItem accountItem = new AccountItem();
                if (authDescription == null) {
                    accountItem.accountLabel = null;
                } else {
                    // The label comes from the authenticator's own package via labelId. When
                    // labelId is -1 and there is no package name, the account type string itself
                    // becomes the label.
                    final CharSequence sequence = getResourceText(context,
                            authDescription.packageName,
                            authDescription.labelId, account.type);

                    if (sequence != null) {
                        accountItem.accountLabel = sequence.toString();
                    } else {
                        accountItem.accountLabel = null;
                    }
                }
                accountItem.accountName = account.name;
                accountItem.accountType = account.type;
                contactWritableAccounts.add(accountItem);
            }
        }
        for (int i = 0; i < contactWritableAccounts.size(); i++) {
            SAContactB1SecLog.d("SAContactUtils", "contactWritableAccounts(" + i + ")="
                    + contactWritableAccounts.get(i).accountName + ", " +
                    contactWritableAccounts.get(i).accountType + ", " +
                    contactWritableAccounts.get(i).accountLabel);
        }
        // The nanosecond difference is divided by one million to log milliseconds.
        SAContactB1SecLog.d("SAContactUtils", "Total time = "
                + (int) (System.nanoTime() - startTime) / 1000000 + "ms");
        return contactWritableAccounts;
    }

    /**
     * Wider whitelist used when isSamsungDevice is true; any type not listed in AccountType except
     * DEVICE returns false, and so does null.
     */
    private static boolean isSamsungDeviceAccount(String type) {
        if (AccountType.GOOGLE.equals(type)) {
            return true;
        }

        else if (AccountType.EXCHANGE_AOSP.equals(type)
                || AccountType.EXCHANGE_GOOGLE.equals(type)) {
            return true;
        }

        else if (AccountType.SHAREPOINT.equals(type)) {
            return true;
        }

        else if(AccountType.TMOACCOUNT.equals(type)){
            return true;
        }

        else if(AccountType.SEVEN.equals(type)){
            return true;
        }

        else if(AccountType.SAMSUNG.equals(type)){
            return true;
        }

        else if(AccountType.DOCOMO.equals(type)){
            return true;
        }
        else if(AccountType.AUID.equals(type)){
            return true;
        }

        return false;
    }

    /**
     * Narrower whitelist: only the GOOGLE and the two exchange types pass.
     */
    private static boolean isGEDDeviceAccount(String type) {
        if (AccountType.GOOGLE.equals(type)) {
            return true;
        }

        else
            if (AccountType.EXCHANGE_AOSP.equals(type)
                    || AccountType.EXCHANGE_GOOGLE.equals(type)) {
                return true;
            }

        return false;

    }

    /**
     * Linear scan returning the first description whose type equals the account type, or null when
     * none does.
     */
    private static AuthenticatorDescription findAuthenticator(
            AuthenticatorDescription[] authenticatorTypes, String type) {
        for (AuthenticatorDescription description : authenticatorTypes) {
            if (type.equals(description.type)) {
                return description;
            }
        }
        return null;
    }

    private static CharSequence getResourceText(Context context, String packageName, int resId,
            String defaultValue) {
        // Three cases: resId -1 returns defaultValue, whatever the package. A null package with a
        // set resId resolves the id in this app's own resources. Otherwise the text is read from
        // the named package.
        if (resId == -1 || packageName == null) {
            if (resId != -1) {
                return context.getText(resId);
            } else {
                return defaultValue;
            }
        }

        final CharSequence value = null;
        final PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // PackageManager.getText returns null when the package or resource cannot be found,
            // and getAccountList then stores a null label.
            return pm.getText(packageName, resId, null);
        }
        return value;
    }

}
