package cn.rentafen.kuaixiyiShop.utils;

import android.util.Log;

public class LogUtil {

	public static void myLog(String tag, String msg) {
		// Log refuses a null message, and some callers log extras that may be missing.
		Log.i(tag, String.valueOf(msg));
	}
}
