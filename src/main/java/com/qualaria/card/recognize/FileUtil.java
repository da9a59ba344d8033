/*
 * Static helpers that check for, write and delete files by path string. Failures while writing are
 * printed instead of thrown, so callers cannot tell a failed write from a good one.
 */
package com.qualaria.card.recognize;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static boolean exists(String path){
		return new File(path).exists();
	}
	/**
	 * Creates or overwrites the file at path with bytes. The finally block closes the stream
	 * again, so it is released even when write throws after the stream opened.
	 */
	public static void writeFile(byte[] bytes, String path) {

		File targetFile = new File(path);
		BufferedOutputStream bufferStream = null;
		try {
			bufferStream = new BufferedOutputStream(new FileOutputStream(
					targetFile));

			bufferStream.write(bytes);
			bufferStream.flush();
			bufferStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferStream != null) {
				try {
					bufferStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns false both for a null path and when File.delete fails.
	 */
	public static boolean deleteFile(String path){
		boolean isDelete = false;
		
		if (path != null) {
			File file = new File(path);
			isDelete = file.delete();
		}
		
		return isDelete;
	}
	public static boolean moveFile(String oldPath, String destPath){
		boolean isSuccess = false;
		
		return isSuccess;
	}
}
