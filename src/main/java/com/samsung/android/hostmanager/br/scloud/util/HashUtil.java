package com.samsung.android.hostmanager.br.scloud.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class HashUtil {

	public static final String SHA256 = "SHA-256";

	public static byte[] decodeHex(final char[] data) throws IOException {

		final int len = data.length;

		if ((len & 0x01) != 0) {
			throw new IOException("Odd number of characters.");
		}

		final byte[] out = new byte[len >> 1];

		// two characters form the hex value.
		for (int i = 0, j = 0; j < len; i++) {
			int f = toDigit(data[j], j) << 4;
			j++;
			f = f | toDigit(data[j], j);
			j++;
			out[i] = (byte) (f & 0xFF);
		}

		return out;
	}

	public static String encodeHexString(final byte[] bytes) {
		return new String(encodeHex(bytes));
	}

	public static char[] encodeHex(final byte[] data) {
		return encodeHex(data, true);
	}

	public static char[] encodeHex(final byte[] data, final boolean toLowerCase) {
		return encodeHex(data, toLowerCase ? DIGITS_LOWER : DIGITS_UPPER);
	}

	public byte[] encode(final byte[] pArray) throws UnsupportedEncodingException {
		return encodeHexString(pArray).getBytes("UTF-8");
	}
	
	/**
	 * Used to build output as Hex
	 */
	private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * Used to build output as Hex
	 */
	private static final char[] DIGITS_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Converts an array of bytes into an array of characters representing the
	 * hexadecimal values of each byte in order. The returned array will be
	 * double the length of the passed array, as it takes two characters to
	 * represent any given byte.
	 * 
	 * @param data
	 *            a byte[] to convert to Hex characters
	 * @param toDigits
	 *            the output alphabet
	 * @return A char[] containing hexadecimal characters
	 */
	protected static char[] encodeHex(final byte[] data, final char[] toDigits) {
		final int l = data.length;
		final char[] out = new char[l << 1];
		// two characters form the hex value.
		for (int i = 0, j = 0; i < l; i++) {
			out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = toDigits[0x0F & data[i]];
		}
		return out;
	}

	/**
	 * Converts a hexadecimal character to an integer.
	 * 
	 * @param ch
	 *            A character to convert to an integer digit
	 * @param index
	 *            The index of the character in the source
	 * @return An integer
	 * @throws IOException
	 *             Thrown if ch is an illegal hexadecimal character
	 */
	protected static int toDigit(final char ch, final int index) throws IOException {
		final int digit = Character.digit(ch, 16);
		if (digit == -1) {
			throw new IOException("Illegal hexadecimal character " + ch + " at index " + index);
		}
		return digit;
	}
	
	public static MessageDigest getDigest(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        }
        catch (final NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] sha256(final byte[] data) {
        return getDigest(SHA256).digest(data);
    }

    public static byte[] sha256(final String data) throws UnsupportedEncodingException {
        return sha256(data.getBytes("UTF-8"));
    }

    public static byte[] xor(byte[] a, byte[] b) throws IOException {
    	if(a.length != b.length) throw new IOException("Lengths are different.");
    	
    	byte[] c = new byte[a.length];
    	
    	for(int index = 0; index < a.length; index++){
    		c[index] = (byte) (a[index] ^ b[index]);
    	}
    	
    	return c;
    }

    
    public static String getFileSHA256(final InputStream in) throws IOException {
        final MessageDigest digest = getDigest(SHA256);
        final byte[] buffer = new byte[1024];
        int read = 0;
        while((read = in.read(buffer, 0, 1024)) > 0)
            digest.update(buffer, 0, read );
        return encodeHexString(digest.digest());
    }
    
    public static String makeChecksum(String md5, String name){
    	
    	byte[] nameSha256 = new byte[0];
    	try {
			nameSha256 = sha256(name);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	byte[] md5Bytes;
    	try {
			md5Bytes = xor(decodeHex(md5.toCharArray()), nameSha256);
			return encodeHexString(md5Bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
    	
    }
    
    public static String getFileSHA256(final String pFilePath) throws IOException {
    	return getFileSHA256(new File(pFilePath));
    }

    public static String getFileSHA256(final File file) throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return getFileSHA256(in);
        }
        finally {
            if(in != null)
                in.close();
        }
    }

    public static String PBKDF2Encode(char[] passward, byte[] salt){
    	SecretKeyFactory f = null;
    	byte[] key = null;
    	
    	try {
        	PBEKeySpec spec = new PBEKeySpec(passward, salt, 30, 128);
        	f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        	key = f.generateSecret(spec).getEncoded();
        	
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			e.printStackTrace();
		}
    	
    	return key != null? bytesToHex(key) : null;
    }
    
    private static String bytesToHex(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int c = 0;
        for (byte b : bytes) {
            buf[c++] = DIGITS_LOWER[(b >> 4) & 0xf];
            buf[c++] = DIGITS_LOWER[b & 0xf];
        }
        return new String(buf);
    }

}
