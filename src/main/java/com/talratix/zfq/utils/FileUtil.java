/*
 * Reads and writes plain files under two cache directories taken from JJApplication: news text
 * under getTmpNewsPath and images under getTmpImagePath, each addressed by a bare file name
 * through newsFile or imageFile. News text is stored and read back as UTF-8, so a string written
 * by writeNewsToLocal comes back unchanged from readNewsFromLocal. The writers create the parent
 * directory first, so they work right after the cache directory is emptied. I/O errors are printed
 * and swallowed, except in saveBitmap, which throws them to its caller.
 */
package com.talratix.zfq.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talratix.zfq.JJApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 新闻缓存文件（getTmpNewsPath）和图片缓存文件（getTmpImagePath）的读写
 */
public class FileUtil {

	private static File newsFile(String name) {
		return new File(JJApplication.getInstance().getTmpNewsPath(), name);
	}

	private static File imageFile(String name) {
		return new File(JJApplication.getInstance().getTmpImagePath(), name);
	}

	public static void writeNewsToLocal(String data, String name) {
		File file = newsFile(name);
		// mkdirs does nothing when the directory already exists; without it, FileOutputStream
		// would throw FileNotFoundException for a missing directory.
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件不存在或读取失败时返回""
	 */
	public static String readNewsFromLocal(String name) {
		File file = newsFile(name);
		if (!file.exists())
			return "";
		try {
			InputStream in = new FileInputStream(file);
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two 4096-byte reads still decodes correctly.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				data.write(buffer, 0, n);
			in.close();
			return data.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isNewsExist(String name) {
		return newsFile(name).exists();
	}

	public static void saveBitmap(String name, Bitmap bitmap) throws IOException {
		File file = imageFile(name);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument 100 has no effect and the file keeps the
		// bitmap's alpha channel.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public boolean isFileExists(String name) {
		return imageFile(name).exists();
	}

	public long getFileSize(String name) {
		return imageFile(name).length();
	}

	public Bitmap getBitmap(String name) {
		return BitmapFactory.decodeFile(imageFile(name).getPath());
	}

	/**
	 * 复制文件；目标已存在且不允许覆盖时不做任何事
	 */
	public static void copyfile(File from, File to, boolean overwrite) {
		if (to.exists() && !overwrite)
			return;
		if (to.getParentFile() != null)
			to.getParentFile().mkdirs();
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4096-byte chunks, so a file of any length is copied without being held in
			// memory, and an empty source gives an empty target.
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
