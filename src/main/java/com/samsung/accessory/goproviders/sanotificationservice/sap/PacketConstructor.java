/*
 * Builds the byte packets sent for a notification: either a binary packet with a header followed
 * by attributes, or a one-byte-prefixed JSON packet. createPacket makes the header with
 * makePacketHeader_B3, then calls makeAttribute once per attribute type listed in
 * NotificationInfo.getComponent(), in list order. makeAttribute picks one of three value tables
 * (rich, normal or message) from the source and header type and wraps the value in a 1-byte type
 * and 3-byte length prefix. checkDataType decides whether each attribute is added whole, cut at a
 * character boundary to fit maxByte, or dropped, and the number added is then written into the
 * last header byte. Building can also change shared state: a thumbnail is cached on the
 * NotificationUnit and the static CommonUtil.NSCreateTime is read and cleared.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import android.graphics.Bitmap;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants;
import com.samsung.accessory.goproviders.sanotificationservice.define.NotiHeaderComponent;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiComponent;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.hostmanager.aidl.NotificationInfo;

import java.nio.charset.Charset;
import java.util.Formatter;
import java.util.LinkedList;

import org.json.JSONException;

/**
 * Keeps no fields of its own; each packet is built from the NotificationUnit and NotiComponent
 * passed in.
 */
public class PacketConstructor {

	private static final String TAG = "PacketConstructor";

	/**
	 * Returns a 4-byte prefix followed by the value: byte 0 is the attribute type and bytes 1 to 3
	 * are copied from the integer encoding of the value length, so the length field carries three
	 * bytes. A null value, or one whose building failed, still yields the 4-byte prefix with
	 * length 0, so the caller always gets an array of at least 4 bytes.
	 */
	private byte[] makeAttribute(NotiComponent notiComp,
			NotificationUnit noti, int count) {
		byte[] data = null;
		NotificationInfo notificationInfo = notiComp.getNotificationInfo();

		// The cast to byte turns any type above 127 negative, and checkDataType then treats it as
		// a type to skip.
		byte attributeType = (byte) notificationInfo.getComponent()[count];

		try {
			// For a message header (type 12) from any source other than 7, only type 0 gets a
			// value, so every other attribute in such a packet is empty.
			if (noti.getSource() != 7 && notiComp.getHeaderComponent().getType() == 12) {
				data = getDataByteForMessageNoti(attributeType);
			} else {
				data = getDataByte(attributeType, noti, notificationInfo.getDeviceId());
			}
		} catch (JSONException e) {
			NSLog.e(TAG, e.getMessage(), e);
			// A JSON failure, such as while building the action list, leaves this one attribute
			// empty instead of stopping the whole packet.
			data = null;
		}
		int dataLength = data !=  null ? data.length : 0;
		byte[] dataLenArray = CommonUtil.integerToByte(dataLength);
		// Sized for the 4-byte prefix plus the value; with a null value it is exactly 4 bytes.
		byte[] temp = new byte[4 + dataLength];

		// attribute field reconfirm: "only URI" types are sent as their icon types
		if (attributeType == 102) {
			NSLog.w(TAG, "attributeType " + Constants.AttributeType.toString(attributeType) + " changed to " + Constants.AttributeType.toString(28));
			attributeType = 28;
		} else if (attributeType == 101) {
			NSLog.w(TAG, "attributeType " + Constants.AttributeType.toString(attributeType) + " changed to " + Constants.AttributeType.toString(19));
			attributeType = 19;
		} else if (attributeType == 100) {
			NSLog.w(TAG, "attributeType " + Constants.AttributeType.toString(attributeType) + " changed to " + Constants.AttributeType.toString(18));
			attributeType = 18;
		}

		// Written after the remap, so the receiver sees 28, 19 or 18 for a URI-only icon, while
		// the value was built for 100 to 102 with an image length of 0.
		temp[0] = attributeType;
		// Only bytes 1 to 3 of the four are kept, so a length of 2^24 or more loses its top byte.
		temp[1] = dataLenArray[1];
		temp[2] = dataLenArray[2];
		temp[3] = dataLenArray[3];

		// With a null value nothing is copied, and the prefix carries the encoding of length 0.
		if (data != null) {
			System.arraycopy(data, 0, temp, 4, data.length);
		}
		return temp;
	}

	/**
	 * For header types 1 and 2 the header alone is the packet; for other types the header is
	 * followed by the attributes in component order. Only attributes that checkDataType marks as 1
	 * count against maxByte, prefixes included. Those marked 0 or 2 are summed in packet_length
	 * and never limited, so the whole packet can be longer than maxByte.
	 */
	byte[] createPacket(NotificationUnit noti, NotiComponent notiComp) {
		int count = 0;
		byte[] header = null;
		NSLog.w(TAG, "createPacket()");

		// For types other than 1 and 2 the header is always 8 bytes, which the fixed +8 further
		// down relies on.
		header = makePacketHeader_B3(notiComp.getHeaderComponent());

		// Types 1 and 2 are sent with the header only
		if (notiComp.getHeaderComponent().getType() == 2) {
			return header;
		} else if (notiComp.getHeaderComponent().getType() == 1) {
			return header;
		}

		LinkedList<byte[]> array = new LinkedList<byte[]>();
		// The cap on the combined size of the cut-able text attributes, each counted with its
		// 4-byte prefix.
		int maxByte = notiComp.getNotificationInfo().getMaxByte();
		int attr_length = 0;
		int attr_count = 0;
		int packet_length = 0;
		int cut_length = 0;
		int leftByte = 0;

		byte[] temp = null;
		int totalComponents = notiComp.getNotificationInfo().getComponent().length;
		NSLog.w(TAG, "Total number of components : " + totalComponents);
		NSLog.w(TAG, "maxByte : " + maxByte);
		byte[] img;
		// Each index makes one makeAttribute call, even when the result is dropped afterwards.
		while (count < totalComponents) {

			img = makeAttribute(notiComp, noti, count);
			// img[0] is the type after the URI-only remap, so 100 to 102 arrive here as 28, 19 and
			// 18.
			int datatype = checkDataType(img[0]);

			switch (datatype) {

			case 1:
				// The test is strictly less-than, so an attribute that would exactly fill maxByte
				// takes the cut path, where checkStringByte returns its full length and it is
				// still added whole.
				if (img.length + attr_length < maxByte) {
					array.add(img);
					attr_length += img.length;
					attr_count++;
					break;
				}

				// Example: maxByte 100, attr_length 60 and a 50-byte attribute (46 value bytes):
				// 110 is not below 100, so leftByte is 40 and the text is cut so the attribute
				// fits in 40 bytes.
				leftByte = maxByte - attr_length;
				// Four bytes or fewer leave no room for any value byte after the prefix, so the
				// attribute is dropped and not counted.
				if (leftByte <= 4) { // must be over 4. 0xFF, 0xFF, 0xFF, 0xFF
					break;
				}

				// cut_length includes the prefix; in the example, all-ASCII text gives 40, while a
				// multibyte character that would cross byte 40 is left out entirely.
				cut_length = checkStringByte(leftByte, img);

				temp = new byte[cut_length];
				System.arraycopy(img, 0, temp, 0, cut_length);
				// The length field is rewritten to the value bytes kept, 40 - 4 = 36 in the
				// example; attr_length then reaches 100, so any later text attribute finds
				// leftByte 0 and is dropped.
				byte[] byteArr = CommonUtil.integerToByte((cut_length - 4));
				NSLog.w(TAG, "Data.length : " + cut_length);
				temp[1] = byteArr[1];
				temp[2] = byteArr[2];
				temp[3] = byteArr[3];
				array.add(temp);
				attr_length += cut_length;
				attr_count++;
				break;
			case 0:
			case 2:
				// Added whole; these sizes go to packet_length so they never use up the maxByte
				// budget of the text attributes.
				array.add(img);
				packet_length += img.length;
				attr_count++;
				break;
			// Type -1, an unknown attribute type, is skipped and not counted.
			default:
				break;
			}
			count++;
		}
		// The 8 is the fixed header length that applies to every type reaching this point.
		attr_length = attr_length + 8; // add received header size to total attribute size

		// Attribute Data Length = Packet Header Size + All Attribute byte array
		temp = new byte[attr_length + packet_length];

		// The header fills bytes 0 to 7, and the attributes follow from offset header.length.
		System.arraycopy(header, 0, temp, 0, header.length);
		// Add 'Attribute Counter info' to the last byte of Packet Header
		temp[7] = (byte) (attr_count | (byte) (temp[7] & 0xF0));

		// The count step above clears the low four bits of byte 7 and ORs in attr_count, keeping
		// the high four bits from getAttributeCount(): header byte 0x35 with 6 attributes added
		// becomes 0x36. The header therefore reports the attributes actually added, not the
		// requested count.
		count = 0;
		count += header.length;
		NSLog.w(TAG, "Header Size : " + count);
		// The arrays are copied in list order, and their sizes plus the header add up to exactly
		// temp.length.
		for (int i = 0; i < array.size(); i++) {
			byte[] arrayBytes = array.get(i);
			System.arraycopy(arrayBytes, 0, temp, count, arrayBytes.length);
			count += arrayBytes.length;
		}
		NSLog.w(TAG, "End of createPacket()");
		return temp;
	}

	/**
	 * Formats the first count bytes as hex after a "0x" prefix: {0x12, (byte) 0xAB} with count 2
	 * gives "0x 12 ab". Formatter prints a byte in hex as unsigned, and count must not be larger
	 * than bytes.length.
	 */
	private static String bytesToHexString(byte[] bytes, int count) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		Formatter formatter = new Formatter(builder);
		formatter.format("0x");
		for (int index = 0; index < count; index++)
			formatter.format(" %02x", bytes[index]);
		formatter.close();
		return builder.toString();
	}

	/**
	 * Packet type byte 64 followed by the encoded JSON string, so 10 bytes of JSON give an 11-byte
	 * packet. It returns null when stringToByte returns null or when NotificationData has no
	 * context, so callers must check for null.
	 */
	public byte[] createJSONPacket(NotificationUnit noti) {
		byte[] temp = null;
		byte[] data = null;
		byte packet_type = (byte) 64;

		data = CommonUtil.stringToByte(noti.getJsonString());

		if (data == null) {
			return null;
		}

		temp = new byte[data.length + 1];
		temp[0] = packet_type;
		int cnt = 1;
		// Shifts the data by one: data[0] goes to temp[1], and so on up to data[length - 1] at
		// temp[length].
		while (cnt <= data.length) {
			temp[cnt] = data[cnt - 1];
			cnt++;
		}

		// The context is checked only after the packet is built; without one the finished packet
		// is discarded.
		if(NotificationData.getInstance().getContext() != null) {
			NSLog.w(TAG, "[NOTI_GEAR] Send Packet Size = " + temp.length);
			NSLog.w(TAG, "[NOTI_GEAR] packet : " + CommonUtil.byteArraytoString(temp));
		} else {
			NSLog.e(TAG, "Config.gSAService == null");
			return null;
		}
		return temp;
	}

	/**
	 * Byte 0 is 0x20 ORed with the notification type, so type 3 gives 0x23. Bytes 1 to 3 hold the
	 * sequence number, source and urgent flag. A type 1 or 2 header with a window ID is followed
	 * by the ID's length and bytes. Every other header is 8 bytes: bytes 4 and 5 hold the app ID,
	 * byte 6 the category and byte 7 the attribute count.
	 */
	private byte[] makePacketHeader_B3(NotiHeaderComponent noti) {
		NSLog.w(TAG, "makePacketHeader_B3()");

		NSLog.w(TAG, "=============== B3 Header Information ===============");

		// Protocol version and notification type
		byte mProtocolVersion = (byte) ((byte) 32 | (byte) noti.getType());
		NSLog.w(TAG, "- Notification Type\t: " + noti.getType());

		// SequenceNumber
		NSLog.w(TAG, "- SequenceNum : " + noti.getNotificationSequenceNumber());
		// Keeps only the low 24 bits, most significant byte first: 0x012345 gives {0x01, 0x23,
		// 0x45}, and any bits above 24 are dropped.
		int seq = noti.getNotificationSequenceNumber();
		byte[] seq_num = {(byte) ((seq & 0x00ff0000) >> 16),
				(byte)((seq & 0x0000ff00) >> 8),
				(byte) (seq & 0x000000ff) };

		// The source, shifted left by 3, is ORed into the top sequence byte and shares it with
		// sequence bits 16 to 23: source 2 gives 0x10, so 0x01 becomes 0x11.
		byte source_byte =  (byte) noti.getSource();
		source_byte = (byte)(source_byte << 3);
		seq_num[0] |= source_byte;

		// Urgent bit value
		if (noti.isUrgent() == true) {
			// Continuing the example, the urgent flag turns 0x11 into 0x51.
			seq_num[0] = (byte) (0x40 | seq_num[0]);
		}

		NSLog.w(TAG, "- Urgent_Source_SequenceNum byte = " + bytesToHexString(seq_num, seq_num.length));

		// WindowID_Header
		if (noti.getWindowID() != null && (noti.getType() == 2 ||  noti.getType() == 1)) {
			// Bytes 0 to 3 are as above, bytes 4 to 7 hold the UTF-8 byte count of the ID with the
			// most significant byte first, and the ID bytes follow; app ID, category and attribute
			// count are not sent. Example: ID "ab" gives a 10-byte header with length bytes 00 00
			// 00 02. Types 1 and 2 with a null ID fall through to the plain 8-byte header.
			byte[] wId_bytes = noti.getWindowID().getBytes(Charset.forName("UTF-8"));
			byte[] wId_header = new byte[8 + wId_bytes.length];
			wId_header[0] = mProtocolVersion;
			wId_header[1] = seq_num[0];
			wId_header[2] = seq_num[1];
			wId_header[3] = seq_num[2];
			int cnt = 4;
			// An empty ID yields 8 bytes with bytes 4 to 7 left at zero. createPacket sends this
			// header as the whole packet.
			if (!noti.getWindowID().isEmpty()) {
				int num_of_window_id = wId_bytes.length;
				wId_header[cnt++] = (byte) ((num_of_window_id & 0xff000000) >>> 24);
				wId_header[cnt++] = (byte) ((num_of_window_id & 0x00ff0000) >>> 16);
				wId_header[cnt++] = (byte) ((num_of_window_id & 0x0000ff00) >>> 8);
				wId_header[cnt++] = (byte) (num_of_window_id & 0x000000ff);
				System.arraycopy(wId_bytes, 0, wId_header, cnt , num_of_window_id);

				NSLog.w(TAG, "PacketHeader with WindowID : " + CommonUtil.byteArraytoString(wId_header));
			}
			return wId_header;
		}

		// Takes the low byte of the requested count; ORing with 0x00 changes nothing, and
		// createPacket later overwrites the low four bits with the number actually added.
		byte attribute_type = (byte) noti.getAttributeCount();
		attribute_type = (byte) (attribute_type | (byte) 0x00);

		byte[] app_id = new byte[2];

		// Low 16 bits, most significant byte first: 0x1234 gives {0x12, 0x34}.
		int appId = noti.getAppID();
		app_id[0] = (byte) ((appId & 0xff00) >> 8);
		app_id[1] = (byte) (appId & 0xff);

		byte category_id_header = (byte) noti.getCategoryID();

		NSLog.w(TAG, "- Notification AppID\t\t: " + noti.getAppID());
		NSLog.w(TAG, "- Notification Source\t\t: " + noti.getSource());
		NSLog.w(TAG, "- Notification Category ID\t: " + noti.getCategoryID());
		NSLog.w(TAG, "- Attribute Count \t\t\t: " + noti.getAttributeCount());

		// Final layout: version and type, three sequence/source/urgent bytes, two app ID bytes,
		// category, attribute count.
		byte[] temp = new byte[8];
		temp[0] = mProtocolVersion;
		temp[1] = seq_num[0];
		temp[2] = seq_num[1];
		temp[3] = seq_num[2];
		temp[4] = app_id[0];
		temp[5] = app_id[1];
		temp[6] = category_id_header;
		temp[7] = attribute_type;
		return temp;
	}

	/**
	 * Source 7 selects the rich table, and every other source uses the normal one. The tables give
	 * some numbers different meanings: 20 and 21 carry rich JSON in one and ticker and summary
	 * text in the other.
	 */
	private byte[] getDataByte(int attType, NotificationUnit noti, String deviceId) throws JSONException {
		if (noti.getSource() == 7) {
			return getDataByteForRichNoti(attType, noti, deviceId);
		}
		return getDataByteForNormalNoti(attType, noti, deviceId);
	}

	/**
	 * Covers only the types listed; any other type, or a listed one whose field is missing,
	 * returns null, which becomes a zero-length attribute.
	 */
	private byte[] getDataByteForRichNoti(int attType, NotificationUnit noti, String deviceId) {
		byte[] value = null;
		switch (attType) {
			case 0:
				NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getPackage());
				value = CommonUtil.stringToByte(noti.getPackage());
				break;

			case 7:
				// Here the name comes from the package name, while the normal table uses
				// noti.getAppLabel().
				NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + CommonUtil.getAppNameFromPackageName(noti.getPackage()));
				value =  CommonUtil.stringToByte(CommonUtil.getAppNameFromPackageName(noti.getPackage()));
				break;
			case 3:
				NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getTime());
				value = CommonUtil.longToByte(noti.getTime());
				break;
			case 32:
				String datas = noti.getWindowID();
				NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + datas);
				value = CommonUtil.stringToByte(datas);
				break;
			case 35:
				// The device ID must be a decimal integer: a non-numeric one makes
				// Integer.parseInt throw NumberFormatException, which makeAttribute does not
				// catch, so it leaves createPacket. A null or empty ID gives null.
				if (deviceId != null && deviceId.length() > 0) {
					int id = Integer.parseInt(deviceId);
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + deviceId);
					value = CommonUtil.integerToByte(id);
				} else {
					NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
				}
				break;
			case 37:
				if (deviceId != null && deviceId.length() > 0) {
					int id = Integer.parseInt(deviceId);
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),  Value : " + deviceId);
					value = CommonUtil.integerToByte(id);
				} else {
					NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
				}
				break;
			// Types 20 and 21 both carry the same rich JSON string.
			case 20:
				if (noti.getRichjson() != null && noti.getRichjson().length() > 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getRichjson());
					value = CommonUtil.stringToByte(noti.getRichjson());
				} else {
					NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
				}
				break;

			case 21:
				if (noti.getRichjson() != null && noti.getRichjson().length() > 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getRichjson());
					value = CommonUtil.stringToByte(noti.getRichjson());
				} else {
					NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
				}
				break;

			case 22:
				// The stored response bytes are returned as they are, and null is allowed.
				value = noti.getRichImageUriResponseByte();
				if (value != null) {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\timage byte : " + value.length);
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "), is null");
				}
				break;
			default:
				NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
				break;
		}
		return value;
	}

	/**
	 * Missing text fields mostly fall back to an encoded empty string. Missing icons return null
	 * at once. Types 14, 23 and those keyed on the device ID give null. The declared JSONException
	 * comes from building the action list.
	 */
	private byte[] getDataByteForNormalNoti(int attType, NotificationUnit noti, String deviceId) throws JSONException {
		byte[] value = null;
		switch (attType) {
			case 0:
				NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getPackage());
				// Appid can not be null
				value = CommonUtil.stringToByte(noti.getPackage());
				break;

			case 1:
			case 4:
				NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + ")");
				// Types 1 and 4 always carry two zero bytes, which makes a 6-byte attribute.
				value = new byte[] {0, 0};
				break;

			case 7:
				NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getAppLabel());
				value = CommonUtil.stringToByte(noti.getAppLabel());
				break;

			case 6:
				NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + ")");

				// The thumbnail is made on first use and stored on noti, so later packets for the
				// same unit reuse it. Source 2 stores a string encoding of the resized bitmap, and
				// other sources store 144 by 144 resized bytes. The bitmap is recycled once its
				// bytes are kept.
				if (noti.getThumbnail() == null) {
					NSLog.w(TAG, "thumbnail is null");
					Bitmap bitmap = CommonUtil.getThumbnailFromPackageName(
							noti.getPackage(), noti.getNotificationUserId());
					if (bitmap != null) {
						NSLog.w(TAG, "Creating Bitmap Noti source = " + noti.getSource());
						if (noti.getSource() == 2) {
							noti.setThumbnail(CommonUtil.stringToByte(CommonUtil.convertResizeBitmapToString(bitmap)));
						} else {
							noti.setThumbnail(CommonUtil.convertResizeBitmapToByte(bitmap, 144, 144));
						}
						bitmap.recycle();
					} else {
						NSLog.e(TAG, "Cannot find the bitmap from package name. bitmap != null");
					}
				} else {
					NSLog.w(TAG, "thumbnail size in bytes = " + noti.getThumbnail().length);
				}
				// Still null if no bitmap was found for the package, giving a zero-length
				// attribute.
				value = noti.getThumbnail();
				break;

			case 2:
				NSLog.p(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getLine1());
				value = CommonUtil.stringToByte(noti.getLine1());
				break;

			case 3:
				NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getTime());
				value = CommonUtil.longToByte(noti.getTime());
				break;

			case 5:
				if (noti.getLine2() != null && noti.getLine2().length() > 0) {
					NSLog.p(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getLine2());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : Line2 is NULL");
				}
				// Line2 is encoded even when null or empty, so the result depends on how
				// stringToByte handles those.
				value = CommonUtil.stringToByte(noti.getLine2());
				break;

			case 14:
				// -1 marks that no item is applied, and the attribute is then left empty.
				if (noti.getAppliedItemDBID() != -1) {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getAppliedItemDBID());
					value = CommonUtil.integerToByte(noti.getAppliedItemDBID());
				} else {
					NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
				}
				break;

			case 32:
				String datas = noti.getWindowID();
				NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + datas);
				value = CommonUtil.stringToByte(datas);
				break;

			case 11:
				NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getNotificationID());
				value = CommonUtil.integerToByte(noti.getNotificationID());
				break;

			case 12:
				if (noti.getCustomField1() != null && noti.getCustomField1().length() > 0) {
					// privateInfo receives both the full text and a masked version that names the
					// field without its content.
					NSLog.privateInfo(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getCustomField1()
							,"- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : private CustomField1");
					value = CommonUtil.stringToByte(noti.getCustomField1());
				} else {
					NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
				}
				break;

			case 13:
				if (noti.getCustomField2() != null && noti.getCustomField2().length() > 0) {
					NSLog.privateInfo(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getCustomField2()
							,"- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : private CustomField2");
					value = CommonUtil.stringToByte(noti.getCustomField2());
				} else {
					NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
				}
				break;

			case 41:
				// getWearExtender() is expected to be non-null, since isEmpty() is called on it
				// directly.
				if (!noti.getWearExtender().isEmpty()) {
					NSLog.p(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getWearExtender());
					value = CommonUtil.stringToByte(noti.getWearExtender());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;

			case 15:
				if (noti.getContactName() != null && noti.getContactName().length() > 0) {
					NSLog.privateInfo(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getContactName()
							,"- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : private ContactName");
					value = CommonUtil.stringToByte(noti.getContactName());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : (NULL)");
					value = CommonUtil.stringToByte("");
				}
				break;

			case 16:
				// getActions() must be non-null. The JSON is built separately for each log line
				// and for the value, and any JSONException goes up to makeAttribute.
				if (noti.getActions().size() > 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tLength : " + noti.getActionListJSONFormat().toString().length());
					NSLog.w(TAG, "- AttributeType : " + attType	+ " ("+ Constants.AttributeType.toString(attType)+ "),\tValue : " + noti.getActionListJSONFormat().toString());
					value = CommonUtil.stringToByte(noti.getActionListJSONFormat().toString());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;

			case 10:
				if (noti.getLaunchApplication() != null && noti.getLaunchApplication().length() > 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getLaunchApplication());
					value = CommonUtil.stringToByte(noti.getLaunchApplication());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : (NULL)");
					value = CommonUtil.stringToByte("");
				}
				break;

			case 9:
				if (noti.getLaunchAccApplication() != null && noti.getLaunchAccApplication().length() > 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getLaunchAccApplication());
					value = CommonUtil.stringToByte(noti.getLaunchAccApplication());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tValue : (NULL)");
					value = CommonUtil.stringToByte("");
				}
				break;

			case 18:
				// Packs the icon bytes with their URI: a 10-byte URI and a 500-byte icon give a
				// 517-byte value and a 521-byte attribute. With no icon the method returns null at
				// once.
				if (noti.getSmallIcon() != null && noti.getSmallIcon().length > 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tLength : " + noti.getSmallIcon().length);
					NSLog.w(TAG, "URI = " + noti.getsmallIconURL());
					value = makeImageDataPack(noti.getSmallIcon(),
							noti.getsmallIconURL(), attType);
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + "),"
							+ "\tValue : NULL");
					return null;
				}
				break;

			case 19:
				if (noti.getLargeIcon() != null && noti.getLargeIcon().length > 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tLength : " + noti.getLargeIcon().length);
					NSLog.w(TAG, "URI = " + noti.getlargeIconURL());
					value = makeImageDataPack(noti.getLargeIcon(),
							noti.getlargeIconURL(), attType);
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + "),"
							+ "\tValue : NULL");
					return null;
				}
				break;

			case 28:
				if (noti.getBigLargeIcon() != null && noti.getBigLargeIcon().length > 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tLength : " + noti.getBigLargeIcon().length);
					NSLog.w(TAG, "URI = " + noti.getbigLargeIconURL());
					value = makeImageDataPack(noti.getBigLargeIcon(),
							noti.getbigLargeIconURL(), attType);
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + "),"
							+ "\tValue : NULL");
					return null;
				}
				break;

			// Sent only when the matching icon bytes exist, although those bytes are not included:
			// the image is passed as null, so the pack carries the URI and an image length of 0. A
			// 10-byte URI gives a 17-byte value.
			case 100:
			case 101:
			case 102:
				// only the URI is sent, with the attribute type of the matching icon
				switch (attType) {
				case 101:
					if (noti.getLargeIcon() != null && noti.getLargeIcon().length > 0) {
						NSLog.w(TAG, "- AttributeType : " + attType + " ("
								+ Constants.AttributeType.toString(attType) + ")");
						NSLog.w(TAG, "URI = " + noti.getlargeIconURL());
						value = makeImageDataPack(null, noti.getlargeIconURL(), 19);
					} else {
						NSLog.w(TAG, "- AttributeType : NOTIFICATION_LARGE_ICON_ONLY_URI,"
								+ "\tValue : NULL");
						return null;
					}
					break;
				case 100:
					if (noti.getSmallIcon() != null && noti.getSmallIcon().length > 0) {
						NSLog.w(TAG, "- AttributeType : " + attType + " ("
								+ Constants.AttributeType.toString(attType) + ")");
						NSLog.w(TAG, "URI = " + noti.getsmallIconURL());
						value = makeImageDataPack(null, noti.getsmallIconURL(), 18);
					} else {
						NSLog.w(TAG, "- AttributeType : NOTIFICATION_SMALL_ICON_ONLY_URI,"
								+ "\tValue : NULL");
						return null;
					}
					break;
				case 102:
					if (noti.getBigLargeIcon() != null && noti.getBigLargeIcon().length > 0) {
						NSLog.w(TAG, "- AttributeType : " + attType + " ("
								+ Constants.AttributeType.toString(attType) + ")");
						NSLog.w(TAG, "URI = " + noti.getbigLargeIconURL());
						value = makeImageDataPack(null, noti.getbigLargeIconURL(), 28);
					} else {
						NSLog.w(TAG, "- AttributeType : NOTIFICATION_BIG_LARGE_ICON_ONLY_URI,"
								+ "\tValue : NULL");
						return null;
					}
					break;
				default:
					NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
					return null;
				}
				break;

			case 20:
				if (noti.getTicker() != null && noti.getTicker().length() > 0) {
					NSLog.p(TAG, "- AttributeType : " + attType + " ("+ Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getTicker());
					value = CommonUtil.stringToByte(noti.getTicker());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;

			case 21:
				if (noti.getSummaryText() != null && noti.getSummaryText().length() > 0) {
					NSLog.p(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getSummaryText());
					value = CommonUtil.stringToByte(noti.getSummaryText());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType)
							+ ")," + "\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;

			case 22:
				if (noti.getBigText() != null && noti.getBigText().length() > 0) {
					NSLog.p(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getBigText());
					value = CommonUtil.stringToByte(noti.getBigText());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType)
							+ ")," + "\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;

			case 23:
				// Raw picture bytes; when absent the value stays null and nothing is logged.
				if (noti.getBigpicture() != null && noti.getBigpicture().length > 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")"
							+ "," + "\tValue : "
							+ noti.getBigpicture().length);
					value = noti.getBigpicture();
				}
				break;

			case 24:
				if (noti.getBigContentTitle() != null && noti.getBigContentTitle().length() > 0) {
					NSLog.p(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getBigContentTitle());
					value = CommonUtil.stringToByte(noti.getBigContentTitle());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType)
							+ ")," + "\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;

			case 25:
				if (noti.getAddline() != null && noti.getAddline().length() > 0) {
					NSLog.p(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getAddline());
					value = CommonUtil.stringToByte(noti.getAddline());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType)
							+ ")," + "\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;

			case 30:
				if (noti.getExtraSubText() != null && noti.getExtraSubText().length() > 0) {
					NSLog.p(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getExtraSubText());
					value = CommonUtil.stringToByte(noti.getExtraSubText());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType)	+ ")," + "\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;
			case 31:
				NSLog.w(TAG, "- AttributeType : " + attType + " ("
						+ Constants.AttributeType.toString(attType) + ")"
						+ "," + "\tValue : " + noti.getAlertType());
				// The alert type is always sent as an integer, with no missing-value case.
				value = CommonUtil.integerToByte(noti.getAlertType());
				break;
			case 26:
				if (noti.getContentTitle() != null && noti.getContentTitle().length() > 0) {
					NSLog.p(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getContentTitle());
					value = CommonUtil.stringToByte(noti.getContentTitle());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;
			case 27:
				if (noti.getContentText() != null && noti.getContentText().length() > 0) {
					NSLog.p(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getContentText());
					value = CommonUtil.stringToByte(noti.getContentText());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;
			case 33:
				if (noti.getGroupKey() != null
						&& noti.getGroupKey().length() > 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")"
							+ "," + "\tValue : " + noti.getGroupKey());
					value = CommonUtil.stringToByte(noti.getGroupKey());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType)
							+ ")," + "\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;
			case 34:
				if (noti.getSortKey() != null && noti.getSortKey().length() > 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")"
							+ "," + "\tValue : " + noti.getSortKey());
					value = CommonUtil.stringToByte(noti.getSortKey());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")"
							+ "," + "\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;
			case 35:
				if (deviceId != null && deviceId.length() > 0) {
					int id = Integer.parseInt(deviceId);
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + "),\tValue : " + deviceId);
					value = CommonUtil.integerToByte(id);
				} else {
					NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
				}
				break;
			case 36:
				NSLog.w(TAG, "- AttributeType : " + attType + " ("
						+ Constants.AttributeType.toString(attType) + ")"
						+ "," + "\tValue : " + noti.getAllFlag());
				value = CommonUtil.integerToByte(noti.getAllFlag());
				break;
			case 37:
				if (deviceId != null && deviceId.length() > 0) {
					int id = Integer.parseInt(deviceId);
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + "),  Value : " + deviceId);
					value = CommonUtil.integerToByte(id);
				} else {
					NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
				}
				break;
			case 38:
				if (noti.getExtraExtender() != null) {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + "),\tValue : " + noti.getExtraExtender());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + "), Length : 0");
				}
				// Encoded even when null, so the result depends on how stringToByte handles null.
				value = CommonUtil.stringToByte(noti.getExtraExtender());
				break;
			case 29:
				if (noti.getInfoText() != null && noti.getInfoText().length() > 0) {
					NSLog.p(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")" , "Value : " + noti.getInfoText());
					value = CommonUtil.stringToByte(noti.getInfoText());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType)
							+ ")," + "\tLength : 0");
					value = CommonUtil.stringToByte("");
				}
				break;
			case 40:
				// The stored response bytes are returned as they are, and null is allowed.
				value = noti.getImageUriResponseByte();
				if (value != null) {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "),\timage byte : " + value.length);
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " (" + Constants.AttributeType.toString(attType) + "), is null");
				}
				break;
			case 43:
				// The color is always sent; 0 only changes the log line.
				if (noti.getColor() != 0) {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")"
							+ "," + "\tcolor code : " + Integer.toHexString(noti.getColor()));
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")"
							+ ", no color assigned");
				}
				value = CommonUtil.integerToByte(noti.getColor());
				break;

			case 44:
				if(noti.getMessagingStyle() != null) {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + ")"
							+ "," + "\tValue : " + noti.getMessagingStyle());
				} else {
					NSLog.w(TAG, "- AttributeType : " + attType + " ("
							+ Constants.AttributeType.toString(attType) + "),"
							+ " is null");
				}
				// Converted even when the style is null, so the result depends on how
				// getJsonFromMessagingStyle handles null.
				value = CommonUtil.stringToByte(CommonUtil.getJsonFromMessagingStyle(noti.getMessagingStyle()).toString());
				break;
			default:
				NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
				break;
		}
		return value;
	}

	/**
	 * Only type 0 has a value: the time held in the static CommonUtil.NSCreateTime. The stored
	 * time is sent once, because a second message packet reads 0 until the field is set again.
	 * Every other type returns null.
	 */
	private byte[] getDataByteForMessageNoti(int attType) {
		byte[] datas = null;
		switch  (attType) {
			case 0:
				long groupSummaryTime = CommonUtil.NSCreateTime;
				// Cleared right after being read, so the stored time is taken only once.
				CommonUtil.NSCreateTime = 0;
				datas = CommonUtil.longToByte(groupSummaryTime);
				break;
		}
		return datas;
	}

	// Returns the cut position (after the 4 byte attribute header) that keeps whole characters within lengthLimit
	private int checkStringByte(int lengthLimit, byte[] src) {
		// Starts past the prefix, so the 4 prefix bytes are always kept. Example: limit 10 and
		// value "ab" followed by two 3-byte characters: pt moves 4, 5, 6, 9, then the next step
		// would reach 12, so the method returns 9 and keeps "ab" and one character.
		int pt = 4;

		while (pt < src.length) {
			int next = pt + GetSyllableSize(src[pt]);
			if (next > lengthLimit) {
				break;
			}
			pt = next;
		}

		return pt;
	}

	/**
	 * With a 10-byte URI and a 500-byte image the array is 2 + 10 + 1 + 4 + 500 = 517 bytes. With
	 * a null image it is 17 bytes and ends with four zero length bytes.
	 */
	byte[] makeImageDataPack(byte[] imgbyte, String uri, int attributeTypeImage) {
		NSLog.w(TAG, "makeImageDataPack");
		byte[] urlbyte = CommonUtil.stringToByte(uri);
		int urilen = urlbyte.length;

		int packagelen = 0;

		int imgLen = 0;
		if (imgbyte != null) {
			imgLen = imgbyte.length;
			NSLog.w(TAG, "image is not null, imgLen = " + imgLen);
		}

		// Total Packet Length = 2 byte uri length + uri bytes +
		// 1 byte attribute type + 4 byte image length + image bytes
		packagelen =  2 + urilen + 1 + 4 + imgLen;

		NSLog.w(TAG, "packageLength = " + packagelen);
		byte[] data = new byte[packagelen];
		int datalen = 0;
		// URI length in two bytes, most significant first: 300 gives 0x01, 0x2C. Only the low 16
		// bits of the length are stored.
		data[datalen] = (byte) ((urilen & 0xff00) >> 8);
		datalen += 1;
		data[datalen] = (byte) ((urilen & 0x00ff));
		// add image address(uri)
		System.arraycopy(urlbyte, 0, data, ++datalen, urilen);
		// datalen now points at index 2 + urilen, where the type byte goes.
		datalen = datalen + urilen;
		// add attribute type of the image
		data[datalen] = (byte) (attributeTypeImage & 0x00ff);
		// With no image the four length bytes are zero and nothing follows them.
		if (imgbyte == null) {
			// add 4 byte image size as 0
			data[++datalen] = 0;
			data[++datalen] = 0;
			data[++datalen] = 0;
			data[++datalen] = 0;
		} else {
			// add 4 byte image size
			int imgbyteLen = imgbyte.length;
			// Image length in four bytes, most significant first: 500 gives 00 00 01 F4.
			data[++datalen] = (byte) ((imgbyteLen >> 24) & 0xff);
			data[++datalen] = (byte) ((imgbyteLen >> 16) & 0xff);
			data[++datalen] = (byte) ((imgbyteLen >> 8) & 0xff);
			data[++datalen] = (byte) ((imgbyteLen) & 0xff);
			NSLog.w(TAG, "After image size add, datalen = " + datalen);
			// add image bytes
			System.arraycopy(imgbyte, 0, data, ++datalen, imgbyteLen);
			datalen = datalen + imgbyteLen;
			NSLog.w(TAG, "After image byte add, datalen = " + datalen);
		}
		return data;
	}

	// 1: string that may be cut to fit, 0 and 2: added whole, -1: skipped
	private int checkDataType(int type) {
		// 2 covers time (3), the icons 18, 19 and 28, the URI-only types 100 to 102 and the other
		// listed types. 1 covers types 2 and 5, which the normal table fills from getLine1 and
		// getLine2. 0 covers the fixed-size types 1, 4, 31 and 35 to 37. Unlisted types such as
		// 39, 42 and anything negative get -1.
		if (type == 0
				|| type == 3
				|| (type >= 6 && type <= 30)
				|| (type >= 32 && type <= 34)
				|| type == 38
				|| type == 40
				|| type == 41
				|| type == 43
				|| type == 44
				|| (type >= 100 && type <= 102)) {
			return 2;
		} else if (type == 2 ||
				type == 5) {
			return 1;
		} else if (type == 1
				|| type == 4
				|| type == 31
				|| type == 35
				|| type == 36
				|| type == 37) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Byte count of a character judged from its lead byte. 0x00 to 0x7F gives 1, 0x80 to 0xBF
	 * gives 1, 0xC0 to 0xDF gives 2, 0xE0 to 0xEF gives 3, and 0xF0 to 0xFF gives 4.
	 */
	int GetSyllableSize(byte byte_data) {
		int size = 0;
		// Java bytes are signed, so masking with 0xff turns a lead byte such as 0xE3 into 227
		// instead of -29 before the range tests.
		int unsigned_byte = ((int) byte_data) & 0xff;
		// Continuation bytes (0x80 to 0xBF) count as 1, so a walk that lands on one advances byte
		// by byte until the next lead byte.
		if (unsigned_byte <= 0x7F)
			size = 1;
		else if (unsigned_byte <= 0xBF)
			size = 1;
		else if (unsigned_byte <= 0xDF)
			size = 2;
		else if (unsigned_byte <= 0xEF)
			size = 3;
		else
			// 4-byte lead bytes, and bytes not used in UTF-8
			size = 4;
		return size;
	}

}
