/*
 * Contract for copying a URL's content into a stream, reporting success as a boolean.
 */
package com.evrotia.bookv4.bitmap;

import java.io.OutputStream;

public interface Downloader {

	public boolean downloadToLocalStreamByUrl(String url, OutputStream outputStream);
	
}
