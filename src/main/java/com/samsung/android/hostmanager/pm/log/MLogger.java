/*
 * Keeps recent log lines in memory and appends them to a file on external storage on demand. info
 * timestamps each message and stores its UTF-8 bytes in an array of MAX_ARRAY_BUFF slots, wrapping
 * to slot 0 once full and flagging the buffer as a ring. filedump writes the slots oldest first,
 * from the write index to the end and then from 0 up to it when wrapped, and then resets the
 * counter. fillBuff and filedump are both synchronized on the class, so storing and dumping do not
 * interleave.
 */
package com.samsung.android.hostmanager.pm.log;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.SimpleDateFormat;

class MLogger {
    /**
     * Ranges from 0 to MAX_ARRAY_BUFF and is reset to 0 before a store once it reaches that limit.
     */
    private static int mbCounter = 0; // next write index
    /**
     * 3 * 1024 = 3072 slots, one message per slot.
     */
    private static int MAX_ARRAY_BUFF = 3 * 1024;
	/**
	 * 384 * 1024 = 393216 bytes; a file of at least this size is deleted before the next dump.
	 */
	private static int MAX_FILE_SIZE=384*1024;
	
    private static byte[][] mMsgLog  ;
    private static boolean mbRingBuffStart = false;
	
    private static String mlogDir = "/log/GearLog/";

    static {
        init();
    }

    private static void init(){
        initializeBuff();
    }

    private static void initializeBuff(){
        mMsgLog  = new byte[MAX_ARRAY_BUFF][];

    }

    private static File createDirandFile(){
        File dir = new File(Environment.getExternalStorageDirectory().toString() +mlogDir);
        String path =  Environment.getExternalStorageDirectory().toString() +mlogDir+"dumpState-GearAppsUpdate.log";
        dir.mkdirs();
        File file = new File(path);
        try{
            if(file.length()>=MAX_FILE_SIZE)
                file.delete();
			// Once the buffer has wrapped, the old file is deleted and recreated, so that dump
			// starts an empty file.
			if(mbRingBuffStart)
				file.delete();
            if(!file.exists())
            	file.createNewFile();
        }catch(IOException e){
        	e.printStackTrace();
        	return null;
        }
        return file;
    }

    private static void initializeCounter(){
        mbCounter = 0;
		mbRingBuffStart = false;
		// Clearing slot 0 makes getCounter report 0 until the next message, even though the other
		// slots keep their old bytes.
		mMsgLog[0]=null;
    }

    public static int getCounter(){
		// An empty slot 0 means nothing has been buffered since the last reset.
		if(mMsgLog[0] == null)//first
			return 0 ;
		return mbCounter; //next write index
    }

    private static void writeBuffToFile(ByteBuffer buf, FileChannel fc, int startIdx, int writeCount) {
        // writeCount is an exclusive end index; an IOException on one slot is printed and the loop
        // goes on.
        for (int i=startIdx; i<writeCount; i++) {
			if(mMsgLog[i] != null)
				buf = ByteBuffer.wrap(mMsgLog[i]);
				
			if(buf != null) {
				try {
					fc.write(buf);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
    }

    public static synchronized boolean filedump(){
        int dumpCount = getCounter(); //next write index, [0 ~ dumpCount-1] counts "dumpCount"

		//empty
		if(dumpCount == 0)
			return false;
			
        File file = createDirandFile();

        FileChannel fc = null;
        RandomAccessFile raf = null;
        try {
            if (file != null) {
                raf = new RandomAccessFile(file, "rw");
            }
            if (raf != null) {
                fc = raf.getChannel();
            }
            // If the file could not be created or opened, this returns true without resetting the
            // buffer.
            if (fc == null)
                return true;
			
            // Positions at the end so the new lines are appended after what the file already
            // holds.
            fc.position(fc.size());
            ByteBuffer buf = null;
			// Example: after 3100 messages mbCounter is 28 and the ring flag is set, so the older
			// slots 28 to 3071 are written first, then the newer slots 0 to 27.
			if(mbRingBuffStart)// full : Ring process
	            writeBuffToFile(buf, fc, dumpCount, MAX_ARRAY_BUFF);
			
			writeBuffToFile(buf, fc, 0, dumpCount); //ring start, ring last
            initializeCounter();
            if (fc != null){
                fc.close();
            }
            if (raf != null)
                raf.close();

        } catch (IOException e) {
            initializeCounter();

            try {
                if(fc != null){
                    fc.close();
                }
                if(raf != null)
                    raf.close();
                return false;

            } catch (IOException ee) {
                ee.printStackTrace();
                e.printStackTrace();
            }

        }
        return true;
    }

    private static synchronized void fillBuff(String msg){
        long t= System.currentTimeMillis();
        Date d = new Date(t) ;
        // Timestamp with month, day and time to milliseconds, followed by a tab.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        msg = sdf.format(d) + "\t"+ msg;
        try {
            byte b[] = msg.getBytes("UTF-8");
            // The wrap check runs before storing, so the 3073rd message overwrites slot 0.
            if(mbCounter>=MAX_ARRAY_BUFF){
				mbRingBuffStart = true;// ringbuffer state
				mbCounter = 0;
			}
			//add to array
			mMsgLog[mbCounter] = b;
			mbCounter++;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static final void info(String msg){
        try{
            // The newline keeps each entry on its own line when the buffer is dumped.
            fillBuff(msg +"\n");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
