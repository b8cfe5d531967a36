/*
 * Static helpers for the watch-face screens. They build and cache folder paths under the app's
 * files directory for the connected device, copy and swap XML settings files there, and load
 * preview images, cropping wallpapers to a circle and picking locale variants. They also keep the
 * clock setup list and the clock order list cached and in step with the host manager. The shared
 * static state is three lazily built path strings, which initWatchfaceFilePath clears, two lists
 * filled by initClocksSetupList, and a delete-mode flag. getClockOrderSetupList never loads its
 * list itself, so initClocksSetupList or a getter that calls it must run first.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ClockUtils {

    /**
     * Suffix that makeTempXML puts in place of ".xml" to name the working copy of a settings file.
     */
    public static final String TOKEN_TEMP_XML = "_temp.xml";
    public static final String TOKEN_SETTINGS_XML = "_settings.xml";
    public static final String TOKEN_RESULT_XML = "_result.xml";

    private static final String TAG = "ClockUtils";
    public static final String GALLERY_EXTENSION = ".png";
    public static final String HISTORYBG_LIST_FILENAME = "HomeBackground_Gallery.xml";

    /**
     * Gallery folder segment, wrapped in the platform separator on both sides so it can sit
     * between two path parts.
     */
    public static final String GALLERY_FOLDER = File.separator + "Gallery" + File.separator;

    public static final String CLOCK_PREVIEW_RESOURCE_FOLDER_NAME = "clock_preview";
    /**
     * Same folder name as the constant above, but with separators on both sides;
     * getClockRscFolderFullPath builds its path from the bare name instead.
     */
    public static final String CLOCK_PREVIEW_RESOURCE_FOLDER = File.separator + "clock_preview" + File.separator;
    public static final String BACKGROUND_FOLDER_NAME = "Background/";
    public static final String GALLERY_FOLDER_NAME = "Gallery";

    /**
     * Ten relative image paths, one for each digit from 0 to 9, in the order of the number in each
     * file name; the bold, unique and summary groups below follow the same pattern.
     */
    public static final String WATCH_FACES_DIGITAL_THIN_00 = "fonts/volt_type_digital_font_thin/watch_faces_digital_thin_00.png";
    public static final String WATCH_FACES_DIGITAL_THIN_01 = "fonts/volt_type_digital_font_thin/watch_faces_digital_thin_01.png";
    public static final String WATCH_FACES_DIGITAL_THIN_02 = "fonts/volt_type_digital_font_thin/watch_faces_digital_thin_02.png";
    public static final String WATCH_FACES_DIGITAL_THIN_03 = "fonts/volt_type_digital_font_thin/watch_faces_digital_thin_03.png";
    public static final String WATCH_FACES_DIGITAL_THIN_04 = "fonts/volt_type_digital_font_thin/watch_faces_digital_thin_04.png";
    public static final String WATCH_FACES_DIGITAL_THIN_05 = "fonts/volt_type_digital_font_thin/watch_faces_digital_thin_05.png";
    public static final String WATCH_FACES_DIGITAL_THIN_06 = "fonts/volt_type_digital_font_thin/watch_faces_digital_thin_06.png";
    public static final String WATCH_FACES_DIGITAL_THIN_07 = "fonts/volt_type_digital_font_thin/watch_faces_digital_thin_07.png";
    public static final String WATCH_FACES_DIGITAL_THIN_08 = "fonts/volt_type_digital_font_thin/watch_faces_digital_thin_08.png";
    public static final String WATCH_FACES_DIGITAL_THIN_09 = "fonts/volt_type_digital_font_thin/watch_faces_digital_thin_09.png";

    public static final String WATCH_FACES_DIGITAL_BOLD_00 = "fonts/volt_type_digital_font_bold/watch_faces_digital_bold_00.png";
    public static final String WATCH_FACES_DIGITAL_BOLD_01 = "fonts/volt_type_digital_font_bold/watch_faces_digital_bold_01.png";
    public static final String WATCH_FACES_DIGITAL_BOLD_02 = "fonts/volt_type_digital_font_bold/watch_faces_digital_bold_02.png";
    public static final String WATCH_FACES_DIGITAL_BOLD_03 = "fonts/volt_type_digital_font_bold/watch_faces_digital_bold_03.png";
    public static final String WATCH_FACES_DIGITAL_BOLD_04 = "fonts/volt_type_digital_font_bold/watch_faces_digital_bold_04.png";
    public static final String WATCH_FACES_DIGITAL_BOLD_05 = "fonts/volt_type_digital_font_bold/watch_faces_digital_bold_05.png";
    public static final String WATCH_FACES_DIGITAL_BOLD_06 = "fonts/volt_type_digital_font_bold/watch_faces_digital_bold_06.png";
    public static final String WATCH_FACES_DIGITAL_BOLD_07 = "fonts/volt_type_digital_font_bold/watch_faces_digital_bold_07.png";
    public static final String WATCH_FACES_DIGITAL_BOLD_08 = "fonts/volt_type_digital_font_bold/watch_faces_digital_bold_08.png";
    public static final String WATCH_FACES_DIGITAL_BOLD_09 = "fonts/volt_type_digital_font_bold/watch_faces_digital_bold_09.png";

    /**
     * Two hour and two minute mask image paths, kept in a shared common folder rather than with
     * the per-digit sets.
     */
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MASK_HOUR_01 = "common/watch_faces_digital_unique1_mask_hour_01.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MASK_HOUR_02 = "common/watch_faces_digital_unique1_mask_hour_02.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MASK_MINUTE_01 = "common/watch_faces_digital_unique1_mask_minute_01.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MASK_MINUTE_02 = "common/watch_faces_digital_unique1_mask_minute_02.png";


    public static final String WATCH_FACES_DIGITAL_UNIQUE1_HOUR_00 = "fonts/volt_type_digital_font_unique1/watch_faces_digital_unique1_hour_00.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_HOUR_01 = "fonts/volt_type_digital_font_unique1/watch_faces_digital_unique1_hour_01.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_HOUR_02 = "fonts/volt_type_digital_font_unique1/watch_faces_digital_unique1_hour_02.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_HOUR_03 = "fonts/volt_type_digital_font_unique1/watch_faces_digital_unique1_hour_03.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_HOUR_04 = "fonts/volt_type_digital_font_unique1/watch_faces_digital_unique1_hour_04.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_HOUR_05 = "fonts/volt_type_digital_font_unique1/watch_faces_digital_unique1_hour_05.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_HOUR_06 = "fonts/volt_type_digital_font_unique1/watch_faces_digital_unique1_hour_06.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_HOUR_07 = "fonts/volt_type_digital_font_unique1/watch_faces_digital_unique1_hour_07.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_HOUR_08 = "fonts/volt_type_digital_font_unique1/watch_faces_digital_unique1_hour_08.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_HOUR_09 = "fonts/volt_type_digital_font_unique1/watch_faces_digital_unique1_hour_09.png";


    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MINUTE_00 = "fonts/volt_type_digital_font_unique1_minute/watch_faces_digital_unique1_minute_00.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MINUTE_01 = "fonts/volt_type_digital_font_unique1_minute/watch_faces_digital_unique1_minute_01.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MINUTE_02 = "fonts/volt_type_digital_font_unique1_minute/watch_faces_digital_unique1_minute_02.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MINUTE_03 = "fonts/volt_type_digital_font_unique1_minute/watch_faces_digital_unique1_minute_03.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MINUTE_04 = "fonts/volt_type_digital_font_unique1_minute/watch_faces_digital_unique1_minute_04.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MINUTE_05 = "fonts/volt_type_digital_font_unique1_minute/watch_faces_digital_unique1_minute_05.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MINUTE_06 = "fonts/volt_type_digital_font_unique1_minute/watch_faces_digital_unique1_minute_06.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MINUTE_07 = "fonts/volt_type_digital_font_unique1_minute/watch_faces_digital_unique1_minute_07.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MINUTE_08 = "fonts/volt_type_digital_font_unique1_minute/watch_faces_digital_unique1_minute_08.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE1_MINUTE_09 = "fonts/volt_type_digital_font_unique1_minute/watch_faces_digital_unique1_minute_09.png";

    public static final String WATCH_FACES_DIGITAL_UNIQUE2_00 = "fonts/volt_type_digital_font_unique2/watch_faces_digital_unique2_00.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE2_01 = "fonts/volt_type_digital_font_unique2/watch_faces_digital_unique2_01.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE2_02 = "fonts/volt_type_digital_font_unique2/watch_faces_digital_unique2_02.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE2_03 = "fonts/volt_type_digital_font_unique2/watch_faces_digital_unique2_03.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE2_04 = "fonts/volt_type_digital_font_unique2/watch_faces_digital_unique2_04.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE2_05 = "fonts/volt_type_digital_font_unique2/watch_faces_digital_unique2_05.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE2_06 = "fonts/volt_type_digital_font_unique2/watch_faces_digital_unique2_06.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE2_07 = "fonts/volt_type_digital_font_unique2/watch_faces_digital_unique2_07.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE2_08 = "fonts/volt_type_digital_font_unique2/watch_faces_digital_unique2_08.png";
    public static final String WATCH_FACES_DIGITAL_UNIQUE2_09 = "fonts/volt_type_digital_font_unique2/watch_faces_digital_unique2_09.png";

    /**
     * Hour hand, minute hand and index image paths for the color band face.
     */
    public static final String WATCH_FACES_COLOR_BAND_ANALOG_HOUR = "color_band/watch_faces_color_band_analog_hour.png";
    public static final String WATCH_FACES_COLOR_BAND_ANALOG_MINUTE = "color_band/watch_faces_color_band_analog_minute.png";
    public static final String WATCH_FACES_COLOR_BAND_ANALOG_INDEX = "color_band/watch_faces_color_band_analog_index.png";

    public static final String WATCH_FACES_SUMMARY2_THIN_00 = "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_0.png";
    public static final String WATCH_FACES_SUMMARY2_THIN_01 = "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_1.png";
    public static final String WATCH_FACES_SUMMARY2_THIN_02 = "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_2.png";
    public static final String WATCH_FACES_SUMMARY2_THIN_03 = "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_3.png";
    public static final String WATCH_FACES_SUMMARY2_THIN_04 = "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_4.png";
    public static final String WATCH_FACES_SUMMARY2_THIN_05 = "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_5.png";
    public static final String WATCH_FACES_SUMMARY2_THIN_06 = "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_6.png";
    public static final String WATCH_FACES_SUMMARY2_THIN_07 = "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_7.png";
    public static final String WATCH_FACES_SUMMARY2_THIN_08 = "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_8.png";
    public static final String WATCH_FACES_SUMMARY2_THIN_09 = "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_9.png";

    public static final String WATCH_FACES_SUMMARY2_BOLD_00 = "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_0.png";
    public static final String WATCH_FACES_SUMMARY2_BOLD_01 = "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_1.png";
    public static final String WATCH_FACES_SUMMARY2_BOLD_02 = "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_2.png";
    public static final String WATCH_FACES_SUMMARY2_BOLD_03 = "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_3.png";
    public static final String WATCH_FACES_SUMMARY2_BOLD_04 = "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_4.png";
    public static final String WATCH_FACES_SUMMARY2_BOLD_05 = "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_5.png";
    public static final String WATCH_FACES_SUMMARY2_BOLD_06 = "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_6.png";
    public static final String WATCH_FACES_SUMMARY2_BOLD_07 = "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_7.png";
    public static final String WATCH_FACES_SUMMARY2_BOLD_08 = "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_8.png";
    public static final String WATCH_FACES_SUMMARY2_BOLD_09 = "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_9.png";

    //Clock Type Define
    public static final String CLOCK_TYPE_DIGITAL_FIT2 = "com.samsung.watchface-volt-digital";
    public static final String CLOCK_TYPE_ANALOG_FIT2 = "com.samsung.watchface-volt-analog";
    public static final String CLOCK_TYPE_COLOR_BAND_FIT2 = "com.samsung.watchface-volt-color-band";
    public static final String CLOCK_TYPE_FITNESS_PRO1_FIT2 = "com.samsung.watchface-voltpro-A";
    public static final String CLOCK_TYPE_FITNESS_PRO2_FIT2 = "com.samsung.watchface-voltpro-B";
    public static final String CLOCK_TYPE_FITNESS_PRO3_FIT2 = "com.samsung.watchface-voltpro-C";
    public static final String CLOCK_TYPE_FITNESS_PRO4_FIT2 = "com.samsung.watchface-voltpro-D";
    public static final String CLOCK_TYPE_ACTIVITY_CIRCLES_FIT2 = "com.samsung.watchface-volt-inactive";
    public static final String CLOCK_TYPE_STEP_COUNT2_FIT2 = "com.samsung.watchface-voltpro-E";
    public static final String CLOCK_TYPE_SUMMARY1_FIT2 = "com.samsung.clock-summary1";
    public static final String CLOCK_TYPE_SUMMARY2_FIT2 = "com.samsung.watchface-volt-summary2";
    public static final String CLOCK_TYPE_ACTIVITY_SPARKLES_FIT2 = "com.samsung.idle-clock-volt_sparkle";

    //Clock List Type Define
    public static final String CLOCKLIST_CLOCK_TYPE_2ND = "2nd";
    public static final String CLOCKLIST_CLOCK_TYPE_3RD = "3rd";

    public static final String CLOCK_EXTENDED_BG_PREFIX = "extended_wallpaper_";


    /**
     * Two distinct int codes for the wallpapers source and the gallery source; nothing in this
     * class reads them.
     */
    public static final int WALLPAPERS = 1;
    public static final int GALLERY = 2;

    /**
     * Chunk size in bytes that copyFileFromXML reads and writes per loop pass.
     */
    private static final int BUFFER = 1024;

    public static final int MAX_GRID_NUM = 4;
    public static final int MAX_GRID_NUM_COMPLI = 4;

    /**
     * Process-wide flag that only the getter and setter below touch; it survives until the process
     * ends or someone sets it again.
     */
    private static boolean mIsWatchfaceDeleteMode = false;

    //Full path with GMFolder
    private static String GM_FOLDER_FULL_PATH = null;
    private static String GM_DEVICE_FOLDER_FULL_PATH = null;
    private static String CLOCK_RESOURCE_FOLDER_FULL_PATH = null;

    /**
     * Cached lists from the host manager, null until initClocksSetupList runs. The getters hand
     * out these same list objects, so any change a caller makes to them also changes the cache.
     */
    private static ArrayList<ClocksSetup> mClocksSetupList = null;
    private static ArrayList<ClocksOrderSetup> mClocksOrderSetupList = null;

    /**
     * Returns the files directory with a trailing separator; every other path in this class is
     * built on this one.
     */
    public static String getGMFolderFullPath(Context context) {
        if (GM_FOLDER_FULL_PATH == null) {
            GM_FOLDER_FULL_PATH = context.getFilesDir() + File.separator;
        }

        return GM_FOLDER_FULL_PATH;
    }

    /**
     * Builds the files directory plus the device type reported for the current device ID, then a
     * separator. It is computed once, so if the device changes, the old folder is returned until
     * initWatchfaceFilePath clears the cache.
     */
    public static String getGMDeviceFolderFullPath(Context context) {
        if (GM_DEVICE_FOLDER_FULL_PATH == null) {
            String btAddress = HostManagerUtils.getCurrentDeviceID(context);
            String btName = HostManagerInterface.getInstance().getDeviceType(btAddress);
            GM_DEVICE_FOLDER_FULL_PATH = getGMFolderFullPath(context) + btName + File.separator;
        }

        return GM_DEVICE_FOLDER_FULL_PATH;
    }

    /**
     * Device folder plus "clock_preview/"; preview images and locale variants are looked up here.
     */
    public static String getClockRscFolderFullPath(Context context) {
        if (CLOCK_RESOURCE_FOLDER_FULL_PATH == null) {
            CLOCK_RESOURCE_FOLDER_FULL_PATH = getGMDeviceFolderFullPath(context) + CLOCK_PREVIEW_RESOURCE_FOLDER_NAME + File.separator;
        }

        return CLOCK_RESOURCE_FOLDER_FULL_PATH;
    }


    /**
     * Parses three decimal strings and packs them with full alpha through Color.rgb. For example,
     * "255", "0", "0" gives 0xFFFF0000. If any string is empty, the result is opaque black. A null
     * or non-numeric string throws rather than falling back.
     */
    public static int rgbtoint(String red, String green, String blue) {
        int return_val;
        if (!red.isEmpty() && !green.isEmpty() && !blue.isEmpty()) {
            return_val = Color.rgb(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
        } else {
            return_val = Color.rgb(0, 0, 0);
            Log.e(TAG, "return_val color empty - " + return_val);
        }
        return return_val;
    }

    /**
     * Copies a settings XML in the device folder to a sibling with the temp suffix. For example,
     * "clocklist.xml" is copied to "clocklist_temp.xml". Every ".xml" in the name is replaced, not
     * just the last.
     */
    public static boolean makeTempXML(Context context, String srcFileName) {
        Log.i(TAG, "makeTempXML() : " + srcFileName);

        String destFileName = srcFileName.replace(".xml", TOKEN_TEMP_XML);
        boolean makeTempFileResult = copyFileFromXML(context, srcFileName, destFileName);

        return makeTempFileResult;
    }

    /**
     * Both names are relative to the device folder. It returns false for an empty name or on any
     * exception, and true after a full copy.
     */
    public static boolean copyFileFromXML(Context context, String srcFileName, String destFileName) {
        Log.i(TAG, "copyFileFromXML() - srcFileName : " + srcFileName + " / dstFileName : " + destFileName);

        if (TextUtils.isEmpty(srcFileName)) {
            Log.e(TAG, "copyFileFromXML() - srcFileName is empty.");
            return false;
        }

        if (TextUtils.isEmpty(destFileName)) {
            Log.e(TAG, "copyFileFromXML() - dstFileName is empty.");
            return false;
        }

        String from = getGMDeviceFolderFullPath(context) + srcFileName;
        String to = getGMDeviceFolderFullPath(context) + destFileName;

        FileInputStream fin = null;
        FileOutputStream fout = null;
        boolean copyComplete = false;
        try {
            // When the source is absent, no streams are opened and the destination is left
            // untouched.
            File file = new File(from);
            if (file.exists()) {
                fin = new FileInputStream(from);
                fout = new FileOutputStream(to);

                byte[] bufferArray = new byte[BUFFER];
                int bufferCount = 0;
                // Copies in BUFFER-sized chunks until read reports end of stream; the zero-count
                // check also stops the loop so it can never spin without progress.
                while (true) {
                    bufferCount = fin.read(bufferArray, 0, BUFFER);

                    if (bufferCount == -1) {
                        break;
                    }

                    if (bufferCount == 0) {
                        break;
                    }

                    fout.write(bufferArray, 0, bufferCount);
                }
            }
            // A missing source file also counts as success
            copyComplete = true;
        } catch (Exception e) {
            // On failure, the partly written destination is deleted so no truncated XML is left
            // behind.
            e.printStackTrace();
            File toFile = new File(to);
            toFile.delete();
        } finally {
            // Each stream is closed in its own try, so a failure closing the output still lets the
            // input close.
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return copyComplete;
    }

    /**
     * Decodes an image from the clock preview folder. Names containing "wallpaper" go through
     * getCroppedBitmap and come back as a 360x360 circle; other images are used as decoded. It
     * returns null for a null or empty name, or when decoding fails, for example because the file
     * is missing.
     */
    public static BitmapDrawable getDrawableFromFile(Context context, String fileName) {
        BitmapDrawable returnDrawable = null;
        if (fileName != null && !fileName.isEmpty()) {
            String imageFileFullPath = getClockRscFolderFullPath(context) + fileName;
            Log.i(TAG, "getBitmapFromFile() - imageFileFullPath : " + imageFileFullPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks for 32-bit ARGB so the transparent corners left by the circular crop keep their
            // alpha.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap originalBitmap = BitmapFactory.decodeFile(imageFileFullPath, options);

            if (originalBitmap != null) {
                Bitmap croppedBitmap;
                if (fileName.contains("wallpaper")) {
                    croppedBitmap = getCroppedBitmap(originalBitmap);
                } else {
                    croppedBitmap = originalBitmap;
                }

                returnDrawable = new BitmapDrawable(croppedBitmap);
            } else {
                Log.e(TAG, "background file DOES NOT EXIST - " + fileName);
            }
        } else {
            Log.e(TAG, "getBitmapFromFile() - fileName is invalid.");
        }
        return returnDrawable;
    }


    /**
     * True only when the Bluetooth name exactly matches one fixed model string, case included; a
     * null name gives false.
     */
    public static boolean isGearFit2Pro(Context context) {
        boolean isLegoDevice = false;
        String deviceBTName = HostManagerUtils.getBTName(context);

        if ("Gear Fit2 Pro".equals(deviceBTName)) {
            isLegoDevice = true;
        }
        return isLegoDevice;
    }

    /**
     * Cuts the name at the first ".png". For example, "bg.png" gives "bg" and "a.png.png" gives
     * "a". It returns null when the name is null, empty or has no ".png", and callers treat that
     * null as the cue to keep the original name.
     */
    public static String removeExtension(String fileName) {
        if (fileName != null && !fileName.isEmpty()) {
            int index = fileName.indexOf(GALLERY_EXTENSION);
            if (index >= 0) {
                return fileName.substring(0, index);
            } else {
                Log.e(TAG, "removeExtension() - fileName : " + fileName);
                return null;
            }
        } else {
            Log.e(TAG, "removeExtension() - fileName : " + fileName);
            return null;
        }
    }

    /**
     * Picks a localized variant of a preview image name by adding a language suffix before ".png".
     * The variant is used only if it exists in the clock preview folder; otherwise the given name
     * comes back unchanged.
     */
    public static String getCountryImageFilepath(Context context, String filePath) {
        String newFilePath = null;

        boolean isExisted = false;
        Locale currentLocale = context.getResources().getConfiguration().locale;
        Log.d(TAG, "getCountryImageFilepath() - filePath" + filePath + ", currentLocale.getLanguage() : " + currentLocale.getLanguage());

        String baseFilePath = removeExtension(filePath);
        if (baseFilePath != null) {
            // Language codes other than those listed fall to default and keep the original name
            // without any file check.
            switch (currentLocale.getLanguage()) {
                case "ko":
                case "ko_KR":
                    newFilePath = baseFilePath + "_korean" + GALLERY_EXTENSION;
                    break;
                case "ja":
                case "ja_JP":
                    newFilePath = baseFilePath + "_japanese" + GALLERY_EXTENSION;
                    break;
                // For Chinese, the country picks the variant: "HK" gives _hongkong, "TW" gives
                // _taiwan, and any other country gives _chinese.
                case "zh":
                case "zh_CN":
                    if ("HK".equals(currentLocale.getCountry())) {
                        newFilePath = baseFilePath + "_hongkong" + GALLERY_EXTENSION;
                    } else if ("TW".equals(currentLocale.getCountry())) {
                        newFilePath = baseFilePath + "_taiwan" + GALLERY_EXTENSION;
                    } else {
                        newFilePath = baseFilePath + "_chinese" + GALLERY_EXTENSION;
                    }
                    break;
                case "zh_HK":
                    newFilePath = baseFilePath + "_hongkong" + GALLERY_EXTENSION;
                    break;
                case "zh_TW":
                    newFilePath = baseFilePath + "_taiwan" + GALLERY_EXTENSION;
                    break;
                case "en":
                    // English is checked against the JVM default locale's country rather than the
                    // resource configuration's. A GB default keeps the original image; any other
                    // country tries the _english variant.
                    if (Locale.getDefault().getCountry().equals("GB")) {
                        return filePath;
                    }
                    newFilePath = baseFilePath + "_english" + GALLERY_EXTENSION;
                    break;
                default:
                    return filePath;
            }
        } else {
            Log.e(TAG, "removeExtension() is failed");
            return filePath;
        }


        // Example: "face.png" with language "ja" gives "face_japanese.png", which is returned only
        // if that file is in the clock preview folder; otherwise "face.png" is returned.
        isExisted = FileUtils.isExistedFile(getClockRscFolderFullPath(context) + newFilePath);
        if (isExisted) {
            Log.d(TAG, "getCountryImageFilepath() - newFilePath" + newFilePath);
            return newFilePath;
        } else {
            Log.e(TAG, "Country Image file is not existed.");
            return filePath;
        }
    }

    /**
     * Always returns a new 360x360 ARGB bitmap. A null input gives a blank, fully transparent one.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        Log.i(TAG, "getCroppedBitmap()");

        Bitmap output = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);

        if (bitmap != null) {
            // An image smaller than 360 on either side is stretched to exactly 360x360, ignoring
            // its aspect ratio. A larger image is drawn unscaled from the top-left corner, so only
            // its top-left 360x360 area can show.
            if (bitmap.getWidth() < 360 || bitmap.getHeight() < 360) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 360, 360, false);
            }

            Path path = new Path();
            // The circle is centred at (180,180) with radius min(360,180)=180, so it touches all
            // four edges of the output; pixels outside the clip stay transparent.
            path.addCircle((float) (360 / 2), (float) (360 / 2), (float) Math.min(360, (360 / 2)), Path.Direction.CCW);

            Canvas canvas = new Canvas(output);
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            Log.e(TAG, "getCroppedBitmap bitmap is null");
        }
        return output;
    }

    /**
     * Treats the first list entry as the current background; it returns null for a null or empty
     * list.
     */
    public static String getCurBackground(ArrayList<String> wallpapersArray) {
        if (wallpapersArray != null && wallpapersArray.size() > 0) {
            return wallpapersArray.get(0);
        }

        return null;
    }


    /**
     * Reloads both cached lists from the host manager for the current device, then reconciles them
     * only when their counts differ. Lists of equal size pass through unchanged even if their
     * package names differ. After any reconciliation, the order list is written back and a reorder
     * message is sent to the device.
     */
    public static void initClocksSetupList(final Context context) {
        Log.i(TAG, "initClocksSetupList()");

        if (context == null) {
            Log.e(TAG, "Context is null!!!");
            Log.e(TAG, "Failed to initialize mClocksSetupList!!!");
            return;
        }

        String deviceId = HostManagerUtils.getCurrentDeviceID(context);
        mClocksSetupList = HostManagerInterface.getInstance().getClocksSetup(deviceId);
        mClocksOrderSetupList = HostManagerInterface.getInstance().getClocksOrderSetup(deviceId);

        int clocksSetupListSize = mClocksSetupList != null ? mClocksSetupList.size() : 0;
        int clocksOrderSetupListSize = mClocksOrderSetupList != null ? mClocksOrderSetupList.size() : 0;

        Log.d(TAG, "initClocksSetupList clocksSetupList_size:" + clocksSetupListSize);
        Log.d(TAG, "initClocksSetupList clocksOrderSetupList_size:" + clocksOrderSetupListSize);

        if (clocksSetupListSize != clocksOrderSetupListSize) {
            Log.e(TAG, "clocksSetupList_size does not match clocksOrderSetupList_size!!!");
            // When the order list is longer, it walks the order list and keeps only the first
            // entry for each package that exists in the setup list. Duplicates, unmatched packages
            // and null entries are removed, and i-- makes up for the shift after each removal.
            // Example: setup [A,B] with order [A,B,A,C] becomes order [A,B].
            if (mClocksSetupList != null && clocksSetupListSize < clocksOrderSetupListSize) {
                boolean flag[] = new boolean[mClocksSetupList.size()];
                for (int i = 0; i < mClocksOrderSetupList.size(); i++) {
                    int resultPos = -1;
                    if (mClocksOrderSetupList.get(i) != null) {
                        String pkgName = mClocksOrderSetupList.get(i).getPackageName();
                        for (ClocksSetup clockSetup : mClocksSetupList) {
                            if (clockSetup.getPackageName().equals(pkgName)) {
                                resultPos = mClocksSetupList.indexOf(clockSetup);
                                break;
                            }
                        }
                    }

                    Log.d(TAG, "pos : " + resultPos);
                    if (resultPos != -1) {
                        if (!flag[resultPos]) {
                            flag[resultPos] = true;
                        } else {
                            mClocksOrderSetupList.remove(i);
                            i--;
                        }
                    } else {
                        mClocksOrderSetupList.remove(i);
                        i--;
                    }
                }
            } else if (mClocksSetupList != null) {
                if (mClocksOrderSetupList == null) {
                    mClocksOrderSetupList = new ArrayList<>();
                }
                for (int i = 0; i < clocksSetupListSize; i++) {
                    ClocksSetup clockSetup = mClocksSetupList.get(i);
                    if (clockSetup != null) {
                        String pkgName = clockSetup.getPackageName();
                        int resultPosition = -1;
                        Log.d(TAG, "clockSetup pkgName : " + pkgName);
                        for (ClocksOrderSetup orderSetup : mClocksOrderSetupList) {
                            if (orderSetup.getPackageName().equals(pkgName)) {
                                resultPosition = mClocksOrderSetupList.indexOf(orderSetup);
                                break;
                            }
                        }

                        Log.d(TAG, "pos : " + resultPosition);
                        if (resultPosition == -1) {
                            mClocksOrderSetupList.add(new ClocksOrderSetup(clockSetup.getPackageName()));
                        }
                    }
                }
            }
            // Reached also when the setup list is null but the order list is not; in that case
            // neither branch ran and the unchanged order list is sent.
            HostManagerInterface.getInstance().setClocksOrderSetup(deviceId, mClocksOrderSetupList);
            HostManagerInterface.getInstance().sendJSONDataFromApp(deviceId, GlobalConst.JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_APPSIDE, null);
        }
    }

    /**
     * Returns the first cached setup whose shown state is true, loading the list first if it has
     * never been loaded. If none is shown, setDefaultIdleClock reloads the list and marks its
     * first entry as shown, and the search runs again. It returns null only when the list is null
     * or empty even after that.
     */
    public static ClocksSetup getIdleClockSetup(Context context) {
        if (mClocksSetupList == null) {
            initClocksSetupList(context);
        }

        if (mClocksSetupList != null) {
            for (ClocksSetup clockSetup : mClocksSetupList) {
                if (clockSetup.getShownState()) {
                    Log.d(TAG, "getIdleClockSetup() - idleClock is " + clockSetup.getPackageName());
                    return clockSetup;
                }
            }
        }

        Log.e(TAG, "getIdleClockSetup() - Not exist idleClock in mClocksSetupList!!!");

        setDefaultIdleClock(context);

        // Get ClocksSetup in mClocksSetupList again
        if (mClocksSetupList != null) {
            for (ClocksSetup clockSetup : mClocksSetupList) {
                if (clockSetup.getShownState()) {
                    Log.d(TAG, "getIdleClockSetup() - idleClock is " + clockSetup.getPackageName());
                    return clockSetup;
                }
            }
        }

        Log.e(TAG, "getIdleClockSetup() - Failed to recovery idle clock info!!!");

        return null;
    }

    /**
     * Loads the list on first use and returns the cached list object itself. It returns null
     * rather than an empty list when nothing is available.
     */
    public static ArrayList<ClocksSetup> getClockSetupList(Context context) {
        if (mClocksSetupList == null) {
            initClocksSetupList(context);
        }

        if (mClocksSetupList != null && !mClocksSetupList.isEmpty()) {
            return mClocksSetupList;
        }

        Log.e(TAG, "mClocksSetupList is null or empty!!!");

        return null;
    }

    /**
     * Never loads anything. It returns null until initClocksSetupList has filled a non-empty order
     * list.
     */
    public static ArrayList<ClocksOrderSetup> getClockOrderSetupList() {
        Log.i(TAG, "getClockOrderSetupList()");

        if (mClocksOrderSetupList != null && !mClocksOrderSetupList.isEmpty()) {
            Log.i(TAG, "mClocksOrderSetupList: " + mClocksOrderSetupList);
            return mClocksOrderSetupList;
        }

        return null;
    }


    /**
     * Asks the host manager to rebuild its clock list for the current device and returns a fresh
     * copy. The cached mClocksSetupList is not replaced, so getters keep the old list until
     * initClocksSetupList runs again.
     */
    public static ArrayList<ClocksSetup> recoveryClocksSetupList(Context context) {
        Log.i(TAG, "recoveryClocksSetupList()");

        String deviceId = HostManagerUtils.getCurrentDeviceID(context);
        HostManagerInterface.getInstance().recoveryClockslist(deviceId);
        return HostManagerInterface.getInstance().getClocksSetup(deviceId);
    }

    /**
     * Reloads the lists, then marks the first clock as shown both locally and through
     * setClocksSetup, so the next search in getIdleClockSetup finds it. An empty or null list
     * leaves everything unchanged.
     */
    private static void setDefaultIdleClock(Context context) {
        Log.i(TAG, "setDefaultIdleClock()");

        initClocksSetupList(context);

        if (mClocksSetupList != null && mClocksSetupList.size() > 0) {
            String pkgName = mClocksSetupList.get(0).getPackageName();
            mClocksSetupList.get(0).setShownState(true);
            Log.d(TAG, "set new idle clock to " + pkgName);
            Log.d(TAG, "setDefaultIdleClock : mClocksSetupList:" + mClocksSetupList);
            HostManagerInterface.getInstance().setClocksSetup(HostManagerUtils.getCurrentDeviceID(context), mClocksSetupList, pkgName, false);
        }
    }

    /**
     * Replaces the result file with the temp file, but only when both exist; otherwise nothing is
     * touched.
     */
    public static void deleteTempFiles(String resultXmlPath, String tempXmlPath) {
        Log.i(TAG, "deleteTempFiles() - resultXmlPath : " + resultXmlPath + " / tempXmlPath - " + tempXmlPath);

        boolean fileRename = false;
        boolean fileDelete = false;

        File resultXml = new File(resultXmlPath);
        File tempXml = new File(tempXmlPath);

        if (resultXml.exists() && tempXml.exists()) {
            Log.d(TAG, "Change resultXml to tempXml");
            // The result is deleted first so the rename has a free target. After a successful
            // rename the temp path no longer exists and the final delete does nothing; if the
            // rename fails, the final delete removes the temp file.
            fileDelete = resultXml.delete();
            fileRename = tempXml.renameTo(new File(resultXmlPath));
            tempXml.delete();
        }
        Log.i(TAG, "deleteTempFiles() - file rename : " + fileRename + " / file delete : " + fileDelete);
    }


    /**
     * Checks for "clocklist.xml" in the device folder. When it is missing, a host-side recovery is
     * also started, but the method still returns false for this call.
     */
    public static boolean hasClockListXml(Context context) {
        File file = new File(getGMDeviceFolderFullPath(context) + "clocklist.xml");
        boolean fileExist = false;
        if (file.exists()) {
            Log.i(TAG, "hasClockListXml() - return true.");
            fileExist = true;
        } else {
            Log.i(TAG, "hasClockListXml() - return false. file path : " + file.getAbsolutePath());
            recoveryClocksSetupList(context);
        }

        return fileExist;
    }

    /**
     * Reloads the lists, then checks that the image file named by each clock exists in the device
     * folder. Entries named "dummy" are skipped. It keeps looping after a failure so every missing
     * file is logged, and it returns false if any file is missing or the list is null.
     */
    public static boolean verifyClocksData(Context context) {
        Log.i(TAG, "verifyClocksData()");

        boolean allClockDataValid = true;

        initClocksSetupList(context);

        if (mClocksSetupList != null) {
            for (ClocksSetup clocksSetup : mClocksSetupList) {
                if (clocksSetup.getClockImageName().equals("dummy")) {
                    continue;
                }

                String clockImagePath = ClockUtils.getGMDeviceFolderFullPath(context) + clocksSetup.getClockImageName();
                if (!FileUtils.isExistedFile(clockImagePath)) {
                    allClockDataValid = false;
                    Log.e(TAG, "verifyClocksData() - " + clockImagePath + " does not exist!!!");
                }
            }
        } else {
            allClockDataValid = false;
            Log.e(TAG, "verifyClocksData() - mClocksSetupList is null!!!");
        }

        return allClockDataValid;
    }

    public static boolean isWatchfaceDeleteMode() {
        return mIsWatchfaceDeleteMode;
    }

    public static void setWatchfaceDeleteMode(boolean isWatchfaceDeleteMode) {
        mIsWatchfaceDeleteMode = isWatchfaceDeleteMode;
    }

    /**
     * Clears all three path caches, so the next getter call rebuilds them from the current device
     * ID and device type.
     */
    public static void initWatchfaceFilePath() {
        Log.i(TAG, "initWatchfaceFilePath()");

        //Full path with GMFolder
        GM_FOLDER_FULL_PATH = null;
        GM_DEVICE_FOLDER_FULL_PATH = null;
        CLOCK_RESOURCE_FOLDER_FULL_PATH = null;
    }
}
