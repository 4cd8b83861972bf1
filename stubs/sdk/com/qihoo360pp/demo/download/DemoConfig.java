package com.qihoo360pp.demo.download;

/**
 * Stand-in for a payment SDK's download helper settings (the SDK can't be had here): where its payment app
 * would be stored.
 */
public class DemoConfig {
	public static String APKPATH = "";
}
