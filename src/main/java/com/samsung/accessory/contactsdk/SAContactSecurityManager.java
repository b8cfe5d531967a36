/*
 * Keeps one process-wide AES key and one AES/CBC/PKCS5Padding cipher in static fields, and turns
 * byte arrays into Base64 ciphertext. readKey loads the key's raw bytes from an app-private file,
 * or, if the file is missing or empty, has generateKey make a 256-bit key and write it there.
 * initCipher builds a cipher from whatever key the shared field holds. So readKey or setSecretKey
 * must run before encryptData. Every caller shares the key and cipher fields, and nothing here
 * synchronises access to them.
 */
package com.samsung.accessory.contactsdk;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SAContactSecurityManager {

	public static boolean isEncryptionSupported;
	public static boolean isComPressionRequired = false;
	private static final String ALGO = "AES"; // AES SYMMETRIC KEY USED
	public static final String STRING_KEY = "key :";
	public static final String CRYPT = "crypt";
	/**
	 * Shared key that initCipher reads. Only readKey, generateKey or setSecretKey set it.
	 */
	private static SecretKey secretKey;
	private static IvParameterSpec ivParameterSpec;
	private static Cipher encryptCipher;
	private static final String transformation= "AES/CBC/PKCS5Padding";
	private static  final String FILENAME ="key.txt";
	private static final String TAG = "SAContactSecurityManager";
	
	
	/**
	 * Stores the new key in the shared field before writing it. An IOException from writeKey
	 * therefore reaches the caller while the key is already in memory. If KeyGenerator.getInstance
	 * fails, the trace is printed and the earlier field value is returned, which may be null.
	 */
	public static SecretKey generateKey(Context mContext)throws Exception
	{
		SecLog.d(TAG,"generateKey --1");
		try {
		         KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGO);
				 // A 256-bit key encodes to 32 bytes, so the file readKey later sizes is 32 bytes
				 // long.
				 int keyLength = 256;
				 keyGenerator.init(keyLength);
				 secretKey = keyGenerator.generateKey();			 
				 writeKey(secretKey,mContext);
		         SecLog.e(TAG,"==write key sucessful==");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}

		return secretKey;
	}
			
	/**
	 * Rebuilds the cipher on every call, so no CBC chaining carries over from one call to the
	 * next. For example, 20 input bytes pad to 32 cipher bytes, and Base64 turns those into 44
	 * characters plus the line breaks that DEFAULT adds.
	 */
	public static byte[] encryptData(byte[] inputData) throws IllegalBlockSizeException,BadPaddingException, IllegalStateException {
		SecLog.d(TAG,"encryptData --3");
		initCipher();
		return Base64.encode(encryptCipher.doFinal(inputData), Base64.DEFAULT);
		
	}
	
	public static void decryptData(byte[] encryptedData)
	throws IllegalBlockSizeException, BadPaddingException {
	}
	
	
	/**
	 * Writes the raw encoded key bytes with MODE_PRIVATE, which replaces the file's earlier
	 * contents. The finally block closes the stream even if the write fails, and the IOException
	 * is logged and rethrown.
	 */
	private static void writeKey(SecretKey secretKey,Context mContext) throws Exception {
		byte[] arraykey = secretKey.getEncoded();
		try {
			BufferedOutputStream outputFile = new BufferedOutputStream( mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE));
			try {
				outputFile.write(arraykey);
				outputFile.flush();
			} finally {
				outputFile.close();
			}
		} catch (IOException e) {
		    SecLog.e(TAG,"File write failed: " + e.toString());
		    throw e;
		} 
	}		
	
	/**
	 * Sizes the buffer from available() and builds the key from the bytes read. For example, a
	 * 32-byte file becomes an AES-256 SecretKeySpec. A missing file or a zero-length file both
	 * lead to a newly generated key.
	 */
	public static SecretKey readKey(Context mContext)throws Exception
	{
		SecLog.d(TAG,"readKey --1");
		InputStream fis;
		File file = mContext.getFileStreamPath(FILENAME);
		if (!file.exists())
		{
			SecLog.d(TAG,"readKey not able to find key file, now going to generate and save--1");
			secretKey = generateKey(mContext);
		}
		else
		{
		    fis = mContext.openFileInput(FILENAME);
			int size;
			byte buffer[];
			try {
				size = fis.available();
				buffer = new byte[size];
				fis.read(buffer);
			} finally {
				fis.close();
			}
			if(size > 0)
		    {
				SecLog.d(TAG,"old key-->");
				SecLog.d(TAG,"old key made short-->");
				SecLog.d(TAG,"old key made short1-->");
    	    	secretKey = new SecretKeySpec(buffer, 0, size, ALGO);	
    	    	SecLog.d(TAG,"old key is present");
		    }
			else
			{
				SecLog.e(TAG,"key is null or length is zero");	
				secretKey = generateKey(mContext);
			}
		}
		return secretKey;
	}	
	
	// CIPHER FUNCTION USED FOR ENCRYPTION

	public static void initCipher() {
		SecLog.d(TAG,"initCipher --2");
		try {
			    byte[] ivVal= new byte[16] ;
			    ivParameterSpec = new IvParameterSpec(ivVal);
			    encryptCipher = Cipher.getInstance(transformation);
				encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey,ivParameterSpec);
				
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
	}

	public static SecretKey getSecretKey() {
		return secretKey;
	}

	public static void setSecretKey(SecretKey secretKey) {
		SAContactSecurityManager.secretKey = secretKey;
	}
	
	// Returns the input unchanged when no encryption is requested, null if encryption fails
	public static byte[] encryptData(byte[] inputData, boolean shouldEncrypt) {		
		byte[] encryptedBase64Bytes = inputData;
		if(shouldEncrypt){
			// Cleared first so that any caught failure returns null rather than the plaintext
			// input.
			encryptedBase64Bytes = null;
			try {
				encryptedBase64Bytes = encryptData(inputData);
			} catch (IllegalBlockSizeException e) {				
				e.printStackTrace();
			} catch (BadPaddingException e) {			
				e.printStackTrace();
			} catch (IllegalStateException e) {				
				e.printStackTrace();
			}
		}
		return encryptedBase64Bytes;
		
	}	
}
