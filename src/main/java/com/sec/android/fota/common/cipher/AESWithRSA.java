/*
 * Encrypts strings with one AES key generated when the class loads, prepending that key in
 * RSA-encrypted form to each ciphertext. The result is Base64 text without line breaks. Exceptions
 * during setup are only logged.
 */
package com.sec.android.fota.common.cipher;

import android.util.Base64;

import com.sec.android.fota.common.cipher.util.Bytes;
import com.sec.android.fotaprovider.common.Log;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public abstract class AESWithRSA {
	
	// AES key encrypted with RSA, prepended to every ciphertext
	private static byte[] encryptedKey;

	static
	{
	    try
	    {
	        aes = AES.newWithGeneratedKey();
	        // Must run after the AES key exists, because it encrypts that key.
	        reload();
	    }
	    catch (Exception e)
	    {
	    	Log.printStackTrace(e);
	    }
	}

	/**
	 * Re-encrypts the current AES key with RSA; the AES key itself is not replaced.
	 */
	public static void reload()
	{
	    try
	    {
	        encryptedKey = RSA.encrypt(aes.getKey());
	    }
	    catch (Exception e)
	    {
	    	Log.printStackTrace(e);
	    }
	}

	public static String encrypt(String plaintext) throws InvalidKeyException, InvalidAlgorithmParameterException,
	    IllegalBlockSizeException, BadPaddingException
	{
	    // Uses the platform default charset, so the decrypting side must use the same charset.
	    byte[] ciphertext = encrypt(plaintext.getBytes(Charset.defaultCharset()));
	    return new String(Base64.encode(ciphertext, Base64.NO_WRAP), Charset.defaultCharset());
	}

	private static byte[] encrypt(byte[] plaintext) throws InvalidKeyException, InvalidAlgorithmParameterException,
	    IllegalBlockSizeException, BadPaddingException
	{
	    byte[] ciphertext = aes.encrypt(plaintext);
	    return Bytes.mergeBytes(encryptedKey, ciphertext);
	}
	
	/**
	 * Has no initializer, so the value assigned by the static block above is kept.
	 */
	private static AES aes;
}
