/*
 * Writes diagnostic dumps of the notification state: the four app lists, listener info, the
 * modification times of the XML files, and the current settings. The app-list dump takes an
 * untyped sink and sends output to the log when it is null, or to a PrintWriter or
 * FileOutputStream. The private printAppList repeats that three-way choice for each entry. Every
 * public method catches its own exceptions, so a failing dump never reaches the caller.
 */
package com.samsung.android.hostmanager.notification.util;

import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.setup.SetupManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;

public class DumpUtils {
    private static final String TAG = "DumpUtils";

    /**
     * arg picks the sink: null logs through NSHMLog, and a PrintWriter or FileOutputStream
     * receives text. Any other type prints nothing. The lists always come out in the order Alert,
     * Normal, More, Gear, and a null list leaves only its header.
     */
    public static void dumpAppList(Object arg, ArrayList<NotificationApp> alertNotiApplist,
                             ArrayList<NotificationApp> normalNotiApplist, ArrayList<NotificationApp> moreNotiApplist,
                             ArrayList<NotificationApp> gearNotiApplist) {
        try {
            if (arg == null) { // logging only
                NSHMLog.i(TAG, "[Notification List]");
                NSHMLog.i(TAG, "-[Alert]");
                printAppList(null, alertNotiApplist);
                NSHMLog.i(TAG, "-[Normal]");
                printAppList(null, normalNotiApplist);
                NSHMLog.i(TAG, "-[More]");
                printAppList(null, moreNotiApplist);
                NSHMLog.i(TAG, "-[Gear]");
                printAppList(null, gearNotiApplist);
            } else if (arg instanceof PrintWriter) {
                PrintWriter writer = (PrintWriter)arg;
                writer.print("\n[Notification List]");
                writer.print("\n-[Alert]");
                printAppList(arg, alertNotiApplist);
                writer.print("\n-[Normal]");
                printAppList(arg, normalNotiApplist);
                writer.print("\n-[More]");
                printAppList(arg, moreNotiApplist);
                writer.print("\n-[Gear]");
                printAppList(arg, gearNotiApplist);
                writer.println("===============================");
            } else if (arg instanceof FileOutputStream) {
                FileOutputStream writer = (FileOutputStream) arg;
                writer.write("\n[Notification List]".getBytes());
                writer.write("\n-[Alert]".getBytes());
                printAppList(arg, alertNotiApplist);
                writer.write("\n-[Normal]".getBytes());
                printAppList(arg, normalNotiApplist);
                writer.write("\n-[More]".getBytes());
                printAppList(arg, moreNotiApplist);
                writer.write("\n-[Gear]".getBytes());
                printAppList(arg, gearNotiApplist);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every colon in strMsg becomes a line break, so "a:b" prints as two lines. A null strMsg
     * throws inside the try block, which is caught, leaving only the header written.
     */
    public static void dumpListeners(PrintWriter writer, String strMsg){
        if(writer == null){
            return;
        }
        try {
            writer.print("\n\n[NotificationListener]");
            writer.print("\n" + strMsg.replace(":", "\n"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each file name is appended to path as it is, with no separator added, so path must already
     * end with one. The five entries print in the order alert, more, normal, gear, settings.
     */
    public static void dumpXMLInformation(PrintWriter writer, String path, String xmlAlert,
                                    String xmlMore,String xmlNormal,String xmlGear,String xmlSetting){
       if(writer == null){
            return;
        }
        try {
            String xmlInfo = "";
            xmlInfo += dumpXMLInformation(path + xmlAlert);
            xmlInfo += dumpXMLInformation(path + xmlMore);
            xmlInfo += dumpXMLInformation(path + xmlNormal);
            xmlInfo += dumpXMLInformation(path + xmlGear);
            xmlInfo += dumpXMLInformation(path + xmlSetting);

            writer.print("\n\n [XML informations]\n\n" + xmlInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns the path on its own line, then either the last-modified date or a not-found note. If
     * an exception occurs, whatever text was built so far is returned.
     */
    private static String dumpXMLInformation(String path){
        String xmlInfo = "";
        try{
            File xmlFile = new File(path);
            xmlInfo = path+"\n";
            if(xmlFile.exists()) {
                xmlInfo += new Date(xmlFile.lastModified()).toString() + "\n";
            }else{
                xmlInfo+= "File is not exist or NULL\n";
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return xmlInfo;
    }
    /**
     * The sink is checked in the same order as in dumpAppList: null logs, then PrintWriter, then
     * FileOutputStream. If the list changes during the loop, ConcurrentModificationException stops
     * it, and entries already written stay in the output.
     */
    private static void printAppList(Object arg, ArrayList<NotificationApp> notiApplist){
        if(notiApplist == null) {
            return;
        }
        try {
            PrintWriter writer = null;

            if( arg instanceof PrintWriter) {
                writer = (PrintWriter) arg;
            }
            FileOutputStream fos = null;
            if( arg instanceof FileOutputStream){
                fos = (FileOutputStream) arg;
            }

            for(NotificationApp next : notiApplist) {
                String printString = next.toString();

                if (arg == null) {
                    NSHMLog.i(TAG, printString);
                } else if (writer != null) {
                    writer.print("\n" + printString);
                }else if (fos != null){
                    String output = "\n" + printString;
                    fos.write(output.getBytes());
                }
            }
        } catch (ConcurrentModificationException cme) {
            NSHMLog.i(TAG, "printNotificationListInformation() ConcurrentModificationException occured.");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Each SettingsSetup step is guarded, so a null setting, setup manager or settings setup
     * prints a note instead of stopping the dump. The Smart relay line therefore still appears
     * when iSetting is null.
     */
    public static void printSettings(PrintWriter writer, NotificationSettings iSetting, SetupManager mSetupManager) {
        if(writer == null){
            return;
        }
        try {
            writer.print("\n\n[Notification Setting]");
            if (iSetting != null) {
                boolean iShowOnlyWhileWearingGear = iSetting.getShowWhileWearingGear();
                boolean iShowNotiWhileUsingPhone = iSetting.getShowWhileUsingPhone();
                boolean iIsScreenOnOff = iSetting.getScreenOnoff();
                boolean iDetailByGesture = iSetting.getDetailByGesture();
                boolean iShowIndicator = iSetting.getIndicationOnoff();
                boolean isSilentAlert = iSetting.getSilentPhoneAlert();

                writer.print("\n Show only while wearing Gear : " + iShowOnlyWhileWearingGear);
                writer.print("\n Show while using phone : " + iShowNotiWhileUsingPhone);
                writer.print("\n Turn on screen : " + iIsScreenOnOff);
                writer.print("\n Auto show details : " + iDetailByGesture);
                writer.print("\n Notification indicator : " + iShowIndicator);
                writer.print("\n Silent phone Alert : " + isSilentAlert);

            } else {
                writer.println("\n NotiSetting is null\n");
            }
            if (mSetupManager != null) {
                SettingsSetup mSettingsSetup = mSetupManager.getSettingsSetup();
                if (mSettingsSetup != null) {
                    writer.print("\n Smart relay : " + mSettingsSetup.getSmart() + "\n");

                } else {
                    writer.println("\n SettingsSetup is null\n");
                }
            } else {
                writer.println("\n SetupManager is null\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
