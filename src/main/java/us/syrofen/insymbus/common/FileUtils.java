/*
 * File helpers for the app's folder on external storage: a working temp photo, timestamped copies
 * of it, file-name parsing and asset listing. Storage paths are resolved only when external
 * storage is mounted. A static initializer creates the folder the first time the class is used, so
 * getTempFile and copy usually find it already in place.
 */
package us.syrofen.insymbus.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
	
	private static final String TEMP_PHOTO_FILE = "tmp000.jpg";
	
	static {
		// Runs once, when the class is first loaded, before any helper here is called.
		setupFolders();
	}

	/**
	 * Check if the external storage is in a mounted state
	 * @return boolean
	 */
	public static boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	private static final String insymbus = "insymbus";
	private static void setupFolders() {
		// The folder is created only if storage is mounted at class load, and only once: if the
		// card is mounted later, this does not run again.
		if (isSDCARDMounted()) {
			File folder = new File(Environment.getExternalStorageDirectory(), insymbus);
			try {
				if (!folder.exists()) 
					folder.mkdir();
			} catch (Exception e) {
				Log.e(insymbus, "I/O error", e);
			}
		}
	}
	
	/**
	 * Obtain the relative name of a file without extension
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileName(String file) {
		if (file == null) {
			return null;
		}
		String fileName = file;

		// Example "/a/b.c.jpg": s is 2 and e is 6, giving "b.c". For "dir.v/file", e (3) is before
		// s (5), so e becomes the length and the result is "file".
		int s = fileName.lastIndexOf('/');
		int e = fileName.lastIndexOf('.');

		if(e < 0 || e < s) {
			e = fileName.length();
		}
		fileName = fileName.substring(s + 1, e);
		
		return fileName;
	}
	
	public static File copy() throws IOException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
	    // The name comes from the current time to the second, so copies made in different seconds
	    // get distinct names.
	    File file = new File(Environment.getExternalStorageDirectory(),  insymbus + "/insymbus_"+sdf.format(new Date())+".jpg");

		File temp = getTempFile();
		// getTempFile returns null only when storage is not mounted.
		if (temp == null) {
			throw new IOException("External storage is not mounted");
		}
		InputStream in = new FileInputStream(temp);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, and the loop also stops on 0.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	    
	    return file;
	}
	
	public static File getTempFile() {
		File file = null;
		if (FileUtils.isSDCARDMounted()) {
			file = new File(Environment.getExternalStorageDirectory(), insymbus + "/" + TEMP_PHOTO_FILE);
			try {
				// createNewFile leaves an existing file untouched, so every caller shares this one
				// temp path and its current contents.
				file.createNewFile();
			} catch (IOException e) {
				Log.e(insymbus, "I/O error", e);
			}
		}
		return file;
	}
	
	public static String[] getAssetFiles(Context ctx, String subfolder) {
		AssetManager assetManager = ctx.getAssets();
		// The empty array is what callers get if listing throws.
		String[] files = {};
		try {
			files = assetManager.list(subfolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return files;
	}
}
