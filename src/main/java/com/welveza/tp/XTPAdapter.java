/*
 * Carries the HTTP and HTTPS traffic of two client slots, index 0 for the device-management
 * session and index 1 for the download session. Traffic goes either over raw sockets with
 * hand-built headers or through the XTPUrlConnection wrapper. xtpAdpInit fills a shared XTPHttpObj
 * from the database and the server URL, and xtpAdpOpen takes the wake and Wi-Fi locks, applies the
 * network policy and opens the transport. The send methods then write requests, the receive
 * methods parse the response header and body back into the same XTPHttpObj, and xtpAdpClose tears
 * everything down. The stored FUMO status picks the path: 200 and 30 select the URL connection,
 * other values the raw socket, while g_HttpObj, the proxy, connected and cookie flags and the wake
 * lock are static and so shared by every instance.
 */
package com.welveza.tp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.welveza.XDMDmUtils;
import com.welveza.adapter.XDMCommonUtils;
import com.welveza.adapter.XDMDevinfAdapter;
import com.welveza.adapter.XDMFeature;
import com.welveza.adapter.XDMTargetAdapter;
import com.welveza.agent.XDMAppProtoNetInfo;
import com.welveza.agent.XDMDebug;
import com.welveza.agent.fota.XFOTADl;
import com.welveza.agent.fota.XFOTADlAgent;
import com.welveza.agent.fota.XFOTADlAgentHandler;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBAdapter;
import com.welveza.db.file.XDBConRefAdp;
import com.welveza.db.file.XDBConRefInfo;
import com.welveza.db.file.XDBFlexibleBuffer;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBProfileAdp;
import com.welveza.db.file.XDBUrlInfo;
import com.welveza.eng.core.XDMHmacData;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XDBInterface;
import com.welveza.interfaces.XDMDefInterface;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XFOTAInterface;
import com.welveza.interfaces.XTPInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.ui.progress.XUIProgressModel;
import com.sec.android.fota.common.Network;
import com.sec.android.fotaprovider.common.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * XTPAdapter class</br>
 * Implement socket for large data</br>
 *
 */
public class XTPAdapter implements XDMDefInterface, XDMInterface, XTPInterface, XEventInterface, XFOTAInterface, XDBInterface {

    /**
     * HTTP proxy built in xtpAdpGetHttpInfo from the connection reference's proxy address and
     * port. It is handed to XTPUrlConnection on the download path, and for plain HTTP through a
     * proxy its address is the raw socket's connect target.
     */
    private Proxy m_conProxy = null;
    /**
     * Download agent handler, created lazily on the first 2xx response while the FUMO status is
     * 30; xtpAdpHttpReceiveData passes each block it reads to it for writing into the firmware
     * file.
     */
    private XFOTADlAgentHandler m_dlhandler = null;
    /**
     * HMAC fields parsed from the last response header, or null when that header had none;
     * xtpAdpGetCurHMACData hands it out.
     */
    private XDMHmacData m_HMacData = null;
    /**
     * Body length of the response being read: the Content-Length for a fixed-length body, or the
     * byte count collected for a chunked one; 0 when no positive length is known.
     */
    private long m_nHttpBodyLength = 0;
    /**
     * Plain TCP socket: the whole connection for HTTP, or the proxy leg under m_SSLSocket when
     * HTTPS is tunnelled through a proxy.
     */
    private Socket m_Socket = null;
    /**
     * TLS socket for HTTPS, either connected straight to the server or layered over m_Socket after
     * a successful CONNECT tunnel.
     */
    private SSLSocket m_SSLSocket = null;
    /**
     * TLS context and its factory are rebuilt on every HTTPS open and dropped in xtpAdpClose.
     */
    private SSLContext m_SSLContext = null;
    private SSLSocketFactory m_SSLFactory = null;
    /**
     * Listener attached before each handshake and detached in xtpAdpClose before the TLS socket
     * closes.
     */
    private XTPAdapter.xtpAdapHandshakeListener m_SSLListener = null;
    /**
     * Buffered streams used by xtpAdpSendData and xtpAdpReceiveData; during the tunnel handshake
     * they briefly hold the unbuffered streams of the proxy socket.
     */
    private InputStream m_Input = null;
    private OutputStream m_Output = null;
    /**
     * Static proxy flag, true until first set; xtpAdpGetIsProxy clears it whenever Wi-Fi is
     * connected, and only xtpAdpSetIsProxy sets it back.
     */
    private static boolean m_bIsProxyServer = true;
    /**
     * Set true at the end of a successful xtpAdpOpen and false by xtpAdpClose.
     */
    private static boolean m_bIsConnected = false;
    /**
     * Session cookie from the last response whose cookie line contained XTP_COOKIE_JSESSIONID. It
     * is static, so it outlives close and reopen, and is copied into the request object by the
     * header parser and by xtpAdpSetHttpObj.
     */
    private static String m_szCookie = null;
    /**
     * Numbers the WBXML debug files; static so numbering continues across instances until
     * xtpAdpResetWBXMLLog.
     */
    private static int m_nHttpDebugCount;
    /**
     * Request header under construction; each make-header method first sets it to the method name
     * and xtpAdpHttpAppendHeader then appends to it, so it must be non-null before any append.
     */
    private String m_szHttpHeaderData = null;
    /**
     * Static partial wake lock shared by xtpAdpOpen, xdmWakelockStart and xtpAdpClose; it is not
     * reference counted, so one release frees it however many acquires came before.
     */
    private static PowerManager.WakeLock m_WakeLock;
    /**
     * Wi-Fi lock taken in xtpAdpOpen and released in xtpAdpClose; unlike the wake lock it belongs
     * to the instance.
     */
    private WifiManager.WifiLock m_WifiLock = null;

    /**
     * Input buffer size for DM traffic on the raw socket; the 32 KB size below replaces it while
     * the FUMO status is 30.
     */
    private static final int INPUTSTREAM_BUFFER_SIZE = 4096;
    private static final int INPUTSTREAM_DOWNLOAD_BUFFER_SIZE = 32768;
    /**
     * Output is buffered in 1 KB but every send ends with a flush, so nothing waits in the buffer
     * between requests.
     */
    private static final int OUTPUTSTREAM_BUFFER_SIZE = 1024;
    /**
     * Fixed receive buffer for chunked DM bodies and the starting size for fixed-length bodies
     * outside a download.
     */
    private static final int RECEIVE_BUFFER_SIZE = 5120;
    /**
     * Download receive buffer: one full input buffer plus 1 KB, 32768 + 1024 = 33792 bytes.
     */
    private static final int RECEIVE_DOWNLOAD_BUFFER_SIZE = INPUTSTREAM_DOWNLOAD_BUFFER_SIZE + 1024;
    /**
     * Capacity of the XDBFlexibleBuffer that collects downloaded blocks before they are written to
     * the firmware file, 64 * 1024 = 65536 bytes.
     */
    private static final int APPEND_SAVED_BUFFER_SIZE = 64 * 1024;

    /**
     * URL connection wrapper, created by xtpAdpOpen for FUMO status 200 or 30 and released in
     * xtpAdpClose; the download send and receive methods work only through it.
     */
    private  XTPUrlConnection m_UrlConnection = null;

    /**
     * Shared per-slot request and response state, two entries indexed by application id; static,
     * so every instance reads and writes the same objects.
     */
    public static XTPHttpObj[] g_HttpObj;
    /**
     * One minute in milliseconds, used for connect timeouts, socket read timeouts and the timed
     * wake lock.
     */
    private final static int TIME_1_MIN_IN_ACTIME = 60 * 1000;

    /**
     * When false, the trust manager skips both certificate checks and the host-name verification
     * after the handshake is skipped too.
     */
    public static boolean XDM_SSL_CHECK = true;

    /**
     * The slot array is created once for the process; later instances reuse it and whatever slots
     * it already holds.
     */
    public XTPAdapter() {
        if (g_HttpObj == null) {
            g_HttpObj = new XTPHttpObj[2];
        }
    }

    /**
     * To initialize XTP Adapter.
     * @param nAppId : client's application identifier
     * @return success or failure of Initialization
     */
    public int xtpAdpInit(int nAppId) {
        int nRet = 0;
        Log.I("xtpAdpInit");
        // An existing slot object is reused, so its request fields are reset by xtpAdpHttpInit
        // rather than by a new allocation.
        if (g_HttpObj[nAppId] == null) {
            g_HttpObj[nAppId] = new XTPHttpObj();
        }
        // Proxy data is fetched before xtpAdpHttpInit reads the connection reference and server
        // URL.
        XDMDmUtils.getInstance().xdmGetProxyData();
        nRet = xtpAdpHttpInit(nAppId);
        // A failed init is only logged here; its code is still returned to the caller.
        if (nRet != XTP_RET_OK) {
            Log.E("xtpAdpHttpInit Fail!!");
        }
        // The download agent's write status is reset on every init, whether or not initialization
        // succeeded.
        XFOTADlAgent.xfotaDlAgentSetWriteStatus(false);
        return nRet;
    }

    /**
     * To make socket connect for open.</br>
     * Create socket and input/output stream.</br>
     * @param nAppId :client's application identifier
     * @return 0 on success, -2 on failure
     * @throws SocketTimeoutException
     */
    public int xtpAdpOpen(int nAppId) throws SocketTimeoutException {
        String szServerAddress = null;
        InetSocketAddress socketAddress;
        int nServerPort = 0;

        // A missing slot is created and initialized here, so a caller may open without calling
        // xtpAdpInit first; a failing init code is returned unchanged.
        if (g_HttpObj[nAppId] == null) {
            int nRet = xtpAdpInit(nAppId);
            if (nRet != XTP_RET_OK) {
                Log.E("xtpAdpInit Fail!!");
                return nRet;
            }
        }

        // The wake lock is taken only if none is held; it and the Wi-Fi lock below stay held after
        // any failing return of this method until xtpAdpClose releases them.
        if (m_WakeLock == null) {
            PowerManager tempManager = (PowerManager) XDMDmUtils.getInstance().xdmGetServiceManager(Context.POWER_SERVICE);
            if (tempManager != null) {
                m_WakeLock = tempManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FotaProvider_TP_open");
                m_WakeLock.setReferenceCounted(false);
                m_WakeLock.acquire();
            } else {
                Log.E("PowerManager is null!!");
                return XTP_RET_CONNECTION_FAIL;
            }
        }
        // A missing Wi-Fi service fails the open after the wake lock was already acquired.
        if (m_WifiLock == null) {
            WifiManager wifiManager = (WifiManager) XDMDmUtils.getInstance().xdmGetServiceManager(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                m_WifiLock = wifiManager.createWifiLock("wifilock");
                m_WifiLock.setReferenceCounted(false);
                m_WifiLock.acquire();
            } else {
                Log.E("WifiManager is null!!");
                return XTP_RET_CONNECTION_FAIL;
            }
        }
        // Starts the connect timer; every return after this point ends it with xtpNetConnEndTimer
        // first.
        new XTPNetConnectTimer(nAppId);
        // Status, the Wi-Fi-only flag and the Wi-Fi state are read once here and reused by both
        // rounds of policy checks below.
        int nStatus = XDBFumoAdp.xdbGetFUMOStatus();
        boolean bWifiOnly = XDB.xdbGetWifiOnlyFlag();
        boolean bWisNetworkConnected = Network.isWiFiNetworkConnected(XDMDmUtils.getContext());
        // Roaming data policy is checked before any socket work; a refusal ends the timer and
        // fails.
        if(XDMDevinfAdapter.xdmDevAdpCheckRoamingDataConnect() == false) {
            XTPNetConnectTimer.xtpNetConnEndTimer();
            return XTP_RET_CONNECTION_FAIL;
        }
        else if (XDMFeature.XDM_FEATURE_WIFI_ONLY_MODEL && (!bWisNetworkConnected))
        {
            Log.I("WIFI_ONLY_MODEL & WIFI-Disconnected");
            XTPNetConnectTimer.xtpNetConnEndTimer();
            return XTP_RET_CONNECTION_FAIL;
        }
        // status 200: download descriptor, status 30: download in progress
        else if (((XDBFumoAdp.xdbGetFUMOWifiOnlyDownload() == false) && (bWifiOnly == false))
                || bWisNetworkConnected || (nStatus != 200
                && nStatus != 30)) {
            // The download size limit is enforced only in the two download states.
            if((XDMDevinfAdapter.xdmWifiDownloadSizeCheck() == true) && ((nStatus == 200) || (nStatus == 30)))
            {
                Log.I("Delta over size - Can not go to DL Session");
                XTPNetConnectTimer.xtpNetConnEndTimer();
                return XTP_RET_CONNECTION_FAIL;
            }
            // Download states use the URL connection built for slot 1's protocol and the proxy,
            // whatever nAppId is; no raw socket and no streams are opened on this path.
            if ((nStatus == 200)
                    || (nStatus == 30)) {
                Log.I("(nStatus == XDL_STATE_DOWNLOAD_DESCRIPTOR || nStatus == XDL_STATE_DOWNLOAD_IN_PROGRESS)");
                m_UrlConnection = new XTPUrlConnection(g_HttpObj[1].protocol, m_conProxy );
            }
            else {
                // HTTP connects to the proxy address when a proxy is in use, otherwise straight to
                // the server, with a one-minute connect timeout.
                if (g_HttpObj[nAppId].protocol == XTP_TYPE_HTTP) {
                    InputStream mInStream;
                    try {
                        SocketAddress proxyAddress;
                        if (xtpAdpGetIsProxy()) {
                            proxyAddress = m_conProxy.address();
                        } else {
                            szServerAddress = g_HttpObj[nAppId].m_szServerAddr;
                            nServerPort = g_HttpObj[nAppId].nServerPort;
                            proxyAddress = new InetSocketAddress(szServerAddress, nServerPort);
                        }
                        m_Socket = new Socket();
                        m_Socket.connect(proxyAddress, TIME_1_MIN_IN_ACTIME);
                        // FUMO status is read again here to pick the larger input buffer for a
                        // running download.
                        if(XDBFumoAdp.xdbGetFUMOStatus() == 30) {
                            mInStream = new BufferedInputStream(m_Socket.getInputStream(), INPUTSTREAM_DOWNLOAD_BUFFER_SIZE);
                        } else {
                            mInStream = new BufferedInputStream(m_Socket.getInputStream(), INPUTSTREAM_BUFFER_SIZE);
                        }
                        OutputStream mOutStream = new BufferedOutputStream(m_Socket.getOutputStream(), OUTPUTSTREAM_BUFFER_SIZE);
                        m_Input = mInStream;
                        m_Output = mOutStream;
                    } catch (Exception e) {
                        Log.E(e.toString());
                        XTPNetConnectTimer.xtpNetConnEndTimer();
                        return XTP_RET_CONNECTION_FAIL;
                    }
                } else if (g_HttpObj[nAppId].protocol == XTP_TYPE_HTTPS) {
                    try {
                        // A fresh TLS context whose only trust manager is XTPTrustManager over the
                        // default trust store; any failure while building it, including one from
                        // the trust manager constructor, fails the open.
                        m_SSLContext = SSLContext.getInstance("TLS");
                        if (m_SSLContext != null) {
                            m_SSLContext.init(null, new javax.net.ssl.TrustManager[]{new XTPAdapter.XTPTrustManager(null)}, new SecureRandom());
                            m_SSLContext.getClientSessionContext().setSessionTimeout(60 * 1000);
                            m_SSLFactory = m_SSLContext.getSocketFactory();
                        }
                    } catch (RuntimeException e) {
                        Log.E("HttpsConnection: failed to initialize the socket factory");
                        XTPNetConnectTimer.xtpNetConnEndTimer();
                        return XTP_RET_CONNECTION_FAIL;
                    } catch (Exception e) {
                        Log.E("HttpsConnection: failed to initialize the socket factory");
                        XTPNetConnectTimer.xtpNetConnEndTimer();
                        return XTP_RET_CONNECTION_FAIL;
                    }
                    // Through a proxy: a plain socket to the proxy, a CONNECT tunnel over it, then
                    // TLS layered on top with autoClose true, so closing m_SSLSocket also closes
                    // m_Socket.
                    if (xtpAdpGetIsProxy() == true) {
                        m_Socket = new Socket();
                        InetSocketAddress proxyAddress = null;
                        String szProxyAddr = g_HttpObj[nAppId].m_szProxyAddr;
                        int nProxyPort = g_HttpObj[nAppId].proxyPort;
                        String szServerAddr = g_HttpObj[nAppId].m_szServerAddr;
                        int nPort = g_HttpObj[nAppId].nServerPort;
                        try {
                            proxyAddress = new InetSocketAddress(szProxyAddr, nProxyPort);
                            m_Socket.connect(proxyAddress, TIME_1_MIN_IN_ACTIME);
                            // A proxy reply other than 200 closes the proxy socket and fails the
                            // open.
                            if (xtpAdpTunnelHandshake(m_Socket, nAppId) != XTP_RET_OK) {
                                m_Socket.close();
                                XTPNetConnectTimer.xtpNetConnEndTimer();
                                return XTP_RET_CONNECTION_FAIL;
                            }
                            m_SSLSocket = (SSLSocket) m_SSLFactory.createSocket(m_Socket, szServerAddr, nPort, true);
                            m_SSLSocket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                            m_SSLListener = new XTPAdapter.xtpAdapHandshakeListener();
                            m_SSLSocket.addHandshakeCompletedListener(m_SSLListener);
                            // The handshake comes before host-name verification so that the
                            // session holding the peer certificate exists; a mismatch throws and
                            // lands in the catch below.
                            m_SSLSocket.startHandshake();
                            xtpAdpVerifyHostName(m_SSLSocket, szServerAddr);
                        } catch (Exception e) {
                            Log.E(e.toString());
                            try {
                                if (m_SSLSocket != null) {
                                    m_SSLSocket.close();
                                }
                            } catch (Exception ex) {
                                Log.E(ex.toString());
                            }
                            XTPNetConnectTimer.xtpNetConnEndTimer();
                            return XTP_RET_CONNECTION_FAIL;
                        }
                    } else {
                        szServerAddress = g_HttpObj[nAppId].m_szServerAddr;
                        nServerPort = g_HttpObj[nAppId].nServerPort;
                        try {
                            // Direct HTTPS: an unconnected TLS socket connected to the server,
                            // then the same read timeout, handshake and host-name check as the
                            // proxy case.
                            m_SSLSocket = (SSLSocket) m_SSLFactory.createSocket();
                            socketAddress = new InetSocketAddress(szServerAddress, nServerPort);
                            m_SSLSocket.connect(socketAddress, TIME_1_MIN_IN_ACTIME);
                            m_SSLSocket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                            m_SSLListener = new XTPAdapter.xtpAdapHandshakeListener();
                            m_SSLSocket.addHandshakeCompletedListener(m_SSLListener);
                            m_SSLSocket.startHandshake();
                            xtpAdpVerifyHostName(m_SSLSocket, szServerAddress);
                        } catch (Exception e) {
                            Log.E(e.toString());
                            try {
                                if (m_SSLSocket != null) {
                                    m_SSLSocket.close();
                                }
                            } catch (Exception ex) {
                                Log.E(ex.toString());
                            }
                            XTPNetConnectTimer.xtpNetConnEndTimer();
                            return XTP_RET_CONNECTION_FAIL;
                        }
                    }
                    // The buffered streams replace the raw proxy streams that
                    // xtpAdpTunnelHandshake left in m_Input and m_Output.
                    InputStream mInStream;
                    try {
                        if(XDBFumoAdp.xdbGetFUMOStatus() == 30) {
                            mInStream = new BufferedInputStream(m_SSLSocket.getInputStream(), INPUTSTREAM_DOWNLOAD_BUFFER_SIZE);
                        } else {
                            mInStream = new BufferedInputStream(m_SSLSocket.getInputStream(), INPUTSTREAM_BUFFER_SIZE);
                        }
                        OutputStream mOutStream = new BufferedOutputStream(m_SSLSocket.getOutputStream(), OUTPUTSTREAM_BUFFER_SIZE);
                        m_Input = mInStream;
                        m_Output = mOutStream;
                    } catch (Exception e) {
                        Log.E(e.toString());
                        XTPNetConnectTimer.xtpNetConnEndTimer();
                        return XTP_RET_CONNECTION_FAIL;
                    }
                } else {
                    Log.E("Other ProtocolType");
                }
            }
        }
        else {
            Log.I("(WIFI_FEATURE or bWifiOnly) & WIFI-Disconnected - Can not go to DL Session");
            XTPNetConnectTimer.xtpNetConnEndTimer();
            return XTP_RET_CONNECTION_FAIL;
        }

        // The policy is checked a second time; the roaming check, the Wi-Fi-only download setting
        // and the size check are queried again with the status and Wi-Fi state read earlier. A
        // refusal here leaves the opened socket for xtpAdpClose.
        if(XDMDevinfAdapter.xdmDevAdpCheckRoamingDataConnect() == false) {
            XTPNetConnectTimer.xtpNetConnEndTimer();
            return XTP_RET_CONNECTION_FAIL;
        }
        else if (XDMFeature.XDM_FEATURE_WIFI_ONLY_MODEL && (!bWisNetworkConnected))
        {
            Log.I("WIFI_ONLY_MODEL & WIFI-Disconnected");
            XTPNetConnectTimer.xtpNetConnEndTimer();
            return XTP_RET_CONNECTION_FAIL;
        }
        else if (((XDBFumoAdp.xdbGetFUMOWifiOnlyDownload() == false) && (bWifiOnly == false))
                || bWisNetworkConnected || (nStatus != 200 
                && nStatus != 30)) {
            if((XDMDevinfAdapter.xdmWifiDownloadSizeCheck() == true) && ((nStatus == 200) || (nStatus == 30)))
            {
                Log.I("Delta over size - Can not go to DL Session");
                XTPNetConnectTimer.xtpNetConnEndTimer();
                return XTP_RET_CONNECTION_FAIL;
            }
            // Only when this second round passes is the connected flag set and success returned.
            XTPNetConnectTimer.xtpNetConnEndTimer();
            xtpAdpSetIsConnected(true);
        }
        else  {
            Log.I("(WIFI_FEATURE or bWifiOnly) & WIFI-Disconnected - Can not go to DL Session");
            XTPNetConnectTimer.xtpNetConnEndTimer();
            return XTP_RET_CONNECTION_FAIL;
        }
        return XTP_RET_OK;
    }

    /**
     * Start connection mode(Tunnel mode).</br>
     * Through the proxy handshake(SSL).
     * @param ConfiguredSocket
     * @param nAppId:client's application identifier
     * @return
     * @throws IOException
     */
    private int xtpAdpTunnelHandshake(Socket ConfiguredSocket, int nAppId) throws IOException {
        String szBuf = null;
        int c, nPos = 0;

        // Rewrites the slot's fields for a CONNECT request and builds its header; a null result
        // here means setting those fields threw.
        szBuf = xtpAdpMakeSSLTunneling(nAppId);
        if(TextUtils.isEmpty(szBuf)) {
            return XTP_RET_INIT_FAIL;
        }
        // The request goes out on the raw proxy socket, and m_Input and m_Output point at it until
        // xtpAdpOpen replaces them with buffered streams.
        m_Output = ConfiguredSocket.getOutputStream();
        byte[] b = szBuf.getBytes(Charset.defaultCharset());
        m_Output.write(b);
        m_Output.flush();
        // At most 200 bytes of the proxy's status line are kept; anything longer is cut before the
        // 200 check.
        byte[] b1 = new byte[200];
        int nLineEnd = 0;
        boolean gotReply = false;
        m_Input = ConfiguredSocket.getInputStream();

        // read the proxy reply until an empty line, keeping only the status line
        while (nLineEnd < 2) {
            c = m_Input.read();
            // End of stream before the blank line closes both streams and fails; the socket itself
            // is closed by xtpAdpOpen on that result.
            if (c < 0) {
                Log.I("Unable to tunnel");
                try {
                    m_Input.close();
                    m_Output.close();
                } catch (Exception e) {
                    Log.E(e.toString());
                }
                return XTP_RET_CONNECTION_FAIL;
            }

            if (c == 10) {
                nLineEnd++;
                gotReply = true;
            } else if (c != 13) {
                // Only bytes before the first LF are stored, so header lines that follow do not
                // reach the status check.
                if (!gotReply && nPos < 200) {
                    b1[nPos++] = (byte) c;
                }
                nLineEnd = 0;
            }
        }

        szBuf = new String(b1, 0, nPos, Charset.defaultCharset());
        // Only a 200 reply under HTTP/1.1 or HTTP/1.0 counts as an open tunnel.
        if (!szBuf.startsWith("HTTP/1.1 200") && !szBuf.startsWith("HTTP/1.0 200")) {
            Log.E("Unable to tunnel through Proxy");
            return XTP_RET_CONNECTION_FAIL;
        } else {
            return XTP_RET_OK;
        }
    }

    /**
     * Check that the server certificate matches the host name.
     * @param socket : SSL socket after the handshake
     * @param szHost : expected host name
     * @throws SSLPeerUnverifiedException
     */
    private static void xtpAdpVerifyHostName(SSLSocket socket, String szHost) throws SSLPeerUnverifiedException {
        // Uses the platform's default HostnameVerifier on the session's peer certificate and
        // throws on a mismatch; nothing is checked while XDM_SSL_CHECK is false.
        if (XDM_SSL_CHECK && !HttpsURLConnection.getDefaultHostnameVerifier().verify(szHost, socket.getSession())) {
            throw new SSLPeerUnverifiedException("Host name does not match the certificate");
        }
    }

    /**
     * Append HTTP Header information
     * @param szData : header information
     * @param szName : Header type
     */
    private void xtpAdpHttpAppendHeader(String szData, String szName) {
        // Empty or null values add no line, so optional headers such as the cookie, range or MIME
        // type simply drop out. Otherwise name X and value y append "X: y\r\n".
        if (!TextUtils.isEmpty(szData)) {
            m_szHttpHeaderData = m_szHttpHeaderData.concat(szName);
            m_szHttpHeaderData = m_szHttpHeaderData.concat(": ");
            m_szHttpHeaderData = m_szHttpHeaderData.concat(szData);
            m_szHttpHeaderData = m_szHttpHeaderData.concat("\r\n");
        }
    }

    /**
     * Make HTTP(S) Message
     * @param nContentLength : http message length
     * @param nAppId : profile ID
     * @return http header data
     */
    private String xtpAdpHttpPsrMakeHeader(int nContentLength, int nAppId) {
        String szMethodName, Content_Length, DefaultCharset, DefaultLanguage, Content_Type, szDestPort;
        Log.I("xtpAdpHttpPsrMakeHeader");
        // The request line starts with the slot's open mode; a null or empty mode yields no
        // header, and the caller's send then fails.
        szMethodName = xtpAdpGetHttpOpenMode(nAppId);
        if (TextUtils.isEmpty(szMethodName)) {
            return null;
        }
        m_szHttpHeaderData = szMethodName;

        // The request target is whatever xtpAdpSetHttpObj stored: the full URI when a proxy is
        // used, only the path otherwise.
        if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szRequestUri)) {
            m_szHttpHeaderData = m_szHttpHeaderData.concat(" ");
            m_szHttpHeaderData = m_szHttpHeaderData.concat(g_HttpObj[nAppId].m_szRequestUri);
        } else {
            Log.I("PATH is NULL. Checking the pHttpObj->pRequestUri");
        }

        // The separator is added even without a URI, so such a line reads method, two spaces,
        // version.
        m_szHttpHeaderData = m_szHttpHeaderData.concat(" ");

        if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szHttpVersion)) {
            m_szHttpHeaderData = m_szHttpHeaderData.concat(g_HttpObj[nAppId].m_szHttpVersion);
        }

        szDestPort = null;
        m_szHttpHeaderData = m_szHttpHeaderData.concat("\r\n");

        // Host carries address and port together; host h with port 443 gives "h:443".
        if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szServerAddr)) {
            szDestPort = g_HttpObj[nAppId].m_szServerAddr + ":" + String.valueOf(g_HttpObj[nAppId].nServerPort);
            xtpAdpHttpAppendHeader(szDestPort, XTP_HTTP_HOST);
        }

        // Fixed order of the remaining lines: cache control, connection, user agent, accept,
        // language, charset, then content type and cookie, each skipped when empty.
        xtpAdpHttpAppendHeader(XTP_HTTP_CACHE_CONTROL_MODE, XTP_HTTP_CACHE_CONTROL);
        xtpAdpHttpAppendHeader(g_HttpObj[nAppId].m_szHttpConnection, XTP_HTTP_CONNECTION);
        xtpAdpHttpAppendHeader(g_HttpObj[nAppId].m_szHttpUserAgent, XTP_HTTP_USER_AGENT);
        xtpAdpHttpAppendHeader(g_HttpObj[nAppId].m_szHttpAccept, XTP_HTTP_ACCEPT);

        DefaultLanguage = XTP_HTTP_LANGUAGE;
        xtpAdpHttpAppendHeader(DefaultLanguage, XTP_HTTP_ACCEPT_LANGUAGE);
        DefaultCharset = "utf-8";
        xtpAdpHttpAppendHeader(DefaultCharset, XTP_HTTP_ACCEPT_CHARSET);
        Content_Type = g_HttpObj[nAppId].m_szHttpMimeType;
        xtpAdpHttpAppendHeader(Content_Type, XTP_HTTP_CONTENT_TYPE);
        xtpAdpHttpAppendHeader(g_HttpObj[nAppId].m_szHttpcookie, XTP_HTTP_COOKIE);
        // Content-Length is always sent, "0" for an empty body, since the string form of a number
        // is never empty.
        Content_Length = String.valueOf(nContentLength);
        xtpAdpHttpAppendHeader(Content_Length, XTP_HTTP_CONTENT_LENGTH);

        // A stored range n becomes "bytes=n-", asking for everything from byte n on; 1024 gives
        // "bytes=1024-".
        if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szContentRange)) {
            xtpAdpHttpAppendHeader("bytes=" + g_HttpObj[nAppId].m_szContentRange + "-", XTP_HTTP_RANGE);
        }

        // HMAC bytes are sent once and then cleared, so each request needs xtpAdpSetHttpObj to set
        // them again.
        if (g_HttpObj[nAppId].pHmacData != null && g_HttpObj[nAppId].pHmacData.length != 0) {
            xtpAdpHttpAppendHeader(new String(g_HttpObj[nAppId].pHmacData, Charset.defaultCharset()), XTP_HTTP_X_SYNCML_HMAC);
            g_HttpObj[nAppId].pHmacData = null;
        }

        // The blank line that closes the header.
        m_szHttpHeaderData = m_szHttpHeaderData.concat("\r\n");

        // The logged copy masks the request URI and server address; the returned header is left as
        // built.
        String szLog = m_szHttpHeaderData;
        if(!TextUtils.isEmpty(g_HttpObj[nAppId].m_szRequestUri)) {
            szLog = szLog.replace(g_HttpObj[nAppId].m_szRequestUri, "####Hidden#####");
        }
        if(!TextUtils.isEmpty(g_HttpObj[nAppId].m_szServerAddr)) {
            szLog = szLog.replace(g_HttpObj[nAppId].m_szServerAddr, "####Hidden#####");
        }
        Log.H("\r\n [_____Make Header_____]\r\n" + szLog);
        return m_szHttpHeaderData;
    }

    /**
     * send http message
     * @param nContentLength : message length
     * @param nAppId : profile id
     * @return
     * @throws SocketTimeoutException
     */
    public int xtpAdpHttpSendData(int nContentLength, int nAppId) throws SocketTimeoutException {
        Log.I("");
        // Serves the URL connection path that xtpAdpOpen sets up for FUMO status 200 or 30. It
        // writes no body bytes itself; it sets the request properties and connects.
        if (g_HttpObj[nAppId] == null) {
            return XTP_RET_CONNECTION_FAIL;
        }

        int nRet = 0;
        if (g_HttpObj[nAppId].protocol == XTP_TYPE_HTTP) {
            try {
                // Timeout is set before the send timer starts; an exception from either ends the
                // timer and fails the send.
                m_UrlConnection.m_HttpUrlConnection.setConnectTimeout(TIME_1_MIN_IN_ACTIME);
                new XTPNetSendTimer(nAppId);
            } catch (Exception e) {
                Log.E(e.toString());
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }
            // connect marks the headers as made and properties can no longer be added, so plain
            // HTTP refuses a second send on one connection until xtpAdpClose clears the flag.
            if(m_UrlConnection.m_HttpUrlConnection.getHttpMakeHeaderCheck() == true) {
                Log.I("Cannot set request property after connection is made");
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }
            nRet = m_UrlConnection.m_HttpUrlConnection.setMakeHeader(g_HttpObj[nAppId], nContentLength,nAppId);
            if (nRet != XTP_RET_OK) {
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }
        } else if (g_HttpObj[nAppId].protocol == XTP_TYPE_HTTPS) {
            try {
                m_UrlConnection.m_HttpsUrlConnection.setConnectTimeout(TIME_1_MIN_IN_ACTIME);
                new XTPNetSendTimer(nAppId);
            } catch (Exception e) {
                Log.E(e.toString());
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }
            // HTTPS sets properties only the first time and on later calls goes straight to
            // connect; proxy and direct cases differ only in the tunnel header built in between.
            if (xtpAdpGetIsProxy() == true) {
                if(m_UrlConnection.m_HttpsUrlConnection.getHttpsMakeHeaderCheck() == false) {
                    nRet = m_UrlConnection.m_HttpsUrlConnection.setMakeHeader(g_HttpObj[nAppId], nContentLength, nAppId);
                    if (nRet != XTP_RET_OK) {
                        XTPNetSendTimer.xtpEndTimer();
                        return XTP_RET_SEND_FAIL;
                    }
                }
                String szBuf = xtpAdpHttpPsrMakeSslTunnelHeader(nContentLength, nAppId);
                if (TextUtils.isEmpty(szBuf)) {
                    XTPNetSendTimer.xtpEndTimer();
                    return XTP_RET_SEND_FAIL;
                }
            } else {
                if(m_UrlConnection.m_HttpsUrlConnection.getHttpsMakeHeaderCheck() == false) {
                    nRet = m_UrlConnection.m_HttpsUrlConnection.setMakeHeader(g_HttpObj[nAppId], nContentLength, nAppId);
                    if (nRet != XTP_RET_OK) {
                        XTPNetSendTimer.xtpEndTimer();
                        return XTP_RET_SEND_FAIL;
                    }
                }
            }
        } else {
            Log.E("Other ProtocolType");
            XTPNetSendTimer.xtpEndTimer();
            return XTP_RET_HTTP_RES_FAIL;
        }
        // Logs with no body for the DM slot when WBXML logging is on.
        xtpAdpWBXMLLog(nAppId, null);

        // The made-header flag is set only after connect succeeds, so after a failure a retry may
        // set the properties again.
        try {
            if (g_HttpObj[nAppId].protocol == XTP_TYPE_HTTP) {
                m_UrlConnection.m_HttpUrlConnection.connect();
                m_UrlConnection.m_HttpUrlConnection.setHttpMakeHeaderCheck(true);
            } else {
                m_UrlConnection.m_HttpsUrlConnection.connect();
                m_UrlConnection.m_HttpsUrlConnection.setHttpsMakeHeaderCheck(true);
            }
        } catch(Exception e) {
            Log.E(e.toString());
            XTPNetSendTimer.xtpEndTimer();
            return XTP_RET_SEND_FAIL;
        }
        XTPNetSendTimer.xtpEndTimer();
        // Returns setMakeHeader's result, or 0 when HTTPS skipped it.
        return nRet;
    }

    /**
     * Send data using stream.</br>
     * @param szBuf : Http data
     * @param nLen : value of the Content-Length header
     * @param nAppId : client application identifier
     * @return
     * @throws SocketTimeoutException
     */
    public int xtpAdpSendData(byte[] szBuf, int nLen, int nAppId) throws SocketTimeoutException {
        Log.I("");
        String szHeaderBuffer = null;

        byte[] Buffer = null;
        int nBufferLen = 0;
        int nHeaderLen = 0;
        // Needs the streams set by a raw-socket open and an initialized slot.
        if(m_Output == null || g_HttpObj[nAppId] == null) {
            return XTP_RET_CONNECTION_FAIL;
        }
        try {
            // On a closed BufferedInputStream reset throws IOException, so this pair turns an
            // input side that is already closed into a send failure before anything is written.
            if (m_Input != null) {
                m_Input.mark(1);
                m_Input.reset();
            }
        } catch (IOException e) {
            Log.E(e.toString());
            XTPNetSendTimer.xtpEndTimer();
            return XTP_RET_SEND_FAIL;
        }
        // A null body sends the header alone; for the download slot the body is also logged as
        // text.
        if (szBuf != null) {
            if (nAppId == 1) {
                String szTemp = new String(szBuf, Charset.defaultCharset());
                Log.I("DownloadServer : " + szTemp);
            }
            Buffer = szBuf;
            nBufferLen = Buffer.length;
        } else {
            Buffer = null;
            nBufferLen = 0;
        }
        if (g_HttpObj[nAppId].protocol == XTP_TYPE_HTTP) {
            try {
                // The one-minute read timeout is reapplied before each send; a SocketException
                // fails without writing.
                m_Socket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                new XTPNetSendTimer(nAppId);
            } catch (SocketException e) {
                Log.E(e.toString());
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }

            // Plain HTTP on the raw socket always uses the standard header builder.
            szHeaderBuffer = xtpAdpHttpPsrMakeHeader(nLen, nAppId);

            if (TextUtils.isEmpty(szHeaderBuffer)) {
                Log.I("pHttpHeaderData is null");
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }

        } else if (g_HttpObj[nAppId].protocol == XTP_TYPE_HTTPS) {
            try {
                m_SSLSocket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                new XTPNetSendTimer(nAppId);
            } catch (SocketException e) {
                Log.E(e.toString());
                XTPNetSendTimer.xtpEndTimer();

                return XTP_RET_SEND_FAIL;
            }
            // HTTPS through a proxy uses the tunnel header builder, which writes host:port for a
            // CONNECT mode and the stored URI otherwise; direct HTTPS uses the standard builder.
            if (xtpAdpGetIsProxy() == true) {
                szHeaderBuffer = xtpAdpHttpPsrMakeSslTunnelHeader(nLen, nAppId);
                if (TextUtils.isEmpty(szHeaderBuffer)) {
                    XTPNetSendTimer.xtpEndTimer();
                    return XTP_RET_SEND_FAIL;
                }
            } else {
                szHeaderBuffer = xtpAdpHttpPsrMakeHeader(nLen, nAppId);

                if (TextUtils.isEmpty(szHeaderBuffer)) {
                    XTPNetSendTimer.xtpEndTimer();
                    return XTP_RET_SEND_FAIL;
                }
            }
        } else {
            Log.I("Other ProtocolType");
            XTPNetSendTimer.xtpEndTimer();
            return XTP_RET_HTTP_RES_FAIL;
        }
        xtpAdpWBXMLLog(nAppId, Buffer);

        // Header and body are joined into one array and sent with a single write and flush.
        // Example: a 180-byte header and a 300-byte body give a 480-byte array with the body
        // starting at offset 180.
        byte[] headerBuffer = szHeaderBuffer.getBytes(Charset.defaultCharset());
        nHeaderLen = headerBuffer.length;

        //Copy header and DM message, DL report status.
        byte[] saveSzHeaderBuffer = new byte[nHeaderLen + nBufferLen];
        System.arraycopy(headerBuffer, 0, saveSzHeaderBuffer, 0, headerBuffer.length);

        if (nBufferLen != 0 && Buffer != null) {
            // Encoding the header again gives the same length as headerBuffer, so the body lands
            // right after the header.
            byte[] byteData = szHeaderBuffer.getBytes(Charset.defaultCharset());
            System.arraycopy(Buffer, 0, saveSzHeaderBuffer, byteData.length, nBufferLen);
        }

        OutputStream sendData = m_Output;
        try {
            sendData.write(saveSzHeaderBuffer);
            sendData.flush();
        } catch(IOException e) {
            Log.E(e.toString());
            XTPNetSendTimer.xtpEndTimer();
            return XTP_RET_SEND_FAIL;
        }
        XTPNetSendTimer.xtpEndTimer();
        return XTP_RET_OK;
    }

    /**
     * Make SSL Tunneling data
     * @param nAppId : client application identifier
     * @return
     */
    private String xtpAdpMakeSSLTunneling(int nAppId) {
        try
        {
            // Points the slot at the server URL with the CONNECT method, no HMAC and no range;
            // these values stay in the slot after the tunnel is up.
            xtpAdpSetHttpObj(g_HttpObj[nAppId].m_szServerURL, "", "", XTP_HTTP_METHOD_CONNECT, nAppId);
        } catch (Exception e) {
            Log.E(e.toString());
            return null;
        }
        return xtpAdpHttpMakeSSLTunnelHeader(nAppId);
    }

    /**
     * Make SSL Tunnel header
     * @param nAppId : client application identifier
     * @return
     */
    private String xtpAdpHttpMakeSSLTunnelHeader(int nAppId) {
        // The tunnel request carries Content-Length 0.
        return xtpAdpHttpPsrMakeSslTunnelHeader(0, nAppId);
    }

    /**
     * Make SSL Tunneling HTTP Header
     * @param contentLength : header length
     * @param nAppId : client application identifier
     * @return
     */
    private String xtpAdpHttpPsrMakeSslTunnelHeader(int contentLength, int nAppId) {
        String szMethodName, DestPort, Content_Length, DefaultCharset, DefaultLanguage, Content_Type, ConnectHost;

        Log.I("xtpAdpHttpPsrMakeSslTunnelHeader");
        szMethodName = xtpAdpGetHttpOpenMode(nAppId);
        if (TextUtils.isEmpty(szMethodName)) {
            return null;
        }
        m_szHttpHeaderData = szMethodName;
        ConnectHost = null;
        // A CONNECT request names host:port taken from the request URI instead of a path, as the
        // proxy needs the authority to open the tunnel.
        if (XTP_HTTP_METHOD_CONNECT.equals(g_HttpObj[nAppId].m_szHttpOpenMode)) {
            if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szRequestUri)) {
                m_szHttpHeaderData = m_szHttpHeaderData.concat(" ");
                ConnectHost = XTPHttpUtil.xtpHttpParserServerAddrWithPort(g_HttpObj[nAppId].m_szRequestUri);
                m_szHttpHeaderData = m_szHttpHeaderData.concat(ConnectHost);
            } else {
                Log.I("PATH is NULL. Checking the pHttpObj->pRequestUri");
            }
            m_szHttpHeaderData = m_szHttpHeaderData.concat(" ");
            if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szHttpVersion)) {
                m_szHttpHeaderData = m_szHttpHeaderData.concat(g_HttpObj[nAppId].m_szHttpVersion);
            }

            m_szHttpHeaderData = m_szHttpHeaderData.concat("\r\n");

            if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szServerAddr)) {
                DestPort = g_HttpObj[nAppId].m_szServerAddr + ":" + String.valueOf(g_HttpObj
                        [nAppId].nServerPort);
                xtpAdpHttpAppendHeader(DestPort, XTP_HTTP_HOST);
            }
        }else {
            // Other methods use the stored URI unchanged; from here on both modes emit the same
            // header lines as xtpAdpHttpPsrMakeHeader, in the same order.
            if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szRequestUri)) {
                m_szHttpHeaderData = m_szHttpHeaderData.concat(" ");
                m_szHttpHeaderData = m_szHttpHeaderData.concat(g_HttpObj[nAppId].m_szRequestUri);
            } else {
                Log.I("PATH is NULL. Checking the pHttpObj->pRequestUri");
            }

            m_szHttpHeaderData = m_szHttpHeaderData.concat(" ");

            if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szHttpVersion)) {
                m_szHttpHeaderData = m_szHttpHeaderData.concat(g_HttpObj[nAppId].m_szHttpVersion);
            }

            m_szHttpHeaderData = m_szHttpHeaderData.concat("\r\n");

            if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szServerAddr)) {
                DestPort = g_HttpObj[nAppId].m_szServerAddr + ":" + String.valueOf(g_HttpObj
                        [nAppId].nServerPort);
                xtpAdpHttpAppendHeader(DestPort, XTP_HTTP_HOST);
            }
        }

        xtpAdpHttpAppendHeader(XTP_HTTP_CACHE_CONTROL_MODE, XTP_HTTP_CACHE_CONTROL);
        xtpAdpHttpAppendHeader(g_HttpObj[nAppId].m_szHttpConnection, XTP_HTTP_CONNECTION);
        xtpAdpHttpAppendHeader(g_HttpObj[nAppId].m_szHttpUserAgent, XTP_HTTP_USER_AGENT);
        xtpAdpHttpAppendHeader(g_HttpObj[nAppId].m_szHttpAccept, XTP_HTTP_ACCEPT);
        DefaultLanguage = XTP_HTTP_LANGUAGE;
        xtpAdpHttpAppendHeader(DefaultLanguage, XTP_HTTP_ACCEPT_LANGUAGE);
        DefaultCharset = "utf-8";
        xtpAdpHttpAppendHeader(DefaultCharset, XTP_HTTP_ACCEPT_CHARSET);
        Content_Type = g_HttpObj[nAppId].m_szHttpMimeType;
        xtpAdpHttpAppendHeader(Content_Type, XTP_HTTP_CONTENT_TYPE);
        xtpAdpHttpAppendHeader(g_HttpObj[nAppId].m_szHttpcookie, XTP_HTTP_COOKIE);
        Content_Length = String.valueOf(contentLength);
        xtpAdpHttpAppendHeader(Content_Length, XTP_HTTP_CONTENT_LENGTH);
        if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szContentRange)) {
            xtpAdpHttpAppendHeader("bytes=" + g_HttpObj[nAppId].m_szContentRange + "-", XTP_HTTP_RANGE);
        }
        // As in the standard builder, HMAC bytes go out once and are then cleared.
        if (g_HttpObj[nAppId].pHmacData != null && g_HttpObj[nAppId].pHmacData.length != 0) {
            xtpAdpHttpAppendHeader(new String(g_HttpObj[nAppId].pHmacData, Charset.defaultCharset()), XTP_HTTP_X_SYNCML_HMAC);
            g_HttpObj[nAppId].pHmacData = null;
        }
        m_szHttpHeaderData = m_szHttpHeaderData.concat("\r\n");
        // The log copy masks the URI, the CONNECT target and the server address.
        String szLog = m_szHttpHeaderData;
        if(!TextUtils.isEmpty(g_HttpObj[nAppId].m_szRequestUri)) {
            szLog = szLog.replace(g_HttpObj[nAppId].m_szRequestUri, "####Hidden#####");
        }
        if(!TextUtils.isEmpty(ConnectHost)) {
            szLog = szLog.replace(ConnectHost, "####Hidden#####");
        }
        if(!TextUtils.isEmpty(g_HttpObj[nAppId].m_szServerAddr)) {
            szLog = szLog.replace(g_HttpObj[nAppId].m_szServerAddr, "####Hidden#####");
        }
        Log.H("\r\n [_____SSL Proxy Make Header_____]\r\n" + szLog);
        return m_szHttpHeaderData;
    }

    /**
     * receive data using stream
     * @param thisTemp : receive data
     * @param nAppId : client application identifier
     * @return
     * @throws SocketTimeoutException
     */
    public int xtpAdpReceiveData(ByteArrayOutputStream thisTemp, int nAppId) throws SocketTimeoutException {
        // Reads one response from the raw-socket streams into the slot and, unless a download
        // (status 30) is running, copies the body into thisTemp.
        InputStream mInstream = m_Input;
        Log.I("");
        long nActual = 0;
        int nRet;

        if(mInstream == null) {
            return XTP_RET_CONNECTION_FAIL;
        }

        // Any protocol other than HTTP is handled as HTTPS here, so m_SSLSocket must be set.
        if (g_HttpObj[nAppId].protocol == XTP_TYPE_HTTP) {
            try {
                m_Socket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                new XTPNetRecvTimer(nAppId);
            } catch (SocketException e) {
                Log.E(e.toString());
                Log.I("Time out");
                XTPNetRecvTimer.xtpNetRecvEndTimer();
                return XTP_RET_RECEIVE_FAIL;
            }
        } else {
            try {
                m_SSLSocket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                new XTPNetRecvTimer(nAppId);
            } catch (SocketException e) {
                Log.E(e.toString());
                Log.I("Time out");
                XTPNetRecvTimer.xtpNetRecvEndTimer();
                return XTP_RET_RECEIVE_FAIL;
            }
        }

        // The header parse fills status, length, transfer coding, range, connection and cookie; a
        // thrown exception, such as from a non-numeric Content-Length, becomes a receive failure.
        try {
            nRet = xtpAdpHttpHeaderParser(nAppId, mInstream);
        } catch (Exception e) {
            Log.E(e.toString());
            nRet = XTP_RET_RECEIVE_FAIL;
        }

        // A content-type mismatch during download is returned as its own code rather than as a
        // receive failure.
        if (nRet == XTP_RET_CONTENT_TYPE_FAIL) {
            XTPNetRecvTimer.xtpNetRecvEndTimer();
            return XTP_RET_CONTENT_TYPE_FAIL;
        }
        if (nRet != XTP_RET_OK) {
            XTPNetRecvTimer.xtpNetRecvEndTimer();
            return XTP_RET_RECEIVE_FAIL;
        } else if (g_HttpObj[nAppId].nHttpReturnStatusValue >= 200 && g_HttpObj[nAppId].nHttpReturnStatusValue < 300) {

            // Length rules: a fixed-length body with no Content-Length takes its size from
            // Content-Range, Integer.MAX_VALUE counts as unknown (0), and a chunked body drops any
            // Content-Length it was sent.
            if (g_HttpObj[nAppId].nContentLength == 0 && g_HttpObj[nAppId].nTransferCoding != XTP_CHUNKED) {
                if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szContentRange)) {
                    Log.I("Content-length 0, Content-Range Use");
                    g_HttpObj[nAppId].nContentLength = xtpAdpHttpPsrGetContentLengthByRange(g_HttpObj[nAppId].m_szContentRange);
                }
            } else {
                if (g_HttpObj[nAppId].nContentLength == 0 || g_HttpObj[nAppId].nContentLength == Integer.MAX_VALUE) {
                    g_HttpObj[nAppId].nContentLength = 0;
                }
            }

            if (g_HttpObj[nAppId].nContentLength != 0 && g_HttpObj[nAppId].nTransferCoding == XTP_CHUNKED) {
                g_HttpObj[nAppId].nContentLength = 0;
            }
            // Only a positive length becomes the body length; 0 or the -1 set by init both leave
            // m_nHttpBodyLength at 0.
            if(g_HttpObj[nAppId].nContentLength > 0) {
                m_nHttpBodyLength = g_HttpObj[nAppId].nContentLength;
            } else {
                m_nHttpBodyLength = 0;
            }
            int nStatus = XDBFumoAdp.xdbGetFUMOStatus();
            // Status 30 sets the progress total to the FUMO object size and, unless the progress
            // screen is already on top, posts a download-in-progress UI event with the body
            // length.
            if (nStatus == 30) {
                if (m_dlhandler == null) {
                    m_dlhandler = new XFOTADlAgentHandler();
                }

                XUIProgressModel.getInstance().setTotalDeltaSize(XDBFumoAdp.xdbGetObjectSizeFUMO());

                if (XDMCommonUtils.xdmGetTopActivityName().contains("XUIProgressActivity")) {
                    Log.I("XUIDownloadProgressActivity Activity On");
                } else {
                    XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_IN_PROGRESS, m_nHttpBodyLength, null);
                }
            }

            if (g_HttpObj[nAppId].nTransferCoding == XTP_CHUNKED) {
                Log.I("SYNCMLDM CHUNKED");
                long actual, received;
                int nChunkSize;

                // DM slot: the chunks are appended into one 5120-byte buffer. A chunk larger than
                // the space left fails; for chunks of 3000 and 3000 bytes the second sees 5120 -
                // 3000 = 2120 free and is refused.
                if (nAppId == 0) {
                    g_HttpObj[nAppId].pReceiveBuffer = new byte[RECEIVE_BUFFER_SIZE];
                    received = 0;
                    actual = 0;
                    try {
                        do {
                            nChunkSize = xtpAdpHttpPsrChunkSizeParsing(mInstream);
                            // Size 0 ends the body; an unparsable or missing size line also yields
                            // 0 and ends it the same way.
                            if (nChunkSize <= 0) {
                                break;
                            }
                            if (nChunkSize > g_HttpObj[nAppId].pReceiveBuffer.length - received) {
                                Log.E("chunk size exceeds receive buffer");
                                XTPNetRecvTimer.xtpNetRecvEndTimer();
                                return XTP_RET_RECEIVE_FAIL;
                            }
                            g_HttpObj[nAppId].pChunkBuffer = new byte[nChunkSize];
                            // Reads until the whole chunk is in pChunkBuffer; each piece read is
                            // copied on to pReceiveBuffer at offset received.
                            while (nChunkSize != actual) {
                                nRet = mInstream.read(g_HttpObj[nAppId].pChunkBuffer, (int) actual, nChunkSize - (int) actual);
                                // A -1 before the chunk is complete means a truncated body.
                                if (nRet < 0) {
                                    throw new IOException("unexpected end of stream");
                                }
                                if (nRet > 0) {
                                    byte[] ChunkBuffer = new byte[nRet];
                                    ByteArrayInputStream ChunkTemp = new ByteArrayInputStream(g_HttpObj[nAppId].pChunkBuffer, (int) actual, nRet);
                                    try {
                                        ChunkTemp.read(ChunkBuffer);
                                    } catch (Exception e) {
                                        Log.E(e.toString());
                                    } finally {
                                        try {
                                            ChunkTemp.close();
                                        } catch (Exception e) {
                                            Log.E(e.toString());
                                        }
                                    }
                                    System.arraycopy(ChunkBuffer, 0, g_HttpObj[nAppId].pReceiveBuffer, (int) received, nRet);
                                    actual += nRet;
                                    received += nRet;
                                    Log.I("actual : " + nRet + " ContentBytesRead : " + actual);
                                }
                            }
                            // Consumes the CRLF that follows each chunk's data, so the next read
                            // starts at the next size line.
                            xtpAdpHttpChunkedHeadRead(mInstream);
                            // actual counts bytes within one chunk and restarts at 0 for the next
                            // chunk.
                            actual = 0;
                        } while (true);
                    } catch (IOException e) {
                        Log.E(e.toString());
                        XTPNetRecvTimer.xtpNetRecvEndTimer();
                        return XTP_RET_RECEIVE_FAIL;
                    }
                    m_nHttpBodyLength = received;
                    Log.I("CHUNKED pHttpObj[appId].pReceiveBuffer.length = " + g_HttpObj[nAppId].pReceiveBuffer.length);
                    Log.I("CHUNKED nHttpBodyLength = " + m_nHttpBodyLength);
                    // The body is copied to thisTemp only outside a download; during a download it
                    // stays in the slot's buffer.
                    if (nStatus != 30) {
                        thisTemp.reset();
                        if (m_nHttpBodyLength > 0) {
                            thisTemp.write(g_HttpObj[nAppId].pReceiveBuffer, 0, (int) m_nHttpBodyLength);
                        }
                    }
                } else {
                    // Download slot: outside status 30 a new 5120-byte buffer is made; in status
                    // 30 the existing pReceiveBuffer is reused, and if it is null the first chunk
                    // fails.
                    if (nStatus != 30) {
                        g_HttpObj[nAppId].pReceiveBuffer = new byte[RECEIVE_BUFFER_SIZE];
                        Log.I("DL MODE BUT NOT DOWNLOAD_IN_PROGRESS");
                    }
                    received = 0;
                    try {
                        do {
                            nChunkSize = xtpAdpHttpPsrChunkSizeParsing(mInstream);
                            if (nChunkSize <= 0) {
                                break;
                            }
                            if (g_HttpObj[nAppId].pReceiveBuffer == null
                                    || nChunkSize > g_HttpObj[nAppId].pReceiveBuffer.length - received) {
                                Log.E("chunk size exceeds receive buffer");
                                XTPNetRecvTimer.xtpNetRecvEndTimer();
                                return XTP_RET_RECEIVE_FAIL;
                            }
                            g_HttpObj[nAppId].pChunkBuffer = new byte[nChunkSize];
                            actual = 0;
                            while (nChunkSize != actual) {
                                nRet = mInstream.read(g_HttpObj[nAppId].pChunkBuffer, (int) actual, nChunkSize - (int) actual);
                                if (nRet <= 0) {
                                    throw new IOException("unexpected end of stream");
                                }
                                byte[] ChunkBuffer = new byte[nRet];
                                ByteArrayInputStream ChunkTemp = new ByteArrayInputStream(g_HttpObj[nAppId].pChunkBuffer, (int) actual, nRet);
                                try {
                                    int nRetValue = ChunkTemp.read(ChunkBuffer);
                                    if (nRetValue == -1) {
                                        Log.I("Buff read fail");
                                    }
                                } catch (Exception e) {
                                    Log.E(e.toString());
                                } finally {
                                    try {
                                        ChunkTemp.close();
                                    } catch (Exception e) {
                                        Log.E(e.toString());
                                    }
                                }
                                // For status 230 or 20 the inner loop stops after the first read
                                // without storing it; xtpAdpHttpChunkedHeadRead then reads on up
                                // to the next CRLF.
                                if (nStatus == 230 || nStatus == 20) {
                                    break;
                                }
                                System.arraycopy(ChunkBuffer, 0, g_HttpObj[nAppId].pReceiveBuffer, (int) received, nRet);
                                actual += nRet;
                                received += nRet;
                            }
                            xtpAdpHttpChunkedHeadRead(mInstream);
                        } while (true);
                    } catch (IOException e) {
                        Log.E(e.toString());
                        XTPNetRecvTimer.xtpNetRecvEndTimer();
                        return XTP_RET_RECEIVE_FAIL;
                    }
                    Log.I("CHUNKED nHttpBodyLength = " + received);

                    // Outside a download the body length becomes the collected byte count and
                    // those bytes go to thisTemp.
                    if (nStatus != 30) {
                        m_nHttpBodyLength = received;
                        thisTemp.reset();

                        if (m_nHttpBodyLength > 0) {
                            thisTemp.write(g_HttpObj[nAppId].pReceiveBuffer, 0, (int) m_nHttpBodyLength);
                        }
                    }
                }
            } else {
                byte[] ChunkBuffer = null;
                // A fixed-length body of length 0 is an error except for statuses 40, 20 and 230.
                if (nStatus != 40 && nStatus != 20 && nStatus != 230
                        && m_nHttpBodyLength == 0) {
                    XTPNetRecvTimer.xtpNetRecvEndTimer();

                    return XTP_RET_RECEIVE_FAIL;
                }
                // Outside a download the body has to fit an int-sized array.
                if (nStatus != 30 && m_nHttpBodyLength > Integer.MAX_VALUE) {
                    Log.E("content length too large");
                    XTPNetRecvTimer.xtpNetRecvEndTimer();

                    return XTP_RET_RECEIVE_FAIL;
                }
                try {

                    nActual = 0;
                    nRet = 0;
                    // Reads until nActual equals the body length; a -1 from the previous read
                    // throws at the top of the next pass, and with length 0 the loop does not run
                    // at all.
                    while (nActual != m_nHttpBodyLength) {
                        if (nRet == -1)
                            throw new IOException("unexpected end of stream");
                        // Status 30: each pass reads up to 33792 bytes into a newly allocated
                        // buffer, so only the last block remains in pReceiveBuffer afterwards.
                        if (nStatus == 30) {
                            g_HttpObj[nAppId].pReceiveBuffer = new byte[RECEIVE_DOWNLOAD_BUFFER_SIZE];

                            nRet = mInstream.read(g_HttpObj[nAppId].pReceiveBuffer);
                            if (nRet > 0) {
                                ChunkBuffer = new byte[nRet];
                                ByteArrayInputStream ChunkTemp = new ByteArrayInputStream(g_HttpObj[nAppId].pReceiveBuffer, 0, nRet);
                                try {
                                    int nRetValue = ChunkTemp.read(ChunkBuffer);
                                    if (nRetValue == -1) {
                                        Log.I("Buff read fail");
                                    }
                                } catch (Exception e) {
                                    Log.E(e.toString());
                                } finally {
                                    try {
                                        ChunkTemp.close();
                                    } catch (Exception e) {
                                        Log.E(e.toString());
                                    }
                                }
                            }
                        } else {
                            // Other statuses: the buffer starts at min(length, 5120) and doubles
                            // when full, capped at the length. Example: length 12000 gives 5120,
                            // then min(12000, 10240) = 10240, then min(12000, 20480) = 12000.
                            if (m_nHttpBodyLength > 0) {
                                if (nActual == 0) {
                                    g_HttpObj[nAppId].pReceiveBuffer = new byte[(int) Math.min(m_nHttpBodyLength, RECEIVE_BUFFER_SIZE)];
                                } else if (nActual >= g_HttpObj[nAppId].pReceiveBuffer.length) {
                                    g_HttpObj[nAppId].pReceiveBuffer = Arrays.copyOf(g_HttpObj[nAppId].pReceiveBuffer,
                                            (int) Math.min(m_nHttpBodyLength, nActual * 2));
                                }
                                nRet = mInstream.read(g_HttpObj[nAppId].pReceiveBuffer, (int) nActual, g_HttpObj[nAppId].pReceiveBuffer.length - (int) nActual);
                            }
                        }

                        // Statuses 230 and 20 stop after the first read.
                        if (nStatus == 230 || nStatus == 20) {
                            break;
                        }
                        if (ChunkBuffer != null) {
                            ChunkBuffer = null;
                        }
                        nActual = nActual + nRet;
                    }

                } catch (IOException e) {
                    Log.E(e.toString());
                    XTPNetRecvTimer.xtpNetRecvEndTimer();

                    return XTP_RET_RECEIVE_FAIL;
                }
                // thisTemp receives the body length in bytes, bounded by the buffer's size.
                if (nStatus != 30) {
                    thisTemp.reset();
                    if (m_nHttpBodyLength > 0 && g_HttpObj[nAppId].pReceiveBuffer != null) {
                        thisTemp.write(g_HttpObj[nAppId].pReceiveBuffer, 0,
                                (int) Math.min(m_nHttpBodyLength, g_HttpObj[nAppId].pReceiveBuffer.length));
                    }
                }
            }
        } else {
            // Non-2xx: for the download slot 403 maps to forbidden, 500, 503 and 404 to service
            // unavailable and 3xx to redirect; other codes, and every code on the DM slot, report
            // an HTTP response failure.
            XTPNetRecvTimer.xtpNetRecvEndTimer();
            if (nAppId == 1) {
                if (g_HttpObj[nAppId].nHttpReturnStatusValue == 403) {
                    return XTP_RET_DL_FORBIDDEN;
                } else if (g_HttpObj[nAppId].nHttpReturnStatusValue == 503
                        || g_HttpObj[nAppId].nHttpReturnStatusValue == 500
                        || g_HttpObj[nAppId].nHttpReturnStatusValue == 404) {
                    return XTP_RET_DL_SERVICE_UNAVAILABLE;
                } else if (g_HttpObj[nAppId].nHttpReturnStatusValue >= 300 && g_HttpObj[nAppId].nHttpReturnStatusValue < 400) {
                    return XTP_RET_DL_REDIRECT;
                } else {
                    return XTP_RET_HTTP_RES_FAIL;
                }
            } else {
                return XTP_RET_HTTP_RES_FAIL;
            }
        }

        xtpAdpWBXMLLog(nAppId, g_HttpObj[nAppId].pReceiveBuffer);
        XTPNetRecvTimer.xtpNetRecvEndTimer();
        // The Connection value picks the next step: close shuts this adapter down at once,
        // keep-alive keeps it, and no value counts as keep-alive and is written back so later
        // requests send keep-alive.
        if ((!TextUtils.isEmpty(g_HttpObj[nAppId].m_szHttpConnection)) &&
                (g_HttpObj[nAppId].m_szHttpConnection.equalsIgnoreCase(XTP_HTTP_CLOSE))) {
            Log.I("_______HTTP_CONNECTION_TYPE_CLOSE MODE_______");
            g_HttpObj[nAppId].nHttpConnection = XTP_HTTP_CONNECTION_CLOSE;
            xtpAdpClose(nAppId);
        }else if ((!TextUtils.isEmpty(g_HttpObj[nAppId].m_szHttpConnection)) &&
                (g_HttpObj[nAppId].m_szHttpConnection.equalsIgnoreCase(XTP_HTTP_KEEPALIVE))) {
            g_HttpObj[nAppId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
        } else {
            Log.I("_______HTTP_CONNECTION_TYPE_NONE MODE_______");
            g_HttpObj[nAppId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
            g_HttpObj[nAppId].m_szHttpConnection = XTP_HTTP_KEEPALIVE;
        }
        return XTP_RET_OK;
    }

    // DL Session
    /**
     * receive data using BufferInputStream.</br>
     * @param nAppId : client application identifier
     * @return
     * @throws SocketTimeoutException
     */
    public int xtpAdpHttpReceiveData(int nAppId) throws SocketTimeoutException {
        // Download over the URL connection: reads the response header and streams the body into
        // the firmware file through the download agent handler.
        Log.I("");
        int nRet = XTP_RET_RECEIVE_FAIL;
        FileOutputStream sdkAPFileHandle = null;

        // Bytes already in the firmware file against the expected object size; when the two are
        // equal no body is read.
        long SizeDownloadPackage = XDB.xdbGetFileSize(XDB.xdbGetFileIdFirmwareData());
        long SizedownloadObject = XDBFumoAdp.xdbGetObjectSizeFUMO();

        if (m_UrlConnection == null) {
            Log.I("");
            return XTP_RET_CONNECTION_FAIL;
        }
        BufferedInputStream diffInstream = null;

        // getInputStream makes the connection deliver its response; an exception here fails before
        // any header is read.
        if (g_HttpObj[nAppId].protocol == XTP_TYPE_HTTP) {
            try {
                diffInstream = new BufferedInputStream(m_UrlConnection.m_HttpUrlConnection.getInputStream());
            } catch (Exception e) {
                Log.E(e.toString());
                Log.I("Time out");
                return XTP_RET_RECEIVE_FAIL;
            }
        } else {
            try {
                diffInstream = new BufferedInputStream(m_UrlConnection.m_HttpsUrlConnection.getInputStream());
            } catch (Exception e) {
                Log.E(e.toString());
                Log.I("Time out");
                return XTP_RET_RECEIVE_FAIL;
            }
        }

        try {
            if (g_HttpObj[nAppId].protocol == XTP_TYPE_HTTP) {
                if(m_UrlConnection.m_HttpUrlConnection == null || m_UrlConnection.m_HttpUrlConnection.getConnection() == null) {
                    Log.I("");
                    return XTP_RET_RECEIVE_FAIL;
                }
                // Header values come from the URL connection rather than from manual parsing, and
                // the length lands in lDLContentLength rather than in nContentLength.
                nRet = getHttpHeader(g_HttpObj[nAppId]);
            } else {
                if(m_UrlConnection.m_HttpsUrlConnection == null || m_UrlConnection.m_HttpsUrlConnection.getConnection() == null) {
                    Log.I("");
                    return XTP_RET_RECEIVE_FAIL;
                }
                nRet = getHttpsHeader(g_HttpObj[nAppId]);
            }
        } catch (Exception e) {
            Log.E(e.toString());
            nRet = XTP_RET_RECEIVE_FAIL;
        }

        // A content-type mismatch is returned as is; any other non-OK header result becomes a
        // receive failure.
        if (nRet == XTP_RET_CONTENT_TYPE_FAIL) {
            return XTP_RET_CONTENT_TYPE_FAIL;
        }

        if (nRet != XTP_RET_OK) {
            return XTP_RET_RECEIVE_FAIL;
        }

        else if (g_HttpObj[nAppId].nHttpReturnStatusValue >= 200 && g_HttpObj[nAppId].nHttpReturnStatusValue < 300) {

            // Same length rules as xtpAdpReceiveData, applied to lDLContentLength.
            if (g_HttpObj[nAppId].lDLContentLength == 0 && g_HttpObj[nAppId].nTransferCoding != XTP_CHUNKED) {
                if (!TextUtils.isEmpty(g_HttpObj[nAppId].m_szContentRange)) {
                    Log.I("Content-length 0, Content-Range Use");
                    g_HttpObj[nAppId].lDLContentLength = xtpAdpHttpPsrGetContentLengthByRange(g_HttpObj[nAppId].m_szContentRange);
                }
            } else {
                if (g_HttpObj[nAppId].lDLContentLength == 0 || g_HttpObj[nAppId].lDLContentLength == Integer.MAX_VALUE) {
                    g_HttpObj[nAppId].lDLContentLength = 0;
                }
            }

            if (g_HttpObj[nAppId].lDLContentLength != 0 && g_HttpObj[nAppId].nTransferCoding == XTP_CHUNKED) {
                g_HttpObj[nAppId].lDLContentLength = 0;
            }

            int nStatus = XDBFumoAdp.xdbGetFUMOStatus();

            // The progress total is the FUMO object size; the UI event here carries no length.
            if (nStatus == 30) {

                if (m_dlhandler == null) {
                    m_dlhandler = new XFOTADlAgentHandler();
                }
                XUIProgressModel.getInstance().setTotalDeltaSize(SizedownloadObject);

                if (XDMCommonUtils.xdmGetTopActivityName().contains("XUIProgressActivity")) {
                    Log.I("XUIDownloadProgressActivity Activity On");
                } else {
                    XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_IN_PROGRESS, null, null);
                }
            }
            try {
                // File open errors map to distinct codes: not found to a file error, a security
                // exception to a memory error, anything else to a receive failure.
                sdkAPFileHandle = XDB.setFileWriteMode();

            } catch (FileNotFoundException e) {
                Log.E(e.toString());
                return XTP_RET_FILE_ERROR;
            } catch (SecurityException e) {
                Log.E(e.toString());
                return XTP_RET_MEMROY_ERROR;
            } catch (Exception e) {
                Log.E(e.toString());
                return XTP_RET_RECEIVE_FAIL;
            }
            if (sdkAPFileHandle == null) {
                return XTP_RET_RECEIVE_FAIL;
            }

            Log.I("TransferCoding Mode = " + g_HttpObj[nAppId].nTransferCoding);
            try {

                // One 33792-byte block buffer is reused for every read of this download.
                g_HttpObj[nAppId].pReceiveBuffer = new byte[RECEIVE_DOWNLOAD_BUFFER_SIZE];
                XDBFlexibleBuffer SaveBuffer;
                int nfileID = XDB.xdbAdpDlFileOpenStatus();

                SaveBuffer = new XDBFlexibleBuffer(APPEND_SAVED_BUFFER_SIZE,
                        RECEIVE_DOWNLOAD_BUFFER_SIZE);

                // Each block read goes to the handler with the running byte count and the response
                // length; SizeDownloadPackage grows by what the flexible buffer actually wrote,
                // and progress is reported with the bytes read and that growing size.
                if (SizeDownloadPackage != SizedownloadObject) {
                    long actual = 0;
                    XFOTADl.xfotaDownloadSetDrawingPercentage(true);
                    while ((nRet = diffInstream.read(g_HttpObj[nAppId].pReceiveBuffer)) > 0) {
                        actual += nRet;
                        nRet = m_dlhandler.xfotaDlAgentHdlrWriteFirmwareObject(
                                nfileID, nRet,g_HttpObj[nAppId].pReceiveBuffer, sdkAPFileHandle, SaveBuffer, actual, g_HttpObj[nAppId].lDLContentLength);
                        SizeDownloadPackage += SaveBuffer.getRealWriteBufferLenth();

                        // Handler results map to return codes: no memory, a failure or a missing
                        // file, and any other non-OK value each stop the download and close the
                        // input stream.
                        if (nRet == XDB_FS_ERR_NO_MEM_READY) {
                            Log.I("XDB_FS_ERR_NO_MEM_READY");
                            diffInstream.close();
                            return XTP_RET_MEMROY_ERROR;
                        } else if (nRet == XDB_FS_FAIL || nRet == XDB_FS_ERR_FILE_NOT_FOUND) {
                            Log.I("XDB_FS_ERR_FILE_NOT_FOUND");
                            diffInstream.close();
                            return XTP_RET_FILE_ERROR;
                        } else if (nRet != XDB_FS_OK) {
                            Log.I("nRet != XDL_RET_OK");
                            diffInstream.close();
                            return XTP_RET_RECEIVE_FAIL;
                        }

                        // Statuses 230 and 20 stop after the first block is written.
                        if ((nStatus == 230) || (nStatus == 20))
                            break;

                        if (nStatus == 30) {
                            XUIProgressModel.getInstance().updateProgressInfoForDownload(actual,SizeDownloadPackage);
                        }

                    }
                }
            } catch (Exception e) {
                Log.E(e.toString());
                XTPNetRecvTimer.xtpNetRecvEndTimer();
                return XTP_RET_RECEIVE_FAIL;
            } finally {
                try {
                    sdkAPFileHandle.close();
                } catch (Exception e) {
                    Log.E(e.toString());
                }
            }
            xtpAdpWBXMLLog(nAppId, g_HttpObj[nAppId].pReceiveBuffer);
            XTPNetRecvTimer.xtpNetRecvEndTimer();
            try {
                diffInstream.close();
            } catch(Exception e) {
                Log.E(e.toString());
            }

            // Same Connection handling as xtpAdpReceiveData: close shuts everything down, anything
            // but keep-alive is set to keep-alive.
            if ((!TextUtils.isEmpty(g_HttpObj[nAppId].m_szHttpConnection)) &&
                    (g_HttpObj[nAppId].m_szHttpConnection.equalsIgnoreCase(XTP_HTTP_CLOSE))) {
                Log.I("_______HTTP_CONNECTION_TYPE_CLOSE MODE_______");
                g_HttpObj[nAppId].nHttpConnection = XTP_HTTP_CONNECTION_CLOSE;
                xtpAdpClose(nAppId);
            }   else if ((!TextUtils.isEmpty(g_HttpObj[nAppId].m_szHttpConnection)) &&
                    (g_HttpObj[nAppId].m_szHttpConnection.equalsIgnoreCase(XTP_HTTP_KEEPALIVE))) {
                g_HttpObj[nAppId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
            } else {
                Log.I("_______HTTP_CONNECTION_TYPE_NONE MODE_______");
                g_HttpObj[nAppId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
                g_HttpObj[nAppId].m_szHttpConnection = XTP_HTTP_KEEPALIVE;
            }
            return XTP_RET_OK;
        } else {
            // Error mapping differs from xtpAdpReceiveData: only 503 gives service unavailable,
            // while 500 and 404 fall through to an HTTP response failure.
            if (nAppId == 1) {
                if (g_HttpObj[nAppId].nHttpReturnStatusValue == 403) {
                    return XTP_RET_DL_FORBIDDEN;
                } else if (g_HttpObj[nAppId].nHttpReturnStatusValue == 503) {
                    return XTP_RET_DL_SERVICE_UNAVAILABLE;
                } else if (g_HttpObj[nAppId].nHttpReturnStatusValue >= 300 && g_HttpObj[nAppId].nHttpReturnStatusValue < 400) {
                    return XTP_RET_DL_REDIRECT;
                } else {
                    return XTP_RET_HTTP_RES_FAIL;
                }
            } else {
                return XTP_RET_HTTP_RES_FAIL;
            }
        }
    }

    /**
     * To close socket and stream for close
     * @param nAppId : client application identifier.
     */
    public void xtpAdpClose(int nAppId) {
        Log.I("");

        // Locks are released first, so they are freed even when the slot is already gone.
        if (m_WakeLock != null) {
            m_WakeLock.release();
            m_WakeLock = null;
        }
        if(m_WifiLock != null) {
            m_WifiLock.release();
            m_WifiLock = null;
        }
        // Without a slot nothing else is closed and the connected flag keeps its value.
        if(g_HttpObj == null || g_HttpObj[nAppId] == null) {
            return;
        }
        // One try covers every step, so an exception in one close skips the rest; the connected
        // flag is still cleared afterwards. The stream and socket fields keep the closed objects
        // until the next raw-socket open replaces them.
        try {
            if(m_Input != null) {
                m_Input.close();
            }
            if(m_Output != null) {
                m_Output.close();
            }
            // For a tunnelled HTTPS connection m_Socket lies under m_SSLSocket, and both are
            // closed here.
            if (m_Socket != null) {
                m_Socket.close();
            }
            // Only one of the two wrapped connections is disconnected, and its made-header flag is
            // reset so the next connection may set properties again.
            if (m_UrlConnection != null) {
                if (m_UrlConnection.m_HttpUrlConnection != null) {
                    m_UrlConnection.m_HttpUrlConnection.setHttpMakeHeaderCheck(false);
                    m_UrlConnection.m_HttpUrlConnection.disconnect();
                    m_UrlConnection.m_HttpUrlConnection = null;
                }else if (m_UrlConnection.m_HttpsUrlConnection != null) {
                    m_UrlConnection.m_HttpsUrlConnection.setHttpsMakeHeaderCheck(false);
                    m_UrlConnection.m_HttpsUrlConnection.disconnect();
                    m_UrlConnection.m_HttpsUrlConnection = null;
                }
                m_UrlConnection = null;
            }
            // The listener is detached before the TLS socket closes.
            if(m_SSLSocket != null) {
                if (m_SSLListener != null) {
                    m_SSLSocket.removeHandshakeCompletedListener(m_SSLListener);
                    m_SSLListener = null;
                }
                m_SSLSocket.close();
            }
            if (m_SSLFactory != null) {
                m_SSLFactory = null;
            }
            if (m_SSLContext != null) {
                m_SSLContext = null;
            }

        } catch(Exception e) {
            Log.E(e.toString());
        }
        xtpAdpSetIsConnected(false);
    }

    /**
     * To initialize HTTP Object.
     * @param nAppId : client application identifier
     * @return
     */
    private int xtpAdpHttpInit(int nAppId) {
        if(g_HttpObj == null || g_HttpObj[nAppId] == null) {
            Log.E("g_HttpObj[appId] is null");
            return XTP_RET_INIT_FAIL;
        }

        // Resets the per-request fields: POST, the default version, no URI, no range, unknown
        // length (-1), unknown header length and no transfer coding.
        g_HttpObj[nAppId].appId = nAppId;
        g_HttpObj[nAppId].protocol = XTP_TYPE_NONE;
        g_HttpObj[nAppId].nContentLength = -1;
        g_HttpObj[nAppId].nHeaderLength = -1;
        g_HttpObj[nAppId].nHttpReturnStatusValue = 0;
        g_HttpObj[nAppId].pHmacData = null;
        g_HttpObj[nAppId].m_szHttpOpenMode = XTP_HTTP_METHOD_POST;
        g_HttpObj[nAppId].m_szHttpVersion = XTP_HTTP_VERSION;
        g_HttpObj[nAppId].m_szRequestUri = null;
        g_HttpObj[nAppId].m_szContentRange = null;
        g_HttpObj[nAppId].nTransferCoding = -1;
        // The database protocol replaces XTP_TYPE_NONE, and xtpAdpGetHttpInfo then replaces it
        // again with the server URL's scheme.
        g_HttpObj[nAppId].protocol = XDBAdapter.xdbGetConnectType(nAppId);
        // The DM slot gets the DM WBXML type and accept value, the download slot its own defaults,
        // which xtpAdpSetHttpObj may replace from the download descriptor.
        if (nAppId == 0) {
            g_HttpObj[nAppId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
            g_HttpObj[nAppId].m_szHttpConnection = XTP_HTTP_KEEPALIVE;
            g_HttpObj[nAppId].m_szHttpMimeType = XTP_HTTP_MIME_DM_WBXML;
            g_HttpObj[nAppId].m_szHttpAccept = XTP_HTTP_HEADER_DM_ACCEPT;
        } else if (nAppId == 1) {
            g_HttpObj[nAppId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
            g_HttpObj[nAppId].m_szHttpConnection = XTP_HTTP_KEEPALIVE;
            g_HttpObj[nAppId].m_szHttpMimeType = XTP_HTTP_HEADER_DL_CONTENT_TYPE;
            g_HttpObj[nAppId].m_szHttpAccept = XTP_HTTP_HEADER_DL_ACCEPT;
        }

        // user-agent information

        g_HttpObj[nAppId].m_szHttpUserAgent = XDMDevinfAdapter.xdmDevAdpGetHttpUserAgent();

        // Returns the result of loading server and proxy settings.
        return xtpAdpGetHttpInfo(nAppId);
    }

    /**
     * To get server address information.
     * @param nAppId : client application identifier
     * @return
     */
    private int xtpAdpGetHttpInfo(int nAppId) {
        if(g_HttpObj == null) {
            return XTP_RET_INIT_FAIL;
        }
        g_HttpObj[nAppId].appId = nAppId;
        // Without a server URL the DM slot fails init and the download slot reports a download-URL
        // read error.
        String szTemp = XDB.xdbGetServerUrl(g_HttpObj[nAppId].appId);

        // return if the server URL is empty
        if (TextUtils.isEmpty(szTemp)) {
            Log.E("ServerURL is null!!");
            if (nAppId == 0) {
                return XTP_RET_INIT_FAIL;
            } else {
                return XTP_RET_DOWNLOAD_URL_READ_FAIL;
            }
        }
        XDBConRefInfo PConRefInfo = XDBConRefAdp.xdbGetConRef();

        if(PConRefInfo == null) {
            Log.E("Get Conref from DB is failed");
            return XTP_RET_INIT_FAIL;
        }
        try {
            if (!TextUtils.isEmpty(PConRefInfo.PX.Addr)
                    && !PConRefInfo.PX.Addr.contains("0.0.0.0")
                    && !XDM_OPERATOR_CTC.equals(XDMDevinfAdapter
                    .xdmDevAdpGetSalesCode())
                    && !XDMTargetAdapter.isCTCNetwork()) {
                Log.I("Proxy Mode");
                // Sets both the connection reference's flag and the static proxy flag, and builds
                // the HTTP proxy later handed to the URL connection.
                PConRefInfo.bProxyUse = true;
                xtpAdpSetIsProxy(true);
                m_conProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PConRefInfo.PX.Addr,
                        PConRefInfo.PX.nPortNbr));
                Log.H("PX addr :" + PConRefInfo.PX.Addr + ", and Port : " + PConRefInfo.PX.nPortNbr);
            } else {
                PConRefInfo.bProxyUse = false;
                xtpAdpSetIsProxy(false);
            }
            if(g_HttpObj == null) {
                return XTP_RET_INIT_FAIL;
            }
            // The slot's URL, address, port and protocol all come from the one stored server URL.
            XDBUrlInfo pUrlInfo = XTPHttpUtil.xtpURLParser(szTemp);
            g_HttpObj[nAppId].m_szServerURL = pUrlInfo.pURL;
            g_HttpObj[nAppId].m_szServerAddr = pUrlInfo.pAddress;
            g_HttpObj[nAppId].nServerPort = pUrlInfo.nPort;
            g_HttpObj[nAppId].protocol = XTPHttpUtil.xtpHttpGetConnectType(szTemp);
            // Proxy address and port are stored for the HTTPS tunnel; xtpAdpGetIsProxy already
            // returns false here when Wi-Fi is connected.
            if (xtpAdpGetIsProxy() == true) {
                g_HttpObj[nAppId].m_szProxyAddr = PConRefInfo.PX.Addr;
                g_HttpObj[nAppId].proxyPort = PConRefInfo.PX.nPortNbr;
            }
        } catch (Exception e) {
            Log.E(e.toString());
            return XTP_RET_INIT_FAIL;
        }
        return XTP_RET_OK;
    }

    /**
     * To set the value of HTTP Object.
     * @param pszRequestUri : request uri(URL)
     * @param pHmacData : HMAC Data
     * @param pszContentRange : content range(contain resume set)
     * @param pszHttpOpenMode : connection method(GET, POST)
     * @param nAppId : client application identifier : 0(DM),
     *               1(Download)
     * @return
     */
    public int xtpAdpSetHttpObj(String pszRequestUri, String pHmacData,
                                String pszContentRange,
                                String pszHttpOpenMode, int nAppId) {
        XDBUrlInfo pUrlInfo = null;
        int nConnectTypeOrg = 0;
        int nConnectTypeNew = 0;

        if(g_HttpObj == null) {
            return XTP_RET_INIT_FAIL;
        }
        // Only a non-empty URI changes the request target; otherwise the previous target stays in
        // the slot.
        if (!TextUtils.isEmpty(pszRequestUri)) {
            if (nAppId == 0) {
                pUrlInfo = XTPHttpUtil.xtpURLParser(pszRequestUri);
                nConnectTypeOrg = XDBAdapter.xdbGetConnectType(nAppId); // DM only
                nConnectTypeNew = XTPHttpUtil.xtpHttpExchangeProtocolType(pUrlInfo.pProtocol);
                String szAddressOrg = XDB.xdbGetServerAddress(nAppId); // DM only
                int nPortOrg = XDB.xdbGetServerPort(nAppId); // DM only
                if (TextUtils.isEmpty(szAddressOrg)) {
                    Log.I("AddressOrg is null");
                    return XTP_RET_INIT_FAIL;
                }
                if (nConnectTypeOrg != nConnectTypeNew ||
                        (szAddressOrg.compareTo(pUrlInfo.pAddress) != 0) ||
                        (nPortOrg != pUrlInfo.nPort)) {

                    // The check is nFind > 0, so a '?' at index 0 is kept.
                    int nFind = pszRequestUri.indexOf('?');
                    if (nFind > 0) {
                        pszRequestUri = pszRequestUri.substring(0, nFind);
                    }

                    if (pszRequestUri.length() > 0) {
                        XDBProfileAdp.xdbSetServerUrl(pszRequestUri);
                    }

                    XDBProfileAdp.xdbSetServerAddress(pUrlInfo.pAddress);
                    XDBProfileAdp.xdbSetServerPort(pUrlInfo.nPort);
                    XDBProfileAdp.xdbSetServerProtocol(pUrlInfo.pProtocol);

                    return 2;
                }
                else {
                    // For the same server the saved session cookie is reused on the next request.
                    if(!TextUtils.isEmpty(m_szCookie)) {
                        g_HttpObj[nAppId].m_szHttpcookie = m_szCookie;
                    }
                }
            }
            // Through a proxy the full URI is the request target; direct connections send only the
            // path.
            if (xtpAdpGetIsProxy() == true) {
                g_HttpObj[nAppId].m_szRequestUri = pszRequestUri;
            } else {
                g_HttpObj[nAppId].m_szRequestUri = XTPHttpUtil.xtpHttpParsePath(pszRequestUri);
            }
        }

        // The HMAC string is stored as bytes in the default charset; an empty one clears it, so
        // that request sends no HMAC header.
        if (!TextUtils.isEmpty(pHmacData)) {
            if (g_HttpObj[nAppId].pHmacData == null) {
                g_HttpObj[nAppId].pHmacData = new byte[pHmacData.length()];
            }
            g_HttpObj[nAppId].pHmacData = pHmacData.getBytes(Charset.defaultCharset());
        } else {
            g_HttpObj[nAppId].pHmacData = null;
        }

        // An empty open mode stores null, which later makes header building return null and the
        // send fail.
        if (!TextUtils.isEmpty(pszHttpOpenMode)) {
            g_HttpObj[nAppId].m_szHttpOpenMode = pszHttpOpenMode;
        } else {
            g_HttpObj[nAppId].m_szHttpOpenMode = null;
        }

        // An empty range clears it, so no Range header is sent.
        if (!TextUtils.isEmpty(pszContentRange)) {
            g_HttpObj[nAppId].m_szContentRange = pszContentRange;
        } else {
            g_HttpObj[nAppId].m_szContentRange = null;
        }

        // Download slot: content type and accept come from the download descriptor, with the
        // download defaults when it gives none.
        if (nAppId == 1) {
            g_HttpObj[nAppId].m_szHttpMimeType = null;
            g_HttpObj[nAppId].m_szHttpAccept = null;
            g_HttpObj[nAppId].m_szHttpMimeType = XDBFumoAdp.xdbGetFUMODDContentType();
            g_HttpObj[nAppId].m_szHttpAccept = XDBFumoAdp.xdbGetFUMODDAcceptType();
            if (TextUtils.isEmpty(g_HttpObj[nAppId].m_szHttpMimeType)) {
                g_HttpObj[nAppId].m_szHttpMimeType = XTP_HTTP_HEADER_DL_CONTENT_TYPE;
            }

            if (TextUtils.isEmpty(g_HttpObj[nAppId].m_szHttpAccept)) {
                g_HttpObj[nAppId].m_szHttpAccept = XTP_HTTP_HEADER_DL_ACCEPT;
            }
        }

        return XTP_RET_OK;
    }

    /**
     * Read one header line from the stream.
     * @param in : the stream to read from.
     * @return the line without its line end, or null on failure or end of stream
     */
    private String xtpAdpHttpHeadRead(InputStream in) {
        int nRet = 0;
        StringBuilder sb = new StringBuilder("");
        try {
            // Peeks one byte so end of stream returns null while a blank line returns an empty
            // string; both end the header loop. The stream must support mark.
            in.mark(1);
            if (in.read() == -1) {
                return null;
            }
            in.reset();
            while ((nRet = in.read()) >= 0) {
                // A line ends at NUL, LF or CR; each byte becomes one char, so multibyte
                // characters are not decoded.
                if (nRet == '\0' || nRet == '\n' || nRet == '\r') {
                    break;
                } else {
                    sb.append((char) nRet);
                }
            }
            // After a CR a following LF is consumed as well, otherwise the byte is pushed back;
            // CRLF therefore counts as a single line end.
            if (nRet == '\r') {
                in.mark(1);
                if (in.read() != '\n') {
                    in.reset();
                }
            }
        } catch (Exception e) {
            Log.E(e.toString());
            return null;
        }
        return sb.toString();
    }

    /**
     * To parse HTTP header information.
     * @param nAppId : client application identifier
     * @param mInstream : connected socket inputstream object
     * @return
     */
    private int xtpAdpHttpHeaderParser(int nAppId, InputStream mInstream) {
        String szChunked = "";
        Log.I("");
        int nFind = 0;
        String szBuffer = "";

        StringBuilder sbHeaderBuffer = new StringBuilder("");

        // One blank line before the status line is skipped, such as a CRLF left in the stream; two
        // in a row fail.
        String szDest = xtpAdpHttpHeadRead(mInstream);
        if (TextUtils.isEmpty(szDest)) {
            szDest = xtpAdpHttpHeadRead(mInstream);
            if (TextUtils.isEmpty(szDest)) {
                Log.I("data is null ");
                return XTP_RET_RECEIVE_FAIL;
            }
        }
        sbHeaderBuffer.append((szDest + "\r\n"));
        nFind = szDest.indexOf(' ');
        // The status is the text between the first and second spaces, so "HTTP/1.1 200 OK" gives
        // 200. A status line without a second space leaves the previous value, and a non-number
        // fails.
        if (szDest.toLowerCase(Locale.US).startsWith("http") && nFind >= 0) {
            int length = szDest.indexOf(" ", nFind + 1);
            if (length >= 0) {
                szDest = szDest.substring(nFind + 1, szDest.indexOf(" ", nFind + 1));
                try {
                    g_HttpObj[nAppId].nHttpReturnStatusValue = Integer.parseInt(szDest);
                } catch(Exception e) {
                    Log.E(e.toString());
                    return XTP_RET_RECEIVE_FAIL;
                }
            }
        }
        Log.I("pHttpObj[appId].nHttpReturnStatusValue=" + String.valueOf(g_HttpObj[nAppId].nHttpReturnStatusValue));

        szBuffer = "";
        String ContentType = "";

        // Header lines are read until a blank line or end of stream.
        while (!TextUtils.isEmpty((szDest = xtpAdpHttpHeadRead(mInstream))))   // end 0d0a CRLF
        {
            if (TextUtils.isEmpty(szDest)) {
                break;
            } else {
                szDest = szDest.concat("\r\n");
                sbHeaderBuffer.append(szDest);
                // Each name is matched anywhere in the lowercased line and its value starts at a
                // fixed offset past the match, so each offset must equal the length of its
                // constant, such as 15 for the content-length one.
                nFind = szDest.toLowerCase(Locale.US).indexOf(XTP_CONTENT_LEN_STRING);
                if (nFind >= 0) {
                    // Long.parseLong throws on a non-numeric value; xtpAdpReceiveData catches it
                    // as a receive failure.
                    g_HttpObj[nAppId].nContentLength = Long.parseLong(szDest
                            .substring(nFind + 15).trim());
                }

                nFind = szDest.toLowerCase(Locale.US).indexOf(XTP_CONNECTION_STRING);
                if (nFind >= 0) {
                    g_HttpObj[nAppId].m_szHttpConnection = szDest.substring(
                            nFind + 11).trim();
                }
                nFind = szDest.toLowerCase(Locale.US).indexOf(XTP_X_SYNCML_HMAC_STRING);
                if (nFind >= 0) {
                    szBuffer = szDest.substring(nFind + 14).trim();
                }

                nFind = szDest.toLowerCase(Locale.US).indexOf(XTP_TRANSFER_ENCODING_STRING);
                if (nFind >= 0) {
                    szChunked = szDest.substring(nFind + 18).trim();
                }

                nFind = szDest.toLowerCase(Locale.US).indexOf(XTP_CONTENT_RANGE_STRING);
                if (nFind >= 0) {
                    g_HttpObj[nAppId].m_szContentRange = szDest.substring(nFind + 14).trim();
                }

                nFind = szDest.toLowerCase(Locale.US).indexOf(XTP_CONTENT_XDM_TYPE_STRING);
                if (nFind >= 0) {
                    ContentType = szDest.substring(nFind + 13).trim();
                }
                // The cookie is kept only when the line also contains XTP_COOKIE_JSESSIONID; it
                // goes into the static m_szCookie and so outlives this response.
                nFind = szDest.toLowerCase(Locale.US).indexOf(XTP_COOKIE);
                String szTempDest = szDest.toLowerCase(Locale.US);
                if (nFind >= 0 && szTempDest.contains(XTP_COOKIE_JSESSIONID)) {
                    m_szCookie = szDest.substring(nFind + 11).trim();
                }
            }
        }

        sbHeaderBuffer.append("\r\n");

        // Header length counts the chars of the rebuilt header including its CRLFs.
        g_HttpObj[nAppId].nHeaderLength = sbHeaderBuffer.length();

        if (sbHeaderBuffer.length() < 1024) {
            Log.H("\r\n [_____Receive Header_____]\r\n" + sbHeaderBuffer.toString());
        }

        Log.I("chunked = " + szChunked);
        Log.I("pHttpObj[appId].nHeaderLength =" + String.valueOf(g_HttpObj[nAppId].nHeaderLength));
        Log.I("pHttpObj[appId].nContentLength =" + String.valueOf(g_HttpObj[nAppId].nContentLength));
        Log.I("pHttpObj[appId].pContentRange" + g_HttpObj[nAppId].m_szContentRange);

        // Only the exact value "chunked" selects chunked mode; any other or missing value means a
        // fixed-length body.
        if(!TextUtils.isEmpty(szChunked)) {
            if (szChunked.equals("chunked")) {
                g_HttpObj[nAppId].nTransferCoding = XTP_CHUNKED;
            } else {
                g_HttpObj[nAppId].nTransferCoding = XTP_NOT_CHUNKED;
            }
        } else {
            g_HttpObj[nAppId].nTransferCoding = XTP_NOT_CHUNKED;
        }

        if (!TextUtils.isEmpty(szBuffer)) {
            // The HMAC parse gets the Content-Length cast to int.
            m_HMacData = xtpAdpHttpPsrParserHMAC(szBuffer, (int) g_HttpObj[nAppId].nContentLength);
        } else {
            m_HMacData = null;
            Log.I("szHMAC null");
        }

        if (!TextUtils.isEmpty(m_szCookie)) {
            g_HttpObj[nAppId].m_szHttpcookie = m_szCookie;
        }
        // During a download (status 30) a Content-Type other than application/octet-stream,
        // compared case-insensitively, fails with a content-type error; a response without
        // Content-Type passes.
        if (!TextUtils.isEmpty(ContentType)) {
            if (XDBFumoAdp.xdbGetFUMOStatus() == 30
                    && !"application/octet-stream".equals(ContentType.toLowerCase(Locale.US))) {
                Log.E("content type miss match");
                return XTP_RET_CONTENT_TYPE_FAIL;
            }
        }

        return XTP_RET_OK;
    }

    /**
     * To get whether a proxy is used; never while on wifi.
     * @return true(exist proxy), false(not exist proxy)
     */
    public static boolean xtpAdpGetIsProxy() {
        // Side effect: a Wi-Fi connection clears the static flag, and it stays false after Wi-Fi
        // drops until xtpAdpSetIsProxy(true) runs again, as in xtpAdpGetHttpInfo.
        if (Network.isWiFiNetworkConnected(XDMDmUtils.getContext())) {
            m_bIsProxyServer = false;
        }
        return m_bIsProxyServer;
    }

    /**
     * To set the proxy flag.
     * @param bFlag : bool value
     */
    public void xtpAdpSetIsProxy(boolean bFlag) {
        m_bIsProxyServer = bFlag;
    }

    /**
     * check whether that socket is connected
     * @return The value of m_bIsConnected variables.
     */
    public static boolean xtpAdpGetIsConnected() {
        Log.I("connect status is " + m_bIsConnected);
        return m_bIsConnected;
    }

    /**
     * To set connection status on network connect/disconnect.
     * @param bFlag : bool value
     */
    public static void xtpAdpSetIsConnected(boolean bFlag) {
        m_bIsConnected = bFlag;
    }

    /**
     * To clear cookie information
     */
    public static void xtpAdpHttpCookieClear() {
        // Set to an empty string, which TextUtils.isEmpty treats like null, so no cookie is copied
        // into requests afterwards.
        m_szCookie = "";
        Log.I("HttpCookieClear!!");
    }

    /**
     * To clear HTTP information on the HTTP info array.
     * @param nAppId : client application identifier
     */
    public void xtpAdpCloseNetWork(int nAppId) {
        // Drops the slot without closing anything; the next xtpAdpOpen or xtpAdpInit creates a
        // fresh one.
        g_HttpObj[nAppId] = null;
    }


    /**
     * get mode of HTTP Connection
     * @param nAppId : client application identifier
     * @return
     */
    private String xtpAdpGetHttpOpenMode(int nAppId) {
        // May be null after xtpAdpSetHttpObj got an empty mode; both header builders check for
        // that.
        return g_HttpObj[nAppId].m_szHttpOpenMode;
    }

    /**
     * Save the changed connection setting when getting server settings.
     * @param xdmInfo : XDMAppProtoNetInfo struct
     */
    public static void xtpAdpNetSaveProfile(XDMAppProtoNetInfo xdmInfo) {
        Log.I("");
        xdmInfo.xdmAgentAppProtoSetAccount(xdmInfo);
        return;
    }

    /**
     * Parsing HMAC value.
     * @param pszHMAC : HTTP Header information, HMAC string value
     * @param nLen : data length
     * @return
     */
    private XDMHmacData xtpAdpHttpPsrParserHMAC(String pszHMAC, long nLen) {
        XDMHmacData pData = new XDMHmacData();

        // The result object is made before the check, but empty input returns null.
        if(TextUtils.isEmpty(pszHMAC)) {
            return null;
        }
        // Expects comma-separated fields. Example: 'algorithm=MD5, username="u", mac=abc' gives
        // algorithm MD5, user name u and digest abc, the digest running to the end of the string;
        // without "algorithm=" the algorithm defaults to MD5.
        int nAlgorithmLocation = pszHMAC.indexOf("algorithm=");
        String subAlgorithm;
        if (nAlgorithmLocation >= 0) {
            subAlgorithm = pszHMAC.substring(nAlgorithmLocation);
            // The algorithm value must be followed by a comma for this substring to succeed.
            pData.m_szHmacAlgorithm = subAlgorithm.substring(10, subAlgorithm.indexOf(','));
        } else {
            pData.m_szHmacAlgorithm = "MD5";
        }
        Log.H( "algorithm:" + pData.m_szHmacAlgorithm);
        nAlgorithmLocation = pszHMAC.indexOf("username=\"");
        subAlgorithm = pszHMAC.substring(nAlgorithmLocation + 10);
        pData.m_szHmacUserName = subAlgorithm.substring(0, subAlgorithm.indexOf('"'));
        nAlgorithmLocation = pszHMAC.indexOf("mac=");
        subAlgorithm = pszHMAC.substring(nAlgorithmLocation);
        pData.m_szHmacDigest = subAlgorithm.substring(4);
        Log.H( "nStartmac:" + pData.m_szHmacDigest);
        // The body length travels with the HMAC fields so the digest can later be checked against
        // the right span.
        pData.httpContentLength = nLen;
        return pData;
    }

    /**
     * Returns the HMAC data of the last received header.
     *
     * @return
     */
    public XDMHmacData xtpAdpGetCurHMACData() {
        return m_HMacData;
    }

    /**
     * Read the rest of a line up to CRLF.
     * @param in : the stream to read from.
     * @return the line without CRLF, or null on failure or end of stream
     */
    private String xtpAdpHttpChunkedHeadRead(InputStream in) {
        int nRet = 0;
        StringBuilder sb = new StringBuilder("");
        try {
            // Returns null at end of stream; otherwise reads up to CRLF, and a CR not followed by
            // LF is dropped while the byte after it is read again as data.
            in.mark(1);
            if (in.read() == -1) {
                return null;
            }
            in.reset();

            while ((nRet = in.read()) >= 0) {
                if (nRet == '\r') {
                    in.mark(1);
                    if (in.read() == '\n')
                        break;
                    else
                        in.reset();
                } else {
                    sb.append((char) nRet);
                }
            }
        } catch (Exception e) {
            Log.E(e.toString());
            return null;
        }
        return sb.toString();
    }
    /**
     * Read a chunk-size line and parse it as a hex number.
     * @param mInstream : the stream to read from.
     * @return the chunk size, or 0 on failure or end of stream
     */
    private int xtpAdpHttpPsrChunkSizeParsing(InputStream mInstream) {
        int nBuf = 0;
        int nRet = 0;
        StringBuilder sb = new StringBuilder("");
        try {
            // A size line at end of stream yields 0, which the caller takes as the end of the
            // body.
            mInstream.mark(1);
            if (mInstream.read() == -1) {
                return 0;
            }
            mInstream.reset();

            while ((nRet = mInstream.read()) >= 0) {
                if (nRet == '\r') {
                    mInstream.mark(1);
                    if (mInstream.read() == '\n')
                        break;
                    else
                        mInstream.reset();
                } else {
                    sb.append((char) nRet);
                }
            }
        } catch (Exception e) {
            Log.E(e.toString());
            return 0;
        }

        // Hex digits are summed from the rightmost one with place value Temp = 1, 16, 256 and so
        // on. Example: "1a" gives 10 * 1 + 1 * 16 = 26; upper case is shifted by 0x20 first, so
        // 'F' gives 70 + 32 - 97 + 10 = 15.
        int Temp = 1;
        char[] Pbuf = sb.toString().toCharArray();
        int length = Pbuf.length;
        for (int nCount = length - 1; nCount >= 0; nCount--) {
            // Any character that is not a letter or digit, such as the ';' of a chunk extension or
            // a space, makes the size 0 and ends the caller's chunk loop; an empty line also gives
            // 0.
            if (!Character.isLetterOrDigit(Pbuf[nCount])) {
                return 0;
            }
            if (Character.isDigit(Pbuf[nCount])) {
                nBuf = nBuf + ((Pbuf[nCount] - 0x30) * Temp);
            }
            else 
            {
                if (Pbuf[nCount] < 97)
                {
                    //upper case
                    nBuf = nBuf + ((Pbuf[nCount] + 0x20 - 97 + 10) * Temp);
                }
                else
                {
                nBuf = nBuf + ((Pbuf[nCount] - 97 + 10) * Temp);
            }
            }
            Temp = Temp * 16;
        }
	    return nBuf;
    }

    /**
     * Calculate content-length
     * @param szBuf : data to calculate
     * @return
     */
    private int xtpAdpHttpPsrGetContentLengthByRange(String szBuf) {
	    int _start = 0;
        int _end = 0;
        int result = 0;
        // Turns "bytes start-end/total" into end - start + 1. Example: "bytes 100-199/1000" is cut
        // to "100-199", then 199 - 100 + 1 = 100; without "bytes " the result is 0.
        int Find = szBuf.toLowerCase(Locale.US).indexOf("bytes ");

        if (Find >= 0) {
            szBuf = szBuf.substring(Find + 6).trim();
        } else {
            return result;
        }

        if (TextUtils.isEmpty(szBuf)) {
            return result;
        }

        int nRange = szBuf.length();

        if (nRange == 0) {
            return result;
        }

        for (int I = 0; I < nRange; I++) {
            if (szBuf.charAt(I) == '/'){
                _end = I;
                break;
            }
        }

        // _end holds the slash position; 0 means no slash was found and the text stays whole.
        if (_end != 0) {
            szBuf = szBuf.substring(0, _end);
        }

        String[] Data;
        Data = szBuf.split("-");

        // An empty start or end gives 0; "-5" splits into "" and "5" and so returns 0.
        if(!TextUtils.isEmpty(Data[0]) && !TextUtils.isEmpty(Data[1])){
            _start = Integer.valueOf(Data[0]).intValue();
            _end = Integer.valueOf(Data[1]).intValue();
        } else {
            return result;
        }

        nRange = _end - _start;

        // An end not greater than the start gives 0.
        if (nRange <= 0) {
            return result;
        }
        result = nRange + 1;
        return result;
    }

    /**
     * To write receive data into file
     * @param nAppId : client application identifier
     * @param dest : receive data
     */
    private void xtpAdpWBXMLLog(int nAppId, byte dest[]) {
        // Only the DM slot is logged: each call writes the data to httpdata<N>.wbxml under the app
        // path and bumps the static counter, so successive messages get numbered files until
        // xtpAdpResetWBXMLLog sets it to 0.
        if ((XDMDebug.xdmGetWbxmlFileStatus() == true) && nAppId == 0) {
            try {
                XDMDebug.xdmWriteFile(
                        XDMDmUtils.getInstance().xdmGetWelvezaPath() +
                                "httpdata" + m_nHttpDebugCount + ".wbxml", dest);
                m_nHttpDebugCount++;
            } catch(Exception e) {
                Log.E(e.toString());
            }
        }
        // The dump is independent of the file switch; either may be on alone.
        if ((XDMDebug.xdmGetWbxmlDumpStatus() == true) && nAppId == 0) {
            XDMDebug.XDM_DUMP(dest, 0);
        }
    }

    /**
     * Initialize HTTPDebugCount
     */
    public static void xtpAdpResetWBXMLLog() {
        m_nHttpDebugCount = 0;
    }

    /**
     * Check URL Validation
     * @param szSrcUri : server url
     * @param szDstUri : response url
     * @return
     */
    public static int xtpAdpCheckURL(String szSrcUri, String szDstUri) {

        int result = 0;

        // Compares scheme, address and port only, so the paths may differ. Returns OK when they
        // match, 2 otherwise, the same value xtpAdpSetHttpObj returns on a server change, and
        // XTP_RET_INVALID_PARAM on empty input.
        if (TextUtils.isEmpty(szSrcUri) || TextUtils.isEmpty(szDstUri)) {
            Log.E("Input Uri is NULL");
            return XTP_RET_INVALID_PARAM;
        }
        XDBUrlInfo pSrcUrlInfo = XTPHttpUtil.xtpURLParser(szSrcUri);
        XDBUrlInfo pDstUrlInfo = XTPHttpUtil.xtpURLParser(szDstUri);
        if (pSrcUrlInfo.pProtocol.equals(pDstUrlInfo.pProtocol) &&
                pSrcUrlInfo.pAddress.equals(pDstUrlInfo.pAddress) &&
                (pSrcUrlInfo.nPort == pDstUrlInfo.nPort)) {
            result = XTP_RET_OK;
        } else {
            Log.I("different response url!!");
            result = 2;
        }

        return result;
    }

    /**
     * Keep the CPU awake for one minute while the screen is off.
     */
    public static void xdmWakelockStart() {
        Log.I("");

        PowerManager tempManager = (PowerManager) XDMDmUtils.getInstance().xdmGetServiceManager(Context.POWER_SERVICE);
        if (tempManager == null) {
            Log.E("PowerManager is null");
            return;
        }
        boolean bIsScreenOn = false;
        // isInteractive is used from Lollipop on, isScreenOn before it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            bIsScreenOn = tempManager.isScreenOn();
        } else {
            bIsScreenOn = tempManager.isInteractive();
        }
        // With the screen on nothing is acquired.
        if (bIsScreenOn == true) {
            Log.I("lcd state is on");
            return;
        }
        // Shares the static lock with xtpAdpOpen; acquiring with a timeout frees it after one
        // minute unless xtpAdpClose releases it first.
        if (m_WakeLock == null) {
            m_WakeLock = tempManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FotaProvider_TP_start");
        }
        m_WakeLock.setReferenceCounted(false);
        m_WakeLock.acquire(TIME_1_MIN_IN_ACTIME);

    }

    /**
     * To get general HTTP header information.
     * @param httpinfo : received http message
     * @return
     */
    public int getHttpHeader (XTPHttpObj httpinfo) {
        Log.I("");
        StringBuilder sbHeaderBuffer = new StringBuilder("");
        long nContentLength = 0;
        int result = 0;

        try {
            // The response code is read first; an exception is only logged and the status keeps
            // its previous value.
            String url = m_UrlConnection.m_HttpUrlConnection.getConnection().getURL().toString();
            Log.H("URL: " + url);
            httpinfo.nHttpReturnStatusValue = m_UrlConnection.m_HttpUrlConnection.getConnection().getResponseCode();
        } catch (Exception e) {
            Log.E(e.toString());
        }
        Log.I("pHttpObj.nHttpReturnStatusValue=" + httpinfo.nHttpReturnStatusValue);

        // Rebuilt only for logging and the header length; HttpURLConnection lists the status line
        // under a null key, so it shows up as "null: ...".
        for (Map.Entry<String, List<String>> entry : m_UrlConnection.m_HttpUrlConnection.getConnection().getHeaderFields().entrySet()) {
            sbHeaderBuffer.append(entry.getKey());
            sbHeaderBuffer.append(": ");
            for (String value : entry.getValue()) {
                sbHeaderBuffer.append(value);
                sbHeaderBuffer.append("\r\n");
            }
        }
        sbHeaderBuffer.append("\r\n");

        // A missing Content-Length stays 0; a non-numeric one throws to xtpAdpHttpReceiveData,
        // which turns it into a receive failure.
        if (m_UrlConnection.m_HttpUrlConnection.getConnection().getHeaderField(XTP_HTTP_CONTENT_LEN_STRING) != null) {
            nContentLength = Long.parseLong(m_UrlConnection.m_HttpUrlConnection.getConnection().getHeaderField(XTP_HTTP_CONTENT_LEN_STRING));
        }
        String szHeaderConnection = m_UrlConnection.m_HttpUrlConnection.getConnection().getHeaderField(XTP_HTTP_CONNECTION_STRING);
        String szChunked = m_UrlConnection.m_HttpUrlConnection.getConnection().getHeaderField(XTP_HTTP_TRANSFER_ENCODING_STRING);
        String szContentRange = m_UrlConnection.m_HttpUrlConnection.getConnection().getHeaderField(XTP_HTTP_CONTENT_RANGE_STRING);
        String szContentType = m_UrlConnection.m_HttpUrlConnection.getConnection().getHeaderField(XTP_HTTP_CONTENT_XDM_TYPE_STRING);

        httpinfo.nHeaderLength = sbHeaderBuffer.length();

        if (sbHeaderBuffer.length() < 2048) {
            Log.H("\r\n [_____Receive Header_____]\r\n" + sbHeaderBuffer.toString());
        }

        httpinfo.lDLContentLength = nContentLength;
        httpinfo.m_szHttpConnection = szHeaderConnection;

        Log.I("chunked = " + szChunked);
        Log.I("pHttpObj.nHeaderLength =" + httpinfo.nHeaderLength);
        Log.I("pHttpObj.lDLContentLength =" + httpinfo.lDLContentLength);

        // Plain HTTP headers are not searched for HMAC here, so any earlier HMAC data is cleared.
        m_HMacData = null;

        // Only the exact value "chunked" selects chunked mode.
        if (!TextUtils.isEmpty(szChunked)) {
            if (szChunked.equals("chunked")) {
                httpinfo.nTransferCoding = XTP_CHUNKED;
            } else {
                httpinfo.nTransferCoding = XTP_NOT_CHUNKED;
            }
        } else {
            httpinfo.nTransferCoding = XTP_NOT_CHUNKED;
        }

        // A missing Content-Range clears the stored range, so the length rules that follow see
        // none.
        if (!TextUtils.isEmpty(szContentRange)) {
            httpinfo.m_szContentRange = szContentRange;
            Log.I("pContentRange" + httpinfo.m_szContentRange);
        } else {
            httpinfo.m_szContentRange = null;
        }
        // The content type is checked only when XDM_VALIDATION_CHECK is on, during a download, and
        // for a 2xx status.
        if (XDMDmUtils.getInstance().XDM_VALIDATION_CHECK) {
            if (!TextUtils.isEmpty(szContentType)) {
                if (XDBFumoAdp.xdbGetFUMOStatus() == 30
                        && !"application/octet-stream".equals(szContentType.toLowerCase(Locale.US))) {
                    if (httpinfo.nHttpReturnStatusValue >= 200 && httpinfo.nHttpReturnStatusValue < 300) {
                        Log.E("content type miss match");
                        result = XTP_RET_CONTENT_TYPE_FAIL;
                    }
                }
            }
        } else {
            Log.I("content type check skip");
        }
        // result stays 0 unless the content-type check fails.
        return result;
    }

    /**
     * To get HTTPS header information.
     * @param httpinfo : received https message
     * @return
     */
    public int getHttpsHeader(XTPHttpObj httpinfo) {
        Log.I("");
        StringBuilder sbHeaderBuffer = new StringBuilder("");
        long nContentLength = 0;
        int result = 0;

        try {
            // Same steps as getHttpHeader, but also reads the HMAC header and logs the header only
            // below 1024 chars instead of 2048.
            httpinfo.nHttpReturnStatusValue = m_UrlConnection.m_HttpsUrlConnection.getConnection().getResponseCode();
            String url = m_UrlConnection.m_HttpsUrlConnection.getConnection().getURL().toString();
            Log.H("URL: " + url);
        } catch (Exception e) {
            Log.E(e.toString());
        }
        Log.I("pHttpObj.nHttpReturnStatusValue=" + httpinfo.nHttpReturnStatusValue);

        for (Map.Entry<String, List<String>> entry : m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderFields().entrySet()) {
            sbHeaderBuffer.append(entry.getKey());
            sbHeaderBuffer.append(": ");
            for (String value : entry.getValue()) {
                sbHeaderBuffer.append(value);
                sbHeaderBuffer.append("\r\n");
            }
        }
        sbHeaderBuffer.append("\r\n");

        if (m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField(XTP_HTTP_CONTENT_LEN_STRING) != null) {
            nContentLength = Long.parseLong(m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField(XTP_HTTP_CONTENT_LEN_STRING));
        }

        String szHeaderConnection = m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField(XTP_HTTP_CONNECTION_STRING);
        String szHMAC = m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField(XTP_HTTP_X_SYNCML_HMAC_STRING);
        String szChunked = m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField(XTP_HTTP_TRANSFER_ENCODING_STRING);
        String szContentRange = m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField(XTP_HTTP_CONTENT_RANGE_STRING);
        String szContentType = m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField(XTP_HTTP_CONTENT_XDM_TYPE_STRING);

        httpinfo.nHeaderLength = sbHeaderBuffer.length();

        if (sbHeaderBuffer.length() < 1024) {
            Log.H("\r\n [_____Receive Header_____]\r\n" + sbHeaderBuffer.toString());
        }

        httpinfo.lDLContentLength = nContentLength;
        httpinfo.m_szHttpConnection = szHeaderConnection;

        Log.I("chunked = " + szChunked);
        Log.I("pHttpObj.nHeaderLength =" + httpinfo.nHeaderLength);
        Log.I("pHttpObj.lDLContentLength =" + httpinfo.lDLContentLength);

        if (!TextUtils.isEmpty(szHMAC)) {
            // The HMAC parse takes nContentLength from the slot, not the lDLContentLength read
            // above.
            m_HMacData = xtpAdpHttpPsrParserHMAC(szHMAC, httpinfo.nContentLength);
        } else {
            m_HMacData = null;
            Log.I("szHMAC null");
        }

        if (!TextUtils.isEmpty(szChunked)) {
            if (szChunked.equals("chunked")) {
                httpinfo.nTransferCoding = XTP_CHUNKED;
            } else {
                httpinfo.nTransferCoding = XTP_NOT_CHUNKED;
            }
        } else {
            httpinfo.nTransferCoding = XTP_NOT_CHUNKED;
        }

        if (!TextUtils.isEmpty(szContentRange)) {
            httpinfo.m_szContentRange = szContentRange;
            Log.I("pContentRange" + httpinfo.m_szContentRange);
        } else {
            httpinfo.m_szContentRange = null;
        }
        if (XDMDmUtils.getInstance().XDM_VALIDATION_CHECK) {
            if (!TextUtils.isEmpty(szContentType)) {
                if (XDBFumoAdp.xdbGetFUMOStatus() == 30
                        && !"application/octet-stream".equals(szContentType.toLowerCase(Locale.US))) {
                    if (httpinfo.nHttpReturnStatusValue >= 200 && httpinfo.nHttpReturnStatusValue < 300) {
                        Log.E("content type miss match");
                        result = XTP_RET_CONTENT_TYPE_FAIL;
                    }
                }
            }
        } else {
            Log.I("content type check skip");
        }
        return result;
    }

    /**
     * Only logs handshake completion; xtpAdpOpen attaches it before each startHandshake and
     * xtpAdpClose removes it.
     */
    public static class xtpAdapHandshakeListener implements HandshakeCompletedListener {
        @Override
        public void handshakeCompleted(final HandshakeCompletedEvent handshakecompletedevent) {
            Log.I("Handshake finished!");
        }
    }

    /**
     * Wraps the platform's default X509TrustManager; checks can be switched off with XDM_SSL_CHECK.
     */
    public static class XTPTrustManager implements X509TrustManager {
        /**
         * The platform's default X509 trust manager, which every check below delegates to.
         */
        private X509TrustManager trustManager;

        /**
         * A null key store makes the factory use the platform's default trust store, as xtpAdpOpen
         * passes; a missing X509 manager or a security error fails construction, and xtpAdpOpen
         * catches that as a connection failure.
         */
        XTPTrustManager(KeyStore keyStore) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                trustManager = getX509TrustManager(tmf);
                if (trustManager == null) {
                    Log.E("X509TrustManager is null");
                    throw new IllegalStateException("X509TrustManager is null");
                }
            }catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Delegates only while XDM_SSL_CHECK is true; otherwise the method returns without
            // checking.
            if(XDM_SSL_CHECK) {
                trustManager.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Server chains are checked the same way, against the default trust store.
            if(XDM_SSL_CHECK) {
                trustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Accepted issuers come from the wrapped manager regardless of the flag.
            return trustManager.getAcceptedIssuers();
        }

        private X509TrustManager getX509TrustManager(TrustManagerFactory tmf) {
            TrustManager tms[] = tmf.getTrustManagers();
            // The first X509 trust manager the factory returns is taken; null if it returns none.
            for (TrustManager trustManager : tms) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            return null;
        }
    }
}
