package com.evrotia.bookv4.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void chapterFileIsWrittenAndReadAsBookMenuUtilDoes() throws Exception {
		String dir = AppConfig.SDPATH + "bookcon/1001/";
		String text = "　　第一段\n　　第二段";
		// Absent at first, so the check below shows the write created the file and its folder.
		assertFalse(FileUtils.checkFileExists(dir + "100101.t"));
		assertTrue(FileUtils.WriterTxtFile(dir, "100101.t", text, false));
		assertTrue(FileUtils.checkFileExists(dir + "100101.t"));
		assertEquals(text, FileUtils.ReadTxtFile(dir + "100101.t"));
		// With the last argument false, a second write replaces the text and does not append to
		// it.
		FileUtils.WriterTxtFile(dir, "100101.t", "新", false);
		assertEquals("新", FileUtils.ReadTxtFile(dir + "100101.t"));
	}
}
