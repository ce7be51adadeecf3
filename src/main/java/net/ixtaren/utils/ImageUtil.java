/*
 * Saves bitmaps as JPEG files in one folder under the external storage root, deletes that folder,
 * reads MMS part images through the content resolver, and detects a few device models. Both save
 * methods build the same folder path from CrimAppPref.IMG_SAVE_FOLDER, so deleteDirectory removes
 * what they wrote.
 */
package net.ixtaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.ixtaren.crim.Log;

public class ImageUtil {

	/**
	 * True when the manufacturer contains "moto" in any case, or the model equals "Nexus 4" or
	 * "Nexus 5" ignoring case; the null checks guard the Build fields.
	 */
	public static boolean isProblemDevice() {
		return (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("moto"))
				|| (Build.MODEL != null && Build.MODEL.equalsIgnoreCase("Nexus 4"))
				|| (Build.MODEL != null && Build.MODEL.equalsIgnoreCase("Nexus 5"));
	}

	public static String saveBitmap(Bitmap bitmap, String fileName) {
		String exStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		String saveFileName = fileName + ".jpeg";
		String filePath = exStorage + CrimAppPref.IMG_SAVE_FOLDER;
		FileOutputStream fos;
		String savedFilePath = null;
		try {
			File file = new File(filePath);
			if (file.isDirectory() == false) {
				file.mkdirs();
			}
			fos = new FileOutputStream(filePath + saveFileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			savedFilePath = filePath + saveFileName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("ImageDownload", "savedFilePath = " + savedFilePath);
		// An image that could not be saved gives "", as a failed download does.
		return savedFilePath == null ? "" : CrimAppPref.IMG_FILE + savedFilePath;
	}

	/**
	 * The File is returned even when the write fails, so callers must check exists() or length()
	 * to tell whether the image was saved.
	 */
	public static File saveBitmapToFile(Bitmap bitmap, String fileName) {
		String exStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		String saveFileName = fileName + ".jpeg";
		String filePath = exStorage + CrimAppPref.IMG_SAVE_FOLDER;
		FileOutputStream fos;
		String savedFilePath = null;
		File file = null;
		try {
			file = new File(filePath, saveFileName);
			if (file.isDirectory() == false) {
				file.getParentFile().mkdirs();
			}
			// createNewFile returns false for a file that already exists; the FileOutputStream
			// then empties it anyway.
			file.createNewFile();
			fos = new FileOutputStream(filePath + saveFileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			savedFilePath = filePath + saveFileName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("ImageDownload", "savedFilePath = " + savedFilePath);
		return file;
	}

	/**
	 * Deletes only the folder's direct children; File.delete fails on a non-empty subfolder, and
	 * then the folder itself stays too. listFiles returns null when the folder is missing, which
	 * the null check covers.
	 */
	public static void deleteDirectory() {
		String exStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		String filePath = exStorage + CrimAppPref.IMG_SAVE_FOLDER;

		File file = new File(filePath);
		if (file != null) {
			File[] childFileList = file.listFiles();
			if (childFileList != null && childFileList.length > 0) {
				for (File childFile : childFileList) {
					childFile.delete();
				}
			}
			file.delete();
		}
	}

	/**
	 * strmmsPath is parsed as a URI and opened through the ContentResolver. The result is null
	 * when the stream cannot be opened or the data does not decode; the stream is closed in every
	 * case.
	 */
	public static Bitmap getMMSImage(Context context, String strmmsPath) {
		Bitmap bmp = null;
		InputStream is = null;
		Uri partURI = Uri.parse(strmmsPath);
		try {
			is = context.getContentResolver().openInputStream(partURI);
			bmp = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}
}
