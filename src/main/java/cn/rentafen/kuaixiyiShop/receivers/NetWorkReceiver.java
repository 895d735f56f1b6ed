package cn.rentafen.kuaixiyiShop.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Told of connectivity changes (registered in the manifest); warns when the network is gone.
 */
public class NetWorkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		isOffline(context);
	}

	/** True without a connected network, and then shows a toast. */
	public static boolean isOffline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
}
