/*
 * Encrypts and decrypts UTF-8 text with AES, returning raw bytes or Base64 strings. Every public
 * method funnels into GetCryptionResult, which picks the key: a built-in 16-character key produced
 * by mealyMachine when no custom key is given, or a 16-byte key derived from the custom key by
 * deriveKey. Failures are logged and never thrown; callers see null for byte results and an empty
 * string for string results.
 */
package com.sec.android.fota.common;

import android.os.Build;
import android.text.TextUtils;

import com.sec.android.fotaprovider.common.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt 
{	
	public static final String CRYPTO_SEED_PASSWORD = "fotaclient";
	private final static String CRYPTO_KEY_ALGORITHM = "AES";
	private final static int CRYPTO_KEY_SIZE = 128;
	
	/**
	 * Returns null when plainData is null or empty, or when encoding or the cipher fails.
	 */
	public static byte[] Encryptor( String plainData, String customKey )
	{
		byte[] encryptedData = null;
		
		try {
			if( !TextUtils.isEmpty(plainData) ) {
				encryptedData = GetCryptionResult(plainData.getBytes("UTF-8"), Cipher.ENCRYPT_MODE, customKey);
			}			
		} catch (Exception ex) {
			Log.E("Exception : "+ex.toString() );
		}
		
		return encryptedData;
	}
	
	public static byte[] Encryptor( String plainData )
	{
		byte[] encryptedData = null;
		
		try {
			if( !TextUtils.isEmpty(plainData) ) {
				encryptedData = GetCryptionResult(plainData.getBytes("UTF-8"), Cipher.ENCRYPT_MODE, null);
			}			
		} catch (Exception ex) {
			Log.E("Exception : "+ex.toString() );
		}
		
		return encryptedData;
	}
	
	/**
	 * Returns an empty string rather than null when decryption fails, for example on null input or
	 * a wrong key.
	 */
	public static String Decryptor( byte[] encryptedData, String customKey )
	{
		String plainData = "";
		
		try {
			byte[] decryptedData = GetCryptionResult(encryptedData, Cipher.DECRYPT_MODE, customKey);
			if( null != decryptedData ) {
				plainData = new String(decryptedData, "UTF-8");
			}
		} catch (Exception ex) {
			Log.E("Exception : "+ex.toString() );
		}
		
		return plainData;
	}
	
	public static String Decryptor( byte[] encryptedData )
	{
		String plainData = "";
		
		try {
			byte[] decryptedData = GetCryptionResult(encryptedData, Cipher.DECRYPT_MODE, null);
			if( null != decryptedData ) {
				plainData = new String(decryptedData, "UTF-8");
			}
		} catch (Exception ex) {
			Log.E("Exception : "+ex.toString() );
		}
		
		return plainData;
	}
	
	/**
	 * Output is the AES ciphertext under the built-in key, Base64-encoded without line breaks, so
	 * DecryptorString can reverse it; an empty result means empty input or a failure.
	 */
	public static String EncryptorString( String plainData )
	{
		String encryptedString = "";
		
		try {
			if( !TextUtils.isEmpty(plainData) ) {
				byte[] encryptedData = GetCryptionResult(plainData.getBytes("UTF-8"), Cipher.ENCRYPT_MODE, null);
				if( null != encryptedData ) {
					byte[] base64Data =  android.util.Base64.encode(encryptedData, android.util.Base64.NO_WRAP);
					if( null != base64Data ) {
						encryptedString = new String(base64Data, "UTF-8");
					}
				}
			}			
		} catch (Exception ex) {
			Log.E("Exception : "+ex.toString() );
		}
		
		return encryptedString;
	}
	
	/**
	 * Yields the same Base64 string as EncryptorString for the same input, built by
	 * Base64-encoding the bytes from Encryptor(plainData).
	 */
	public static String EncryptorLog( String plainData )
	{
		String encryptedData = "";
		
		try {
			byte[] base64Data = Encryptor(plainData);
			if( null != base64Data ) {	
				base64Data = android.util.Base64.encode(base64Data, android.util.Base64.NO_WRAP);
				if( null != base64Data ) {
					encryptedData = new String(base64Data, "UTF-8");
				}
			}
		} catch (Exception ex) {
			Log.E("Exception : "+ex.toString() );
		}
		
		return encryptedData;
	}
	
	public static String DecryptorString( String base64String )
	{
		String plainData = "";
		
		try {
			if( !TextUtils.isEmpty(base64String) ) {
				// The NO_WRAP flag matches the encoding used by EncryptorString and EncryptorLog.
				byte[] base64Data = android.util.Base64.decode(base64String, android.util.Base64.NO_WRAP);
				if( null != base64Data ) {
					byte[] decryptedData = GetCryptionResult(base64Data, Cipher.DECRYPT_MODE, null);
					if( null != decryptedData ) {
						plainData = new String(decryptedData, "UTF-8");
					}
				}
			}
		} catch (Exception ex) {
			Log.E("Exception : "+ex.toString() );
		}
		
		return plainData;
	}
	
	/**
	 * The cipher is created from the bare algorithm name, so mode and padding are the provider
	 * defaults, and the same defaults apply in both branches. Any exception is caught here and
	 * reported as a null result.
	 */
	private static byte[] GetCryptionResult( byte[] sourceData, int cryptoType, String customKey )
	{
		//// Initialize the cipher key.
		byte[] cryptionResult = null;
		
		try {
			if( TextUtils.isEmpty(customKey)) {
				// The generated string contains only ASCII characters, so its UTF-8 encoding is
				// exactly 16 bytes, which is an AES-128 key.
				byte[] rawKey = mealyMachine(5932, 16).getBytes("UTF-8");
				SecretKey cipherKey = new SecretKeySpec(rawKey, CRYPTO_KEY_ALGORITHM);
				Cipher cipher = Cipher.getInstance(CRYPTO_KEY_ALGORITHM);
				cipher.init(cryptoType, cipherKey);
				cryptionResult = cipher.doFinal(sourceData);
			} else {
				// CRYPTO_KEY_SIZE is in bits, so 128/8 asks for a 16-byte key, the same length as
				// the built-in key.
				SecretKey cipherKey = deriveKey(customKey, CRYPTO_KEY_SIZE/8);
				Cipher cipher = Cipher.getInstance(CRYPTO_KEY_ALGORITHM);
				cipher.init(cryptoType, cipherKey);
				cryptionResult = cipher.doFinal(sourceData);
			}
		} catch (Exception ex) {
			Log.E("Exception : "+ex.toString() );
		}
		
		return cryptionResult;
	}
	
	/**
	 * Builds an n-character string from the bits of in, read least significant bit first. Each
	 * step emits one character and then moves to the next state, starting from state 0.
	 */
	private static String mealyMachine (int in, int n) {
		int i=0, j=0, inx=0;
		byte[] out = new byte[n];
		String outs;

		// State Transition Table
		inx=0;
		final int[][] NS = { {11, 0}, 	{0, 4},		{8, 15},	{11, 2}, 
						     {0, 3}, 	{9, 0}, 	{15, 0}, 	{0, 0}, 
						     {5, 0}, 	{0, 0},		{0, 0}, 	{1, 6}, 
						     {0, 0}, 	{3, 13}, 	{0, 0}, 	{2, 13}
						   };

		// output table
		final char[][] OP = { {'s', '3'},	{'v', 'n'},	{'1', '9'},	{'m', '0'}, 
							  {'e', 'c'},   {'3', 'B'}, {'7', 'N'}, {'k', '2'}, 
							  {'2', 'C'},   {'a', 'C'}, {'J', '2'}, {'y', 'l'},
							  {'8', 'd'},   {'1', '0'}, {'A', '^'}, {'7', '0'}
							};

		// Once in has been shifted down to zero, every remaining step reads bit 0, so output can
		// be longer than the input's bit count.
		while (inx<n) {
			i = in & 1;		// Consuming One bit of the input
			in = in >> 1;	// shift to next bit
			// The output character depends on the current state j and the bit i, and NS then gives
			// the next state for that same pair.
			out[inx] = (byte)OP[j][i];
			inx++;			
			j = NS[j][i];
		}
		
		try {
			outs = new String(out, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			outs = "";
		}
		return outs;
	}
	
	private static SecretKey deriveKey(String password, int keySize) {
        byte[] keyBytes;
        // StandardCharsets exists only from KITKAT on, so older releases look the charset up by
        // name; both give the same bytes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            keyBytes = password.getBytes(Charset.forName("US-ASCII"));
        } else {
            keyBytes = password.getBytes(StandardCharsets.US_ASCII);
        }
        // Stretches or shrinks the ASCII password bytes to exactly keySize bytes.
        keyBytes = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(keyBytes, keySize);
        return new SecretKeySpec(keyBytes, CRYPTO_KEY_ALGORITHM);
    }
}
