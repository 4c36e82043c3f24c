/*
 * Computes an MD5 digest of a string's default-charset bytes and can return it as lowercase
 * hexadecimal text.
 */
package com.evrolor.clubbususer.seed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {
	/**
	 * 这是MD5实现代码。
	 * 
	 * @param source
	 *            传入要加密的字符串
	 * @return 摘要的字节数组
	 */
	public static byte[] md5(String source) throws NoSuchAlgorithmException {
		// 使用MD5算法生成一个MessageDigest对象。
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		// 使用指定的字节更新摘要。
		messageDigest.update(source.getBytes());
		// 通过完成哈希计算返回摘要的字节数组
		byte[] bytes = messageDigest.digest();
		return bytes;
	}

	/**
	* 返回摘要的字符串
	* @param hash 摘要的字节数组，即md5(source)的结果
	* @return 十六进制字符串
	*/
	private static String hashByte2MD5(byte[] hash) {
		StringBuilder hex = new StringBuilder();
		for (byte c : hash) {
			// 按照HEX格式的字符串，并把它追加到指定的字符串
			int a = c & 0x000000ff;
			// Values below 16 get a leading zero, so 10 prints as "0a" and every byte gives two
			// characters, 32 in all for the 16-byte digest.
			if (a < 16)
				hex.append("0" + Integer.toHexString(a));
			else
				hex.append(Integer.toHexString(a));
		}
		return hex.toString();
	}

	/**
	* 获取加密字符串
	* @param source 要生成摘要的字符串
	* @return 十六进制的MD5字符串
	*/
	public static String md5String(String source) throws NoSuchAlgorithmException {
		return hashByte2MD5(md5(source));
	}
}
