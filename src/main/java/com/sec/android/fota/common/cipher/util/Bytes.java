/*
 * Splits a byte array into two new arrays at an offset, and concatenates two arrays; merging the
 * split halves restores the input.
 */
package com.sec.android.fota.common.cipher.util;

public class Bytes {

    public static byte[][] splitBytes(byte[] data, int size) {
        byte[][] target = new byte[2][];

        target[0] = new byte[size];
        // size must be within 0..data.length; 10 bytes split at 4 give parts of 4 and 6.
        target[1] = new byte[data.length - size];
        System.arraycopy(data, 0, target[0], 0, target[0].length);
        System.arraycopy(data, target[0].length, target[1], 0, target[1].length);

        return target;
    }

    public static byte[] mergeBytes(byte[] data1, byte[] data2) {
        byte[] target = new byte[data1.length + data2.length];

        System.arraycopy(data1, 0, target, 0, data1.length);
        System.arraycopy(data2, 0, target, data1.length, data2.length);
        return target;
    }
}
