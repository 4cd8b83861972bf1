package com.qihoo360pp.demo.download;

import java.io.File;

/**
 * Stand-in for a payment SDK's download helper utilities (the SDK can't be had here).
 */
public class DemoUtil {

	/** Sets the file readable by all, as "chmod 777" would (write and execute stay the owner's). */
	public static void chmod(String mode, String path) {
		new File(path).setReadable(true, false);
	}
}
