/*
 * Turns byte arrays pushed by one thread into blocking reads of a fixed size for another thread.
 * addbyteStream wraps each array in a ByteArrayInputStream, queues it and wakes a waiting reader.
 * readByte pulls streams from the queue through getData and copies bytes until the requested count
 * is filled, so one result may span several arrays and one array may feed several results. The
 * current stream stays in the inputStream field between reads. The static exitFlag is shared by
 * every instance.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedList;

public class BufferStream
{
    private static final String TAG = "BufferStream";
    /**
     * Holds the length of the most recently added array only and is overwritten on each add;
     * readByte() uses it as its default size.
     */
    private int  dataLen;
    private ByteArrayInputStream   inputStream          = null;
    private LinkedList<ByteArrayInputStream>  bufferStreamQueue = null;
    /**
     * Static, so setting it affects the waiting reader of every instance; getData only checks it
     * after a wait returns.
     */
    public static boolean  exitFlag  = false;

    public BufferStream ()
    {
        bufferStreamQueue = new LinkedList <ByteArrayInputStream>();
    }

    /** It adds the bytearray into the Queue for reading
     * 
     * @param  data
     */

    public void addbyteStream(byte[] data)
    {
        synchronized (this)
        {
            if (bufferStreamQueue != null)
            {
                bufferStreamQueue.offer(new ByteArrayInputStream(data));
                dataLen = data.length;
                // Wakes one thread blocked in getData's wait(); notify rather than notifyAll, so
                // at most one waiting reader is woken per array.
                notify();
            }
            else
            {
                NSLog.e(TAG,"bufferStreamQueue == null");
            }
        }
    }
    /** It gets the data from the Queue, waiting until some is available
     */
    private ByteArrayInputStream getData() throws InterruptedException {
        ByteArrayInputStream retStream = null;
        if (bufferStreamQueue != null)
        {
            while (true)
            {
                synchronized (this) {
                    // On an empty queue, wait releases the monitor until addbyteStream notifies.
                    // After waking, control leaves the block to check exitFlag before looking at
                    // the queue again.
                    if (bufferStreamQueue.peek() == null)
                        wait();
                    else {
                        retStream = bufferStreamQueue.poll();
                        return retStream;
                    }
                }
                if (exitFlag)
                {
                    NSLog.i(TAG,"exitflag true ");
                    synchronized (this) {
                    // On exit, if arrays are still queued, the head one is closed and removed and
                    // null is returned so readByte stops; if the queue is empty the outer loop
                    // goes back to waiting. This path reuses the inputStream field and leaves it
                    // null.
                    while ( (inputStream = bufferStreamQueue.peek()) != null)
                    {
                        NSLog.i(TAG,"peek != null");
                        try
                        {
                            if (inputStream != null)
                            {
                                inputStream.close();
                                inputStream = null;
                                bufferStreamQueue.poll();
                                NSLog.i(TAG,"inputStream not null");
                            }
                            else
                            {
                                NSLog.i(TAG,"inputStream null");
                            }
                            return null;
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    }
                }
            }
        }
        else
        {
            NSLog.e(TAG,"bufferStreamQueue == null");
        }
        return null;
    }

    /** It reads the particular number of bytes given in the argument
     *
     * @param  len
     */

    public byte[] readByte(int len) throws InterruptedException
    {
        // Example: with queued arrays {1,2} and {3,4,5}, readByte(4) copies 1,2, gets -1 from the
        // first stream, fetches the second and copies 3,4, returning {1,2,3,4}; byte 5 stays in
        // the kept stream for the next call.
        byte[] retBuffer = new byte[len];
        int bytesRead = 0;
        int bytesToRead = len;
        int bytesReadInOneTransaction = 0;

        do
        {
            Thread.yield();

            if (inputStream == null)
            {
                inputStream =  getData();
            }

            // getData returns null only when the queue field is null or the exit path ran, so the
            // caller gets null instead of a partly filled buffer.
            if (inputStream == null)
            {
                NSLog.i(TAG, "inputStream is null ");
                return null;
            }

            do
            {    
                if (inputStream != null)
                {
                    bytesReadInOneTransaction =  inputStream.read(retBuffer,bytesRead,bytesToRead);
                    //if all requested bytes are read then return

                    if(bytesReadInOneTransaction != -1)
                    {
                        bytesRead+=bytesReadInOneTransaction;

                        bytesToRead -=bytesReadInOneTransaction;

                        if( bytesToRead == 0)
                        {
                            try
                            {
                                // Closing a ByteArrayInputStream has no effect, and the field is
                                // not cleared, so any bytes left in this array are read first by
                                // the next call.
                                inputStream.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            return retBuffer;
                        }
                    }
                    else
                    {
                        // -1 means this array is used up; clearing the field makes the outer loop
                        // fetch the next queued array while bytesRead keeps the fill position.
                        inputStream = null;
                        break;
                    }


                }
                else
                    break;    
            } while (true);

        } while (true);
    }

    /** It reads one byte less than the length of the last added array
     */
    public byte[] readByte() throws InterruptedException
    {
        // Uses dataLen from the latest addbyteStream, so the size depends on which array was added
        // last, not on the one being read.
        return readByte(dataLen - 1);
    }
}
