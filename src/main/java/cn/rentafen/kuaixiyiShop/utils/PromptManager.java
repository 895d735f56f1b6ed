package cn.rentafen.kuaixiyiShop.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows one progress dialog at a time: a new one closes the previous.
 */
public class PromptManager {

	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context, String msg) {
		closeProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
