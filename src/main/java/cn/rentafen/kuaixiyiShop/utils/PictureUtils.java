package cn.rentafen.kuaixiyiShop.utils;

import java.io.File;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtils {

	/**
	 * Decodes the image at path scaled down by a power of two, so that its longer side is at
	 * most maxSide pixels.
	 */
	public static Bitmap compressImage(String path, int maxSide) throws IOException {
		if (path == null || !new File(path).isFile()) {
			throw new IOException("图片不存在 " + path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longest = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (longest / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("无法读取图片 " + path);
		}
		return bitmap;
	}
}
