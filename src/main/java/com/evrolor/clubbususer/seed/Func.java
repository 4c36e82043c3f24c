/*
 * Encrypts strings into Base64 text and decrypts them back, using SEED in CBC mode with a fixed
 * key and ANSI X.923 padding. Encryption pads the text, prepares round keys, encrypts, and then
 * Base64-encodes the result. Decryption runs the same steps in reverse.
 */
package com.evrolor.clubbususer.seed;

import android.util.Base64;

public class Func {
    static String sSeedKey = "SEED_KEY_16BYTES";

    //암호화 함수
    public static String SetSeedEncrypt(String plainTxt) {
        byte[] bszUserKey = sSeedKey.getBytes(); //seed key
        int[] pdwRoundKey = new int[32]; //라운드 키
        // getBytes() uses the platform default charset, so decryption must run under the same
        // charset to get the text back.
        byte[] pbszbszSource = plainTxt.getBytes(); // 암호화할 bytes
        byte[] pszPadding = new AnsiX923Padding().addPadding(pbszbszSource,
                16); //패딩 처리한 bytes
        // The cipher buffer is sized from the padded length, which is a multiple of the 16-byte
        // block.
        byte[] pbszCipher = new byte[pszPadding.length]; //암호화된 bytes

        //라운드 키 생성, 암호화
        SeedCBCEncypt.SeedRoundKey(pdwRoundKey, bszUserKey);
        SeedCBCEncypt.SeedEncrypt(pszPadding, pdwRoundKey, pbszCipher);

        //암호화된 bytes를 인코딩하여 \n 제거하여 String 형태로 반환함.
        return Base64.encodeToString(pbszCipher, Base64.DEFAULT).replaceAll("\n", "");
    }

    //복호화 함수
    public static String SetSeedDecrypt(String szCipher) {
        // An empty input returns "", but a null input throws a NullPointerException.
        if (!szCipher.equals("")) { //암호화 문자열이 있는 경우
            byte[] bszUserKey = sSeedKey.getBytes(); //seed key
            int[] pdwRoundKey = new int[32]; //라운드 키
            byte[] pbszCipher = Base64.decode(szCipher, Base64.DEFAULT);
            byte[] pbszPlain = new byte[pbszCipher.length]; //복호화한 데이터 저장할 bytes
            //라운드 키 생성, 복호화
            SeedCBCEncypt.SeedRoundKey(pdwRoundKey, bszUserKey);
            SeedCBCEncypt.SeedDecrypt(pbszCipher, pdwRoundKey, pbszPlain);
            return new String(new AnsiX923Padding().removePadding(pbszPlain, 16));
        }
        //암호화 문자열이 없는 경우
        return "";
    }
}
