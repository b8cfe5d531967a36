package com.samsung.android.hostmanager.setup;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.manager.ISetupManager;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.status.StatusUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class SetupManager implements ISetupManager {
    private static final String TAG;

    private String mDataFullPath = null;

    private String mDeviceId;

    /**
     * This holds the setup data parsed for one device. As an inner class it reads the enclosing
     * manager's mDeviceId and mDataFullPath, so each instance belongs to one SetupManager.
     */
    public class DeviceSetup {
        private ArrayList<ClocksSetup> mClocksSetupList = new ArrayList<ClocksSetup>();
        private ArrayList<ClocksOrderSetup> mClocksOrderSetupList = new ArrayList<ClocksOrderSetup>();
        private SettingsSetup mSettingsSetup;
        private ArrayList<MyAppsSetup> mMyAppsSetupList = new ArrayList<MyAppsSetup>();
        private ArrayList<FontsSetup> mFontsSetupList = new ArrayList<FontsSetup>();
        private ArrayList<AppsOrderSetup> mAppsOrderSetupList = new ArrayList<AppsOrderSetup>();

        /**
         * This reads one named setup file from mDataFullPath and passes it to the parser for that
         * file. The result is stored in the matching field of this DeviceSetup.
         */
        public void setSetupDataFromFile(String fn) {
            // Exceptions other than FileNotFoundException are passed on unchecked
            try {
                // A null or empty name is rejected before any path is built or any file is
                // touched.
                if (fn == null || (fn != null && fn.length() < 1)) {
                    Log.e(TAG, "setSetupDataFromFile() fn is " + fn + "... wrong function call!!");
                    return;
                }

                // The directory is resolved lazily. If a device id is known but no path is set
                // yet, setDeviceType is called with the type looked up for that id before the path
                // is used below.
                if (mDeviceId != null && mDataFullPath == null) {
                    com.samsung.android.hostmanager.log.Log.e(TAG, "mDataFullPath is null!!!");
                    String deviceType = StatusUtils.getDeviceType(mDeviceId);
                    setDeviceType(deviceType);
                }

                // The path is plain string concatenation, so mDataFullPath must already end with a
                // separator. For example, "dir/" + "fontlist.xml" gives "dir/fontlist.xml", but
                // "dir" would give "dirfontlist.xml".
                File file = new File(mDataFullPath + fn);
                Log.d(TAG, "setSetupDataFromFile() - file = " + mDataFullPath + fn);
                // A missing file leaves every list and mSettingsSetup untouched and sends no
                // message.
                if (!file.exists()) {
                    Log.e(TAG, "setSetupDataFromFile() - " + mDataFullPath + fn + " is not exist!!!");
                    return;
                }
                // Only these six file names are handled. Any other existing file passes the checks
                // above and then does nothing.
                if (fn.equals("clocklist.xml")) {
                    FileInputStream inputStream = null;
                    InputStream is = null;

                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        // This rebuilds the clock list if it was cleared to null, so the parser
                        // always receives a list.
                        if (mClocksSetupList == null) {
                            Log.d(TAG, "setSetupDataFromFile() mClocksSetupList is null...");
                            mClocksSetupList = new ArrayList<ClocksSetup>();
                        }
                        parseClockInfo(mClocksSetupList, is);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        // Each close has its own try, so an IOException from one still lets the
                        // other be attempted. Both the raw and the buffered stream are closed.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }

                    // Message 4000 carries only the device id. It is sent after both streams are
                    // closed, and it is sent even when the FileNotFoundException above was caught
                    // and nothing was parsed. Only clocklist.xml triggers it.
                    Bundle data = new Bundle();
                    data.putString("deviceId", mDeviceId);
                    Message msg = HMSetupHandler.getInstance().obtainMessage(4000);
                    msg.setData(data);
                    HMSetupHandler.getInstance().sendMessage(msg);
                } else if (fn.equals("clocklist_order.xml")) {
                    FileInputStream inputStream = null;
                    InputStream is = null;
                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        // The clock order list is passed as is. Unlike the clock list, it is never
                        // recreated here when null.
                        parseClocksOrderInfo(mClocksOrderSetupList, is);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }

                } else if (fn.equals("wapplist.xml")) {
                    FileInputStream inputStream = null;
                    InputStream is = null;
                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        parseMyAppsInfo(mMyAppsSetupList, is);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }
                } else if (fn.equals("fontlist.xml")) {
                    FileInputStream inputStream = null;
                    InputStream is = null;
                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        parseFontsInfo(mFontsSetupList, is);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }
                } else if (fn.equals("apps_order.xml")) {
                    FileInputStream inputStream = null;
                    InputStream is = null;
                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        parseAppsOrderInfo(mAppsOrderSetupList, is);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }
                } else if (fn.equals("settings_result.xml")) {
                    FileInputStream inputStream = null;
                    InputStream is = null;
                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        // Settings replace the whole field instead of filling a list. The field
                        // stays as it was if the stream cannot be opened.
                        mSettingsSetup = parseSettingsInfo(is);
                        Log.d(TAG, "mSettingsSetup : " + mSettingsSetup);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }
                }
            } catch (Throwable thrown) {
                // Parser failures and other unchecked errors reach the caller from here. Inside
                // each branch, only FileNotFoundException is caught and logged.
                throw rethrow$(thrown);
            }
        }
    }
}
