/*
 * Turns the byte stream received from the peer device into notification events. Callers feed
 * chunks through receivePacket into the shared BufferStream, and a single PacketParserThread,
 * started by startThread, reads them back one packet at a time until stopThread clears the
 * connected flag. Each packet begins with one byte whose version nibble picks the path. Version 15
 * is a connection-init snapshot that refills the public static lists of unread, cleared, category
 * and blocked-app entries. Versions 2 and 3 are binary notification packets, decoded into a fresh
 * NotificationUnit and handed to ReceiveScheduler by type, and version 4 carries a JSON message.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.accessory.goproviders.sanotificationservice.define.Constants;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;

import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONException;

public class PacketParser {

	private static final String TAG = "PacketParser";

	/* Buffer */
	private final BufferStream mBuffer = new BufferStream();

	/* Connection state */
	private boolean connected = true;

	/* NotificationUnit Instance */
	private NotificationUnit sNotification = null; 

	/* Thread */
	private ReceiveScheduler mReceiveScheduler = null;
	private PacketParserThread mParserThread = null;

	/* Instance variable for a packet */
	private int mProtocolVersion = -1;
	private int mType = -1;

	/**
	 * Rebuilt from the version 15 init packet: holds the three-byte sequence numbers of unread
	 * notifications.
	 */
	public static final ArrayList<Integer> unread_gear_noti_seq_num_list = new ArrayList<Integer>();
	/**
	 * Sequence numbers from clear type 3 entries of the init packet; cleared at the start of each
	 * init.
	 */
	public static final ArrayList<Integer> clear_noti_list = new ArrayList<Integer>();
	/**
	 * Category names from clear type 2 entries of the init packet; cleared at the start of each
	 * init.
	 */
	public static final ArrayList<String> category_list = new ArrayList<String>();
	
	/**
	 * Two-byte app IDs from the last part of the init packet; cleared in initPacket_handleBlockApp
	 * rather than with the other lists.
	 */
	public static final ArrayList<Integer> block_app_list = new ArrayList<Integer>();
	
	/**
	 * Decoded from the init packet's three-byte header with the same 18-bit layout used for
	 * ordinary sequence numbers.
	 */
	public static int last_sequenceNumber = 0;
	public static int last_sequenceNumber_panel = 0;
	/**
	 * Set when the init packet holds a clear type of 1; reset to false at the start of each init.
	 */
	public static boolean bClearAll = false;

	/* Constructor */
	public PacketParser() {
		NSLog.i(TAG, "PacketParser()");

		// The thread is only created here; nothing is parsed until startThread runs it.
		mParserThread = new PacketParserThread();
		mReceiveScheduler = new ReceiveScheduler();
	}

	/* Getter */
	public BufferStream getBuffer() {
		return mBuffer;
	}

	/* Start and end this following thread */
	public void startThread() {
		// Thread.start may be called only once per thread, so a second call throws
		// IllegalThreadStateException and a stopped parser cannot be restarted.
		mParserThread.start();
	}

	public void stopThread() {
		connected = false;
	}

	public void receivePacket(byte[] bb) {
		// Bytes are appended in arrival order; packet boundaries are found only by the parser
		// thread reading fixed-size fields back out.
		this.mBuffer.addbyteStream(bb);
	}

	String bytesToHexString(byte[] buffer, int size) {
		// The capacity is only an initial size hint; output is "0x" then a space and two hex
		// digits per byte, e.g. {0x41, 0x02} gives "0x 41 02".
		StringBuilder builder = new StringBuilder(2 * buffer.length);
		Formatter formatter = new Formatter(builder);
		formatter.format("0x");
		for (int i = 0; i < size; i++) {
			// Formatter renders a negative byte as its unsigned value, so 0xFF prints as ff rather
			// than a sign.
			formatter.format(" %02x", buffer[i]);
		}
		formatter.close();
		return builder.toString();
	}

	private class PacketParserThread extends Thread {
		/* Packet Header */
		private byte[] mPacketPreHeader = null;
		/**
		 * Fixed-size header fields for the current packet; initializeInstance nulls them each
		 * iteration, so a read that is interrupted leaves them null and the null checks stop the
		 * parse.
		 */
		private byte[] mPacketHeader = null;
		private byte[][] attributePacketHeader = null;
		/**
		 * Shared by the unread and clear-by-sequence loops and nulled after each use, so an
		 * interrupted read shows up as null instead of reusing the previous entry.
		 */
		private byte[] seq_nums;

		/* Instance variables for a packet */
		int currentAttributeCategoryId = -1;
		/**
		 * Attribute count, type and length for the current packet, filled by headerParser and
		 * attributeHeaderParser.
		 */
		int currentAttributeCount = -1;
		int currentAttributeType = -1;
		int currentAttributeLength = -1;

		// Request string and action type for action requests
		private Bundle requestBundle = new Bundle();

		/* Constructor */
		public PacketParserThread() {
			super("THR:PacketParserThread");
		}

		/* Main loop */
		@Override
		public void run() {
			NSLog.i(TAG, "PacketParserThread Run");
			while (connected) {

				// Initialize the variable for a new packet
				initializeInstance();

				byte[] bytePreHeader = null;
				try {
					bytePreHeader = mBuffer.readByte(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// A null byte means the read was interrupted, so the loop goes back to check the
				// connected flag.
				if(bytePreHeader == null || bytePreHeader.length <= 0){
					continue;
				}
				
				// High nibble: protocol version, low nibble: type
				mProtocolVersion = (bytePreHeader[0] >>> 4) & 0xf;
				mType = bytePreHeader[0] & 0xf;
				
				NSLog.i(TAG, "confirmed protocol version");
				NSLog.w(TAG, "mProtocolVersion : " + mProtocolVersion);

				// Version 15 is the init snapshot. Resetting the lists and counters first means a
				// failed init leaves only what was parsed before the failure.
				if (mProtocolVersion == 15) {
					NSLog.i(TAG, "init connection ONLY"); 
									
					unread_gear_noti_seq_num_list.clear();
					clear_noti_list.clear();
					category_list.clear();
					last_sequenceNumber = 0;
					bClearAll = false;
					
					
					boolean result = OnlyInitUsingHeaderPacket();
					// gIsInitDone is only ever set to true here, never back to false when an init
					// fails.
					if(result)
					{
						CommonUtil.gIsInitDone = true;
						NSLog.i(TAG, "init is success");
					}
					else
					{	
						NSLog.i(TAG, "failed init.");
					}
					
					// When a create time has been recorded, a forward request is queued after
					// every init, whether or not the init succeeded.
					if(CommonUtil.NSCreateTime != 0)
					{
						NSLog.i(TAG, "Send NSCreateTime : " + CommonUtil.NSCreateTime);
						ForwardScheduler.getInstance().pushScheduler(17, "", null, null, 0, 0, null);
					}
					
					continue;
				}else if((mProtocolVersion == 2)||(mProtocolVersion == 3)){
					try {
						generalParsingHeader();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(mProtocolVersion == 4){
					try{
						 NSLog.i(TAG,"[Byte] JSON_PROTOCOL_VERSION");
						 // The JSON text comes from one readByte() call with no length argument,
						 // so no length prefix is parsed here; any exception while reading or
						 // handling is caught and the loop goes on.
						 byte[] jsonPacket = mBuffer.readByte();
						 NSLog.i(TAG,"[Byte] json : " + CommonUtil.byteArraytoString(jsonPacket));
						 treatJSONPacket(CommonUtil.byteArraytoString(jsonPacket));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}// while
		} // run

		private void treatJSONPacket(String msg) {
			NSLog.i(TAG, "[Byte] treatJSONPacket() : " + msg);
			// Dispatches on the message ID. Block and unblock requests act through HMinterface,
			// responses are only logged, and unknown IDs are ignored.
			String msgId = JSONUtil.getMsgId(msg);
			NSLog.i(TAG, "[Byte] msgId : " + msgId);
			
			 if(msgId.equals(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_REQ.getMsgId())){
				 String packageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_REQ, msg, "package_name");
				 NSLog.i(TAG,"[SAP_CMD] MGR_NOTIFICATION_GEAR_APP_BLOCK_REQ : " + packageName);
				 HMinterface.getInstance().blockGearApp(packageName);
			 } else if (msgId.equals(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_REQ.getMsgId())){
				 String packageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_REQ, msg, "package_name");
				 NSLog.i(TAG,"[SAP_CMD] MGR_NOTIFICATION_GEAR_APP_UNBLOCK_REQ :" + packageName);
				 // An unblock is applied by turning the package name into an app ID and passing
				 // true to changeAppBlockState.
				 HMinterface.getInstance().changeAppBlockState(CommonUtil.generateGearAppID(packageName), true);
			 } else if (msgId.equals(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_RES.getMsgId())){
				 String packageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_RES, msg, "package_name");
				 int result = ((Integer)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_RES, msg, "result")).intValue();
				 NSLog.i(TAG,"[SAP_CMD] MGR_NOTIFICATION_GEAR_APP_BLOCK_RES :" + packageName + " - result : " + result);
			 } else if (msgId.equals(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_RES.getMsgId())){
				 String packageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_RES, msg, "package_name");
				 int result = ((Integer)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_RES, msg, "result")).intValue();
				 NSLog.i(TAG,"[SAP_CMD] MGR_NOTIFICATION_GEAR_APP_UNBLOCK_RES :" + packageName + " - result : " + result);
			 }
		}
		
		private boolean OnlyInitUsingHeaderPacket() 
		{			
			// The init body after the three-byte header is read in a fixed order: unread list,
			// clear list, two-byte panel sequence number, then blocked apps. Any step returning
			// false abandons the rest, and the bytes already consumed stay consumed.
			seq_nums = null;
			NSLog.i(TAG, "OnlyInitUsingHeaderPacket() - IN");
			try {
				mPacketPreHeader = mBuffer.readByte(3);				
				NSLog.i(TAG, "*********************** Only init Connection using ver. Header parsing *************************");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Stays null when the read was interrupted, because initializeInstance nulled the
			// field before this packet.
			if (mPacketPreHeader == null) {
				NSLog.i(TAG, "PACKET_PRE_HEADER_SIZE is null - IN OnlyInitUsingHeaderPacket");
				return false;
			} else {				
				NSLog.i(TAG, "------ Data received ------");
				NSLog.i(TAG, "- PacketPreHeader Size\t: " + mPacketPreHeader.length + "1");
				NSLog.i(TAG, "Packet Pre-Header in Hex String: "
						+ bytesToHexString(mPacketPreHeader, 3));
				
				int protocolVersion = mProtocolVersion;
				int type = mType;
				// Bits 3 to 5 of the first header byte are the noti source and bit 6 the urgent
				// flag; e.g. 0x41 gives source 0 and urgent 1.
				int notiSource = (mPacketPreHeader[0] & 0x38) >>> 3;
				int urgent_flag = (mPacketPreHeader[0] & 0x40) >>> 6;
				NSLog.i(TAG, "- mPacketPreHeader[1]: "+mPacketPreHeader[0]);
				NSLog.i(TAG, "- mPacketPreHeader[2]: "+mPacketPreHeader[1]);
				NSLog.i(TAG, "- mPacketPreHeader[3]: "+mPacketPreHeader[2]);
				
				// Sequence numbers are 18 bits: the low two bits of byte 0, then bytes 1 and 2.
				// E.g. 0x41 0x02 0x03 gives 0x10000 + 0x200 + 3 = 66051.
				last_sequenceNumber = ((mPacketPreHeader[0] & 3) & 0xFF) << 16;
				last_sequenceNumber += ((mPacketPreHeader[1] & 0xFF) << 8);
				last_sequenceNumber += (mPacketPreHeader[2] & 0xFF);				

				NSLog.i(TAG, "- Protocol Version\t\t: " + Constants.NsProtocolVersions.toString(protocolVersion));
				NSLog.i(TAG, "- Urgent flage\t\t\t: " + urgent_flag);
				NSLog.i(TAG, "- Event Type\t\t\t: " + type + " (" + Constants.NotificationType.toString(type) + ")");
				NSLog.i(TAG, "- LastSequenceNumber\t\t: " + last_sequenceNumber);
				NSLog.i(TAG, "- Noti Source\t\t\t: " + notiSource);
				
				mPacketPreHeader = null;
				
				if(!initPacket_handleUnread())
				{
					return false;
				}
				if(!initPacket_handleClear())
				{
					return false;
				}
				
				try {
					// An interrupt here is only printed: the panel number keeps its old value and
					// parsing goes on to the block list.
					byte[] lastseq_num_for_panel  = mBuffer.readByte(2);
					if(lastseq_num_for_panel == null)
					{
						NSLog.e(TAG, "Last seq number for qp is not there.");
						return false;
					}
					else
					{
						last_sequenceNumber_panel = CommonUtil.twoByteArrayToInt(lastseq_num_for_panel);
						// The two-byte value is offset by 0x38000, e.g. a decoded 5 becomes
						// 229381.
						last_sequenceNumber_panel += 0x38000; 
						NSLog.i(TAG, "- last_sequenceNumber_panel : " + last_sequenceNumber_panel);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}		
				
				if(!initPacket_handleBlockApp())
				{
					return false;
				}
				
				return true;
			}
		}
		
		
		private boolean initPacket_handleBlockApp()
		{
			// Get Block app count
			try {

				// Reads a four-byte count, then that many two-byte app IDs. A zero or negative
				// count leaves the list empty and still succeeds.
				byte[] executeBlockApp = mBuffer.readByte(4);
				if(executeBlockApp == null)
				{
					NSLog.e(TAG, "Block app count is null");
					return false;
				}
				else
				{
					int blockApp_count = CommonUtil.byteArrayToInt(executeBlockApp);
					NSLog.i(TAG, "blockApp_count : " + blockApp_count);
					// Cleared only after the count was read, so a missing count keeps the previous
					// init's block list.
					block_app_list.clear();
					while(blockApp_count-- > 0)
					{			
					    try {				
								byte[] blockapp_id = mBuffer.readByte(2);
								if(blockapp_id == null)
								{
									NSLog.e(TAG, "Block app count is null");
									return false;
								}
								else
								{
									int blockAppIDToExecute = CommonUtil.twoByteArrayToInt(blockapp_id);	
									NSLog.i(TAG, "executeBlockApp : " + blockAppIDToExecute);
									block_app_list.add(blockAppIDToExecute);
								}
				    				
					    } catch (InterruptedException e) {
					    	e.printStackTrace();
					    }
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
		
		
		private boolean initPacket_handleUnread()
		{
			// Get unread seq num
			int total_unread_noti_count = 0;
			// Reads a four-byte count, then that many three-byte sequence numbers into
			// unread_gear_noti_seq_num_list.
			byte[] total_unread_noti_count_bytes = null;
			
			try {		
				total_unread_noti_count_bytes = mBuffer.readByte(4);
				total_unread_noti_count = CommonUtil.byteArrayToInt(total_unread_noti_count_bytes);
				NSLog.i(TAG, "Unread Noti Total Count : "+ total_unread_noti_count);
				
			}catch (InterruptedException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
				NSLog.i(TAG, "UNREAD_NOTI_TOTAL_COUNT_SIZE is null - IN OnlyInitUsingHeaderPacket");
			}
			// The null check covers both an interrupted read and a null result; either one fails
			// the init.
			if(total_unread_noti_count_bytes == null)
			{		
				NSLog.i(TAG, "packetPostHeader is null");
				return false;
			}
			
			// The post-decrement runs the body exactly count times; a count of zero or below reads
			// nothing.
			while (total_unread_noti_count-- > 0) {
				try {
					seq_nums = mBuffer.readByte(3);				
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (seq_nums == null) {
					NSLog.i(TAG, "seq_nums is null - IN OnlyInitUsingHeaderPacket");
					return false;
				} else {
					int unreadSeqNumInteger = CommonUtil.threeByteArrayToInt(seq_nums);
					NSLog.w(TAG, "*********** unread noti seq number : " + unreadSeqNumInteger);
					unread_gear_noti_seq_num_list.add(unreadSeqNumInteger);
					seq_nums = null;
				}
			}// while() : loop each Noti. from gear
			return true;
		}
		
		
		private boolean initPacket_handleClear()
		{
			// Layout: four-byte number of clear entries, each a one-byte type. Type 1 sets
			// bClearAll, type 2 is a list of length-prefixed category names, and type 3 is a list
			// of four-byte sequence numbers. Any other type byte reads nothing further.
			byte[] cleared_type_count = null;
			int cleared_type_total = 0;
			
			try {
				// 1. Clear type count 
				cleared_type_count = mBuffer.readByte(4);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(cleared_type_count == null)
			{
				NSLog.i(TAG, "type count is null OnlyUsingInitPacket");
				return false;
			}
			cleared_type_total = CommonUtil.byteArrayToInt(cleared_type_count);
			NSLog.i(TAG, "cleared_type_count = " + cleared_type_total);
			
			byte[]type_bytes = null;
			while(cleared_type_total-- > 0)
			{
				try {
					// 2. Clear type 
					type_bytes = mBuffer.readByte(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(type_bytes == null)
				{
					NSLog.i(TAG, "clear type is null OnlyUsingInitPacket");
					return false;
				}
				// Masking with 0xff reads the type as unsigned, so 0x80 to 0xff compare as 128 to
				// 255 and fall through as unknown types.
				int type_clear = type_bytes[0] & 0xff;
				if(type_clear == 1)
				{
					// Clear all
					bClearAll = true;
				}
				else if(type_clear == 2)
				{					
					// Category Number
					byte[] category_cnt_byte_array = null;
					int category_cnt = 0;
					try {
						category_cnt_byte_array = mBuffer.readByte(4);
						category_cnt = CommonUtil.byteArrayToInt(category_cnt_byte_array);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(category_cnt_byte_array == null)
					{
						NSLog.i(TAG, "category number of items null OnlyUsingInitPacket");
						return false;
					}
					while(category_cnt-- > 0)
					{
						// len
						byte[] category_len_byte_array = null;
						int category_len = 0;
						try {
							category_len_byte_array = mBuffer.readByte(4);
							if(category_len_byte_array != null)
							{
								category_len = CommonUtil.byteArrayToInt(category_len_byte_array);
							}
							else
							{
								category_len = 0;
								NSLog.w(TAG, "len is null");
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(category_len_byte_array == null)
						{
							NSLog.i(TAG, "category name length null OnlyUsingInitPacket");
							return false;
						}
						// A negative length is rejected before it can be passed to readByte; a
						// length of zero still goes to readByte.
						if(category_len < 0)
						{
							NSLog.i(TAG, "category name length invalid OnlyUsingInitPacket : " + category_len);
							return false;
						}
						
						// category
						byte[] category_name_array = null;
						try {
							category_name_array = mBuffer.readByte(category_len);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						if(category_name_array == null)
						{
							NSLog.i(TAG, "category name is null OnlyUsingInitPacket");
							return false;
						}	
						// Each name is read with its own four-byte length prefix, so a name of 5
						// bytes takes 9 bytes of the stream.
						String category_name_string = CommonUtil.byteArraytoString(category_name_array);
						category_list.add(category_name_string);
					}
				}
				else if(type_clear == 3)
				{
					// Seq Num Number
					byte[] noti_cnt_byte_array = null;
					int noti_cnt = 0;
					try {
						noti_cnt_byte_array = mBuffer.readByte(4);
						noti_cnt = CommonUtil.byteArrayToInt(noti_cnt_byte_array);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(noti_cnt_byte_array == null)
					{
						NSLog.i(TAG, "clear noti num of items null OnlyUsingInitPacket");
						return false;
					}
					while(noti_cnt-- > 0)
					{						
						// Noti Seq number
						try {
							// Unlike the unread list, these sequence numbers take four bytes each.
							seq_nums = mBuffer.readByte(4);				
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (seq_nums == null) {
							NSLog.i(TAG, "clear noti seq nums null OnlyUsingInitPacket");
							return false;
						} else {
							int unreadSeqNumInteger = CommonUtil.byteArrayToInt(seq_nums);
							NSLog.i(TAG, "clear noti seq nums : " + unreadSeqNumInteger);
							clear_noti_list.add(unreadSeqNumInteger);
							seq_nums = null;
						}
					}
				}
			}
			return true;
		}
		
		/* Parse header */
		private void generalParsingHeader() throws JSONException {
			NSLog.i(TAG, "generalParsingHeader()");

			try {
				NSLog.w(TAG, "PreHeaderSize should be 4");

				// Only three bytes are read because the first pre-header byte was already taken by
				// run.
				mPacketPreHeader = mBuffer.readByte(3);
				NSLog.i(TAG, "*********************** End Header parsing *************************");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Stays null if the read was interrupted, since initializeInstance cleared it; the
			// packet is then dropped.
			if (mPacketPreHeader == null) {
				return;
			} else {
				NSLog.w(TAG, "- PacketPreHeader Size\t: " + mPacketPreHeader.length);
			}

			int protocolVersion = mProtocolVersion;
			int type = mType;

			String notiSourceString = "";
			// Chooses the name table only for the log line; version 3 types use the
			// additional-protocol subtype names.
			switch (protocolVersion) {
			case 2:
				notiSourceString = Constants.NotificationType.toString(type);
				break;

			case 3:
				notiSourceString = Constants.NotificationType.AdditionalProtocolSubType.toString(type);
				break;

			default:
				notiSourceString = "UNKNOWN";
				break;
			}

			// Same bit layout as the init header: bits 3 to 5 source, bit 6 urgent, low two bits
			// plus bytes 1 and 2 the sequence number.
			int notiSource = (mPacketPreHeader[0] & 0x38) >>> 3;
			int urgent_flag = (mPacketPreHeader[0] &
					0x40) >>> 6;
			int sequenceNumber = 0;
			sequenceNumber = ((mPacketPreHeader[0] & 3) & 0xFF) << 16;

			sequenceNumber += ((mPacketPreHeader[1] & 0xFF) << 8);
			sequenceNumber += (mPacketPreHeader[2] & 0xFF);

			String PacketPreHeaderAddress = bytesToHexString(mPacketPreHeader, mPacketPreHeader.length);
			NSLog.i(TAG, "Packet pre-header : " + PacketPreHeaderAddress);

			// The sequence number is stored on the fresh unit before any attribute is parsed.
			if (sNotification != null)
				sNotification.setSequenceNumber(sequenceNumber);
			else
				NSLog.i(TAG, "sNotification is null");

			mPacketPreHeader = null;

			NSLog.i(TAG, "[Packet]" + notiSourceString + ":" + sequenceNumber + ":" + notiSource + ":" + urgent_flag);
			
			// Version 2 types 0, 4, 5, 7, 8, 9, 10 and 14 carry a four-byte header plus
			// attributes. Types 1 and 2 are responses, type 3 asks for additional info, and other
			// types are ignored.
			if (protocolVersion == 2) {		

				switch (type) {
				case 0:
				case 4:
				case 5:
				case 7:
				case 8:
				case 9:
				case 10:
				case 14:
				{
					try {
						mPacketHeader = mBuffer.readByte(4);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (mPacketHeader == null) {
						return;
					}					
					
					NSLog.w(TAG, "mPacketHeader Size : " + mPacketHeader.length);

					// Also sets currentAttributeCount and currentAttributeCategoryId, which the
					// loop and dispatch below rely on.
					int appliedItemDBID = headerParser();
					mPacketHeader = null;

					// With a count of zero the array stays null, which is harmless because the
					// loop below does not run.
					if (this.currentAttributeCount > 0) {
						attributePacketHeader = new byte[currentAttributeCount][];
					}
					
					for (int count = 0; count < currentAttributeCount; count++) {
						try {
							attributePacketHeader[count] = mBuffer.readByte(4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A missing attribute header drops the whole packet: the return skips
						// dispatch to the scheduler.
						if (attributePacketHeader[count] == null) {
							return;
						}
						
						attributeHeaderParser(count);
						
						try {
							// A length of zero reads no data, so that attribute is only logged and
							// skipped.
							if (currentAttributeLength > 0) {
								byte[] data = null;
								data = mBuffer.readByte(currentAttributeLength);
																
								// Returns false only for null data, which also drops the packet.
								// Other exceptions below are caught and parsing moves on to the
								// next attribute.
								if (!attributeCheck(currentAttributeType, data)) {
									NSLog.i(TAG, "data is null");
									return;
								}
							} else {
								NSLog.i(TAG, "Length = " + currentAttributeLength);
							}
						} catch (InterruptedException e) {
							NSLog.i(TAG, "InterruptedException");
							e.printStackTrace();
						} catch (Exception e) {
							NSLog.i(TAG, "Exception : " + e.getMessage());
							e.printStackTrace();
						}
					}

					if (sNotification != null) {
						if (mReceiveScheduler != null) {
							// Types 4 and 7 both show on device, but only type 4 passes its
							// sequence number; type 7 passes -1. Types 8 and 9 sync by package and
							// category, 14 blocks an app, and 10 sends the collected request
							// bundle. Types 0 and 5 go to receiveNotification.
							if (type == 4) {
								mReceiveScheduler.receiveShowOnDevice(appliedItemDBID, sequenceNumber, sNotification);
							} else if (type == 7) {
								mReceiveScheduler.receiveShowOnDevice(appliedItemDBID, -1, sNotification);
							} else if (type == 8) {
								mReceiveScheduler.receiveSyncAll(sNotification.getPackage(), type, currentAttributeCategoryId);
							} else if (type == 9) {
								mReceiveScheduler.receiveSyncAll(sNotification.getPackage(), type, currentAttributeCategoryId);

							}  else if (type == 14) {
								mReceiveScheduler.receiveBlockApp(sNotification, appliedItemDBID);
							} else if (type == 10) {
								mReceiveScheduler.receiveActionReq(sNotification, currentAttributeCategoryId,
										requestBundle, appliedItemDBID, sequenceNumber);
							}
							else {
								mReceiveScheduler.receiveNotification(sNotification);
							}
						} else {
							NSLog.e(TAG, "mReceiveScheduler == null");
						}
					} else {
						NSLog.e(TAG, "sNotification == null");
					}

					break;
				}
				// Types 1 and 2 carry no header or attributes, only the sequence number they
				// answer.
				case 1:
				case 2:
				{
					NSLog.i(TAG, "backward received : " + type);
					if (mReceiveScheduler != null) {
						mReceiveScheduler.receiveNotificationResponse(sequenceNumber, type);
					} else {
						NSLog.e(TAG, "mReceiveScheduler == null");
					}

					break;
				}
				case 3: 
				{		
					if (mReceiveScheduler != null) {
						mReceiveScheduler.receiveAdditionalInfoRequest(sequenceNumber);
					} else {
						NSLog.e(TAG, "mReceiveScheduler == null");
					}

					break;
				}
				default:
					break;
				}
			} else if (protocolVersion == 3) {	
				
				// Only version 3 type 0 is handled: it wakes the screen and broadcasts a launch
				// intent carrying the connected device ID.
				if (type == 0) 
				{
					NSLog.i(TAG, "[NOTI ACTIVITY] Notification_read : wakeupscreen()");					
					CommonUtil.wakeUpScreen();
					
					Intent launcher = new Intent("com.samsung.android.gearfit2plugin.ACTION_LAUNCH_NOTIFICATION");
					String deviceid = HMinterface.getInstance().getConnectedDeviceID();
					launcher.putExtra("deviceid", deviceid);
					CommonUtil.sendBroadcast(launcher);						
					
				}
			}
		}

		/* Parse Attribute Header */
		private void attributeHeaderParser(int count) {
			// Attribute header: byte 0 is the type and bytes 1 to 3 a 24-bit big-endian length.
			// E.g. 0x02 0x00 0x01 0x10 gives type 2 and length 272.
			currentAttributeType = 0x00;
			currentAttributeLength = 0x0000;

			currentAttributeType = attributePacketHeader[count][0] & 0xFF;

			// Masking after the shift drops the sign bits a negative byte would bring in.
			currentAttributeLength |= ((attributePacketHeader[count][1] << 16) & 0xFF0000);
			currentAttributeLength |= ((attributePacketHeader[count][2] << 8) & 0xFF00);
			currentAttributeLength |= (attributePacketHeader[count][3] & 0xFF);

			NSLog.i(TAG, "AttributeType : " + Integer.toString(currentAttributeType));
			NSLog.i(TAG, "AttributeLength : " + Integer.toString(currentAttributeLength));
		}

		/* Parse Attribute data */
		private boolean attributeCheck(int type, byte[] data) {
			// Each known type stores the data on the current unit or the request bundle. Unknown
			// types are ignored but still return true, so only null data fails.
			String attributeName = Constants.AttributeType.toString(type);
			NSLog.i(TAG, "Current Attribute Type : " + attributeName);

			if (data == null) {
				NSLog.i(TAG, "data null");
				return false;
			}

			switch (type) {
			case 0:
				if (sNotification != null)
					sNotification.setPackageName(CommonUtil.byteArraytoString(data));
				else
					NSLog.e(TAG, "sNotification == null");

				break;

			case 2:
				if (sNotification != null)
					sNotification.setLine1(CommonUtil.byteArraytoString(data));
				else
					NSLog.e(TAG, "sNotification == null");

				break;

			case 5:
				if (sNotification != null)
					sNotification.setLine2(CommonUtil.byteArraytoString(data));
				else
					NSLog.e(TAG, "sNotification == null");

				break;

			case 10:
				if (sNotification != null)
					sNotification.setLaunchApplication(CommonUtil.byteArraytoString(data));
				else
					NSLog.e(TAG, "sNotification == null");

				break;

			case 17:
			case 42:

				// The action type stored is the attribute type itself, so it is either 17 or 42.
				requestBundle.putString("request_string", CommonUtil.byteArraytoString(data));
				requestBundle.putInt("request_action_type", type);
				break;

			case 11:
				if (sNotification != null) {
					int notificationId = CommonUtil.byteArrayToInt(data);
					// -999 is treated as "no value" and leaves the unit's notification ID
					// unchanged; attribute 14 uses the same rule.
					if (notificationId != -999) {
						sNotification.setNotificationID(notificationId);
					}
				} else
					NSLog.e(TAG, "sNotification == null");

				break;

			case 14:
				if (sNotification != null) {
					int appliedItemDBID = CommonUtil.byteArrayToInt(data);
					if (appliedItemDBID != -999) {
						sNotification.setAppliedItemDBID(appliedItemDBID);
					}
				} else
					NSLog.e(TAG, "sNotification == null");

				break;

			case 3:
				if (sNotification != null)
					sNotification.setTime(CommonUtil.byteArrayToLong(data));
				else
					NSLog.e(TAG, "sNotification == null");

				break;

			case 15:
				if (sNotification != null)
					sNotification.setContactName(CommonUtil.byteArraytoString(data));
				else
					NSLog.e(TAG, "sNotification == null");

				break;

			case 12:
				if (sNotification != null) {
					String cf1 = CommonUtil.byteArraytoString(data);
					// Empty custom fields are skipped, so an empty attribute never overwrites a
					// field on the unit.
					if (cf1 != null && cf1.length() > 0) {
						sNotification.setCustomField1(cf1);
					}
				} else {
					NSLog.e(TAG, "sNotification == null");
				}

				break;

			case 13:
				if (sNotification != null) {
					String cf2 = CommonUtil.byteArraytoString(data);
					if (cf2 != null && cf2.length() > 0) {
						sNotification.setCustomField2(cf2);
					}
				} else {
					NSLog.e(TAG, "sNotification == null");
				}

				break;
			}

			return true;
		}

		/* Initialize instance variables for a packet */
		private void initializeInstance() {
			// Runs at the top of every loop iteration, before the leading byte is read, so even
			// skipped or unknown packets get a fresh unit.
			sNotification = new NotificationUnit();

			mPacketPreHeader = null;
			mPacketHeader = null;
			attributePacketHeader = null;

			currentAttributeCount = -1;
			currentAttributeType = -1;
			currentAttributeLength = -1;

			// Clearing the shared bundle keeps a request string from one type 10 packet out of the
			// next.
			requestBundle.clear();
		}

		/* Parse header: applied item DB ID, category id and attribute count */
		private int headerParser() {
			// Header layout: bytes 0 and 1 give a big-endian applied item DB ID, byte 2 the
			// category ID, and the low six bits of byte 3 the attribute count (0 to 63).
			int appliedItemDBID = 0;
			int count = 0;
			appliedItemDBID |= (mPacketHeader[0] << 8) & 0xFF00;
			appliedItemDBID |= mPacketHeader[1] & 0xFF;
			currentAttributeCategoryId = mPacketHeader[2] & 0xFF;
			// E.g. 0x01 0x2C 0x05 0x43 gives DB ID 300, category 5 and 0x43 & 0x3f = 3 attributes.
			count = mPacketHeader[3] & 0x3f;

			currentAttributeCount = count;

			NSLog.i(TAG, "[Packet] " + count + ":" + appliedItemDBID + ":" + currentAttributeCategoryId);
			return appliedItemDBID;
		}
	}
}
