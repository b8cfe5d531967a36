/*
 * Lets messages of any size travel over an accessory socket and relays file-transfer events to
 * callers. send and secureSend cut outgoing bytes into frames of at most MAX_SAP_BUFFER_SIZE
 * payload bytes, each with a two-byte FragmentHeader in front, and post every frame as a Message
 * to one lazily built Handler on mLooper. That Handler passes each frame to the base SASocket send
 * methods. onReceive reads the same header: an unfragmented frame goes straight to the
 * SAPDataReader as a String, while fragments collect in the shared out buffer until the last one
 * arrives. A single SAFileTransfer listener forwards file events to every registered FileTransfer,
 * and close drops listeners, the file-transfer object and the Handler so the next send builds them
 * afresh.
 */
package com.samsung.android.hostmanager.connection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.HMSAPProviderService;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Callers write the public device name and state fields. This class reads only mDeviceName,
 * mDeviceAliasName, isConnected and isConnecting, all in toString, and close resets the two flags.
 */
public class HMSAPSASocket extends SASocket {
	private static final String TAG = "HMSAPSASocket";
	/**
	 * The Handler is built from this field only when it is first created. A later setLooper
	 * therefore affects sends only after close has dropped the existing Handler.
	 */
	private Looper mLooper;
	/**
	 * Created on the first send by getHandlerByteThread and set back to null by close.
	 */
	private Handler mHandlerByteThread = null;
	/**
	 * Message.what codes that tell the Handler whether to call the base send or the base
	 * secureSend for a frame.
	 */
	private int SEND_DATA = 100;
	private int SECURE_SEND_DATA = 200;
	/**
	 * Bundle keys under which each queued Message carries its channel id and its framed bytes.
	 */
	private String KEY_CHANNEL = "channel";
	private String KEY_DATA = "data";

	/**
	 * Largest payload per frame, not counting the two header bytes. Data of this length or less
	 * goes out as one unfragmented frame, so a frame is at most 65529 bytes.
	 */
	private final int MAX_SAP_BUFFER_SIZE = 65527;
    public String mDeviceName;
    public String mDeviceAliasName;
    public String mDeviceSimpleName;

    public boolean isInitialedGear = false;
    public boolean isConnected = false;
    public boolean isConnecting = false;
    private boolean isSendingUserInfo = false;
    /**
     * Stays -1 until setConnectType is called.
     */
    private int mConnectType = -1;
    private String mDeviceBTAddress = null;

    private SAPDataReader mDataReader;
    private SAPSocketListener mServiceConnection;
    private int mRealState = 0;
    /**
     * Null between messages. The first fragment of a message creates it, and it goes back to null
     * after the last fragment is delivered or the size cap is hit.
     */
    ByteArrayOutputStream out = null; // Buffer to hold Fragmented Data...
    /**
     * Total bytes, headers included, received for the message being assembled. It is reset only
     * when a new buffer is started, not after delivery.
     */
    int mDataReceiveCount = 0;
	/**
	 * Every SAFileTransfer event is forwarded to the listeners in this list. It is created by the
	 * first setFileTransfer and cleared by close.
	 */
	private List<FileTransfer> mFileTransfer = null;

	/**
	 * Receives each complete message, with its header bytes removed and decoded to a String,
	 * together with the channel id and the stored device address.
	 */
	public interface SAPDataReader {
		void onDataAvailable(int channelId, String value, String deviceId);
	}

	/**
	 * Called from onServiceConnectionLost, which passes the error code as the first argument and
	 * the stored address as the second.
	 */
	public interface SAPSocketListener {
		void onConnectionLost(int channelId, String deviceId);
	}
	
	/**
	 * Registers under a fixed name. mLooper stays null until setLooper or the other constructor
	 * supplies one, so it should be set before the first send builds the Handler.
	 */
	public HMSAPSASocket() {
		super("HMSAPSASocket");
		Log.d(TAG, "initialize mByteSendThread");
	}

	public HMSAPSASocket(Looper looper) {
		this();
		Log.d(TAG, "initialize mByteSendThread with looper looper : " + looper);
		mLooper = looper;
	}

	public void setLooper(Looper looper) {
		mLooper = looper;
	}

	public int getConnectType() {
		Log.d(TAG, "getConnectType()::mConnectType = " + mConnectType);
		return mConnectType;
	}

	public void setConnectType(int connectType) {
		Log.d(TAG, "setConnectType()::mConnectType = " + connectType);
		mConnectType = connectType;
	}

	public String getDeviceBTAddress() {
		return mDeviceBTAddress;
	}

	public void setDeviceBTAddress(String deviceBTAddress) {
		Log.d(TAG, "setDeviceBTAddress()::mDeviceBTAddress = " + deviceBTAddress);
		mDeviceBTAddress = deviceBTAddress;
	}

	public boolean isSendingUserInfo() {
		Log.d(TAG, "isSendingUserInfo()::isSendingUserInfo = " + isSendingUserInfo);
		return isSendingUserInfo;
	}

	public void setSendingUserInfo(boolean isSendingUserInfo) {
		Log.d(TAG, "isSendingUserInfo()::isSendingUserInfo = " + isSendingUserInfo);
		this.isSendingUserInfo = isSendingUserInfo;
	}

    public int getRealState() {
		Log.d(TAG, "getRealState()::RealState = " + mRealState);
        return mRealState;
    }

    public void setRealState(int realState) {
		Log.d(TAG, "setRealState()::RealState = " + this.mRealState);
        this.mRealState = realState;
    }

	public void setDataReader(SAPDataReader mDataReader) {
		Log.v(TAG, "ConnectionEventListener");
		this.mDataReader = mDataReader;
	}

	public void setServiceConnectionInd(SAPSocketListener listener) {
		this.mServiceConnection = listener;
		Log.v(TAG, "ServiceConnectionLost registered");
	}

    /**
     * Counts secureSendAgain attempts for the current secureSend call. secureSend resets it to 0,
     * and retries stop once it reaches 10.
     */
    private int number_of_send = 0;
    /**
     * Retries a secureSend whose framing or queuing threw. It waits 300 ms, then frames and queues
     * the whole payload again from the first fragment, exactly as secureSend does. A further
     * failure recurses while number_of_send is below 10, so one secureSend call leads to at most
     * 10 retries.
     */
    private void secureSendAgain(int channelId,byte[] data) {
        int MAX_FRAGMENT_SIZE = MAX_SAP_BUFFER_SIZE;
        int dataSize = data.length;

        number_of_send++;
        try {
            // The sleep runs on the caller's thread, which still holds the secureSend lock, so
            // other secureSend callers wait through each retry delay.
            Thread.sleep(300L);
            // Multi-Chunk Support
            if (dataSize <= MAX_FRAGMENT_SIZE) {
                Log.i(TAG, "secureSend in Single chunk...");
                byte [] dataToSend = new byte[data.length+FragmentHeader.SIZE];
                dataToSend[0] = 0;
                dataToSend[1] = 0;
                System.arraycopy(data, 0, dataToSend, FragmentHeader.SIZE, data.length);
                Message msg = Message.obtain(getHandlerByteThread(mLooper), SECURE_SEND_DATA);
				Bundle bundle = new Bundle();
				bundle.putInt(KEY_CHANNEL, channelId);
				bundle.putByteArray(KEY_DATA, dataToSend);
				msg.setData(bundle);
				msg.sendToTarget();

            } else {
                Log.i(TAG, "secureSend in Multiple chunks...");
                byte[] dataToSend = new byte[MAX_FRAGMENT_SIZE + FragmentHeader.SIZE];
                int currentPosition = 0;    // Counter to send data with current position
                int remaining = 0;          // Counter to calculate remaining data to send
                int fragmentIndex = 1;      // Fragment Index give for each Fragment
                boolean isLastFragment = false;

                do {
                    FragmentHeader fd = new FragmentHeader(true, false, fragmentIndex++);
                    remaining = dataSize - currentPosition;
                    Log.i(TAG, "remaining: " + remaining);
                    if (remaining > (MAX_FRAGMENT_SIZE)) {
                        isLastFragment = false;
                        remaining = MAX_FRAGMENT_SIZE;
                    } else {
                        Log.i(TAG, "Last Fragment...");
                        isLastFragment = true;
                        fd.isLast = true;
                    }
                    byte[] fragment = fd.generateFragmentHeader();
                    if (fragment == null) {
                        Log.i(TAG, "Invalid Fragment Index or Max Fragment size, no more allowed.");
                        return;
                    } else {
                        dataToSend[0] = fragment[0];
                        dataToSend[1] = fragment[1];
                    }

                    System.arraycopy(data, currentPosition, dataToSend, FragmentHeader.SIZE, remaining);
                    currentPosition = currentPosition + remaining;
                    Log.i(TAG, "secureSend Fragment: " + fd.index + " isLast: " + fd.isLast + " Chunk Size: " + remaining);

					Message msg = Message.obtain(getHandlerByteThread(mLooper), SECURE_SEND_DATA);
					Bundle bundle = new Bundle();
					bundle.putInt(KEY_CHANNEL, channelId);
					bundle.putByteArray(KEY_DATA, Arrays.copyOf(dataToSend, remaining + FragmentHeader.SIZE));
					msg.setData(bundle);
					msg.sendToTarget();
                    Log.i(TAG, "secureSend Fragment - Complete");
                } while (isLastFragment == false);

            }
        } catch (Exception e) {
			com.samsung.android.hostmanager.log.Log.i(TAG, "CM::Multi-Chunk data transfer Failed("+number_of_send+")..." + e.getMessage());
            e.printStackTrace();
			if(number_of_send<10) {
                secureSendAgain(channelId, data);
            }
        }
    }

    @Override
	public synchronized void secureSend(int channelId, byte[] data) throws IOException {
		int MAX_FRAGMENT_SIZE = MAX_SAP_BUFFER_SIZE;
        int dataSize = data == null ? 0 : data.length;
		if (dataSize == 0) {
			return;
		}
        number_of_send = 0;
		Log.d(TAG, "SAP::secureSend :: channelId = " + channelId);
        Log.i(TAG, "SAP:: Data size: " + dataSize + " MAX Buffer Size: " + MAX_FRAGMENT_SIZE);

        try {
            // Multi-Chunk Support
			if (dataSize <= MAX_FRAGMENT_SIZE) {
                Log.i(TAG, "secureSend in Single chunk...");
				byte [] dataToSend = new byte[data.length+FragmentHeader.SIZE];
                dataToSend[0] = 0;
                dataToSend[1] = 0;
				System.arraycopy(data, 0, dataToSend, FragmentHeader.SIZE, data.length);
				Message msg = Message.obtain(getHandlerByteThread(mLooper), SECURE_SEND_DATA);
				Bundle bundle = new Bundle();
				bundle.putInt(KEY_CHANNEL, channelId);
				bundle.putByteArray(KEY_DATA, dataToSend);
				msg.setData(bundle);
				msg.sendToTarget();
				return;
            } else {
                Log.i(TAG, "secureSend in Multiple chunks...");
                // One staging buffer is reused for every fragment. Each fragment is copied out of
                // it before the next pass overwrites it.
                byte[] dataToSend = new byte[MAX_FRAGMENT_SIZE + FragmentHeader.SIZE];
                int currentPosition = 0;    // Counter to send data with current position
                int remaining = 0;          // Counter to calculate remaining data to send
                // Counting starts at 1 because generateFragmentHeader rejects an index of 0.
                int fragmentIndex = 1;      // Fragment Index give for each Fragment
                boolean isLastFragment = false;

                // Example with 150000 bytes: three fragments carry 65527, 65527 and 18946 bytes
                // with indexes 1, 2 and 3. Only the third sets isLast, and their first header
                // bytes are 5, 9 and 15.
                do {
                    FragmentHeader fd = new FragmentHeader(true, false, fragmentIndex++);
                    remaining = dataSize - currentPosition;
                    Log.i(TAG, "remaining: " + remaining);
                    if (remaining > (MAX_FRAGMENT_SIZE)) {
                        isLastFragment = false;
                        remaining = MAX_FRAGMENT_SIZE;
                    } else {
                        Log.i(TAG, "Last Fragment...");
                        isLastFragment = true;
                        fd.isLast = true;
                    }
                    // A null header means the index went past 16383, which takes data longer than
                    // 16383 times 65527 bytes. The method then returns, and the fragments already
                    // queued stay in the queue.
                    byte[] fragment = fd.generateFragmentHeader();
                    if (fragment == null) {
                        Log.i(TAG, "Invalid Fragment Index or Max Fragment size, no more allowed.");
                        return;
                    } else {
                        dataToSend[0] = fragment[0];
                        dataToSend[1] = fragment[1];
                    }

                    System.arraycopy(data, currentPosition, dataToSend, FragmentHeader.SIZE, remaining);
                    currentPosition = currentPosition + remaining;
                    Log.i(TAG, "secureSend Fragment: " + fd.index + " isLast: " + fd.isLast + " Chunk Size: " + remaining);

					Message msg = Message.obtain(getHandlerByteThread(mLooper), SECURE_SEND_DATA);
					Bundle bundle = new Bundle();
					bundle.putInt(KEY_CHANNEL, channelId);
					// Arrays.copyOf gives each Message its own array sized to this fragment. This
					// is needed because dataToSend is overwritten on the next pass and the last
					// fragment is usually shorter.
					bundle.putByteArray(KEY_DATA, Arrays.copyOf(dataToSend, remaining + FragmentHeader.SIZE));
					msg.setData(bundle);
					msg.sendToTarget();
                    Log.i(TAG, "secureSend Fragment - Complete");
                } while (isLastFragment == false);

            }
		} catch (Exception e) {
			com.samsung.android.hostmanager.log.Log.i(TAG, "CM::Multi-Chunk data transfer Failed("+number_of_send+")..." + e.getMessage());
			e.printStackTrace();
			secureSendAgain(channelId,data);
		}

         Log.i(TAG, "Multi-Chunk data transfer Success...");
	}

	@Override
	public void send(int channelId, byte[] data) {
        int MAX_FRAGMENT_SIZE = MAX_SAP_BUFFER_SIZE;
        int dataSize = data == null ? 0 : data.length;
		if (dataSize == 0) {
			return;
		}
		Log.d(TAG, "SAP::send :: channelId = " + channelId);
        Log.i(TAG, "SAP:: Data size: " + dataSize + " MAX Buffer Size: " + MAX_FRAGMENT_SIZE);

        try {
            // Multi-Chunk Support
            if (dataSize <= MAX_FRAGMENT_SIZE) {
                Log.i(TAG, "Send in Single chunk...");
				byte [] dataToSend = new byte[data.length+FragmentHeader.SIZE];
				dataToSend[0] = 0;
				dataToSend[1] = 0;
				System.arraycopy(data, 0, dataToSend, FragmentHeader.SIZE, data.length);
				Message msg = Message.obtain(getHandlerByteThread(mLooper), SEND_DATA);
				Bundle bundle = new Bundle();
				bundle.putInt(KEY_CHANNEL, channelId);
				bundle.putByteArray(KEY_DATA, dataToSend);
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
                Log.i(TAG, "Send in Multiple chunks...");
                byte[] dataToSend = new byte[MAX_FRAGMENT_SIZE + FragmentHeader.SIZE];
                int currentPosition = 0;    // Counter to send data with current position
                int remaining = 0;          // Counter to calculate remaining data to send
                int fragmentIndex = 1;      // Fragment Index give for each Fragment
                boolean isLastFragment = false;

                do {
                    FragmentHeader fd = new FragmentHeader(true, false, fragmentIndex++);
                    remaining = dataSize - currentPosition;
                    Log.i(TAG, "remaining: " + remaining);
                    if (remaining > (MAX_FRAGMENT_SIZE)) {
                        isLastFragment = false;
                        remaining = MAX_FRAGMENT_SIZE;
                    } else {
                        Log.i(TAG, "Last Fragment...");
                        isLastFragment = true;
                        fd.isLast = true;
                    }
                    byte[] fragment = fd.generateFragmentHeader();
                    if (fragment == null) {
                        Log.i(TAG, "Invalid Fragment Index or Max Fragment size, no more allowed.");
                        return;
                    } else {
                        dataToSend[0] = fragment[0];
                        dataToSend[1] = fragment[1];
                    }

                    System.arraycopy(data, currentPosition, dataToSend, FragmentHeader.SIZE, remaining);
                    currentPosition = currentPosition + remaining;
                    Log.i(TAG, "Send Fragment: " + fd.index + " isLast: " + fd.isLast + " Chunk Size: " + remaining);

                    Message msg = Message.obtain(getHandlerByteThread(mLooper), SEND_DATA);
					Bundle bundle = new Bundle();
					bundle.putInt(KEY_CHANNEL, channelId);
					bundle.putByteArray(KEY_DATA, Arrays.copyOf(dataToSend, remaining + FragmentHeader.SIZE));
					msg.setData(bundle);
					msg.sendToTarget();
                    Log.i(TAG, "Send Fragment - Complete");
                } while (isLastFragment == false);

                Log.i(TAG, "Multi-Chunk data transfer Success...");
            }
		} catch (Exception e) {
            com.samsung.android.hostmanager.log.Log.i(TAG, "CM::Multi-Chunk data transfer Failed..." + e.getMessage());
            e.printStackTrace();
            // Inline second attempt. It repeats the framing above without sleeping and without a
            // retry counter.
            try {
                // Multi-Chunk Support
                if (dataSize <= MAX_FRAGMENT_SIZE) {
                    Log.i(TAG, "Send in Single chunk...");
					byte [] dataToSend = new byte[data.length+FragmentHeader.SIZE];
					dataToSend[0] = 0;
					dataToSend[1] = 0;
					System.arraycopy(data, 0, dataToSend, FragmentHeader.SIZE, data.length);
					Message msg = Message.obtain(getHandlerByteThread(mLooper), SEND_DATA);
					Bundle bundle = new Bundle();
					bundle.putInt(KEY_CHANNEL, channelId);
					bundle.putByteArray(KEY_DATA, dataToSend);
					msg.setData(bundle);
					msg.sendToTarget();
				} else {
                    Log.i(TAG, "Send in Multiple chunks...");
                    byte[] dataToSend = new byte[MAX_FRAGMENT_SIZE + FragmentHeader.SIZE];
                    int currentPosition = 0;    // Counter to send data with current position
                    int remaining = 0;          // Counter to calculate remaining data to send
                    int fragmentIndex = 1;      // Fragment Index give for each Fragment
                    boolean isLastFragment = false;

                    do {
                        FragmentHeader fd = new FragmentHeader(true, false, fragmentIndex++);
                        remaining = dataSize - currentPosition;
                        Log.i(TAG, "remaining: " + remaining);
                        if (remaining > (MAX_FRAGMENT_SIZE)) {
                            isLastFragment = false;
                            remaining = MAX_FRAGMENT_SIZE;
                        } else {
                            Log.i(TAG, "Last Fragment...");
                            isLastFragment = true;
                            fd.isLast = true;
                        }
                        byte[] fragment = fd.generateFragmentHeader();
                        if (fragment == null) {
                            Log.i(TAG, "Invalid Fragment Index or Max Fragment size, no more allowed.");
                            return;
                        } else {
                            dataToSend[0] = fragment[0];
                            dataToSend[1] = fragment[1];
                        }

                        System.arraycopy(data, currentPosition, dataToSend, FragmentHeader.SIZE, remaining);
                        currentPosition = currentPosition + remaining;
                        Log.i(TAG, "Send Fragment: " + fd.index + " isLast: " + fd.isLast + " Chunk Size: " + remaining);

                        Message msg = Message.obtain(getHandlerByteThread(mLooper), SEND_DATA);
						Bundle bundle = new Bundle();
						bundle.putInt(KEY_CHANNEL, channelId);
						bundle.putByteArray(KEY_DATA, Arrays.copyOf(dataToSend, remaining + FragmentHeader.SIZE));
						msg.setData(bundle);
						msg.sendToTarget();
                        Log.i(TAG, "Send Fragment - Complete");
                    } while (isLastFragment == false);

                }
            } catch (Exception e2) {
                com.samsung.android.hostmanager.log.Log.i(TAG, "CM::Multi-Chunk data transfer Failed(2nd)..." + e2.getMessage());
                e2.printStackTrace();
            }
        }
	}



	@Override
	public void onError(int channelId, String errorString, int error) {
		Log.i(TAG, "onError  Arg: channID = " + channelId	+ ", error = " + errorString + ", errorcode = " + error);
	}

    /**
     * Two-byte frame prefix read as a little-endian 16-bit value. Bit 0 marks a fragment, bit 1
     * marks the last fragment, and bits 2 to 15 hold the index.
     */
    public static class FragmentHeader {
        public static final int SIZE = 2;
        /**
         * The defaults describe an unfragmented frame. parseFragmentHeader leaves them unchanged
         * when bit 0 is clear.
         */
        public boolean isFragment = false;
        public boolean isLast = true;
        public int index = 0;

        public FragmentHeader() {
        }

        public FragmentHeader(boolean isFragment, boolean isLast, int index) {
            this.isFragment = isFragment;
            this.isLast = isLast;
            this.index = index;
        }

        /**
         * Returns null for an index outside 1 to 16383, the range that bits 2 to 15 can hold. The
         * encoded value sets bit 0 whatever isFragment says, which is why single frames write two
         * zero bytes directly instead of calling this.
         */
        public byte[] generateFragmentHeader() {
            byte[] header = new byte[SIZE];
            if (isFragment == false) {
                // It is not Fragment -- Let all parameters '0'
                header[0] = 0;
                header[1] = 0;
            }

            if (index <= 0) {
                Log.i(TAG, "Invalid Fragment Index (Fragment Index should be > 0)..." + index);
                return null;
            }

            // 16383 is the largest value that 14 bits can hold.
            if ((index > (Math.pow(2, 14) - 1))) {
                Log.i(TAG, "Max fragment reached. It can support Max: " + Math.pow(2, 15) + " fragments or (32768 * 64 * 1024) bytes");
                return null;
            }

            // bit 0: fragment flag (always set)
            // bit 1: isLast
            // bits 2-15: index
            int dect = 0;
            // Example: index 2 with isLast true goes 2, 4, 5, 10, 11. Index 1 not last gives 5,
            // and index 3 last gives 15.
            dect = (index & 0xFFFF); // 0 -> 15
            dect = dect << 1;
            dect = dect | (isLast == true ? 1 : 0);
            dect = dect << 1;
            dect = dect | 1;

            // Low byte first
            header[0] = (byte) (dect & 0xFF);
            // Example: index 300 with isLast true encodes as 1203, stored as 179 then 4.
            header[1] = (byte) ((dect >> 8) & 0xFF);
            return header;
        }

        /**
         * Reverses generateFragmentHeader. It rebuilds the little-endian value and shifts off the
         * two flag bits to get the index. The 0xFF masks keep the sign of Java's signed bytes out
         * of the result; for example, stored byte 179 reads as -77.
         */
        public void parseFragmentHeader(byte[] header) {
            int dect = 0;

            if ((header[0] & 0x1) == 0) {
                // It is single chunck -- No Fragmentation
                return;
            }

            // bit 0: fragment flag
            // bit 1: isLast
            // bits 2-15: index
            dect = ((int) header[1] & 0xFF);
            dect = dect << 8;
            dect = dect | (int) header[0] & 0xFF;
            // Example: bytes 15 and 0 give 15, which shifted right by two is index 3.
            dect = dect >> 2;

            this.isLast = (((header[0] & 0x2) >> 1) == 1 ? true : false);
            this.isFragment = ((header[0] & 0x1) == 1 ? true : false);
            this.index = dect;
        }

        @Override
        public String toString() {
            return "FragmentFlag [isFragment=" + isFragment + ", isLast="
                    + isLast + ", index=" + index + "]";
        }
    }

	@Override
	public void onReceive(int channelId, byte[] data) {

        Log.i(TAG, "SAP::onReceive  Arg: channID = " + channelId);

        if (data == null || data.length < FragmentHeader.SIZE) {
            Log.i(TAG, "Invalid data received, size is smaller than fragment header...");
            return;
        }

        byte[] header = {data[0], data[1]};
        FragmentHeader fd = new FragmentHeader();
        fd.parseFragmentHeader(header);

        if (fd.isFragment == false) {
            Log.i(TAG, "Single Chunk. It is not fragmented...");
            if (mDataReader != null) {
                try {
                    // Assigns the shared out field, the same one that holds a message being
                    // assembled from fragments.
                    out = new ByteArrayOutputStream();
                    // Skips the two header bytes, so a 1002-byte frame yields 1000 payload bytes.
                    out.write(data, FragmentHeader.SIZE, data.length - FragmentHeader.SIZE);
                    mDataReader.onDataAvailable(channelId, out.toString(), getDeviceBTAddress());
                    out.close();
                    out = null;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Log.i(TAG, "No Data Listener defined...");
            }
            return;
        }

        // First fragment of a message: start a fresh buffer and reset the byte count.
        if(out == null) {
            System.out.println("Initialize the Buffer to hold Fragment Data...");
            out = new ByteArrayOutputStream();
            mDataReceiveCount = 0;
        }

        // The cap is 16383 frames of 65529 bytes, 1073561607 bytes in all. Once it is exceeded,
        // the partial message is thrown away, and the next fragmented frame starts a new buffer.
        long maxTotalSize = ((1L << 14) - 1) * (MAX_SAP_BUFFER_SIZE + FragmentHeader.SIZE);
        if ((long) mDataReceiveCount + data.length > maxTotalSize) {
            Log.i(TAG, "Max fragment data size exceeded, discarding buffered data...");
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
            mDataReceiveCount = 0;
            return;
        }

        // Header bytes are counted too, matching the per-frame size used in the cap.
        mDataReceiveCount += data.length;

        try {
            Log.i(TAG, "Fragmented Data...Index: " + fd.index + " isLast: " + fd.isLast + " Size: " + (data.length - FragmentHeader.SIZE));

			if (fd.isLast) {
                Log.i(TAG, "This is Last Fragment");
                out.write(data, FragmentHeader.SIZE, data.length - FragmentHeader.SIZE);
                out.flush();

                // With no reader set, the assembled data is dropped, but the buffer is still reset
                // below.
                if (mDataReader != null) {
                    mDataReader.onDataAvailable(channelId, out.toString(), getDeviceBTAddress());
                } else {
                    Log.i(TAG, "No Data Listener defined...");
                }

                out.close();
                out = null;
                Log.i(TAG, "This is Last Fragment");
                Log.i(TAG, "Total Data size: " + mDataReceiveCount);
            } else {
                out.write(data, FragmentHeader.SIZE, data.length - FragmentHeader.SIZE);
                out.flush();
            }
        } catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing a ByteArrayOutputStream has no effect. A buffer still being assembled
			// therefore keeps accepting later fragments, because out remains set.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Peer used by sendFileViaWifi. sendFile uses the socket's connected peer instead.
	 */
	private SAPeerAgent mWifiPeerAgent = null;

	public void setWifiPeerAgent(SAPeerAgent peerAgent) {
		this.mWifiPeerAgent = peerAgent;
	}

	public interface FileTransfer {
		void onProgressChanged(int transId, int progress);

		void onFileRequested(int transId, String fileName);

		void onFileTransferFailed(int transId, String errorName);

		void onTransferComplete(String method, int transId, String fileName, int errorCode);
	}

	/**
	 * Adds the callback to the fan-out list and, on every call, replaces mSAFileTransfer with a
	 * new SAFileTransfer built on the service. The list does not check for duplicates, so a
	 * callback added twice gets each event twice.
	 */
	public void setFileTransfer(final HMSAPProviderService hostManagerService, FileTransfer fileTransfer) {
		Log.d(TAG, "setFileTransfer() ###");
		if(mFileTransfer == null) {
			mFileTransfer = new ArrayList<FileTransfer>();
		}

		mFileTransfer.add(fileTransfer);
		mSAFileTransfer = new SAFileTransfer(hostManagerService,mCallback);
	}

	private SAFileTransfer mSAFileTransfer = null;
	/**
	 * One listener shared by every SAFileTransfer this socket creates. It forwards each event to
	 * all registered FileTransfer callbacks and does nothing when none are registered.
	 */
	private SAFileTransfer.EventListener mCallback = new SAFileTransfer.EventListener() {

		@Override
		public void onProgressChanged(int id, int progress) {
			Log.d(TAG, "SAP::progress received : " + progress + " for transaction : " + id );

			if (mFileTransfer != null) {
				for(FileTransfer fileTransfer : mFileTransfer) {
					fileTransfer.onProgressChanged(id, progress);
				}
			}
		}

		@Override
		public void onTransferCompleted(int id, String fileName, int errorCode) {
			String error = null;
			Log.d(TAG, "SAP::onTransferComplete tr id : " + id + " file name : " + fileName + " error : "+ errorCode);
			// Turns the numeric result into a name for failure callbacks. Codes not listed become
			// ERROR_UNKNOWN.
			switch (errorCode) {
				case -1:
					error = "ERROR_REQUEST_NOT_QUEUED";
					break;
				case SAFileTransfer.ERROR_NONE:
					error = "ERROR_NONE";
					break;
				case 1:
					error = "ERROR_CHANNEL_IO";
					break;
				case 2:
					error = "ERROR_FILE_IO";
					break;
				case 3:
					error = "ERROR_COMMAND_DROPPED";
					break;
				case 4:
					error = "ERROR_PEER_AGENT_NO_RESPONSE";
					break;
				case 5:
					error = "ERROR_CONNECTION_LOST";
					break;
				case 8:
					error = "ERROR_PEER_AGENT_BUSY";
					break;
				case 9:
					error = "ERROR_PEER_AGENT_REJECTED";
					break;
				case 11:
					error = "ERROR_SPACE_NOT_AVAILABLE";
					break;
				default:
					error = "ERROR_UNKNOWN";
			}

			if (mFileTransfer != null) {
				Log.d(TAG,"SAP::error = "+error);
				for(FileTransfer fileTransfer : mFileTransfer){
					// On success, onTransferComplete is called with the method name fixed to
					// "receive". Any other code goes to onFileTransferFailed with the mapped name.
					if (errorCode == SAFileTransfer.ERROR_NONE) {
						fileTransfer.onTransferComplete("receive", id, fileName, errorCode);
					} else {
						fileTransfer.onFileTransferFailed(id, error);
					}
				}
			} else {
				Log.d(TAG,"mFileTransfer is null");
			}
		}

		@Override
		public void onTransferRequested(int id, String fileName) {
			Log.d(TAG, "onTransferRequested() " + fileName);

			if(mFileTransfer != null) {
				for(FileTransfer fileTransfer : mFileTransfer){
					fileTransfer.onFileRequested(id, fileName);
				}
			}
		}

		@Override
		public void onCancelAllCompleted(int id) {
			// Only logged. No FileTransfer callback exists for this event.
			Log.d(TAG, "onCancelAllCompleted() " + id);
		}
	};

	/**
	 * Sends a file to the peer agent this socket is connected to. It returns what
	 * SAFileTransfer.send returns, or -1 when there is no connected peer. A missing SAFileTransfer
	 * is created from the given agent; an existing one, possibly built from a service by
	 * setFileTransfer, is reused. Progress and completion arrive later through mCallback.
	 */
	public int sendFile(SAAgentV2 agent, String filePath) {
		Log.d(TAG,"sendFile()");

		if(mSAFileTransfer == null) {
			Log.d(TAG, "SAP:: sendfile :: mSAFileTransfer == null");
			mSAFileTransfer = new SAFileTransfer(agent, mCallback);
		}

		SAPeerAgent mPeerAgent = getConnectedPeerAgent();
		Log.d(TAG, "SAP:: sendfile :: SAAgent = "+agent);
		Log.d(TAG, "SAP:: sendfile :: mPeerAgent = "+ mPeerAgent);
		Log.d(TAG, "SAP:: sendfile :: mSelectedFileName = "+ filePath);

		if(mSAFileTransfer != null && mPeerAgent != null) {
			Log.d(TAG, "SAP:: mSAFileTransfer.send");
			return mSAFileTransfer.send(mPeerAgent, filePath);
		}

		return -1;
	}

	/**
	 * Same as sendFile, but it targets the peer stored by setWifiPeerAgent and returns -1 until
	 * one has been set.
	 */
	public int sendFileViaWifi(final HMSAPProviderService hostManagerService, String filePath) {
		Log.d(TAG,"sendFileViaWifi()");

		if(mSAFileTransfer == null) {
			Log.d(TAG, "SAP:: sendFileViaWifi :: mSAFileTransfer == null");
			mSAFileTransfer = new SAFileTransfer(hostManagerService, mCallback);
		}

		Log.d(TAG, "SAP:: sendFileViaWifi :: SAAgent = "+hostManagerService);
		Log.d(TAG, "SAP:: sendFileViaWifi :: mPeerAgent = "+ mWifiPeerAgent);
		Log.d(TAG, "SAP:: sendFileViaWifi :: mSelectedFileName = "+ filePath);

		if(mSAFileTransfer != null && mWifiPeerAgent != null) {
			Log.d(TAG, "SAP:: mSAFileTransfer.send");
			return mSAFileTransfer.send(mWifiPeerAgent, filePath);
		}

		return -1;
	}

	@Override
	protected void onServiceConnectionLost(int error) {
		Log.i(TAG, "SAP::onServiceConnectionLost errorcode = " + error + ", uniqueID = " + getConnectedPeerAgent().getAccessory().getAccessoryId());

		if (mServiceConnection != null) {
			mServiceConnection.onConnectionLost(error, getDeviceBTAddress());
		}

		Intent disconnected = new Intent("com.samsung.android.gearfit2plugin.WebViewUIControl.getGMState");
		disconnected.putExtra("GMState", String.valueOf(-1002));
		BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), disconnected);

		if (mSAFileTransfer != null) {
			mSAFileTransfer = null;
		}
	}

	/**
	 * Accepts the incoming file for the given transaction and stores it at filePath. If no
	 * SAFileTransfer exists, for example after a connection loss, one is created from the service
	 * first.
	 */
	public void receiveFile(final HMSAPProviderService hostManagerService, String filePath, int transId) {
		Log.d(TAG,"receiveFile");

		if (mSAFileTransfer == null) {
			Log.d(TAG, "SAP:: receiveFile :: mSAFileTransfer == null");
			mSAFileTransfer = new SAFileTransfer(hostManagerService, mCallback);
		}

		mSAFileTransfer.receive(transId, filePath);
	}

	/**
	 * Builds the Handler once. The looper argument is ignored on later calls until close sets the
	 * field back to null. Every frame therefore goes to the same queue and is handled in the order
	 * it was posted.
	 */
	private Handler getHandlerByteThread(Looper looper) {
		Log.d(TAG, "SAP:: getHandlerByteThread. looper : " + looper);

		if (mHandlerByteThread == null) {
			Log.d(TAG, "SAP:: getHandlerByteThread. mHandlerByteThread is null.");
			mHandlerByteThread = new Handler(looper) {
				@Override
				public void handleMessage(Message msg) {

					if (msg.what == SEND_DATA) {
						Log.d(TAG, "handleMessage: msg=" + SEND_DATA);
						int channel = msg.getData().getInt(KEY_CHANNEL);
						byte[] data = msg.getData().getByteArray(KEY_DATA);
						try {
							// Calls SASocket's send directly, skipping this class's override so
							// the frame is not framed a second time.
							HMSAPSASocket.super.send(channel, data);
						} catch(Exception e) {
							// Transport failures end here, on the looper thread, and are only
							// logged. The original caller is not told.
							Log.e(TAG, "Exception "+e.getMessage());
							e.printStackTrace();
						}
					} else if (msg.what == SECURE_SEND_DATA) {
						Log.d(TAG, "handleMessage: msg=" + SECURE_SEND_DATA);
						int channel = msg.getData().getInt(KEY_CHANNEL);
						byte[] data = msg.getData().getByteArray(KEY_DATA);
						try {
							// Likewise calls the base secureSend, so frames are not wrapped again.
							HMSAPSASocket.super.secureSend(channel, data);
						} catch(Exception e) {
							Log.e(TAG, "Exception "+e.getMessage());
							e.printStackTrace();
						}
					}
				}

			};
		}
		return mHandlerByteThread;
	}

	@Override
	public void close() {
		Log.d(TAG, "close");

		super.close();
		isConnected = false;
		isConnecting = false;
		mDataReader = null;
		mServiceConnection = null;
		if(mFileTransfer != null) {
			mFileTransfer.clear();
			mFileTransfer = null;
		}
		mSAFileTransfer = null;
		mHandlerByteThread = null;
	}

	@Override
	public String toString() {
		String str =
				"\nisConnected : " + isConnected +
				"\nisConnecting : " + isConnecting +
				"\naddress : " + getDeviceBTAddress() +
				"\nDeviceAliasName : " + mDeviceAliasName +
				"\nDeviceName : " + mDeviceName +
				"\nconnectType : " + getConnectType() +
				"\n" + super.toString();
		return "\n[-- HMSAPSASocket --]" + str +	"\n-------------------------";
	}
}
