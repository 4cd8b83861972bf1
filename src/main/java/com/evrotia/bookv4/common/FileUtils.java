package com.evrotia.bookv4.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件操作工具类:缓存、书架、章节(.t)等文本文件的读写,全部按 UTF-8
 */
public class FileUtils {

	/**
	 * 写文本文件,目录不存在时先建好
	 * 
	 * @param filePath
	 *            目录,以 / 结尾
	 * @param fileName
	 *            文件名
	 * @param content
	 *            内容
	 * @param append
	 *            true 接在原内容之后,false 覆盖原文件
	 * @return 写成功返回true
	 */
	public static boolean WriterTxtFile(String filePath, String fileName, String content, boolean append) {
		File dir = new File(filePath);
		// The mkdirs result is not checked; if it fails, opening the file below throws and false
		// is returned.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Writer writer = null;
		try {
			// fileName is resolved inside dir, so this also works when filePath has no trailing
			// slash.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), append), "UTF-8");
			writer.write(content);
			writer.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读文本文件的全部内容,原样返回;文件不存在或读不了返回""
	 */
	public static String ReadTxtFile(String strFilePath) {
		File file = new File(strFilePath);
		// Also returns "" for a directory.
		if (!file.isFile()) {
			return "";
		}
		try {
			return ReadTxtFile(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 读输入流(如 assets 里的文件)的全部内容,读完关闭流
	 */
	public static String ReadTxtFile(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			// Bytes are decoded once at the end, so a multi-byte character split across two
			// 4096-byte reads stays whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 读保存书籍ID(以逗号分隔)的文件:各行连在一起,不留换行;文件不存在或读不了返回""
	 */
	public static String ReadTxtFileForBookids(String strFilePath) {
		StringBuilder content = new StringBuilder();
		File file = new File(strFilePath);
		if (!file.isFile()) {
			return "";
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			// readLine drops line breaks: lines "1,2," and "3" give "1,2,3".
			while ((line = reader.readLine()) != null) {
				content.append(line);
			}
		} catch (IOException e) {
			// After a read error, the lines read so far are still returned.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content.toString();
	}

	/**
	 * 删除文本文件,返回它删除前的内容(文件不存在返回"")
	 */
	public static String RemoveTxtFile(String strFilePath) {
		// Read before deleting; the delete result is ignored.
		String content = ReadTxtFile(strFilePath);
		File file = new File(strFilePath);
		if (file.isFile()) {
			file.delete();
		}
		return content;
	}

	/**
	 * 删除SD卡上的文件,删掉了返回true
	 */
	public static boolean deleteSDFile(String strFilePath) {
		File file = new File(strFilePath);
		// Returns false for directories and missing files.
		return file.isFile() && file.delete();
	}

	/**
	 * 文件是否存在
	 */
	public static boolean checkFileExists(String strFilePath) {
		return new File(strFilePath).exists();
	}
}
