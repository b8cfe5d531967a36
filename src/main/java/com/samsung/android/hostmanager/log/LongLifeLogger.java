/*
 * Keeps a fixed-size in-memory ring of timestamped lines for each Category and, on request,
 * appends those lines to a per-category log file in the package's dumpstate directory, then copies
 * the files to shared locations. info() feeds a category's LoggerItem. generateLongLifeLog()
 * accepts at most one request per 30 seconds and, on a new thread, dumps every category, exports
 * each file to external storage when allowed, and copies the whole dumpstate directory into
 * /data/log/GearLog. Each LoggerItem's methods are synchronized on that item, so filling and
 * dumping one category do not interleave. The registry map is filled once in the static
 * initializer and is not modified afterwards.
 */
package com.samsung.android.hostmanager.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

public class LongLifeLogger {
    public static final String TAG = "LongLifeLogger";

    private static final String mPackageName = "GearFit2";

    /**
     * Each constant needs its own entry in the static block below; info(), dump() and
     * copyToSdcard() silently ignore a category without one.
     */
    public enum Category {CM, HM, PM, NS_HM};

    /**
     * EnumMap.get returns null for a null key, so a null category is dropped like an unregistered
     * one.
     */
    private static Map<Category, LoggerItem> loggerMap = new EnumMap<>(Category.class);
    static {
        // Each item buffers up to 2048 lines, and its file is restarted once it reaches
        // 2*1024*1024 = 2,097,152 bytes.
        loggerMap.put(Category.CM, new LoggerItem(Category.CM, 2048, 2*1024*1024));
        loggerMap.put(Category.HM, new LoggerItem(Category.HM, 2048, 2*1024*1024));
        loggerMap.put(Category.PM, new LoggerItem(Category.PM, 2048, 2*1024*1024));
        loggerMap.put(Category.NS_HM, new LoggerItem(Category.NS_HM, 2048, 2*1024*1024));
    }

    /**
     * Minimum milliseconds between accepted generateLongLifeLog() calls; mLastDumpTime starts at
     * 0, so the first call passes.
     */
    private static final int GET_DUMP_MIN_INTERVAL_TIME = 30000;
    private static long mLastDumpTime = 0;

    private LongLifeLogger() {}

    /**
     * Relative path "/log/GearLog/"; copyToSdcard prefixes it with the external storage root.
     */
    private static String getExternalLogDirectory(){
        StringBuilder logDirectory = new StringBuilder()
                .append(File.separator)
                .append("log")
                .append(File.separator)
                .append("GearLog")
                .append(File.separator);

        return logDirectory.toString();
    }

    /**
     * Absolute dumpstate directory that dumpLog writes into and that both copy paths read from.
     */
    private static String getInternalPackageLogDirectory(){
        StringBuilder logDirectory = new StringBuilder()
                .append(File.separator)
                .append("data")
                .append(File.separator)
                .append("data")
                .append(File.separator)
                .append("com.samsung.android.gearfit2plugin")
                .append(File.separator)
                .append("files")
                .append(File.separator)
                .append("dumpstate")
                .append(File.separator);

        return logDirectory.toString();
    }

    private static String getInternalDataLogDirectory(){
        StringBuilder logDirectory = new StringBuilder()
                .append(File.separator)
                .append("data")
                .append(File.separator)
                .append("log")
                .append(File.separator);

        return logDirectory.toString();
    }

    /**
     * Resolves to "/data/log/GearLog/", the destination of copyToInternalStorageLongLifeLog.
     */
    private static String getInternalGearLogDirectory(){
        StringBuilder logDirectory = new StringBuilder()
                .append(getInternalDataLogDirectory()).append("GearLog")
                .append(File.separator);

        return logDirectory.toString();
    }

    /**
     * The appended newline keeps each buffered entry on its own line once the entries are written
     * back to back.
     */
    public static final void info( Category category, String msg) {
        LoggerItem item = loggerMap.get(category);
        if(item == null) return;

        item.fillBuff(msg + "\n");
    }

    /**
     * Ring buffer for one category: mbCounter is the next slot to fill, and mbRingBuffStart
     * becomes true once the index has wrapped, meaning slots from mbCounter to the end hold older
     * lines than slots before it.
     */
    private static class LoggerItem {
        private int mMaxArrayLines = 0;
        private int mMaxFileSize = 0;

        private int mbCounter = 0;
        private boolean mbRingBuffStart = false;
        private String[] mMsgLog = null;
        private String mFileName = null;
        /**
         * Matches four hex pairs, each followed by ':' or '-', so in "AA:BB:CC:DD:EE:FF" the part
         * "AA:BB:CC:DD:" is replaced and only the last two octets stay readable.
         */
        private Pattern btAddressPattern = Pattern.compile("([0-9A-Fa-f]{2}[:-]){4}");
        /**
         * @param category log category used in the file name
         * @param maxArraySize maximum number of buffered lines
         * @param maxFileSize maximum log file size, in bytes
         */
        LoggerItem(Category category, int maxArraySize, int maxFileSize){
            mMaxArrayLines = maxArraySize;
            mMaxFileSize = maxFileSize;
            mMsgLog = new String[mMaxArrayLines];
            // For Category.HM the name is mPackageName followed by "_dumpState-HM.log".
            mFileName = mPackageName + "_dumpState-" + category.toString() +".log";
        }

        /**
         * Prefixes the line with a month-day and millisecond time stamp and a tab. A new
         * SimpleDateFormat is built on each call, so no formatter is shared between items.
         */
        public synchronized void  fillBuff(String logMsg) {
            long nowTimeStamp = System.currentTimeMillis();
            Date dTimestamp = new Date ( nowTimeStamp );
            String dateFormat = "MM-dd HH:mm:ss.SSS";
            SimpleDateFormat dateForamtter =  new SimpleDateFormat(dateFormat);
            String formattedDate = dateForamtter.format(dTimestamp);

            String timeStampedMsg = formattedDate+"\t"+logMsg;

            // Trace with 2048 slots: after 2048 calls mbCounter is 2048, so the next call resets
            // it to 0, overwrites slot 0 with the newest line and leaves mbCounter at 1.
            if (mbCounter >= mMaxArrayLines ) {
                mbRingBuffStart = true;
                mbCounter = 0;
            }
            mMsgLog[mbCounter] = timeStampedMsg;
            mbCounter++;
        }

        /**
         * Writes oldest lines first: after a wrap, slots counter through 2047 go before slots 0
         * through counter-1. Returns true only when closing the channel or the file throws.
         */
        public synchronized boolean dumpLog() {
            int counter = mbCounter;
            if (counter == 0) {
                return false;
            }
            // This call must come before mbRingBuffStart is cleared, because a wrapped buffer
            // makes createLogFile delete the old file.
            File aFile = createLogFile();
            RandomAccessFile aRndFile = null;
            FileChannel outChannel = null;
            try {
                if (aFile != null)
                    aRndFile = new RandomAccessFile(aFile, "rw");
                if (null != aRndFile)
                    outChannel = aRndFile.getChannel();
                if (null != outChannel) {
                    // Seeking to the end makes each dump append after earlier dumps in the same
                    // file.
                    outChannel.position(outChannel.size());
                    if (mbRingBuffStart)
                        writeBuffToFile(null, outChannel, counter, mMaxArrayLines);

                    writeBuffToFile(null, outChannel, 0, counter);   // (0, counter) written where counter has the latest chunk
                    // The buffer is reset only after both writes, so a dump that throws earlier
                    // keeps its lines for the next attempt.
                    mbCounter = 0;
                    mbRingBuffStart = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != outChannel) {
                        outChannel.close();
                    }
                    if (null != aRndFile) {
                        aRndFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mbCounter = 0;
                    mbRingBuffStart = false;
                    return true;
                }
            }
            return false;

        }
        /**
         * Replaces the exported file with a full copy of the internal file as it is on disk, so
         * lines still in the buffer are not included unless dumpLog ran first. A missing source
         * file throws FileNotFoundException, which is printed.
         */
        public synchronized void copyToSdcard() {
            String exportDir = Environment.getExternalStorageDirectory().toString() + getExternalLogDirectory();
            File file = new File(exportDir);
            file.mkdirs();
            exportDir += mFileName;
            File exportFile = new File(exportDir);
            File fromFile = new File(getInternalPackageLogDirectory(), mFileName);
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(fromFile);
                fos = new FileOutputStream(exportFile);
                FileChannel fromChannel = fis.getChannel();
                FileChannel toChannel = fos.getChannel();
                fromChannel.transferTo(0, fromChannel.size(), toChannel);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns null when the file cannot be created, and dumpLog then writes nothing.
         */
        private File createLogFile() {
            File dirs = new File(getInternalPackageLogDirectory());
            dirs.mkdirs();
            File logFile = new File(getInternalPackageLogDirectory(), mFileName);
            try {
                long llFileSize = logFile.length();
                // The size is checked before this dump is appended, so the file can exceed the cap
                // by one dump's worth. mbRingBuffStart is cleared after each dump, so only a dump
                // following a wrap starts a fresh file.
                if (llFileSize >= mMaxFileSize || mbRingBuffStart)
                    logFile.delete();

                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                return logFile;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Masks address prefixes in the slot itself, encodes the slot as UTF-8 and writes it.
         * Callers pass null for byteBuffer, and the parameter then carries the last encoded line.
         */
        private void writeBuffToFile(ByteBuffer byteBuffer, FileChannel outChannel, int bStart, int len) {
            for (int i = bStart; i < len; ++i) {
                if (!TextUtils.isEmpty(mMsgLog[i])) {
                    // mask the leading octets of Bluetooth addresses
                    mMsgLog[i] = btAddressPattern.matcher(mMsgLog[i]).replaceAll("##:##:##:##:");
                    try {
                        byteBuffer = ByteBuffer.wrap(mMsgLog[i].getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (byteBuffer != null) {
                    try {
                        outChannel.write(byteBuffer);
                        // Clearing a slot only after a successful write lets an unwritten line
                        // stay in the buffer.
                        mMsgLog[i] = null;  // free up the memory
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns false when context is null, or when the package named in SAMSUNG_MEMBERS is
     * installed with a version code at or above the threshold for the running API level. Returns
     * true when that package is not found, when the PackageManager is null, or when the version is
     * below the threshold.
     */
    private static boolean shouldLogCopyToExternalStorage(Context context) {
        if (context == null) {
            Log.w(TAG, "shouldLogCopyToExternalStorage() : context is null");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        SAMSUNG_MEMBERS.PACKAGE_NAME, PackageManager.GET_META_DATA);
                if (packageInfo == null) {
                    Log.w(TAG, "shouldLogCopyToExternalStorage() : app is not installed");
                    return false;
                }

                long versionCode;
                // getLongVersionCode exists only from API 28 (P); older releases expose the int
                // versionCode field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }
                Log.d(TAG, "shouldLogCopyToExternalStorage() : Samsung Members app versionCode = " + versionCode);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (versionCode >= SAMSUNG_MEMBERS.VERSION_SHOULD_COPY_UPPER_P) {
                        return false;
                    }
                } else {
                    if (versionCode >= SAMSUNG_MEMBERS.VERSION_SHOULD_COPY_UNDER_P) {
                        return false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "shouldLogCopyToExternalStorage() : NameNotFoundException");
            }
        }
        Log.d(TAG, "shouldLogCopyToExternalStorage() : LLL should save external storage");
        return true;
    }

    public static void generateLongLifeLog(Context context) {
        long now = System.currentTimeMillis();
        // The comparison is strict: with the last accepted call at time t, a call at t+10000 or at
        // exactly t+30000 is rejected, and one at t+30001 is accepted.
        if (now - mLastDumpTime > GET_DUMP_MIN_INTERVAL_TIME) {
            mLastDumpTime = now;
        } else {
            Log.w(TAG, "generateLongLifeLog() : it was already request get dump. please try again later");
            return;
        }

        // Work runs off the caller's thread. Dumping comes first so that both copy steps see files
        // that include the latest buffered lines.
        Thread getDump = new Thread("THR:plugin_dump") {
            @Override
            public void run() {
                dumpAllCategories();
                copyToSdcardAllCategories(context);
                copyToInternalStorageLongLifeLog();
            }
        };
        getDump.start();
    }

    private static void dumpAllCategories() {
        Category[] categories = Category.values();
        for (Category category : categories) {
            dump(category);
        }
    }

    private static void copyToSdcardAllCategories(Context context) {
        // Export is restricted only when CommonUtils.isSamsungDevice() is true; on other devices
        // every category is exported.
        if (CommonUtils.isSamsungDevice() && !shouldLogCopyToExternalStorage(context)) {
            return;
        }
        Category[] categories = Category.values();
        for (Category category : categories) {
            copyToSdcard(category);
        }
    }
    public static final void copyToSdcard( Category category) {
        LoggerItem item = loggerMap.get(category);
        if(item == null) return;

        item.copyToSdcard();
    }

    /**
     * The marker line is added before dumping, so the buffer is never empty here, and every dump
     * ends with that marker in the file.
     */
    public static final void dump( Category category) {
        LoggerItem item = loggerMap.get(category);
        if(item == null) return;

        item.fillBuff(TAG + ".[END_TAG]" +" dump() is done.\n");
        item.dumpLog();
    }

    private static void copyToInternalStorageLongLifeLog() {
        File src = new File(getInternalPackageLogDirectory());
        File dst = new File(getInternalGearLogDirectory());

        copyToInternalDataLogStorage(src, dst);
    }

    /**
     * Copies every entry of src into dst in 1024-byte chunks, overwriting existing copies, and
     * makes dst and each copy world-readable. An IOException stops the loop, and copies made
     * before it remain.
     */
    private static void copyToInternalDataLogStorage(File src, File dst) {
        try {
            byte[] buf = new byte[1024];
            int num;

            // listFiles returns null when src is missing or is not a directory.
            File[] fileList = src.listFiles();
            if (fileList == null) {
                Log.w(TAG, "copyToInternalDataLogStorage() : INTERNAL_PACKAGE_LOG_DIRECTORY is null");
                return;
            }

            if (!dst.exists()) {
                boolean isMkdir = dst.mkdirs();
                Log.w(TAG, "copyToInternalDataLogStorage() : INTERNAL_GEAR_LOG_DIRECTORY is null.make folder = " + isMkdir);
            }
            setFilePermissions(dst);

            for (File file : fileList) {
                File temp = new File(dst.getAbsolutePath() + File.separator + file.getName());

                FileInputStream fis = new FileInputStream(file);
                try {
                    FileOutputStream fos = new FileOutputStream(temp);
                    try {
                        // read returns -1 at end of file, so the loop stops on any non-positive
                        // count.
                        while ((num = fis.read(buf)) > 0)
                            fos.write(buf, 0, num);
                    } finally {
                        fos.close();
                    }
                } finally {
                    fis.close();
                }
                setFilePermissions(temp);
            }
        } catch (IOException e) {
            Log.w(TAG, "copyToInternalDataLogStorage() : error move file = " + e);
        }
    }

    /**
     * Readable by everyone, writable only by the owner, and, for directories, executable by
     * everyone so other processes can enter them.
     */
    private static void setFilePermissions(File move) {
        if (move.exists()) {
            if (!move.setReadable(true, false)) {
                Log.w(TAG, "setPermissions() : setReadable FAIL");
            }
            if (!move.setWritable(true, true)) {
                Log.w(TAG, "setPermissions() : setWritable FAIL");
            }
            if (move.isDirectory() && !move.setExecutable(true, false)) {
                Log.w(TAG, "setPermissions() : setWritable FAIL");
            }
        } else{
            Log.w(TAG, "setPermissions() : file not exist");
        }
    }

    /**
     * Holds the package name and the two version-code thresholds compared in
     * shouldLogCopyToExternalStorage.
     */
    private abstract static class SAMSUNG_MEMBERS {
        private static final String PACKAGE_NAME = "com.samsung.android.voc";
        private static final int VERSION_SHOULD_COPY_UPPER_P = 360000000;
        private static final int VERSION_SHOULD_COPY_UNDER_P = 247900000;
    }
}
