/*
 * Keeps an in-memory ring buffer of timestamped log lines for each category and writes it to a
 * per-category file in a fixed internal directory. info appends to a category's buffer. dump adds
 * an end marker and flushes the buffer to the file, oldest lines first. copyToSdcard copies a
 * category's file to /log/GearLog/ on external storage, and printLog writes the buffered lines to
 * a PrintWriter. Hex-pair sequences are masked as lines are written to the file. Each LoggerItem
 * synchronizes its own buffer methods, and a static initializer fills the category-to-item map
 * once.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This Logger is a class to maintain log for NotificationService plugin.
 * 
 * fillBuff(String msg) - adds new log message to the buffer.
 * dumpLog() - dumps the message buffer to the file.
 * 
 */


public class MLogger {

    public static final String TAG = MLogger.class.getSimpleName();
    /**
     * createLogFile writes here and copyToSdcard reads from here, so the file that dumpLog writes
     * is the one that gets copied.
     */
    private static final String mInternalDir = "/data/data/com.samsung.android.gearfit2plugin/files/";
    private static final String mExportDir = "/log/GearLog/";


    public enum Category
    {
        NS,
        NS_INTERNAL,
        NS_MSG;
    }

    private static class LoggerItem
    {

        private int mMaxArrayLines = 0;
        private int mMaxFileSize = 0;
        /**
         * Next write slot in mMsgLog and, until the buffer wraps, the number of stored lines; it
         * stays within 0..mMaxArrayLines.
         */
        private int mbCounter = 0;
        /**
         * Set once the buffer has wrapped, meaning the slots from mbCounter to the end hold older
         * unwritten lines. A dump that writes the buffer clears it.
         */
        private boolean mbRingBuffStart = false;
        private String[] mMsgLog = null;
        private String mFileName = null;
        /**
         * Matches four hex pairs, each followed by ':' or '-'. Each match is replaced on write, so
         * AA:BB:CC:DD:EE:FF is written as ##:##:##:##:EE:FF.
         */
        private Pattern btAddressPattern = 
                Pattern.compile("([0-9A-Fa-f]{2}[:-]){4}");

        @SuppressWarnings("unused")
        private LoggerItem()
        {

        }

        public LoggerItem(Category category,int maxLines,int maxFileSize)
        {
            mMaxArrayLines = maxLines;
            mMaxFileSize = maxFileSize;
            // The array length sets the ring capacity. maxLines must be positive, or the first
            // store in fillBuff goes out of bounds.
            mMsgLog = new String[maxLines];
            mFileName = "GearFit2";
            // Each category gets its own file, ending in _dumpState-<category>.log.
            mFileName += "_dumpState-"+category.toString()+".log";
        }

        /*
         * Appends a timestamped message to the ring buffer
         */
        public synchronized void fillBuff(final String msg) {
            Date dt;
            dt = new Date(System.currentTimeMillis());

            String logMsg = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(dt);
            logMsg += "\t" + msg;
            
            // With 50 slots, the 51st call finds mbCounter at 50, marks the buffer as wrapped and
            // overwrites slot 0, the oldest line.
            if( mbCounter >= mMaxArrayLines)
            {
                mbRingBuffStart = true;
                mbCounter = 0;
            }
            mMsgLog[mbCounter] = logMsg;
            mbCounter++;
        }

        /*
         * Save data to the file
         */
        @SuppressWarnings("finally")
        public synchronized boolean dumpLog()
        {
            // Returns true once the buffer was written and reset. Returns false if the buffer was
            // empty, or if the file could not be opened or writing threw before the reset.
            int cntBufLines = mbCounter;

            if( cntBufLines == 0 )
                return false;

            RandomAccessFile ranFile = null;
            FileChannel fc = null;

            /*
             * create if file does not exist
             */
            File f = createLogFile();

            try {
                if( null != f)
                    ranFile = new RandomAccessFile(f, "rw");

                if( null != ranFile)
                    fc = ranFile.getChannel();

                if(  null != fc)
                {
                    // Moves to the end so new lines are appended. createLogFile has already
                    // emptied the file if it was full or the buffer had wrapped.
                    fc.position(fc.size());

                    // After a wrap, slots mbCounter to the end hold the older lines, so they go
                    // first, followed by slots 0 to mbCounter-1. With 50 slots and mbCounter at 3,
                    // the order is slots 3 to 49, then 0 to 2.
                    if(mbRingBuffStart)
                    {
                        writeBuffToFile(null, fc, cntBufLines, mMaxArrayLines);
                    }
                    writeBuffToFile(null, fc, 0, cntBufLines);
                    mbCounter = 0;
                    mbRingBuffStart = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(fc != null)
                        fc.close();
                    if(ranFile != null)
                        ranFile.close();
                    // The counter is reset only after the lines are written.
                    return mbCounter == 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    mbCounter = 0;
                    mbRingBuffStart = false;
                    return true;
                }
            }
        }
        
        /* 
         * Save data audit file to the SD card
         *           ( /log/GearLog/ )
         */
        public synchronized void copyToSdcard(){

            // Builds the export path under external storage and creates the directories if needed.
            // The stream below truncates any earlier copy of the same name.
            String externalSDPath = Environment.getExternalStorageDirectory().toString()+ mExportDir;
            File sdcardFileDir = new File(externalSDPath);
            sdcardFileDir.mkdirs();
            String sdcardFileName = externalSDPath+mFileName;
            
            File destFile = new File(sdcardFileName);
            File sourceFile = new File(mInternalDir, mFileName);
            FileInputStream fis = null;
            FileOutputStream fos = null;

            try {
                fis = new FileInputStream(sourceFile);
                fos = new FileOutputStream(destFile);

                FileChannel source, destination;
                source = fis.getChannel();
                destination = fos.getChannel();
                // Copies the whole internal file in one transfer. If that file does not exist, the
                // FileInputStream constructor throws and nothing is copied.
                source.transferTo(0, source.size(), destination);

                fis.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(fis != null) fis.close();
                    if(fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private File createLogFile() {
            File dataDirLog = new File(mInternalDir);
            dataDirLog.mkdirs();
            File f = new File(mInternalDir, mFileName);

            try {
                // A missing file reports length 0, so only a full file (for example 100 KiB for
                // NS_MSG) or a wrapped buffer causes the delete and a fresh start.
                if( ( f.length() >= mMaxFileSize ) || mbRingBuffStart )
                    f.delete();

                if (!f.exists()) {
                    f.createNewFile();
                } 
            } catch (IOException e) {
                e.printStackTrace();
                // A null return makes dumpLog skip writing and keep the buffered lines.
                f = null;
            }
            return f;
        }


        private void writeBuffToFile(ByteBuffer bb, FileChannel fc,
                int inclusiveStart, int exclusiveEnd)
        {

            for (int i = inclusiveStart; i < exclusiveEnd; i++) {

                // Slots that were never filled, or were cleared after an earlier write, skip
                // masking and encoding.
                if( !TextUtils.isEmpty(mMsgLog[i]) )
                {
                    Matcher buffMatches;
                    buffMatches = btAddressPattern.matcher( mMsgLog[i] );
                    // Masking rewrites the buffered line in place, so printLog also shows the
                    // masked text afterwards.
                    mMsgLog[i] = buffMatches.replaceAll("##:##:##:##:");

                    try {
                        bb = ByteBuffer.wrap(mMsgLog[i].getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if( null != bb)
                {
                    try {
                        fc.write(bb);
                        // Clearing the slot after a successful write lets the isEmpty check skip
                        // it on later passes.
                        mMsgLog[i] = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private MLogger()
    {

    }

    
    /*
     * saving to buffer
     * Name of the category log recording is used.
     */
    public static final void info(Category category,final String msg) {

        // A category without a map entry drops the message.
        LoggerItem li = loggerMap.get(category);

        if( null == li )
        {
            return;
        }

        final StringBuilder sb = new StringBuilder(msg);
        // This newline is the only separator, because writeBuffToFile and printLog emit entries
        // back to back.
        sb.append("\n");
        li.fillBuff(sb.toString());
    }

    /*
     * Copy the log file to external storage
     */
    public static final void copyToSdcard(Category category) {

        LoggerItem li = loggerMap.get(category);

        if( null == li )
            return ;

        li.copyToSdcard();
    }

    /**
     * Save buffered messages to file
     * 
     */
    public static final void dump(Category category)
    {

        LoggerItem li = loggerMap.get(category);

        if( null == li )
            return ;

        // The marker makes mbCounter non-zero, so dumpLog has at least this line to write.
        final StringBuilder sb = new StringBuilder(TAG).append(".[END_TAG] dump() is done.\n");
        li.fillBuff(sb.toString());

        li.dumpLog();
    }

    
    public static final void copyToSdcardAllCategories() {

        for(Category category : Category.values()) {
            copyToSdcard(category);
        }
    }

    /*
     * Save to file from the buffer
     */
    public static final void dumpAllCategories()
    {

        for(Category category : Category.values())
        {
            dump(category);
        }
    }

    /**
     * Prints only NS_INTERNAL and NS_MSG; NS is left out.
     */
    public static final void printLog(PrintWriter pw){
        pw.println("\n[NS_DUMP goprovider]");
        printLog(pw, Category.NS_INTERNAL);
        printLog(pw, Category.NS_MSG);
    }

    private static final void printLog(PrintWriter pw, Category category){
        LoggerItem li = loggerMap.get(category);
        if( null == li ){
            pw.println("printLog - null");
            return;
        }
        // Prints slots 0 to mbCounter-1 only, so after a wrap the older lines beyond mbCounter are
        // not printed.
        pw.println("\n\n"+"====== "+category.name()+" - size : "+li.mbCounter+"======"+"\n");
        for(int i=0 ; i<li.mbCounter ; i++){
            pw.print(li.mMsgLog[i]);
        }
    }

    /**
     * Must stay above the static block that refers to it.
     */
    private static Map<Category,LoggerItem> loggerMap = 
            new EnumMap<Category,LoggerItem>(Category.class);

    // Buffer line count and maximum file size per category
    static{
        // NS keeps 2048 lines and a 2 MiB file, while NS_INTERNAL and NS_MSG each keep 50 lines
        // and a 100 KiB file.
        loggerMap.put(Category.NS,          new LoggerItem(Category.NS,              2 * 1024,             2 * 1024 * 1024));
        loggerMap.put(Category.NS_INTERNAL, new LoggerItem(Category.NS_INTERNAL,     50,                   100 * 1024));
        loggerMap.put(Category.NS_MSG,      new LoggerItem(Category.NS_MSG,          50,                   100 * 1024));
    }
}
