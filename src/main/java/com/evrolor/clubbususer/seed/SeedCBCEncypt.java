/*
 * Encrypts or decrypts byte arrays with SEED in CBC mode. Call SeedRoundKey once, then pass the
 * same int array to SeedEncrypt or SeedDecrypt. Each call builds a fresh cipher with a zero IV, so
 * chaining never carries over from one call to the next. No padding is applied here. pbUserKey
 * needs at least 16 bytes and pdwRoundKey at least 4 ints.
 */
package com.evrolor.clubbususer.seed;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED in CBC mode with a zero IV, handed on to BouncyCastle's SEED engine. The engine derives
 * its own round keys, so the round-key array carries the 16-byte user key (big-endian words
 * 0 to 3) from SeedRoundKey to SeedEncrypt and SeedDecrypt. Whole blocks are processed, as many
 * as both arrays hold.
 */
public class SeedCBCEncypt {
    private static final int BLOCK = 16;

    public static void SeedRoundKey(int[] pdwRoundKey, byte[] pbUserKey) {
        for (int i = 0; i < 4; i++) {
            // Packs the bytes most significant first: bytes 01 02 03 04 become word 0x01020304.
            // Only words 0 to 3 are written.
            pdwRoundKey[i] = ((pbUserKey[4 * i] & 0xff) << 24) | ((pbUserKey[4 * i + 1] & 0xff) << 16)
                    | ((pbUserKey[4 * i + 2] & 0xff) << 8) | (pbUserKey[4 * i + 3] & 0xff);
        }
    }

    public static void SeedEncrypt(byte[] in, int[] pdwRoundKey, byte[] out) {
        process(true, in, pdwRoundKey, out);
    }

    public static void SeedDecrypt(byte[] in, int[] pdwRoundKey, byte[] out) {
        process(false, in, pdwRoundKey, out);
    }

    private static void process(boolean encrypt, byte[] in, int[] pdwRoundKey, byte[] out) {
        // Unpacks the four words back into the 16 key bytes, reversing SeedRoundKey.
        byte[] key = new byte[BLOCK];
        for (int i = 0; i < 4; i++) {
            key[4 * i] = (byte) (pdwRoundKey[i] >>> 24);
            key[4 * i + 1] = (byte) (pdwRoundKey[i] >>> 16);
            key[4 * i + 2] = (byte) (pdwRoundKey[i] >>> 8);
            key[4 * i + 3] = (byte) pdwRoundKey[i];
        }
        CBCBlockCipher cipher = new CBCBlockCipher(new SEEDEngine());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), new byte[BLOCK]));
        // With 40 input bytes and a 48-byte output, blocks at offsets 0 and 16 are processed.
        // Input bytes 32 to 39 are ignored, and output bytes 32 to 47 keep their old contents.
        int length = Math.min(in.length, out.length);
        for (int offset = 0; offset + BLOCK <= length; offset += BLOCK) {
            cipher.processBlock(in, offset, out, offset);
        }
    }
}
