/*
 * Wraps one item for a form upload: either a byte array or a File, plus the form field name and
 * content type. The File constructor opens a stream at once, and getData reads the whole file into
 * a new array and closes that stream, opening a new one if the old one was used up. Null field
 * name or content type arguments keep the defaults.
 */
package com.zentero.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Form表单文件上传的文件类
 *
 */
public class FormFile {
	private final String TAG = "FormFile";
	/* 上传文件的数据 */
    private byte[] data;
	/**
	 * Opened by the File constructor and set back to null by getData once the file is read; stays
	 * null if the file was not found.
	 */
	private InputStream inStream = null;
    private File file;
    
    /* 文件上传到服务器后的名字*/
    private String file_send_name;
    /* 文件上传到服务器后的挂载点名字*/
    private String parameterName = "360zhifu/error_param";
    /* 上传文件的类型 */
	private String contentType = "UTF-8";
	
	/* 通过文件夹生成文件的构造器 */
	public FormFile(String file_send_name, File file, String parameterName, String contentType) {
		LogUtil.w(TAG, "FormFile, file_send_name is : " + file_send_name);
		this.file_send_name = file_send_name;
		this.file = file;
		try {
			// A missing file is only printed, so inStream stays null and getData tries to open the
			// file again later.
			inStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (parameterName != null)
			this.parameterName = parameterName;
		if (contentType != null)
			this.contentType = contentType;
	}

	/* 通过字节数组生成文件的构造器 */
	public FormFile(String file_send_name, byte[] data, String parameterName, String contentType) {
		LogUtil.w(TAG, "FormFile, file_send_name is : " + file_send_name);
		this.file_send_name = file_send_name;
		this.data = data;
		if (parameterName != null)
			this.parameterName = parameterName;
		if (contentType != null)
			this.contentType = contentType;
	}
	public File getFile() {
		return this.file;
	}
	public InputStream getInStream() {
		return this.inStream;
	}
	public byte[] getData() throws Exception {
        byte[] data = null;
        
        // Bytes given to the constructor win over a file, so an instance built from a byte array
        // never reads from disk.
        if (this.data != null) {
            data = this.data;
        } else if (file != null){
            if (inStream == null)
            	inStream = new FileInputStream(file);
            // The buffer is sized from the file length cast to int; the loop keeps reading until
            // the buffer is full or read returns -1, because one read may return fewer bytes than
            // asked.
            data = new byte[(int) file.length()];
            int offset_file = 0, numRead_file = 0;
            while (offset_file < data.length
                && (numRead_file = inStream.read(data, offset_file, data.length - offset_file)) >= 0) {
                offset_file += numRead_file;
            }
            
            inStream.close();
            // Cleared so that a later call opens a fresh stream instead of reading from a closed
            // one.
            inStream = null;
            
            // A short read, e.g. 100 of 120 bytes when the file shrank, gives null instead of a
            // partly filled array.
            if (offset_file != (int) file.length()) {
                LogUtil.w(TAG, "getData, offset_file != (int) file.length()!");
                data = null;
            }
        } else {
            LogUtil.w(TAG, "getData, file is null!");
            data = null;
        }
		return data;
	}
	public String getFileSendName() {
		return file_send_name;
	}
	public void setfile_send_name(String file_send_name) {
		this.file_send_name = file_send_name;
	}
	public String getParameterName() {
		return parameterName;
	}
	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
