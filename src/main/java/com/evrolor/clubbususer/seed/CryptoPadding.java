/*
 * Contract for a padding scheme that adds padding up to a block length and removes it again.
 */
package com.evrolor.clubbususer.seed;

public interface CryptoPadding {
    //padding을 만드는 메소드
    byte[] addPadding(byte[] in, int len);
    //unpadding 메소드
    byte[] removePadding(byte[] in, int len);
}
