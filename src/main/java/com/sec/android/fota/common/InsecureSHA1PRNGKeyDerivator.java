package com.sec.android.fota.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a password into a key of a given size, the same bytes for the same password each time. It
 * adds no strength to the password, hence the name. The bytes are not those that a SecureRandom
 * seeded with it once gave.
 */
public class InsecureSHA1PRNGKeyDerivator {

    /**
     * The key is SHA-1 blocks of the seed and a block counter, cut to keySizeInBytes.
     */
    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        byte[] key = new byte[keySizeInBytes];
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (int offset = 0, counter = 0; offset < keySizeInBytes; counter++) {
                digest.update(seed);
                digest.update(new byte[] {(byte) (counter >> 24), (byte) (counter >> 16), (byte) (counter >> 8), (byte) counter});
                byte[] block = digest.digest();
                int length = Math.min(block.length, keySizeInBytes - offset);
                System.arraycopy(block, 0, key, offset, length);
                offset += length;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return key;
    }
}
