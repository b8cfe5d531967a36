/*
 * Buffers timestamped, UTF-8 encoded lines in one static ring. dumpLog() appends the ring to a
 * single log file in the package's files directory, and copyToSdcard() copies that file to
 * external storage. info() passes each message to fillBuff(), which stores it at the write index
 * and wraps after MAX_ARRAY_BUFF entries. dumpLog() writes the older wrapped entries first, then
 * the newer ones, and resets the ring unless a write failed. Filling, dumping and copying are
 * synchronized on the class, so they do not interleave.
 */
package com.samsung.android.hostmanager.log;

import android.os.Environment;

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

class MLogger {

    /**
     * 3072 buffered lines; the file is restarted at 3*1024*1024 = 3,145,728 bytes.
     */
    private static int MAX_ARRAY_BUFF = 3072;
    private static int MAX_FILE_SIZE = 3*1024*1024;
    private static String mExportDir = "/log/GearLog/";
    private static String mInternalDir =  "/data/data/com.samsung.android.gearfit2plugin/files/";
    private static String mFileName = "dumpState-HM.log";
    private static int mbCounter = 0;
    private static boolean mbRingBuffStart = false;
    /**
     * Lines are stored already encoded, so encoding happens once, when a line is added.
     */
    private static byte[][] mMsgLog = null;
    /**
     * Set by writeBuffToFile when any line fails to write; dumpLog clears it before each dump.
     */
    private static boolean mbWriteFailed = false;

    static {
        init();
    }

    private static void init() {
        initializeBuff();
    }

    private static void initializeBuff() {
        mMsgLog = new byte[MAX_ARRAY_BUFF][];
    }

    /**
     * mInternalDir is not created here. If it is missing, createNewFile throws, null is returned,
     * and dumpLog writes nothing. The file is also deleted when the ring has wrapped.
     */
    private static File createLogFile() {
        File logFile = new File(mInternalDir, mFileName);
        try {
            long llFileSize = logFile.length();
            if (llFileSize >= MAX_FILE_SIZE || mbRingBuffStart)
                logFile.delete();

            if (!logFile.exists())
                logFile.createNewFile();
            return logFile;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    /**
     * Only slot 0 is cleared. That is enough for getCounter to report an empty buffer, and the
     * other slots are overwritten as new lines arrive.
     */
    private static void initializeCounter() {
        mbCounter = 0;
        mbRingBuffStart = false;
        mMsgLog[0] = null;
    }

    /**
     * An empty slot 0 is the marker for an empty buffer. After five lines since a reset, slot 0 is
     * filled and this returns 5.
     */
    public static int getCounter() {
        int counter = 0;
        if (mMsgLog[0] != null) {
            counter = mbCounter;
        }
        return counter;
    }

    /**
     * Slots are not cleared after writing. A failed write sets mbWriteFailed, but the loop still
     * goes on to the remaining lines.
     */
    private static void writeBuffToFile(ByteBuffer byteBuffer, FileChannel outChannel, int bStart, int len) {
        for (int i = bStart; i < len; ++i) {
            if (mMsgLog[i] != null)
                byteBuffer = ByteBuffer.wrap(mMsgLog[i]);
            if (byteBuffer != null) {
                try {
                    outChannel.write(byteBuffer);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    mbWriteFailed = true;
                }
            }
        }
    }

    /**
     * Overwrites the exported copy with the whole internal file. The streams are closed on the
     * success path and, after a failure, in the catch block.
     */
    public synchronized static void copyToSdcard() {
        String exportDir = Environment.getExternalStorageDirectory().toString() + mExportDir;
        File file = new File(exportDir);
        file.mkdirs();
        exportDir += mFileName;
        File exportFile = new File(exportDir);
        File fromFile = new File(mInternalDir, mFileName);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(fromFile);
            fos = new FileOutputStream(exportFile);
            FileChannel fromChannel = fis.getChannel();
            FileChannel toChannel = fos.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
            fis.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns true after writing, or when no channel could be opened. Returns false when the
     * buffer is empty, when a line could not be written, or when an IOException occurs and
     * closing then succeeds.
     */
    public synchronized static boolean dumpLog() {
        // A snapshot of the write index, which also splits older from newer lines when the ring
        // has wrapped.
        int counter = getCounter();
        if (counter == 0) {
            return false;
        }
        File aFile = createLogFile();
        RandomAccessFile aRndFile = null;
        FileChannel outChannel = null;
        try {
            if (aFile != null)
                aRndFile = new RandomAccessFile(aFile, "rw");
            if (null != aRndFile)
                outChannel = aRndFile.getChannel();
            if (null == outChannel) {
                return true;
            }
            outChannel.position(outChannel.size());
            // Cleared here so the result reflects only this dump's writes.
            mbWriteFailed = false;
            if (mbRingBuffStart)
                writeBuffToFile(null, outChannel, counter, MAX_ARRAY_BUFF);

            writeBuffToFile(null, outChannel, 0, counter);   // (0, counter) written where counter has the latest chunk
            // The buffer is reset after the write so the same lines are not appended twice. After a
            // failed write it is kept, so its lines can go out on a later dump.
            if (!mbWriteFailed)
                initializeCounter();
            if (null != outChannel) {
                outChannel.close();
            }
            if (null != aRndFile) {
                aRndFile.close();
            }
            return !mbWriteFailed;
        } catch (IOException ioe) {
            // On an IOException the buffer is reset anyway, so its lines are not retried.
            initializeCounter();
            try {
                if (null != outChannel) {
                    outChannel.close();
                }
                if (null != aRndFile) {
                    aRndFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                ioe.printStackTrace();
                return true;
            }
            return false;
        }
    }

    /**
     * Encoding happens before the wrap check, so a failed encoding leaves the index and the ring
     * unchanged.
     */
    private synchronized static void fillBuff(String logMsg) {

        long nowTimeStamp = System.currentTimeMillis();
        Date dTimestamp = new Date ( nowTimeStamp );
        String dateFormat = "MM-dd HH:mm:ss.SSS";
        SimpleDateFormat dateForamtter =  new SimpleDateFormat(dateFormat);
        String formattedDate = dateForamtter.format(dTimestamp);

        String timeStampedMsg = formattedDate+"\t"+logMsg;
        try {
            byte[] argBytes = timeStampedMsg.getBytes("UTF-8");

            if (mbCounter >= MAX_ARRAY_BUFF ) {
                mbRingBuffStart = true;
                mbCounter = 0;
            }
            mMsgLog[mbCounter] = argBytes;
            mbCounter++;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the line break, and prints any exception from fillBuff instead of passing it to the
     * caller.
     */
    public final static void info( String msg) {
        try {
            fillBuff(msg + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
