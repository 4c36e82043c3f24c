/*
 * Checks the SEED round trip through Func: encryption gives Base64 text whose length follows the
 * padded block count, different inputs give different text, decryption returns the input, and
 * empty text decrypts to empty.
 */
package com.evrolor.clubbususer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.evrolor.clubbususer.seed.Func;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeedTest {

    /** The cipher text is Base64 of the padded SEED blocks; decryption gives the text back. */
    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        String cipher = Func.SetSeedEncrypt("01012345678");
        // 11 bytes fill one 16-byte block, and Base64 of 16 bytes is 24 characters; two blocks (32
        // bytes) give 44.
        assertEquals(24, cipher.length());
        assertNotEquals(cipher, Func.SetSeedEncrypt("01012345679"));
        assertEquals("01012345678", Func.SetSeedDecrypt(cipher));
        assertEquals("", Func.SetSeedDecrypt(""));

        String longer = Func.SetSeedEncrypt("서울70사1234-01012345678");
        assertEquals(44, longer.length());
        assertEquals("서울70사1234-01012345678", Func.SetSeedDecrypt(longer));
    }
}
