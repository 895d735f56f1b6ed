/*
 * Checks the launch path and how MainActivity's tabs hold up. The launcher intent must resolve to
 * LoginActivity, and signing in must store the phone as "config" userid and lead to MainActivity.
 * The four tabs must then keep their classes, titles, views and account rows through a rotation,
 * and keep one receiver per action after recreation. signOut runs before each test, so
 * LoginActivity always starts with no stored user.
 */
package cn.rentafen.kuaixiyiShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.rentafen.kuaixiyiShop.fragment.Accout_Fragment;
import cn.rentafen.kuaixiyiShop.fragment.HomeFragment;
import cn.rentafen.kuaixiyiShop.fragment.MainActivity;
import cn.rentafen.kuaixiyiShop.fragment.MyInfoFragment;
import cn.rentafen.kuaixiyiShop.fragment.OrderFragment;
import cn.rentafen.kuaixiyiShop.view.LoginActivity;

public class StartJobTest extends JobHarness {

	@Before
	public void signOut() {
		// Removes userid so LoginActivity stays on its form.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("userid").commit();
	}

	private LoginActivity launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The manifest's launcher must be LoginActivity.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		return start(LoginActivity.class, launch);
	}

	@Test
	public void signInOpensTheFourTabs() {
		LoginActivity login = launch();
		((EditText) login.findViewById(R.id.et_login_phone)).setText(SHOP);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(SHOP, app().getSharedPreferences("config", Context.MODE_PRIVATE).getString("userid", ""));
		// Only the intent LoginActivity started is taken. MainActivity is built from it by hand.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, nextIntent(login, MainActivity.class)).setup();
		MainActivity main = c.get();
		assertFourTabs(main);
		ListView list = (ListView) tab(main, 2).getView().findViewById(R.id.account_list);
		// The account tab's first load shows 10 rows.
		waitUntil(() -> list.getAdapter().getCount() == 10);
		// A rotation keeps the activity, its four tabs and what they show.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, main.getResources().getConfiguration().orientation);
		// The controller keeps the same MainActivity, and the same ListView instance is still
		// shown with its 10 rows.
		assertSame(main, c.get());
		assertFourTabs(main);
		assertSame(list, tab(main, 2).getView().findViewById(R.id.account_list));
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void restoredTabsWorkAndTheirReceiversGoWithThem() {
		signIn(SHOP);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// As after the process was killed: the fragment manager builds the four tabs again.
		c.recreate();
		MainActivity main = c.get();
		assertFourTabs(main);
		ListView list = (ListView) tab(main, 2).getView().findViewById(R.id.account_list);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		for (String action : new String[] { "cn.rentafen.kuaixiyi.NOTE", "cn.rentafen.kuaixiyi.LIST", "cn.rentafen.kuaixiyi.ACCOUNTLIST" }) {
			// Each action has exactly one receiver, so the tabs that recreation replaced left none
			// behind.
			assertEquals(action, 1, receivers(action));
		}
	}

	private void assertFourTabs(MainActivity main) {
		Class<?>[] tabs = { HomeFragment.class, OrderFragment.class, Accout_Fragment.class, MyInfoFragment.class };
		String[] titles = { "主页", "订单", "账目", "我的" };
		for (int i = 0; i < 4; i++) {
			assertEquals(tabs[i], tab(main, i).getClass());
			ViewGroup top = (ViewGroup) tab(main, i).getView().findViewById(R.id.top_view);
			// The title is the second child of each tab's top_view.
			assertEquals(titles[i], ((TextView) top.getChildAt(1)).getText().toString());
		}
	}

	@Test
	public void emptyPhoneShowsToastAndStays() {
		LoginActivity login = launch();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号码", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused sign-in stores nothing and starts nothing.
		assertTrue(!login.isFinishing() && !app().getSharedPreferences("config", Context.MODE_PRIVATE).contains("userid"));
	}
}
