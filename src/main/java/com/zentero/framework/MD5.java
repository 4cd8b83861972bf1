package com.zentero.framework;

import com.evrotia.bookv4.common.EncryptUtils;

/**
 * MD5 摘要,与应用的 EncryptUtils.getMD5Str 相同
 */
public class MD5 {

	public static String getMD5(String str) {
		return new EncryptUtils().getMD5Str(str);
	}
}
