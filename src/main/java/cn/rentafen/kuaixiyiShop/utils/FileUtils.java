package cn.rentafen.kuaixiyiShop.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.os.Environment;

/**
 * Image files of the app, in the kuaixiyiShop folder of the external storage.
 */
public class FileUtils {

	private static File getDir() {
		return new File(Environment.getExternalStorageDirectory(), "kuaixiyiShop");
	}

	/** Where the camera writes a new photo; each photo replaces the last. */
	public static String getTakePhotoPath() {
		return new File(getDir(), "take_photo.jpg").getAbsolutePath();
	}

	/** Writes the bitmap as a JPEG to a new file and returns that file. */
	public static File saveImage(Bitmap bitmap) throws IOException {
		File dir = getDir();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建目录 " + dir);
		}
		File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}
}
