package com.samsung.android.hostmanager.setup;

import android.util.Log;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.ISetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Base class that loads per-device setup XML files from mDataFullPath into the DeviceSetup. Each
 * key of manageSetupInfo selects one category file.
 */
abstract public class SetupManager implements ISetupManager{
    private final static String TAG;

    /**
     * Directory prefix for the setup XML files, expected to end with a separator; it stays null
     * until set.
     */
    private String mDataFullPath = null;
    /**
     * Device id used for logging, for the device type lookup and as the target of the clock change
     * order.
     */
    private String mDeviceId;

    /**
     * Reads the XML file of the given setup category and hands the parsed data to the DeviceSetup.
     */
    @Override
    public boolean manageSetupInfo(int key) {
        Log.i(TAG, "manageSetupInfo() setupCategory = " + key + ", mDeviceId = " + mDeviceId);

        // The DeviceSetup is fetched before the id check and is then used by every category
        // without a null check.
        DeviceSetup deviceSetup = getDeviceSetup();
        // Without a device id, no setup file is read and nothing in the DeviceSetup changes.
        if (mDeviceId == null) {
            Log.d(TAG, "manageSetupInfo():: DeviceSetup for deviceID(" + mDeviceId + ") is null...");
            return false;
        }

        Log.i(TAG, "manageSetupInfo() - mDataFullPath : " + mDataFullPath);
        // When no data path has been set yet, the device type is looked up from mDeviceId before
        // any file path is built from mDataFullPath.
        if(mDataFullPath == null) {
            Log.e(TAG, "mDataFullPath is null!!!");
            setDeviceType(StatusUtils.getDeviceType(mDeviceId));
        }

        // Keys map to files: 2 wapplist.xml, 1 and 6 clocklist.xml, 11 clocklist_order.xml, 7
        // apps_order.xml, 4 settings_result.xml, 9 ttslist.xml, 8 fontlist.xml, 10 imelist.xml.
        switch (key) {
            case 2:
                // Apps setup
                String appsListPath = mDataFullPath + "wapplist.xml";
                File appsInfoFile = new File(appsListPath);

                Log.d(TAG, "readMyAppsSetupInfo file = " + appsInfoFile);

                FileInputStream fistream_account_setup = null;
                BufferedInputStream bistream_account_setup = null;
                try {
                    // A missing file makes this constructor throw FileNotFoundException, which is
                    // caught below, so the stored apps list is neither removed nor reparsed and
                    // keeps its previous contents.
                    fistream_account_setup = new FileInputStream(appsInfoFile);
                    if (appsInfoFile.exists()) {
                        bistream_account_setup = new BufferedInputStream(fistream_account_setup);
                        // The list reference is taken before removeMyAppsList is called, and that
                        // same reference is the one the parser fills.
                        ArrayList<MyAppsSetup> listAppsInfo = deviceSetup.getMyAppsList();
                        deviceSetup.removeMyAppsList();
                        parseMyAppsInfo(listAppsInfo, bistream_account_setup);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The file stream is closed first; closing the buffered stream afterwards
                    // closes it again, which has no further effect on a FileInputStream.
                    if(fistream_account_setup != null) {
                        try {
                            fistream_account_setup.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_setup != null) {
                        try {
                            bistream_account_setup.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 1:
            case 6:
                // Both clock keys share the reading code below; only the log line and the later
                // clock send depend on which one was passed.
                if (key == 1) {
                    Log.d(TAG, "setupCategory == GlobalConst.CLOCKS_SETUP");
                } else if (key == 6) {
                    Log.d(TAG, "setupCategory == GlobalConst.CLOCK_SETUP_WITHOUT_IDLE_CLOCK_SYNC");
                }
                // The clock list is taken before removeClockList so the parser fills the reference
                // held here.
                ArrayList<ClocksSetup> listclocks = deviceSetup.getClockList();
                Log.d(TAG, "manageSetupInfo : clocksSetupList:" + listclocks);
                String clocksListPath = mDataFullPath + "clocklist.xml";
                File clocksInfoFile = new File(clocksListPath);
                Log.d(TAG, "readClocksSetupInfo file = " + clocksInfoFile);

                FileInputStream fistream_account_clock = null;
                BufferedInputStream bistream_account_clock = null;
                try {
                    fistream_account_clock = new FileInputStream(clocksInfoFile);
                    if (clocksInfoFile.exists()) {
                        bistream_account_clock = new BufferedInputStream(fistream_account_clock);
                        deviceSetup.removeClockList();
                        // If the DeviceSetup has no clock list, a new local list is parsed into so
                        // the parser always has a target, and the send loop below walks that local
                        // list.
                        if (listclocks != null) {
                            parseClockInfo(listclocks, bistream_account_clock);
                        } else {
                            Log.d(TAG, "manageSetupInfo() clocksSetupList is null...");
                            listclocks = new ArrayList<ClocksSetup>();
                            parseClockInfo(listclocks, bistream_account_clock);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_clock != null) {
                        try {
                            fistream_account_clock.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_clock != null) {
                        try {
                            bistream_account_clock.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Send the first shown clock to the device unless the idle clock sync is skipped
                if (key != 6) {
                    if (listclocks != null) {
                        // Only the first clock whose shown state is true is sent; the break stops
                        // after one, and an empty list sends nothing.
                        for (ClocksSetup app : listclocks) {
                            if (app.getShownState()) {
                                ClockSettingsJSONReceiver.getInstance().sendClockChangeOrder(app.getPackageName(), mDeviceId);
                                break;
                            }
                        }
                    }
                }

                // Reading the clock list always chains into the clock order file (key 11), so
                // cases 1 and 6 refresh both the clocks and their order in one call.
                manageSetupInfo(11);
                break;
            case 11:
                // clocks order setup
                String clocksOrderListPath = mDataFullPath + "clocklist_order.xml";
                File clocksOrderInfoFile = new File(clocksOrderListPath);
                Log.d(TAG, "readClocksOrderSetupInfo file = " + clocksOrderInfoFile);

                FileInputStream fistream_account_clock_order = null;
                BufferedInputStream bistream_account_clock_order = null;
                try {
                    fistream_account_clock_order = new FileInputStream(clocksOrderInfoFile);
                    if (clocksOrderInfoFile.exists()) {
                        bistream_account_clock_order = new BufferedInputStream(fistream_account_clock_order);
                    }
                    // The order list is fetched even when no stream was opened, but it is only
                    // removed and reparsed once the buffered stream exists.
                    ArrayList<ClocksOrderSetup> listClocksOrderInfo = deviceSetup.getClocksOrderList();
                    if (bistream_account_clock_order != null) {
                        deviceSetup.removeClocksOrderList();
                        parseClocksOrderInfo(listClocksOrderInfo, bistream_account_clock_order);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_clock_order != null) {
                        try {
                            fistream_account_clock_order.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_clock_order != null) {
                        try {
                            bistream_account_clock_order.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 7:
                // app order setup
                String appsOrderListPath = mDataFullPath + "apps_order.xml";
                File appsOrderInfoFile = new File(appsOrderListPath);
                Log.d(TAG, "readAppsOrderSetupInfo file = " + appsOrderInfoFile);

                FileInputStream fistream_account_app_order = null;
                BufferedInputStream bistream_account_app_order = null;
                try {
                    fistream_account_app_order = new FileInputStream(appsOrderInfoFile);

                    if (appsOrderInfoFile.exists()) {
                        bistream_account_app_order = new BufferedInputStream(fistream_account_app_order);
                    }
                    ArrayList<AppsOrderSetup> listAppsOrderInfo = deviceSetup.getAppsOrderList();
                    if (bistream_account_app_order != null) {
                        deviceSetup.removeAppsOrderList();
                        parseAppsOrderInfo(listAppsOrderInfo, bistream_account_app_order);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_app_order != null) {
                        try {
                            fistream_account_app_order.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_app_order != null) {
                        try {
                            bistream_account_app_order.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 4:
                // settings setup
                String settingsListPath = mDataFullPath + "settings_result.xml";
                File settingsInfoFile = new File(settingsListPath);
                Log.d(TAG, "readSettingSetupInfo file = " + settingsInfoFile);

                FileInputStream fistream_account_settings = null;
                BufferedInputStream bistream_account_settings = null;
                try {
                    fistream_account_settings = new FileInputStream(settingsInfoFile);

                    if (settingsInfoFile.exists()) {
                        bistream_account_settings = new BufferedInputStream(fistream_account_settings);
                    }
                    if (bistream_account_settings != null) {
                        Log.d(TAG, "GlobalConst.SETTING_SETUP");
                        deviceSetup.removeSettings();
                        // Unlike the list categories, settings are replaced by the value
                        // parseSettingsInfo returns rather than parsed into an existing list.
                        deviceSetup.setSettings(parseSettingsInfo(bistream_account_settings));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_settings != null) {
                        try {
                            fistream_account_settings.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_settings != null) {
                        try {
                            bistream_account_settings.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 9:
                // TTS setup
                String ttsListPath = mDataFullPath + "ttslist.xml";
                File ttsInfoFile = new File(ttsListPath);
                Log.d(TAG, "readTTSSetupInfo file = " + ttsInfoFile);

                FileInputStream fistream_account_tts = null;
                BufferedInputStream bistream_account_tts = null;
                try {
                    fistream_account_tts = new FileInputStream(ttsInfoFile);

                    if (ttsInfoFile.exists()) {
                        bistream_account_tts = new BufferedInputStream(fistream_account_tts);
                    }
                    // As with the other order-style cases, the TTS list is removed and reparsed
                    // only when the file opened and exists.
                    ArrayList<TTSSetup> listTTSInfo = deviceSetup.getTTSList();
                    if (bistream_account_tts != null) {
                        deviceSetup.removeTTSList();
                        parseTTSInfo(listTTSInfo, bistream_account_tts);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_tts != null) {
                        try {
                            fistream_account_tts.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_tts != null) {
                        try {
                            bistream_account_tts.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 8:
                // Fonts setup
                String fontsListPath = mDataFullPath + "fontlist.xml";
                File fontsInfoFile = new File(fontsListPath);
                Log.d(TAG, "readFontsSetupInfo file = " + fontsInfoFile);

                FileInputStream fistream_account_fonts = null;
                BufferedInputStream bistream_account_fonts = null;
                try {
                    fistream_account_fonts = new FileInputStream(fontsInfoFile);

                    if (fontsInfoFile.exists()) {
                        bistream_account_fonts = new BufferedInputStream(fistream_account_fonts);
                        // The fonts list is fetched, removed and reparsed only inside the exists
                        // branch, so a missing file leaves it as it was.
                        ArrayList<FontsSetup> listFontsInfo = deviceSetup.getFontsList();
                        deviceSetup.removeFontsList();
                        parseFontsInfo(listFontsInfo, bistream_account_fonts);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_fonts != null) {
                        try {
                            fistream_account_fonts.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_fonts != null) {
                        try {
                            bistream_account_fonts.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 10:
                // IME setup
                String imeListPath = mDataFullPath + "imelist.xml";
                File imeInfoFile = new File(imeListPath);
                Log.d(TAG, "readIMESetupInfo file = " + imeInfoFile);

                FileInputStream fistream_account_ime = null;
                BufferedInputStream bistream_account_ime = null;
                try {
                    fistream_account_ime = new FileInputStream(imeInfoFile);

                    if (imeInfoFile.exists()) {
                        bistream_account_ime = new BufferedInputStream(fistream_account_ime);
                    }
                    // The IME list is only cleared once the buffered stream has been created, so a
                    // failed open keeps the earlier entries.
                    ArrayList<IMESetup> listIMEInfo = deviceSetup.getIMEList();
                    if (bistream_account_ime != null) {
                        deviceSetup.removeIMEList();
                        parseIMEInfo(listIMEInfo, bistream_account_ime);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_ime != null) {
                        try {
                            fistream_account_ime.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_ime != null) {
                        try {
                            bistream_account_ime.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                // Unknown keys read no file and leave the DeviceSetup unchanged.
                return false;
        }
        // Every handled key ends here with false, including the chained clock order read.
        return false;
    }
}
