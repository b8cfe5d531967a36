package com.welveza.tp;

import com.welveza.db.file.XDBUrlInfo;
import com.welveza.interfaces.XTPInterface;
import com.sec.android.fotaprovider.common.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Takes server URLs apart. Connection types: 1 https, 2 http.
 */
public class XTPHttpUtil {

    /**
     * The URL, its host, port (the scheme's default when it names none) and scheme; all empty for a URL that does
     * not parse.
     */
    public static XDBUrlInfo xtpURLParser(String szUrl) {
        XDBUrlInfo info = new XDBUrlInfo();
        info.pURL = szUrl;
        info.pAddress = "";
        info.pProtocol = "";
        try {
            URL url = new URL(szUrl);
            info.pAddress = url.getHost();
            info.nPort = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            info.pProtocol = url.getProtocol();
        } catch (MalformedURLException e) {
            Log.E(e.toString());
        }
        return info;
    }

    public static int xtpHttpExchangeProtocolType(String szProtocol) {
        return XTPInterface.XTP_NETWORK_TYPE_HTTPS.equalsIgnoreCase(szProtocol) ? XTPInterface.XTP_TYPE_HTTPS : XTPInterface.XTP_TYPE_HTTP;
    }

    public static int xtpHttpGetConnectType(String szUrl) {
        return xtpHttpExchangeProtocolType(xtpURLParser(szUrl).pProtocol);
    }

    /**
     * The path and query, "/" when there is none.
     */
    public static String xtpHttpParsePath(String szUrl) {
        try {
            String file = new URL(szUrl).getFile();
            return file.isEmpty() ? "/" : file;
        } catch (MalformedURLException e) {
            Log.E(e.toString());
            return "/";
        }
    }

    public static String xtpHttpParserServerAddrWithPort(String szUrl) {
        XDBUrlInfo info = xtpURLParser(szUrl);
        return info.pAddress + ":" + info.nPort;
    }
}
