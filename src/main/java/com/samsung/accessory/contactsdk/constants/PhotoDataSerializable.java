/*
 * Saves and restores a map from Integer to PhotoData in the app-private file photo.txt using Java
 * object serialization. Because PhotoData keeps only its data version through serialization, a
 * stored map keeps, for each key, just that version. Writing replaces the whole file. Reading
 * returns null when the file is missing or cannot be read or parsed. Deleting removes the file and
 * logs whether one was present. I/O errors are printed rather than thrown.
 */
package com.samsung.accessory.contactsdk.constants;

import android.content.Context;

import com.samsung.accessory.contactsdk.SecLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * This class is used for serializing and deserializing the PhotoData object.
 * 
 */
public class PhotoDataSerializable implements Serializable {

	/**
	 * Static fields are never serialized, so transient here changes nothing. The methods below
	 * spell the same file name as a literal.
	 */
	public static final transient String SERIALIZABLE_PHOTO_FILE_NAME ="photo.txt";
	
	private static final transient String TAG = "PhotoDataSerializable";
	
	/**
	 * The map is the only instance field written to the file. HashMap and PhotoData are both
	 * Serializable.
	 */
	private HashMap<Integer, PhotoData> mPhotoSyncedMap;

	/**
	 * Holds the synced photo data, stored through this serializable object.
	 */
	public PhotoDataSerializable() {
		 mPhotoSyncedMap = new HashMap<Integer, PhotoData>();
	}

	public HashMap<Integer, PhotoData> getPhotoSyncedMap() {
		return mPhotoSyncedMap;
	}

	public void setPhotoSyncedMap(HashMap<Integer, PhotoData> mPhotoSyncedMap) {
		this.mPhotoSyncedMap = mPhotoSyncedMap;
	}

	/**
	 *write/serialize the provided object at the provided context.
	 */
	public static void writeSerializableObject(Context context, PhotoDataSerializable photoDataSerializable) {
		try {
			// MODE_PRIVATE truncates any earlier file, so each write replaces the whole stored
			// map.
			FileOutputStream fout = context.openFileOutput( "photo.txt", Context.MODE_PRIVATE);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fout);
				oos.writeObject(photoDataSerializable);
				// Closing the object stream flushes its buffered bytes into fout. Closing it also
				// closes fout, so the close in the finally block comes second.
				oos.close();
			} finally {
				fout.close();
			}
			SecLog.i(TAG, "Serializing the Object...");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * return the serialized object at the specified context. 
	 */
	public static PhotoDataSerializable readSerializeObject(Context context) {
		FileInputStream fis;
		PhotoDataSerializable photoDataSerializable = null;
		try {
			// On a first run the file does not exist, so this throws FileNotFoundException and the
			// method returns null. Callers must handle null.
			fis = context.openFileInput( "photo.txt");
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				// If the file holds an object of another type, the cast throws ClassCastException,
				// which none of the catch blocks below handle.
				photoDataSerializable = (PhotoDataSerializable) ois.readObject();
				ois.close();
			} finally {
				fis.close();
			}
			SecLog.i(TAG, "Deserializing the Object stored...");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return photoDataSerializable;
	}

	public static void deleteDataSerializableFile(Context context) {
		File file = context.getFileStreamPath( "photo.txt");
		if (file != null && file.exists()) {
			file.delete();
			SecLog.i(TAG, "deleteDataSerializableFile() deleting the file");
		} else
		{
			SecLog.i(TAG, "deleteDataSerializableFile(), Photo data file not present");
		}
	}

}
