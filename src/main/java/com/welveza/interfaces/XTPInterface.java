/*
 * Shared constants for an HTTP transport used by a SyncML device management client and a
 * descriptor-based download path. The constants cover millisecond timeouts, retry limits, header
 * names, MIME types, and integer result and mode codes. Because these are interface fields, they
 * are implicitly public static final, and any implementing class can use them without
 * qualification. The undefined content length equals Integer.MAX_VALUE (2147483647), held as a
 * long.
 */
package com.welveza.interfaces;

/**
 * XTP Interface
 *
 */
public interface XTPInterface
{
    // TIME
    public static final int XTP_CONNECT_TIME_OUT = 60 * 1000;
    /**
     * Send and receive share the connect limit of 60 * 1000 = 60000 milliseconds.
     */
    public static final int XTP_SEND_TIME_OUT = 60 * 1000;
    public static final int XTP_RECEIVE_TIME_OUT = 60 * 1000;
    /**
     * A one second tick, 1 * 1000 = 1000 milliseconds, unlike the 60 second limits above.
     */
    public static final int XTP_TIMER_INTERVAL = 1 * 1000;

    // COUNT
    public static final int XTP_RETRY_COUNT_MAX = 3;
    /**
     * Zero retries, set against the general maximum of three attempts.
     */
    public static final int XTP_RETRY_COUNT_NONE = 0;
    /**
     * The download limits are separate from the general retry pair, with a fail limit of 1 and a
     * retry limit of 15.
     */
    public static final int XTP_DL_RETRY_FAIL_COUNT_MAX = 1;
    public static final int XTP_DL_RETRY_COUNT_MAX = 15;
    public static final int XTP_DM_CHANGE_PROTOCOL_COUNT_MAX = 5;

    // STRING
    public static final String XTP_CRLF_STRING = "\r\n";
    /**
     * These names are lower case and end with a colon, unlike the capitalised names further down,
     * so they match a raw header line only after it has been lower-cased.
     */
    public static final String XTP_CONNECTION_STRING = "connection:";
    public static final String XTP_TRANSFER_ENCODING_STRING = "transfer-encoding:";
    public static final String XTP_HOST_STRING = "host:";
    public static final String XTP_X_SYNCML_HMAC_STRING = "x-syncml-hmac:";
    public static final String XTP_CONTENT_LEN_STRING = "content-length:";
    public static final String XTP_CONTENT_RANGE_STRING = "content-range:";
    public static final String XTP_CONTENT_XDM_TYPE_STRING = "content-type:";
    public static final String XTP_COOKIE = "set-cookie:";
    /**
     * Holds the same text as XTP_HTTP_COOKIE_JSESSIONID.
     */
    public static final String XTP_COOKIE_JSESSIONID = "jsessionid";

    // SIZE
    public static final long XTP_UNDEFINED_CONTENT_LENGTH = 2147483647L;

    // RETURN VALUE
    public static final int XTP_RET_OK = 0;
    /**
     * Every failure code is a distinct negative number from -1 to -13, so a result can be checked
     * against XTP_RET_OK or tested for being below zero.
     */
    public static final int XTP_RET_INIT_FAIL = -1;
    public static final int XTP_RET_CONNECTION_FAIL = -2;
    public static final int XTP_RET_SEND_FAIL = -3;
    public static final int XTP_RET_RECEIVE_FAIL = -4;
    public static final int XTP_RET_INVALID_PARAM = -5;
    public static final int XTP_RET_HTTP_RES_FAIL = -6;
    public static final int XTP_RET_DOWNLOAD_URL_READ_FAIL = -7;
    public static final int XTP_RET_MEMROY_ERROR = -8;
    public static final int XTP_RET_FILE_ERROR = -9;
    public static final int XTP_RET_CONTENT_TYPE_FAIL = -10;
    public static final int XTP_RET_DL_FORBIDDEN = -11;
    public static final int XTP_RET_DL_REDIRECT = -12;
    public static final int XTP_RET_DL_SERVICE_UNAVAILABLE = -13;

    // HTTP STRING
    public static final String XTP_HTTP_METHOD_CONNECT = "CONNECT";
    /**
     * Request methods, followed by the two URL scheme names.
     */
    public static final String XTP_HTTP_METHOD_POST = "POST";
    public static final String XTP_HTTP_METHOD_GET = "GET";
    public static final String XTP_NETWORK_TYPE_HTTP = "http";
    public static final String XTP_NETWORK_TYPE_HTTPS = "https";

    public static final String XTP_HTTP_ACCEPT = "Accept";
    public static final String XTP_HTTP_ACCEPT_LANGUAGE = "Accept-Language";
    public static final String XTP_HTTP_ACCEPT_CHARSET = "Accept-Charset";
    public static final String XTP_HTTP_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String XTP_HTTP_CACHE_CONTROL = "Cache-Control";
    public static final String XTP_HTTP_COOKIE = "Cookie";
    public static final String XTP_HTTP_COOKIE_JSESSIONID = "jsessionid";
    /**
     * Joins the lower-case header prefix, the cookie name and "=", so the text that follows this
     * prefix in a matching line is the session id value.
     */
    public static final String XTP_HTTP_SET_COOKIE = "set-cookie: jsessionid=";
    public static final String XTP_HTTP_CONNECTION = "Connection";
    public static final String XTP_HTTP_CLOSE = "Close";
    public static final String XTP_HTTP_KEEPALIVE = "Keep-Alive";
    public static final String XTP_HTTP_CONTENT_LENGTH = "Content-Length";
    public static final String XTP_HTTP_CONTENT_TYPE = "Content-Type";
    public static final String XTP_HTTP_HOST = "Host";
    public static final String XTP_HTTP_RANGE = "Range";
    /**
     * This is the general SyncML WBXML type, while the DM accept and MIME constants below carry
     * the dm-specific variant.
     */
    public static final String XTP_HTTP_TYPE = "application/vnd.syncml+wbxml";
    public static final String XTP_HTTP_USER_AGENT = "User-Agent";
    public static final String XTP_HTTP_X_SYNCML_HMAC = "x-syncml-hmac";
    public static final String XTP_HTTP_VERSION = "HTTP/1.1";
    public static final String XTP_HTTP_UTF8 = "UTF-8";
    public static final String XTP_HTTP_LANGUAGE = "en";
    public static final String XTP_HTTP_CACHE_CONTROL_MODE = "no-store, private";
    public static final String XTP_HTTP_HEADER_DM_ACCEPT = "application/vnd.syncml.dm+wbxml";
    /**
     * The download accept value and content type are the same descriptor MIME type.
     */
    public static final String XTP_HTTP_HEADER_DL_ACCEPT = "application/vnd.oma.dd+xml";
    public static final String XTP_HTTP_HEADER_DL_CONTENT_TYPE = "application/vnd.oma.dd+xml";

    public static final String XTP_HTTP_DM_USER_AGENT = "SyncML_DM Client";
    public static final String XTP_HTTP_MIME_DM_WBXML = "application/vnd.syncml.dm+wbxml";
    /**
     * The DM body type comes in WBXML and plain XML forms.
     */
    public static final String XTP_HTTP_MIME_DM_XML = "application/vnd.syncml.dm+xml";

    /**
     * These repeat the capitalised header names declared earlier with identical values.
     */
    public static final String XTP_HTTP_CONTENT_LEN_STRING = "Content-Length";
    public static final String XTP_HTTP_CONTENT_XDM_TYPE_STRING = "Content-Type";
    public static final String XTP_HTTP_CONTENT_RANGE_STRING = "Content-Range";
    public static final String XTP_HTTP_TRANSFER_ENCODING_STRING = "Transfer-Encoding";

    public static final String XTP_HTTP_HOST_STRING = "Host";
    public static final String XTP_HTTP_X_SYNCML_HMAC_STRING = "x-syncml-hmac";
    public static final String XTP_HTTP_CONNECTION_STRING = "Connection";

    /**
     * Transport type codes, with 0 meaning none.
     */
    public static final int XTP_TYPE_NONE = 0;
    public static final int XTP_TYPE_HTTPS = 1;
    public static final int XTP_TYPE_HTTP = 2;

    /**
     * Connection header modes, with 0 meaning no header choice made.
     */
    public static final int XTP_HTTP_CONNECTION_NONE = 0;
    public static final int XTP_HTTP_CONNECTION_CLOSE = 1;
    public static final int XTP_HTTP_CONNECTION_KEEP_ALIVE = 2;

    /**
     * Chunked transfer flag, where 1 means chunked and 0 means not chunked.
     */
    public static final int XTP_CHUNKED = 1;
    public static final int XTP_NOT_CHUNKED = 0;
}
