package com.evrotia.bookv4.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具类(com.zentero.framework.MD5 也交给这里)
 */
public class EncryptUtils {

	/**
	 * MD5 摘要:字符串按 UTF-8 取字节,返回32位小写十六进制
	 */
	public String getMD5Str(String str) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		byte[] byteArray = messageDigest.digest();
		StringBuilder md5StrBuff = new StringBuilder();
		for (byte b : byteArray) {
			// The mask stops sign extension: byte -1 would give "ffffffff", masked it gives "ff".
			String hex = Integer.toHexString(0xFF & b);
			// Single digits are padded, so 0x0a gives "0a" and the result is always 32 characters.
			if (hex.length() == 1)
				md5StrBuff.append('0');
			md5StrBuff.append(hex);
		}
		return md5StrBuff.toString();
	}
}
