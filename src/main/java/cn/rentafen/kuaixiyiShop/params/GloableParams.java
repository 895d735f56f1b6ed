package cn.rentafen.kuaixiyiShop.params;

import android.content.Context;

/**
 * Settings shared by every screen.
 */
public class GloableParams {
	/** Base URL of the backend, ending in "/"; it points at this machine and tests set it. */
	public static String HOST = "http://127.0.0.1:8080/";
	/** Request timeout in milliseconds. */
	public static int timeOut = 30 * 1000;
	/** The application, or the screen that set itself last. */
	public static Context context;
}
