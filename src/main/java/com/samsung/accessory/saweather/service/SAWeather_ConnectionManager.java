/*
 * Keeps the phone's open accessory sockets in a static map keyed by connection id and pushes
 * weather JSON to each of them on channel 109. Sending is skipped in ultra power saving mode, and
 * also when the payload, minus its WEATHER_ACK_SEQ field, hashes the same as the last payload
 * sent. A send with the timer flag restarts a one-shot 10 second timer, which closes every
 * connection if the SAP running flag is still set. closeConnection empties the map and then nulls
 * it, so the other methods treat a null map as having no connections and recreate it on the next
 * add or reset.
 */
package com.samsung.accessory.saweather.service;

import android.os.Build;

import com.samsung.accessory.saweather.common.SAWeatherSharedPreferences;
import com.samsung.accessory.saweather.common.SAWeather_Util;
import com.samsung.android.weather.common.base.utils.SLog;

import java.io.File;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

class SAWeather_ConnectionManager {
    /**
     * Milliseconds the close timer waits after a send before closing the connections.
     */
    private static final int CLOSE_CONNECTION_DELAY = 10000;
    /**
     * Size at which the eng-build send log is rotated to a .bak file.
     */
    private static final long LOG_FILE_SIZE = 5242880; /* 5 * 1024 * 1024B */
    private static final int WEATHER_CHANNEL_ID = 109;

    /**
     * Null after closeConnection has closed anything; readers treat null as empty and writers
     * recreate the map.
     */
    private static HashMap<Integer, SAWeather_SASocket> mConnectionsMap = new HashMap<>();
    private static HashMap<Integer, SAWeather_SASocket> mConnectionsMap_By_Gear = new HashMap<>();
    /**
     * Replaced by a fresh Timer on every setTimer call, since a cancelled java.util.Timer cannot
     * schedule again.
     */
    private static Timer sTimer = new Timer("T:SAWeather2");

    /**
     * Hex SHA-256 of the last payload sent, taken without its ack sequence; it starts empty, so
     * the first send is never skipped.
     */
    private static String LAST_SENT_DATA_HASH = "";

    static synchronized int getConnectionCount() {
        if (mConnectionsMap == null) {
            return 0;
        } else {
            return mConnectionsMap.size();
        }
    }

    /**
     * Closes whatever is open and always leaves an empty, non-null map, because closeConnection
     * itself leaves the map null.
     */
    static synchronized void closePreviousConnection() {
       if (mConnectionsMap != null && mConnectionsMap.size() != 0) {
               closeConnection();
               mConnectionsMap = new HashMap<>();
       } else {
           mConnectionsMap = new HashMap<>();
       }
     }

    /**
     * Adding an id that is already present replaces its socket; false is returned only when the
     * map throws.
     */
    static synchronized boolean addConnectionMap(int id, SAWeather_SASocket uHandler) {
       try {
           if (mConnectionsMap == null) {
               mConnectionsMap = new HashMap<>();
            }
            SLog.d("", "addConnectionMap : " + id);
            mConnectionsMap.put(id, uHandler);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean addConnectionMap_By_Gear(int id, SAWeather_SASocket uHandler) {
       try {
           if (mConnectionsMap_By_Gear == null) {
               mConnectionsMap_By_Gear = new HashMap<>();
            }
            mConnectionsMap_By_Gear.put(id, uHandler);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void sendToConsumer(JSONObject mWeatherData) {
        sendToConsumer(mWeatherData, true);
    }

    /**
     * Mutates the caller's JSONObject by removing WEATHER_ACK_SEQ from it. Errors from serializing
     * or sending are logged and swallowed, and an exception on one key stops the loop for the keys
     * after it.
     */
    static synchronized void sendToConsumer(JSONObject weatherData, boolean isStartTimer) {

        String message;
        String hashedData;

        if(SAWeatherSharedPreferences.isUltraPowerSavingMode()) {
            return;
        }
        SLog.d("", "Send to Clock > timer status=" + isStartTimer);
        // Restarting the timer here pushes the automatic close back to 10 seconds after this
        // latest send.
        if (isStartTimer) {
            setTimer();

        }

        SLog.d("", "start send  to Consumer");
        try {
            if (mConnectionsMap != null && mConnectionsMap.size() != 0) {
                List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
                SLog.d("", "listConnections=" + listConnections.size());
                // Captured once before the loop, so the hash saved after the first socket's send
                // does not make every later connection in this round skip the same payload.
                String previousHash = LAST_SENT_DATA_HASH;
                if (listConnections.size() > 0) {
                    for (Integer key : listConnections) {
                        SLog.d("", "KEYS found are " + key);
                        // The message is serialized with 3-space indentation before the ack
                        // sequence is removed, so the wire payload still carries WEATHER_ACK_SEQ
                        // while the hash below does not; two payloads that differ only in that
                        // field count as duplicates.
                        message = weatherData.toString(3);
                        weatherData.remove("WEATHER_ACK_SEQ");
                        hashedData = sha256(weatherData.toString());

                        // A null hash never matches, so a hashing failure lets the data through.
                        if (hashedData != null && hashedData.equals(previousHash)) {
                            SLog.d("", "!! send ignored : last sent data hash value is : " + LAST_SENT_DATA_HASH);
                            continue;
                        }

                        SLog.d("", "mWeatherData = " + message);
                        SLog.d("", "HASHED = " + hashedData);

                        mConnectionsMap.get(key).send(WEATHER_CHANNEL_ID, message.getBytes());

                        // save just-sent valid data hash value for next checking
                        LAST_SENT_DATA_HASH = hashedData;
                    }

                    SLog.d("", "!! send success !!");
                }
            } else {
                SLog.d("", "mConnectionsMap is null");
            }
        } catch (Exception e) {
            SLog.d("", "Exception : "+e.getMessage());
        }
    }

    /**
     * Returns lowercase hex with two digits per byte, 64 characters for SHA-256, or null if the
     * digest or the UTF-8 encoding fails.
     */
    private static String sha256(String data) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                // Pads single-digit bytes: 0x0a gives "a", which is written as "0a", keeping every
                // byte two characters wide.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (Exception e) {
            SLog.e("", e.getMessage());
            return null;
        }

        return result;
    }

    /**
     * Writes only on eng builds, appending a timestamp line, the hash line when there is one, and
     * then the message to the send log.
     */
    private static void makeFileLog(String message, String hashedData) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        if (!"eng".equals(Build.TYPE)) {
            return;
        }

        try {
            File fLog = new File("/data/log/WeatherGear-send.log");
            // Example: a 5,300,000-byte log is at least 5,242,880 bytes, so any old .bak is
            // deleted and the log is renamed to it, and the write below starts a new file.
            if (fLog.length() >= LOG_FILE_SIZE) {
                File fBak = new File("/data/log/WeatherGear-send.bak");
                if (fBak.exists()) {
                    fBak.delete();
                }
                fLog.renameTo(fBak);
            }
        } catch (Exception e) {
            SLog.d("", e.getMessage());
        }

        FileWriter fw = null;
        try {
            fw = new FileWriter("/data/log/WeatherGear-send.log", true);
            fw.write(df.format(new Date()) + "\n");
            if (hashedData != null) {
                fw.write(hashedData + "\n");
            }
            fw.write(message);
            fw.write("\n");
            fw.close();
        } catch (Exception e) {
            SLog.d("", e.getMessage());
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                    SLog.d("", e.getMessage());
                }
            }
        }
    }

    /**
     * Closes each non-null socket and removes it, then sets the map to null; the result is always
     * true.
     */
    public static synchronized boolean closeConnection() {
        SLog.d("", "Enter Close Connection");
        if (mConnectionsMap != null && mConnectionsMap.size() != 0) {
            List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
            if (listConnections.size() > 0) {
                for (Integer key : listConnections) {
                    SLog.d("", "KEYS found are " + key);
                    try {
                        if (mConnectionsMap.get(key) != null) {
                            mConnectionsMap.get(key).close();
                            mConnectionsMap.remove(key);
                        }
                    } catch (NullPointerException e) {
                        SLog.d("", "Con err : " + e.getMessage());
                    }
                }
                // Only reached when the map had keys; an empty map is left in place.
                mConnectionsMap = null;
            }
            SLog.d("", "All connection is closed");
        } else {
            SLog.d("", "mConnectionsMap is null");
        }
        return true;
    }

    private static void setTimer() {

        SLog.d("", "setTimer] start");

        // Cancelling the previous timer first ensures only one close is ever pending.
        cancelTimer();

        final Timer timer = new Timer("T:SAWeather");
        sTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SLog.d("", "SAWeather_Util.getIsRunningSAP() = " + SAWeather_Util.getIsRunningSAP());
               // Clearing the flag before closing means a later timer finds it false and does
               // nothing until something sets it again.
               if(SAWeather_Util.getIsRunningSAP() == true) {
                  SAWeather_Util.setIsRunningSAP(false);
                  closeConnection();
                }
               // Ends the timer's thread once its single task has run.
               timer.cancel();
            }
        }, CLOSE_CONNECTION_DELAY);

    }

    public static void cancelTimer() {
        SLog.d("", "cancelTimer" + sTimer);
        sTimer.cancel();
    }

}
