/*
 * Turns a picked image's Uri into a file path. A document Uri's id is split on ":" into a type and
 * an id: primary external-storage documents become a path under the external storage directory,
 * and image media documents are looked up by _ID in the media store. Other Uris go by scheme, and
 * every media-store lookup goes through getDataColumn.
 */
package cn.rentafen.kuaixiyiShop.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class PicUtil {

	/**
	 * The file path of a picked image: file Uris give their path, content Uris the media
	 * store's _data column; external storage and media documents are resolved too. Null when
	 * there is no path.
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// The length check guards split[1]: an id with no ":" splits into one element and
				// falls through to null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())
					&& "image".equals(split[0]) && split.length > 1) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			// Document Uris of any other provider or type give no path.
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	/**
	 * Reads only the first row's _data value, or returns null when the query gives no cursor or no
	 * rows. The finally block closes the cursor on every path, including the early return and an
	 * exception from getColumnIndexOrThrow.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		String column = MediaStore.Images.Media.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
					args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
