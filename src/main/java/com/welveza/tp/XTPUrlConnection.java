/*
 * Wraps a single HttpURLConnection or HttpsURLConnection to the server URL that XDB returns for
 * index 1, choosing plain HTTP or TLS from the protocol type passed to the outer constructor. The
 * outer object builds at most one of the two inner wrappers, and the other field stays null, so
 * callers must know the type before using either field. Each wrapper opens its connection, through
 * the shared outer proxy when XTPAdapter reports one, and sets a read timeout. Callers then use
 * setMakeHeader to apply the method and headers from an XTPHttpObj before connect and
 * getInputStream. Most failures are logged and swallowed, so callers see nulls, zero codes or
 * XTP_RET_SEND_FAIL instead of exceptions.
 */
package com.welveza.tp;

import android.text.TextUtils;

import com.welveza.db.file.XDB;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XFOTAInterface;
import com.welveza.interfaces.XTPInterface;
import com.sec.android.fotaprovider.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Implementing the three interfaces brings in the unqualified constants used below, such as
 * XTP_TYPE_HTTP, XTP_RECEIVE_TIME_OUT, the header names and the XTP_RET_* codes.
 */
public class XTPUrlConnection implements XTPInterface, XDMInterface, XFOTAInterface {

    /**
     * Compared only against XTP_TYPE_HTTP; any other value selects the HTTPS wrapper.
     */
    private int m_nType;
    /**
     * Read by both inner constructors, but used only when XTPAdapter.xtpAdpGetIsProxy() is true.
     */
    private Proxy m_Proxy;

    /**
     * Only one of these two fields is assigned, by setUrlConnection; both stay null if the server
     * URL lookup throws.
     */
    public XTPHttpUrlConnection m_HttpUrlConnection;
    public XTPHttpsUrlConnection m_HttpsUrlConnection;



    /**
     * The proxy is stored before setUrlConnection runs because the inner constructors read m_Proxy
     * while opening the connection.
     */
    XTPUrlConnection(int nType, Proxy proxy) {
        m_nType = nType;
        m_Proxy = proxy;
        setUrlConnection();
    }


    private int getProtocolType() {
        return m_nType;

    }


    /**
     * An exception from XDB.xdbGetServerUrl is logged and leaves both wrapper fields null; inner
     * constructor failures are caught inside those constructors instead.
     */
    private void setUrlConnection() {
        try {
            if (getProtocolType() == XTP_TYPE_HTTP)
                m_HttpUrlConnection = new XTPHttpUrlConnection(XDB.xdbGetServerUrl(1));
            else
                m_HttpsUrlConnection = new XTPHttpsUrlConnection(XDB.xdbGetServerUrl(1));
        } catch (Exception e) {
            Log.E(e.toString());
        }
    }

    /**
     * Non-static inner class, so it reaches the enclosing instance's m_Proxy.
     */
    public class XTPHttpUrlConnection {
        private HttpURLConnection m_HttpUrlconn;
        /**
         * Holds the URL as first requested; getCheckRedirection compares its host with the
         * connection's current URL.
         */
        private URL m_HttpResponseUrl;
        /**
         * Set and read only through setHttpMakeHeaderCheck and getHttpMakeHeaderCheck;
         * setMakeHeader never changes it.
         */
        private boolean bHttpMakeHeader = false;

        /**
         * A malformed URL or a failed openConnection is logged, and m_HttpUrlconn then stays null,
         * so later calls that dereference it throw NullPointerException.
         */
        XTPHttpUrlConnection(String szUrl) {
            try {
                m_HttpResponseUrl = new URL(szUrl);
                if (XTPAdapter.xtpAdpGetIsProxy()) {
                    // An https URL still passes this cast because HttpsURLConnection extends
                    // HttpURLConnection; a non-HTTP scheme raises ClassCastException, which the
                    // catch below logs.
                    m_HttpUrlconn = (HttpURLConnection) m_HttpResponseUrl.openConnection(m_Proxy);
                } else {
                    m_HttpUrlconn = (HttpURLConnection) m_HttpResponseUrl.openConnection();
                }
                // Only the read timeout is fixed here; the connect timeout is left for callers to
                // set through setConnectTimeout.
                m_HttpUrlconn.setReadTimeout(XTP_RECEIVE_TIME_OUT); // read time out
            } catch (Exception e) {
                Log.E(e.toString());
            }
        }

        public HttpURLConnection getConnection() {
            return m_HttpUrlconn;
        }

        /**
         * Returns null when the stream cannot be opened, for example when HttpURLConnection throws
         * an IOException for an error status, so callers must check for null.
         */
        public InputStream getInputStream() {
            InputStream inputStream = null;
            try {
                inputStream = m_HttpUrlconn.getInputStream();
            } catch (Exception e) {
                Log.E(e.toString());
            }
            return inputStream;
        }


        /**
         * Swaps the wrapped connection without touching m_HttpResponseUrl, so redirection checks
         * still compare against the URL from construction.
         */
        public void setConnnection(HttpURLConnection httpUrlconn) {
            m_HttpUrlconn = httpUrlconn;
        }


        public void disconnect() {
            m_HttpUrlconn.disconnect();
        }

        /**
         * Unlike most wrappers here, this one lets the IOException reach the caller.
         */
        public void connect() throws IOException {
            m_HttpUrlconn.connect();
        }


        public void setRequsetProperty(String key, String value) {
            m_HttpUrlconn.setRequestProperty(key, value);
        }


        /**
         * A ProtocolException, for an unknown method or a call after connecting, is only logged,
         * and the connection keeps its previous method.
         */
        public void setRequestMethod(String method) {
            try {
                m_HttpUrlconn.setRequestMethod(method);
            } catch (Exception e) {
                Log.E(e.toString());
            }
        }


        public void setConnectTimeout(int timeout) {
            m_HttpUrlconn.setConnectTimeout(timeout);
        }

        /**
         * Compares only host names: a move to another path or port on the same host still returns
         * true, and a different host returns false.
         */
        public boolean getCheckRedirection() {
            Log.I("");
            boolean bRet = false;
            String url1 = m_HttpResponseUrl.getHost();
            String url2 = m_HttpUrlconn.getURL().getHost();

            if (url1.equals(url2)) {
                bRet = true;
            }

            Log.I("getCheckRedirection = " + bRet);
            return bRet;
        }

        /**
         * Returns 0 when getResponseCode throws, and HttpURLConnection itself gives -1 for a
         * response that is not valid HTTP, so callers should treat both as failure.
         */
        public int getResponseCode() {
            int nCode = 0;

            try {
                nCode = m_HttpUrlconn.getResponseCode();
            } catch (Exception e) {
                Log.E(e.toString());
            }
            return nCode;
        }

        /**
         * Applies the request method and headers to the unconnected connection and builds a text
         * copy of the same header only for logging. It must run before connect, because
         * setRequestProperty throws IllegalStateException once connected, and this method turns
         * that into XTP_RET_SEND_FAIL.
         */
        public int setMakeHeader(XTPHttpObj pHttpObj, int nDataSize, int nAppId) {
            Log.I("");

            String szMode = null;
            String szPath = null;
            String szVersion = null;
            StringBuilder szResult = new StringBuilder();

            szMode = pHttpObj.m_szHttpOpenMode;

            // An empty method fails at once, before the connection is changed.
            if (TextUtils.isEmpty(szMode)) {
                return XTP_RET_SEND_FAIL;

            }

            try {
                // setRequestMethod swallows its own errors, so a rejected method does not reach
                // the catch below, and the log would still show szMode.
                setRequestMethod(szMode);

                szResult.append(szMode);

                // For example, mode POST, URI /dm and version HTTP/1.1 give the line POST /dm
                // HTTP/1.1; with no URI the log line becomes POST HTTP/1.1.
                if (!TextUtils.isEmpty(pHttpObj.m_szRequestUri)) {
                    szPath = pHttpObj.m_szRequestUri;
                    szResult.append(" ").append(szPath);
                } else {
                    Log.I("PATH is NULL. Checking the pHttpObj->pRequestUri");
                }

                szResult.append(" ");

                if (!TextUtils.isEmpty(pHttpObj.m_szHttpVersion)) {
                    szVersion = pHttpObj.m_szHttpVersion;
                    szResult.append(szVersion);
                }

                szResult.append("\r\n");

                // Cache-Control, Accept-Language, Accept-Charset and Content-Length are always
                // set; the other headers only when their XTPHttpObj field is non-empty.
                String key = XTP_HTTP_CACHE_CONTROL;
                String value = XTP_HTTP_CACHE_CONTROL_MODE;
                m_HttpUrlconn.setRequestProperty(key, value);
                szResult.append(key).append(": ").append(value).append("\r\n");

                if (!TextUtils.isEmpty(pHttpObj.m_szHttpConnection)) {
                    key = XTP_HTTP_CONNECTION;
                    value = pHttpObj.m_szHttpConnection;
                    m_HttpUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                if (!TextUtils.isEmpty(pHttpObj.m_szHttpUserAgent)) {
                    key = XTP_HTTP_USER_AGENT;
                    value = pHttpObj.m_szHttpUserAgent;
                    m_HttpUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                if (!TextUtils.isEmpty(pHttpObj.m_szHttpAccept)) {
                    key = XTP_HTTP_ACCEPT;
                    value = pHttpObj.m_szHttpAccept;
                    m_HttpUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                key = XTP_HTTP_ACCEPT_LANGUAGE;
                value = XTP_HTTP_LANGUAGE;
                m_HttpUrlconn.setRequestProperty(key, value);
                szResult.append(key).append(": ").append(value).append("\r\n");

                key = XTP_HTTP_ACCEPT_CHARSET;
                value = "utf-8";
                m_HttpUrlconn.setRequestProperty(key, value);
                szResult.append(key).append(": ").append(value).append("\r\n");

                if (!TextUtils.isEmpty(pHttpObj.m_szServerAddr)) {
                    key = XTP_HTTP_HOST;
                    // Address srv with port 443 gives srv:443; the port is appended even when it
                    // is the scheme's default.
                    value = pHttpObj.m_szServerAddr + ":" + pHttpObj.nServerPort;
                    m_HttpUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                if (!TextUtils.isEmpty(pHttpObj.m_szHttpMimeType)) {
                    key = XTP_HTTP_CONTENT_TYPE;
                    value = pHttpObj.m_szHttpMimeType;
                    m_HttpUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                if (!TextUtils.isEmpty(pHttpObj.m_szHttpcookie)) {
                    key = XTP_HTTP_COOKIE;
                    value = pHttpObj.m_szHttpcookie;
                    m_HttpUrlconn.setRequestProperty(key, value);
                    // The cookie value is kept out of the logged header
                    szResult.append(key).append(": ").append("####Hidden#####").append("\r\n");
                }

                if (!TextUtils.isEmpty(pHttpObj.m_szContentRange)) {
                    key = XTP_HTTP_RANGE;
                    // Open-ended range: a m_szContentRange of 1024 gives bytes=1024-, which asks
                    // for everything from byte offset 1024 to the end.
                    value = "bytes=" + pHttpObj.m_szContentRange + "-";
                    m_HttpUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                key = XTP_HTTP_CONTENT_LENGTH;
                // Sent for every request, including a size of 0.
                value = String.valueOf(nDataSize);
                m_HttpUrlconn.setRequestProperty(key, value);
                szResult.append(key).append(": ").append(value).append("\r\n");

                // The HMAC bytes are decoded with the platform default charset and kept out of the
                // logged text. The field is cleared after use, so a later setMakeHeader call on
                // the same object does not resend it unless it is set again.
                if ((pHttpObj.pHmacData != null) && (pHttpObj.pHmacData.length != 0)) {
                    String hMAC = new String(pHttpObj.pHmacData, Charset.defaultCharset());
                    key = XTP_HTTP_X_SYNCML_HMAC;
                    m_HttpUrlconn.setRequestProperty(key, hMAC);
                    pHttpObj.pHmacData = null;
                }

                szResult.append("\r\n");
                // Make sure to hide the HTTP URI and server address.
                String getHeader = szResult.toString();
                // String.replace swaps every literal occurrence, so the value is masked in the
                // request line and anywhere else it appears, such as inside the Host line.
                if (!TextUtils.isEmpty(pHttpObj.m_szRequestUri)) {
                    getHeader = getHeader.replace(pHttpObj.m_szRequestUri, "####Hidden#####");
                }

                if (!TextUtils.isEmpty(pHttpObj.m_szServerAddr)) {
                    getHeader = getHeader.replace(pHttpObj.m_szServerAddr, "####Hidden#####");
                }

                Log.H("\r\n [_____Make Header_____]\r\n" + getHeader);

                return XTP_RET_OK;

            } catch (Exception e) {
                // Any other runtime exception, such as IllegalStateException from an
                // already-connected connection, is logged and reported as XTP_RET_SEND_FAIL.
                Log.E(e.toString());
                return XTP_RET_SEND_FAIL;
            }

        }


        /**
         * Lets callers record whether headers were built; nothing in this class reads the flag.
         */
        public void setHttpMakeHeaderCheck(boolean bCheck) {
            bHttpMakeHeader = bCheck;
        }

        public boolean getHttpMakeHeaderCheck() {
            Log.I("setMakeHeader Check : " + bHttpMakeHeader);
            return bHttpMakeHeader;
        }

    }

    /**
     * Mirrors XTPHttpUrlConnection but adds a TLS socket factory, catches only ProtocolException
     * in setRequestMethod, and does not log in getCheckRedirection or the header-check getter.
     */
    public class XTPHttpsUrlConnection {

        private HttpsURLConnection m_HttpsUrlconn;
        private URL m_HttpsResponseUrl;
        /**
         * Stays null when the TLS context cannot be created or initialised.
         */
        private SSLSocketFactory m_SSLFactory;
        private boolean bHttpsMakeHeader = false;


        XTPHttpsUrlConnection(String szUrl) {

            try {
                Log.I("XTPHttpsUrlConnection Set Https Mode");

                m_HttpsResponseUrl = new URL(szUrl);
                if (XTPAdapter.xtpAdpGetIsProxy()) {
                    // An http URL here yields a plain HttpURLConnection, so this cast throws
                    // ClassCastException, which the outer catch logs, leaving m_HttpsUrlconn null.
                    m_HttpsUrlconn = (HttpsURLConnection) m_HttpsResponseUrl.openConnection(m_Proxy);
                } else {
                    m_HttpsUrlconn = (HttpsURLConnection) m_HttpsResponseUrl.openConnection();
                }

                try {
                    // The null key-manager argument lets the security provider choose its default,
                    // and server certificates are judged by XTPAdapter.XTPTrustManager instead of
                    // the platform's default trust manager.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    if (sslContext != null) {
                        try {
                            sslContext.init(null, new TrustManager[]{new XTPAdapter.XTPTrustManager(null)}, new SecureRandom());
                            // setSessionTimeout takes seconds, so sessions cached by this context
                            // may be resumed for up to 60000 seconds, about 16.7 hours.
                            sslContext.getClientSessionContext().setSessionTimeout(60000);
                            m_SSLFactory = sslContext.getSocketFactory();
                        } catch (KeyManagementException e) {
                            Log.E("KeyManagementException : " + e.toString());
                        }
                    }
                } catch (NoSuchAlgorithmException nsae) {
                    Log.E("NoSuchAlgorithmException : " + nsae.toString());
                }
                // If TLS setup failed, m_SSLFactory is null and setSSLSocketFactory throws
                // IllegalArgumentException. The outer catch handles it, so the read timeout on the
                // next line is then skipped too.
                m_HttpsUrlconn.setSSLSocketFactory(m_SSLFactory);
                m_HttpsUrlconn.setReadTimeout(XTP_RECEIVE_TIME_OUT); // read time out
            } catch (Exception e) {
                Log.E("Exception : " + e.toString());
            }

        }

        /**
         * Returned as the HttpURLConnection supertype so callers can handle both wrappers alike.
         */
        public HttpURLConnection getConnection() {
            return m_HttpsUrlconn;
        }

        public InputStream getInputStream() {
            InputStream inputStream = null;
            try {
                inputStream = m_HttpsUrlconn.getInputStream();
            } catch (Exception e) {
                Log.E(e.toString());
            }
            return inputStream;
        }


        /**
         * Replaces the connection but keeps the socket factory and URL chosen in the constructor,
         * so a new connection needs its own factory set by the caller.
         */
        public void setConnnection(HttpsURLConnection httpsUrlconn) {
            m_HttpsUrlconn = httpsUrlconn;
        }

        public void disconnect() {
            m_HttpsUrlconn.disconnect();
        }

        public void connect() throws IOException {
            m_HttpsUrlconn.connect();
        }


        public void setRequsetProperty(String key, String value) {
            m_HttpsUrlconn.setRequestProperty(key, value);

        }

        /**
         * Only ProtocolException is caught here. An IllegalStateException after connecting
         * propagates, and inside setMakeHeader it ends in XTP_RET_SEND_FAIL.
         */
        public void setRequestMethod(String method) {
            try {
                m_HttpsUrlconn.setRequestMethod(method);
            } catch (ProtocolException e) {
                Log.E("ProtocolException : " + e.toString());
            }

        }

        /**
         * Same host-only comparison as the HTTP wrapper, without logging; it throws
         * NullPointerException if the constructor left the connection null.
         */
        public boolean getCheckRedirection() {
            boolean bRet = false;
            String url1 = m_HttpsResponseUrl.getHost();
            String url2 = m_HttpsUrlconn.getURL().getHost();

            if (url1.equals(url2)) {
                bRet = true;
            }

            return bRet;
        }

        public void setConnectTimeout(int timeout) {
            m_HttpsUrlconn.setConnectTimeout(timeout);

        }

        /**
         * Same header building and log masking as the HTTP version. Because setRequestMethod here
         * catches only ProtocolException, an IllegalStateException from it returns
         * XTP_RET_SEND_FAIL instead of being ignored.
         */
        public int setMakeHeader(XTPHttpObj pHttpsObj, int nDataSize, int nAppId) {
            Log.I("");

            String szMode = null;
            String szPath = null;
            String szVersion = null;
            StringBuilder szResult = new StringBuilder();

            szMode = pHttpsObj.m_szHttpOpenMode;

            if (TextUtils.isEmpty(szMode)) {
                return XTP_RET_SEND_FAIL;
            }

            try {
                setRequestMethod(szMode);

                szResult.append(szMode);

                if (!TextUtils.isEmpty(pHttpsObj.m_szRequestUri)) {
                    szPath = pHttpsObj.m_szRequestUri;
                    szResult.append(" ").append(szPath);
                } else {
                    Log.I("PATH is NULL. Checking the pHttpObj->pRequestUri");
                }

                szResult.append(" ");

                if (!TextUtils.isEmpty(pHttpsObj.m_szHttpVersion)) {
                    szVersion = pHttpsObj.m_szHttpVersion;
                    szResult.append(szVersion);
                }

                szResult.append("\r\n");

                String key = XTP_HTTP_CACHE_CONTROL;
                String value = XTP_HTTP_CACHE_CONTROL_MODE;
                m_HttpsUrlconn.setRequestProperty(key, value);
                szResult.append(key).append(": ").append(value).append("\r\n");

                if (!TextUtils.isEmpty(pHttpsObj.m_szHttpConnection)) {
                    key = XTP_HTTP_CONNECTION;
                    value = pHttpsObj.m_szHttpConnection;
                    m_HttpsUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                if (!TextUtils.isEmpty(pHttpsObj.m_szHttpUserAgent)) {
                    key = XTP_HTTP_USER_AGENT;
                    value = pHttpsObj.m_szHttpUserAgent;
                    m_HttpsUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                if (!TextUtils.isEmpty(pHttpsObj.m_szHttpAccept)) {
                    key = XTP_HTTP_ACCEPT;
                    value = pHttpsObj.m_szHttpAccept;
                    m_HttpsUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                key = XTP_HTTP_ACCEPT_LANGUAGE;
                value = XTP_HTTP_LANGUAGE;
                m_HttpsUrlconn.setRequestProperty(key, value);
                szResult.append(key).append(": ").append(value).append("\r\n");

                key = XTP_HTTP_ACCEPT_CHARSET;
                value = "utf-8";
                m_HttpsUrlconn.setRequestProperty(key, value);
                szResult.append(key).append(": ").append(value).append("\r\n");

                if (!TextUtils.isEmpty(pHttpsObj.m_szServerAddr)) {
                    key = XTP_HTTP_HOST;
                    value = pHttpsObj.m_szServerAddr + ":" + pHttpsObj.nServerPort;
                    m_HttpsUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                if (!TextUtils.isEmpty(pHttpsObj.m_szHttpMimeType)) {
                    key = XTP_HTTP_CONTENT_TYPE;
                    value = pHttpsObj.m_szHttpMimeType;
                    m_HttpsUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                if (!TextUtils.isEmpty(pHttpsObj.m_szHttpcookie)) {
                    key = XTP_HTTP_COOKIE;
                    value = pHttpsObj.m_szHttpcookie;
                    m_HttpsUrlconn.setRequestProperty(key, value);
                    // The cookie value is kept out of the logged header
                    szResult.append(key).append(": ").append("####Hidden#####").append("\r\n");
                }

                if (!TextUtils.isEmpty(pHttpsObj.m_szContentRange)) {
                    key = XTP_HTTP_RANGE;
                    value = "bytes=" + pHttpsObj.m_szContentRange + "-";
                    m_HttpsUrlconn.setRequestProperty(key, value);
                    szResult.append(key).append(": ").append(value).append("\r\n");
                }

                key = XTP_HTTP_CONTENT_LENGTH;
                value = String.valueOf(nDataSize);
                m_HttpsUrlconn.setRequestProperty(key, value);
                szResult.append(key).append(": ").append(value).append("\r\n");

                // Sent without appearing in the log, and cleared so it is used for one header
                // build only.
                if ((pHttpsObj.pHmacData != null) && (pHttpsObj.pHmacData.length != 0)) {
                    String hMAC = new String(pHttpsObj.pHmacData, Charset.defaultCharset());
                    key = XTP_HTTP_X_SYNCML_HMAC;
                    m_HttpsUrlconn.setRequestProperty(key, hMAC);
                    pHttpsObj.pHmacData = null;
                }

                szResult.append("\r\n");
                // Make sure to hide the HTTP URI and server address.
                String getHeader = szResult.toString();
                // Masks every occurrence of the URI and the server address in the logged copy; the
                // headers actually sent keep the real values.
                if (!TextUtils.isEmpty(pHttpsObj.m_szRequestUri)) {
                    getHeader = getHeader.replace(pHttpsObj.m_szRequestUri, "####Hidden#####");
                }
                if (!TextUtils.isEmpty(pHttpsObj.m_szServerAddr)) {
                    getHeader = getHeader.replace(pHttpsObj.m_szServerAddr, "####Hidden#####");
                }

                Log.H("\r\n [_____Make Header_____]\r\n" + getHeader);

                return XTP_RET_OK;

            } catch (Exception e) {
                Log.E(e.toString());
                return XTP_RET_SEND_FAIL;
            }

        }

        /**
         * Stores a caller-set flag that setMakeHeader never changes.
         */
        public void setHttpsMakeHeaderCheck(boolean bCheck) {
            bHttpsMakeHeader = bCheck;
        }

        /**
         * Returns the flag without logging, unlike the HTTP wrapper's getter.
         */
        public boolean getHttpsMakeHeaderCheck() {
            return bHttpsMakeHeader;
        }

    }
}
