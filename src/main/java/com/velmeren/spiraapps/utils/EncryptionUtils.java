/*
 * XORs each byte of the input in place with the bytes of a fixed key, cycling through the key by
 * index. Because XOR undoes itself, encrypt and decrypt run the same loop and each reverses the
 * other.
 */
package com.velmeren.spiraapps.utils;

public class EncryptionUtils {
    private static final String PASSWORD = ")@5D$k#*!";
    private static final byte[] ENCRYPTION_KEYS = PASSWORD.getBytes();

    /**
     * Changes the given array and returns that same array. A null array makes .length throw; the
     * exception is caught and null is returned.
     */
    public static byte[] encrypt(byte[] bytesData) {
        try {
            byte[] keys = ENCRYPTION_KEYS;
            int keyLength = keys.length;
            int dataLength = bytesData.length;
            int i = 0;
            while (i < dataLength) {
                // Byte i uses key byte i % keyLength, so with a key of n bytes, byte n reuses key
                // byte 0.
                bytesData[i] = (byte) (keys[i % keyLength] ^ bytesData[i]);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesData;
    }

    public static byte[] decrypt(byte[] bytesData) {
        try {
            byte[] keys = ENCRYPTION_KEYS;
            int keyLength = keys.length;
            int dataLength = bytesData.length;
            int i = 0;
            while (i < dataLength) {
                bytesData[i] = (byte) (keys[i % keyLength] ^ bytesData[i]);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesData;
    }

}
