/*
 * Launches the app once inside Robolectric against a local Backend and prints the visible text of
 * the screen it ends on. It points GloableParams.HOST at the backend, stores the optional phone
 * property as the "config" userid, and builds LoginActivity from the launcher intent. If
 * LoginActivity starts another activity, that intent is used to build MainActivity. settle() then
 * gives background replies time to reach the main thread. After that, dump() walks either the
 * decor view or each of MainActivity's four tab fragments, appending text indented by depth.
 */
package cn.rentafen.kuaixiyiShop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.rentafen.kuaixiyiShop.fragment.MainActivity;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.view.LoginActivity;
import stubserver.Backend;

/**
 * The README's run command: does the host's part. Starts the backend stand-in, launches the app's
 * launcher activity (signed in as -Dphone when given) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Backend backend = Backend.start();
		// All requests go to the backend from here on.
		GloableParams.HOST = backend.baseUrl();
		String phone = System.getProperty("phone", "");
		Context app = RuntimeEnvironment.getApplication();
		if (!phone.isEmpty()) {
			// A stored userid makes LoginActivity move straight on to the next activity.
			app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("userid", phone).commit();
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Any started intent is taken to be MainActivity's, and it is built with that intent.
		if (next != null) {
			screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		}
		settle();
		StringBuilder out = new StringBuilder("\n==== " + screen.getClass().getSimpleName() + " (backend " + backend.baseUrl() + ")\n");
		if (screen instanceof MainActivity) {
			String[] names = { "主页", "订单", "账目", "我的" };
			for (int i = 0; i < names.length; i++) {
				out.append("---- tab ").append(names[i]).append('\n');
				dump(((FragmentActivity) screen).getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.tabpager + ":" + i).getView(), out, "  ");
			}
		} else {
			dump(screen.getWindow().getDecorView(), out, "  ");
		}
		System.out.println(out);
		// Stops the backend once the output is printed.
		backend.stop();
	}

	private void settle() throws InterruptedException {
		// Sixty rounds of idle plus a 25 ms sleep give about 1.5 s of real time for worker threads
		// to post their results.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	private void dump(View v, StringBuilder out, String indent) {
		// A view that is not VISIBLE is skipped along with its whole subtree.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(indent).append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ExpandableListView && ((ExpandableListView) v).getExpandableListAdapter() != null) {
			ExpandableListAdapter a = ((ExpandableListView) v).getExpandableListAdapter();
			for (int g = 0; g < a.getGroupCount(); g++) {
				// Group and child views are built fresh from the adapter with a null convertView,
				// so rows that are not laid out are printed too.
				dump(a.getGroupView(g, true, null, (ViewGroup) v), out, indent + "* ");
				for (int c = 0; c < a.getChildrenCount(g); c++) {
					dump(a.getChildView(g, c, false, null, (ViewGroup) v), out, indent + "  - ");
				}
			}
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				// Positions with a negative view type are skipped.
				if (a.getItemViewType(i) >= 0) {
					out.append(indent).append("[row ").append(i).append("]\n");
					dump(a.getView(i, null, (ViewGroup) v), out, indent + "  ");
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), out, indent);
			}
		}
	}
}
