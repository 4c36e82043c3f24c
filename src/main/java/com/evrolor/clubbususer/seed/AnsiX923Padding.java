/*
 * Adds and strips ANSI X.923 padding for a given block length. removePadding returns the input
 * array itself when the trailer does not look like valid padding.
 */
package com.evrolor.clubbususer.seed;

/**
 * ANSI X.923: zero bytes up to the block size, the last byte holding the number of bytes added
 * (a whole block when the input already fills its last block).
 */
public class AnsiX923Padding implements CryptoPadding {

    public byte[] addPadding(byte[] in, int len) {
        // With 20 bytes and len 16, pad is 12 and the result is 32 bytes ending in 12. With 16
        // bytes, pad is 16, so a whole extra block is added.
        int pad = len - (in.length % len);
        byte[] out = new byte[in.length + pad];
        System.arraycopy(in, 0, out, 0, in.length);
        out[out.length - 1] = (byte) pad;
        return out;
    }

    public byte[] removePadding(byte[] in, int len) {
        int pad = in[in.length - 1] & 0xff;
        // A count of 0, a count above the block length, or nonzero filler bytes leave the data
        // untouched.
        if (pad < 1 || pad > len || pad > in.length) {
            return in;
        }
        for (int i = in.length - pad; i < in.length - 1; i++) {
            if (in[i] != 0) {
                return in;
            }
        }
        byte[] out = new byte[in.length - pad];
        System.arraycopy(in, 0, out, 0, out.length);
        return out;
    }
}
