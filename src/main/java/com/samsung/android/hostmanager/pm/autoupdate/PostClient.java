/*
 * Sends one POST to a store URL and hands back the response stream. connect opens an
 * HttpURLConnection with 10-second timeouts and manual redirects, asks the IContent callback for
 * the body using carrier codes from POSTContentBuilder, and writes it as UTF-8. On a 301 or 302 it
 * re-posts once to the Location URL, rebuilding the body from the server's fixed carrier headers
 * when no local MCC was found. The connection and both streams are kept in fields, so close()
 * releases them after the caller has read what connect returned.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class PostClient {
    private static final String TAG = "PM:" + "PostClient";

    /**
     * Fields shared by connect and close; inputStream stays null unless a response with code 200
     * was received.
     */
    private HttpURLConnection conn = null;
    private InputStream inputStream = null;
    private OutputStream os = null;

    private IContent contentProvider = null;
    private String urlString;

    public PostClient(String url, IContent contentProvider) {
        urlString = CommonUtils.getStoreUrl(url);
        this.contentProvider = contentProvider;
    }

    /**
     * Returns null on encoding, timeout or other I/O errors and on a redirect that is not
     * followed, and also returns null when the final status is not 200.
     */
    public InputStream connect() {
        Log.d(TAG, "connect starts");
        try {
            URL url = new URL(urlString);

            conn = (HttpURLConnection) url.openConnection();
            Log.d(TAG, "Original URL: " + conn.getURL());
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // Redirects are handled below, so the body can be posted again and rebuilt when
            // needed.
            conn.setInstanceFollowRedirects(false);

            String content = null;
            POSTContentBuilder contentBuilder = new POSTContentBuilder(HMApplication
                    .getAppContext());
            String mcc = contentBuilder.getMCC();
            String mnc = contentBuilder.getMNC();
            content = contentProvider.getContent(mcc, mnc);

            // Open the streams and send data
            Log.d(TAG, "Opening output stream...");
            os = conn.getOutputStream();

            Log.d(TAG, "Uploading to URL: " + conn.getURL());
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // the data may carry an access token, so only its length is logged
            Log.d(TAG, "Uploading data, length [" + content.length() + "]");
            bw.write(content.toString());

            Log.d(TAG, "Uploaded_1");
            bw.flush();
            Log.d(TAG, "flushed_1");
            bw.close();
            Log.d(TAG, "closed_1");
            os.close();
            Log.d(TAG, "closed2_1");

            // Reading the status completes the request after the body has been written and the
            // stream closed.
            int responseCode = conn.getResponseCode();
            Log.d(TAG, "responseCode [" + responseCode + "]");
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                String location = conn.getHeaderField("Location");
                Log.d(TAG, "Redirect to URL : " + location);
                // Without a local MCC, the body is regenerated from the codes the redirect
                // response supplies; otherwise the first body is reused as is.
                if (TextUtils.isEmpty(mcc)) {
                    // it should get new mcc and re-set it.
                    mcc = conn.getHeaderField("Vas-Fixed-Mcc");
                    Log.d(TAG, "Redirect newMCC : " + mcc);
                    mnc = conn.getHeaderField("Vas-Fixed-Mnc");
                    Log.d(TAG, "Redirect newMNC : " + mnc);
                    content = contentProvider.getContent(mcc, mnc);
                } else {
                    // we do not need to get mcc again, just use based on previous mcc.
                    Log.d(TAG, "do not need to re-create data for uploading");
                }

                URL urlRedirect = new URL(location);
                String redirectProtocol = urlRedirect.getProtocol();
                boolean isHttpRedirect = "https".equalsIgnoreCase(redirectProtocol)
                        || "http".equalsIgnoreCase(redirectProtocol);
                // Only http and https targets are followed, and a request that started on https is
                // never followed to plain http.
                if (!isHttpRedirect || ("https".equalsIgnoreCase(url.getProtocol())
                        && !"https".equalsIgnoreCase(redirectProtocol))) {
                    Log.e(TAG, "Redirect to URL with protocol [" + redirectProtocol + "] is not followed");
                    return null;
                }
                // Only one hop is made: if the second response is another redirect, its code is
                // not 200 and connect returns null.
                conn.disconnect();
                conn = (HttpURLConnection) urlRedirect.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);

                // Open the streams and send data
                Log.d(TAG, "Opening output stream...");
                os = conn.getOutputStream();

                Log.d(TAG, "Uploading to URL: " + conn.getURL());
                BufferedWriter bw2 = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                Log.d(TAG, "Uploading data, length [" + content.length() + "]");
                bw2.write(content.toString());

                Log.d(TAG, "Uploaded_2");
                bw2.flush();
                Log.d(TAG, "flushed_2");
                bw2.close();
                Log.d(TAG, "closed_2");
                os.close();
                Log.d(TAG, "closed2_2");

                responseCode = conn.getResponseCode();

            }
            Log.d(TAG, "responseCode2 [" + responseCode + "]");
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "update request is sent successfully");
                Log.d(TAG, "Redirected URL: " + conn.getURL());
                inputStream = new BufferedInputStream(conn.getInputStream());
            }

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "doConnection :: UnsupportedEncodingException");
            e.printStackTrace();
            return null;
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "More than 10000 elapsed.");
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e(TAG, "doConnection :: IOException");
            e.printStackTrace();
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return inputStream;
    }

    /**
     * Removes the file named by the IContent, if it exists.
     */
    private void deleteResposeFile() {
        File f = getTempResponseFile();
        if (f.exists()) {
            f.delete();
            Log.d(TAG, "temp response filed was deleted");
        } else {
            Log.d(TAG, "there is no temp response file");
        }
    }

    private File getTempResponseFile() {
        return new File(contentProvider.getResponseFilename());
    }

    /**
     * Copies the stream to the response file in 1 KB chunks, stopping at the first read that
     * returns 0 or -1. The input stream is left open for close().
     */
    private void saveResponsetoFile(InputStream is) {
        Log.d(TAG, "saveResponsetoFile starts, inputStream [" + is + "]");
        if (is == null) {
            Log.e(TAG, "saveResponsetoFile failed because stream is null");
            return;
        }
        File f = getTempResponseFile();
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(f));
            byte[] bb = new byte[1024];
            int bytes = -1;
            while ((bytes = is.read(bb)) > 0) {
                Log.d(TAG, "read [" + bytes + "] bytes");
                bos.write(bb, 0, bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "saveResponsetoFile ends");
    }

    /**
     * Each resource is null-checked, so close can run after a failed or partial connect.
     */
    public void close() {
        Log.d(TAG, "close starts");
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (conn != null) {
            conn.disconnect();
        }

    }

    /**
     * Supplies the POST body for a pair of carrier codes and the response file path; getContent
     * can be called twice in one connect when a redirect needs rebuilt data.
     */
    public interface IContent {
        String getContent(String mcc, String mnc);

        String getResponseFilename();
    }
}
