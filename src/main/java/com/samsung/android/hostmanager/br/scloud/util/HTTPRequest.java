package com.samsung.android.hostmanager.br.scloud.util;

import android.net.Uri;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.utils.ProviderUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the cloud backup server's REST API, run on the caller's thread. The server is the
 * one the app's setting "scloud_server_url" names (for example http://127.0.0.1:8080); without it
 * no server is contacted and the call fails. The body is a JSON text, a file sent as it is, or
 * nothing. A file download writes a successful answer to its file and reports only through its
 * ProgressCallback; every other answer, and any error, goes to the JsonResultCallback with its
 * HTTP status (503 when the server cannot be reached).
 */
public class HTTPRequest {
    private static final String TAG = "HTTPRequest";
    public static final String SERVER_URL_SETTING = "scloud_server_url";
    private static long sNextId = 1;

    public interface JsonResultCallback {
        void onResult(int responseCode, String data);
    }

    public interface ProgressCallback {
        void onProgress(long id, long progress, long total);

        void onComplete(String clientData, long length);
    }

    private final long mId = sNextId++;
    private final String mPath;
    private final String mMethod;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private String mJsonPayload;
    private String mUploadPath;
    private ProgressCallback mUploadCallback;
    private String mDownloadPath;
    private ProgressCallback mDownloadCallback;
    private JsonResultCallback mJsonCallback;

    public HTTPRequest(String path, String method) {
        mPath = path;
        mMethod = method;
    }

    public HTTPRequest addURLParams(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    public HTTPRequest addURLParam(String name, String value) {
        mParams.put(name, value);
        return this;
    }

    public HTTPRequest setJSONPayload(String json) {
        mJsonPayload = json;
        return this;
    }

    public HTTPRequest setFilePayload(String path, ProgressCallback callback) {
        mUploadPath = path;
        mUploadCallback = callback;
        return this;
    }

    public HTTPRequest setFileDownloadParams(String path, ProgressCallback callback) {
        mDownloadPath = path;
        mDownloadCallback = callback;
        return this;
    }

    public HTTPRequest setJsonCallback(JsonResultCallback callback) {
        mJsonCallback = callback;
        return this;
    }

    public void execute() {
        String server = ProviderUtils.getDBString(HMApplication.getAppContext(), SERVER_URL_SETTING, null);
        if (server == null) {
            result(503, "{\"rmsg\":\"no cloud server set\"}");
            return;
        }
        Uri.Builder uri = Uri.parse(server + mPath).buildUpon();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setRequestMethod(mMethod);
            if (mJsonPayload != null) {
                byte[] body = mJsonPayload.getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            } else if (mUploadPath != null) {
                File file = new File(mUploadPath);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(file.length());
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = connection.getOutputStream()) {
                    copy(in, out, file.length(), mUploadCallback);
                }
                mUploadCallback.onComplete(mUploadPath, file.length());
            }
            int code = connection.getResponseCode();
            if (mDownloadPath != null && code < 400) {
                long total = connection.getContentLengthLong();
                long written;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(mDownloadPath)) {
                    written = copy(in, out, total, mDownloadCallback);
                }
                mDownloadCallback.onComplete(mDownloadPath, total < 0 ? written : total);
                return;
            }
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    copy(stream, body, -1, null);
                }
            }
            result(code, body.toString("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, mMethod + " " + mPath + " failed: " + e);
            result(503, "{\"rmsg\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void result(int code, String data) {
        if (mJsonCallback != null) {
            mJsonCallback.onResult(code, data);
        }
    }

    private long copy(InputStream in, OutputStream out, long total, ProgressCallback callback) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
            done += n;
            if (callback != null) {
                callback.onProgress(mId, done, total);
            }
        }
        return done;
    }
}
