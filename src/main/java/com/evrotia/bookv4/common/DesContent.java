package com.evrotia.bookv4.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 付费章节内容的解密(服务端用 DES 加密,ErrorMsg 为 "pass")
 */
public class DesContent {

	/**
	 * 解密:content 为密文字节的 Base64,密钥和向量都取 key 的 UTF-8 字节的前8位,
	 * DES/CBC/PKCS5Padding,返回 UTF-8 明文
	 */
	public static String decrypt(String content, String key) throws Exception {
		// key must give at least 8 UTF-8 bytes; the key and the IV both use only bytes 0 to 7, and
		// a shorter key throws.
		byte[] keyBytes = key.getBytes("UTF-8");
		DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
		IvParameterSpec iv = new IvParameterSpec(keyBytes, 0, 8);

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
		// A wrong key or damaged text usually fails on the padding here and throws.
		byte[] plain = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}
