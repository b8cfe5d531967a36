package com.samsung.android.hostmanager.service.samsungaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SAAuthServer Communication related util functions
 */
public class SamsungAccountUtils {
    private static final String TAG = SamsungAccountUtils.class.getSimpleName();

    /** common samsung account type string */
    public static final String SAMSUNG_ACCOUNT_TYPE = "com.osp.app.signin";

    public static final int URL_TYPE_API = 0;
    public static final int URL_TYPE_AUTH = 1;

    private static final int GET_REQ_MODE = 0;
    private static final int POST_REQ_MODE = 1;

    /**
     * Get account list synchronously given input account type.
     *
     * @param account_type string represents which kind of account you need to get.
     *        Empty array will be returned when there is no samsung account in the device, otherwise it return a array of samsung account inside.
     * @return samsung account list given input parameter. null will be returned when
     * the context is null or the account manager is null.*/
    public static Account[] getAccountArray(Context context, String account_type) {
        // Returns null rather than an empty array when context or AccountManager is missing.
        // isSignedIn treats both the same.
        if (context != null) {
            AccountManager manager = AccountManager.get(context);
            if (manager != null) {
                return manager.getAccountsByType(account_type);
            } else {
                Log.e(TAG, "isSignedIn() AccountManager is null, return false");
            }
        } else {
            Log.e(TAG, "isSignedIn() context is still null, return false");
        }

        return null;
    }

    /**
     * Check if Samsung account is signed in
     *
     * @return true if signed in, false otherwise or if some problem happened
     */
    public static boolean isSignedIn(Context context) {
        Account[] accountArray = getAccountArray(context, SAMSUNG_ACCOUNT_TYPE);
        return accountArray != null && accountArray.length > 0;
    }

    /**
     * Get login User Id from receive token validation query task sync
     *
     * @param accessToken stands for a token you need to validate
     *
     * @return login User Id, null will be returned if operation fail
     * @throws Exception will return in all of failure cases.<br><br>
     * <b>Detail reasons for failure:</b>
     * 1. UnknownHostException<br>
     * 2. Exception come from SA server return<br>
     * 3. unknow some other exception<br>
     * <br>
     *
     * */
    public static String getUserIdFromTokenValidation(Context context, String accessToken, String apiServerUrl, SARequestAppInfo.SERVICE_ID requestService) throws Exception {
        String userId = null;
        Bundle validationResult = getUserIdAndTokenValidationInternal(context, accessToken, apiServerUrl, requestService);
        if (validationResult != null) {
            // Null when the response had no authenticateUserID tag.
            userId = validationResult.getString("authenticateUserID");
        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::getUserIdFromTokenValidation():: result bundle is null, unexpected situation");
        }
        return userId;
    }

    /**
     * Check token validation query task sync
     *
     * @param accessToken stands for a token you need to validate
     *
     * @return true if validation pass, false if validation fail
     * @throws Exception will return in all of failure cases.<br><br>
     * <b>Detail reasons for failure:</b>
     * 1. UnknownHostException<br>
     * 2. Exception come from SA server return<br>
     * 3. unknow some other exception<br>
     * <br>
     * */
    public static boolean getUserIdAndTokenValidation(Context context, String accessToken, String apiServerUrl, SARequestAppInfo.SERVICE_ID requestService) throws Exception {
        boolean isValidated = false;
        Bundle validationResult = getUserIdAndTokenValidationInternal(context, accessToken, apiServerUrl, requestService);
        if (validationResult != null) {
            isValidated = parseValidationFromXML(validationResult);
        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::getUserIdAndTokenValidation():: result bundle is null, unexpected situation");
        }
        return isValidated;
    }

    /** Please call {@link #getUserIdFromTokenValidation(Context, String, String, SARequestAppInfo.SERVICE_ID)} or {@link #getUserIdAndTokenValidation(Context, String, String, SARequestAppInfo.SERVICE_ID)}
     * instead of calling this method
     */
    private static Bundle getUserIdAndTokenValidationInternal(Context context, String accessToken, String apiServerUrl, SARequestAppInfo.SERVICE_ID requestService) throws Exception {
        Bundle result = null;
        String requestArgument = "/v2/license/security/authorizeToken?authToken=" + accessToken;
        Exception saRequestTaskException = null;
        try {
            Bundle requestProperty = new Bundle();
            // Basic credentials are Base64 of "clientId:clientSecret". NO_WRAP keeps a line break
            // out of the header value. Example: "id:secret" becomes "Basic aWQ6c2VjcmV0".
            String authorizationString = "Basic " + Base64.encodeToString((requestService.getClientId() + ":" + requestService.getClientSecret()).getBytes(), Base64.NO_WRAP);
            requestProperty.putString("Authorization", authorizationString);
            requestProperty.putString("x-osp-appId", requestService.getClientId());
            requestProperty.putString("x-osp-clientosversion", String.valueOf(Build.VERSION.SDK_INT));
            requestProperty.putString("x-osp-clientmodel", Build.MODEL);
            String packageName = context.getPackageName();
            requestProperty.putString("x-osp-packagename", packageName);
            // A failed version lookup is only logged, and the request goes out without the
            // x-osp-packageversion header.
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                requestProperty.putString("x-osp-packageversion", pInfo.versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String getResultString = SARequestTask(GET_REQ_MODE, apiServerUrl, requestArgument, accessToken, requestProperty);
            if (CommonUtils.DEBUGGABLE()) {
                com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::getUserIdAndTokenValidationInternal()::content = " + getResultString);
            }
            // The bundle holds only those of the three tags present in the response and may be
            // empty.
            result = parseSAResult(getResultString, "authorizeCode", "authorizeDesc", "authenticateUserID");
        } catch (FileNotFoundException e) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::getUserIdAndTokenValidationInternal()::FileNotFoundException, it occurs when server doesn't have token, should return validation false");
        } catch (UnknownHostException ue) {
            ue.printStackTrace();
            saRequestTaskException = new UnknownHostException("SCS::getUserIdAndTokenValidationInternal()::UnknownHostException network has some problems, " + ue.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            saRequestTaskException = new Exception("SCS::getUserIdAndTokenValidationInternal()::Exception other unknown problems, " + e.getMessage());
        }

        // The exception is thrown only after the catch blocks, so result is never returned
        // alongside a failure.
        if (saRequestTaskException != null) {
            throw saRequestTaskException;
        }

        return result;
    }

    /**
     * This method will only accept hm service flavor authenticate when calling in HM package.
     * Get country code sync
     * @return String country code that get from profile api, null if failed
     */
    public static String getCountryCode(String accessToken, String apiServerUrl, String loginUserId) {
        String resultString = null;
        String requestArgument = "/v2/profile/user/user/" + loginUserId;
        try {
            String appId = SARequestAppInfo.SERVICE_ID.HM.getClientId();
            Bundle requestProperty = new Bundle();
            requestProperty.putString("x-osp-appId", appId);
            requestProperty.putString("Authorization", "Bearer " + accessToken);
            requestProperty.putString("x-osp-userId", loginUserId);
            String parsingContent = SARequestTask(GET_REQ_MODE, apiServerUrl, requestArgument, accessToken, requestProperty);
            resultString = parseCountryCodeFromXML(parsingContent);
        } catch (FileNotFoundException e) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::getCountryCode()::FileNotFoundException, it occurs when server doesn't have token, check it later when the token is valid");
        } catch (UnknownHostException ue) {
            ue.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultString;
    }

    /**
     * Parse the result bundle, and return a boolean
     *
     * @param result bundle to parse
     * @throws Exception if the result is null
     * @return validation result:<br />
     *         true: validation success<br />
     *         false: validation fail<br />
     */
    public static boolean parseValidationFromXML(Bundle result) throws Exception {
        boolean validated = false;

        // A null bundle throws NullPointerException here, as the @throws note allows.
        if (!result.isEmpty()) {
            String authorizeCode = result.getString("authorizeCode");
            String authorizeDesc = result.getString("authorizeDesc");
            String authenticateUserID = result.getString("authenticateUserID");

            // The user id is added to the log only in debuggable builds.
            String printNode = "authorizeCode : " + authorizeCode + "authorizeDesc(Success?) : " + authorizeDesc;
            if (CommonUtils.DEBUGGABLE()) {
                printNode += "authenticateUserID : " + authenticateUserID;
            }
            com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::parseValidationFromXML() " + printNode);
            // Both values must match exactly, including case. The user id plays no part in the
            // decision.
            if ("LIC_2101".equals(authorizeCode) && "SUCCESS".equals(authorizeDesc)) {
                com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::parseValidationFromXML()::validation true");
                validated = true;
            }
        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::parseValidationFromXML() can't get the result data from the xml, some problem happen");
        }

        return validated;
    }

    /**
     * Parse the xml content, and return the country code
     *
     * @param content xml content to parse
     * @throws Exception if the content is null or invalid xml format
     * @return country code, null if it is not found<br />
     */
    public static String parseCountryCodeFromXML(String content) throws Exception {
        if (CommonUtils.DEBUGGABLE()) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::parseCountryCodeFromXML()::content = " + content);
        }

        String countryCode = null;
        Bundle result = parseSAResult(content, "countryCode");
        // parseSAResult never returns null, so only emptiness needs checking.
        if (!result.isEmpty()) {
            countryCode = result.getString("countryCode");
        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::parseCountryCodeFromXML() can't get the result data from the xml, some problem happen");
        }

        return countryCode;
    }

    /**
     * Generate server url given url type
     */
    public static String getServerUrlFromToken(int type, String accessToken) {
        // The token's first letter, case-insensitive, overrides the type. a–c give "us-auth2" and
        // g, h, j give "eu-auth2". d–f prefix "cn-" to the type's prefix. Examples with
        // URL_TYPE_API: token "Bxx" gives "us-auth2.samsungosp.com", "exx" gives
        // "cn-api.samsungosp.com", and "zxx" gives "api.samsungosp.com".
        String urlprefix = "";
        String commonDomainSuffix = ".samsungosp.com";

        switch (type) {
            case URL_TYPE_API:
                urlprefix = "api";
                break;
            case URL_TYPE_AUTH:
                urlprefix = "auth";
                break;
            // An unknown type drops the domain suffix. The result is then "" or a bare prefix such
            // as "us-auth2" or "cn-".
            default:
                commonDomainSuffix = "";
                break;
        }
        if (!TextUtils.isEmpty(accessToken)) {
            char c = accessToken.toLowerCase().charAt(0);
            if (c == 'a' || c == 'b' || c == 'c') {
                urlprefix = "us-auth2";
            } else if (c == 'd' || c == 'e' || c == 'f') {
                urlprefix = "cn-" + urlprefix;
            } else if (c == 'g' || c == 'h' || c == 'j') {
                urlprefix = "eu-auth2";
            }
        }
        com.samsung.android.hostmanager.log.Log.d(TAG, "getServerUrlFromToken() type : " + type + " prefix : " + urlprefix);
        return urlprefix + commonDomainSuffix;
    }

    /**
     * Request Task handle, will return the result on the call thread sync
     */
    private static String SARequestTask(int type, String apiServerUrl, String requestArgument, String accessToken, Bundle properties) throws Exception {
        String resultString = null;

        boolean threadFailed = false;
        Exception threadException = null;

        HttpURLConnection httpURLConnection = null;
        InputStream istream = null;
        OutputStream outputStream = null;

        // With a token but no server URL, the host is derived from the token's first letter. A
        // caller-supplied URL always takes precedence.
        if (!TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(apiServerUrl)) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::getUserIdAndTokenValidation() apiServerUrl is empty, get urls form token prefix rules");
            apiServerUrl = getServerUrlFromToken(URL_TYPE_API, accessToken);
        }

        try {
            // requestArgument starts with "/", so it is appended directly after the host.
            String apiUrlStr = "https://" + apiServerUrl + requestArgument;
            if (CommonUtils.DEBUGGABLE()) {
                // the request argument may carry the token, so only the host is logged
                com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::SARequestTask() starts... accessToken = #### URL = https://" + apiServerUrl);
            } else {
                com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::SARequestTask() starts... accessToken = #### api_server_url = " + apiServerUrl);
            }
            URL apiUrl = new URL(apiUrlStr);
            httpURLConnection = (HttpURLConnection) apiUrl.openConnection();
        } catch (Exception e) {
            threadException = e;
            threadFailed = true;
            e.printStackTrace();
        }

        if (httpURLConnection != null) {
            switch (type) {
                case GET_REQ_MODE:
                    try {
                        // Only the GET path sets a connect timeout, 10 000 ms. POST keeps the
                        // connection's default.
                        httpURLConnection.setConnectTimeout(1000 * 10);
                        httpURLConnection.setRequestMethod("GET");

                        // Each bundle entry becomes a request header, with the key as header name
                        // and its string value.
                        for (String key : properties.keySet()) {
                            httpURLConnection.setRequestProperty(key, properties.getString(key));
                        }
                    } catch (Exception e) {
                        threadException = e;
                        threadFailed = true;
                        e.printStackTrace();
                    }
                break;
                case POST_REQ_MODE:
                    try {
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoOutput(true);

                        // In POST mode the same bundle is sent form-encoded in the body instead of
                        // as headers.
                        Uri.Builder builder = new Uri.Builder();
                        for (String key : properties.keySet()) {
                            builder.appendQueryParameter(key, properties.getString(key));
                        }
                        String query = builder.build().getEncodedQuery();

                        outputStream = httpURLConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(outputStream, "UTF-8"));
                                writer.write(query);
                                writer.flush();
                                writer.close();
                    } catch (Exception e) {
                        threadException = e;
                        threadFailed = true;
                        e.printStackTrace();
                    }
                break;
            }
        }

        if (!threadFailed && httpURLConnection != null) {
            try {
                // For 404 and 410 responses HttpURLConnection throws FileNotFoundException here.
                // Callers read that as the server not knowing the token. Read errors are recorded
                // but do not set threadFailed, because nothing runs after this step except
                // cleanup.
                istream = httpURLConnection.getInputStream();
                @SuppressWarnings("resource")
                Scanner responseScanner = new Scanner(istream, "UTF-8").useDelimiter("\\A");
                resultString = responseScanner.hasNext() ? responseScanner.next() : "";
            } catch (Exception e) {
                threadException = e;
                e.printStackTrace();
            }
        }

        // Cleanup runs on every path. Any recorded exception is rethrown only after the connection
        // is dropped and both streams are closed.
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }

        try {
            if (istream != null) {
                istream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (threadException != null) {
            throw threadException;
        }

        return resultString;
    }

    /**
     * Parse the return xml content and store the info inside a bundle
     *
     * @param validationResponse xml data returns from SA server
     * @return a bundle of one xml packet, please note that the return bundle may be empty if it cannot find keys you need
     * @throws Exception cannot be parsed employ a invalid xml content or some system error occur
     */
    private static Bundle parseSAResult(String validationResponse, String... parseKeys) throws Exception {
        if (CommonUtils.DEBUGGABLE()) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::parseSAResult()::content = " + validationResponse);
        }

        StringReader contentReader = null;

        Bundle resultBundle = new Bundle();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // StringReader rejects null content with a NullPointerException, so a null response
            // surfaces as an exception and never as an empty bundle.
            contentReader = new StringReader(validationResponse);
            xpp.setInput(contentReader);

            // Every start tag whose name is in parseKeys stores its text, and a later tag with the
            // same name overwrites the earlier value. nextText() moves the parser to the matching
            // end tag and throws if the element holds child elements. The bundle stays empty when
            // no key is found.
            for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String curTagName = xpp.getName();
                    for (String str : parseKeys) {
                        if (TextUtils.equals(curTagName, str)) {
                            resultBundle.putString(str, xpp.nextText());
                        }
                    }
                }
            }
        } finally {
            if (contentReader != null) {
                contentReader.close();
            }
        }

        return resultBundle;
    }
}
