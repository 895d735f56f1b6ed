/*
 * Exercises the order tab (tab 1) of MainActivity against the backend's order list. openTab()
 * stores the activity, the tab view and its ListView in fields that every helper reads, so each
 * test calls it first, except aRequestFailingAfterTheAppIsLeftShowsItsToast. count() recomputes
 * the expected total from the backend records with the tab's filters. awaitList() polls until both
 * the shown total and the row count match. The tab shows at most ten rows per page, so expected
 * row counts are min(10, total) until more pages load.
 */
package cn.rentafen.kuaixiyiShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.rentafen.kuaixiyiShop.bean.OrderShop;
import cn.rentafen.kuaixiyiShop.fragment.MainActivity;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.view.OrderDetailActivity;

/** The 订单 tab: lists by state and by customer phone, paging, reload and opening an order. */
public class OrderJobsTest extends JobHarness {
	/**
	 * Null until openTab() runs.
	 */
	private MainActivity main;
	private View tab;
	private ListView lv;

	private void openTab() {
		main = start(MainActivity.class);
		tab = tab(main, 1).getView();
		lv = (ListView) tab.findViewById(R.id.lv_showorders);
		// Returns only after the first page has rows.
		waitUntil(() -> lv.getCount() > 0);
	}

	private void click(int id) {
		tab.findViewById(id).performClick();
	}

	private void awaitList(int total, int rows) {
		// The total label and the adapter may update at different moments, so the wait holds until
		// both match together.
		waitUntil(() -> ((TextView) tab.findViewById(R.id.total_num)).getText().toString().equals("" + total) && lv.getCount() == rows);
	}

	/**
	 * State 0 matches any state, and a null user matches any customer. For example, count(0,
	 * "13511110002") counts all of that customer's orders.
	 */
	private int count(int state, String user) {
		int n = 0;
		for (Object o : backend.orders(SHOP)) {
			JSONObject x = (JSONObject) o;
			n += (state == 0 || x.getIntValue("orderState") == state) && (user == null || user.equals(x.getString("userId"))) ? 1 : 0;
		}
		return n;
	}

	private OrderShop row(int i) {
		return (OrderShop) lv.getItemAtPosition(i);
	}

	@Test
	public void eachStateButtonListsThatStatesOrdersWithTheirTotal() {
		openTab();
		// ids and states are parallel arrays, and btn_state9 filters state 9.
		int[] ids = { R.id.btn_state0, R.id.btn_state1, R.id.btn_state2, R.id.btn_state3, R.id.btn_state4, R.id.btn_state5, R.id.btn_state6, R.id.btn_state9 };
		int[] states = { 0, 1, 2, 3, 4, 5, 6, 9 };
		for (int k = 0; k < ids.length; k++) {
			click(ids[k]);
			int n = count(states[k], null);
			// For example, 11 matching orders give a total of 11 but only 10 rows on the first
			// page.
			awaitList(n, Math.min(10, n));
			for (int i = 0; i < lv.getCount(); i++) {
				assertTrue(states[k] == 0 || row(i).getOrderState() == states[k]);
			}
		}
	}

	@Test
	public void phoneQueryListsThatCustomersOrdersAndWantsElevenDigits() {
		openTab();
		((EditText) tab.findViewById(R.id.et_query_order)).setText("1351111000");
		// Ten digits are refused with a toast before any request is made.
		click(R.id.btn_query_order);
		assertEquals("请输入手机号码", toast());
		((EditText) tab.findViewById(R.id.et_query_order)).setText("13511110002");
		click(R.id.btn_query_order);
		int n = count(0, "13511110002");
		awaitList(n, n);
		for (int i = 0; i < n; i++) {
			assertEquals("13511110002", row(i).getUserId());
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilAllAreLoaded() {
		openTab();
		click(R.id.btn_state4);
		// State 4 has 11 orders, so the first page shows 10.
		awaitList(11, 10);
		// A page that fails is asked for again by the next scroll.
		GloableParams.HOST = backend.baseUrl() + "down/";
		// HOST points at the "down/" path, so the next-page request fails and shows request_fail.
		scrollToEnd();
		waitUntil(() -> app().getString(R.string.request_fail).equals(toast()));
		GloableParams.HOST = backend.baseUrl();
		lv.smoothScrollToPosition(0);
		// Scrolling back to the top and letting the animation end lets the next scrollToEnd reach
		// the end again and ask for the page once more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		scrollToEnd();
		awaitList(11, 11);
		scrollToEnd();
		// A third scroll past the eleventh row finds nothing more and only shows the all-loaded
		// toast.
		waitUntil(() -> "数据已全部加载完".equals(toast()));
		assertEquals(11, lv.getCount());
	}

	private void scrollToEnd() {
		// smoothScrollToPosition animates, so 30 idles of 100 ms advance about three seconds of
		// main-looper time for the scroll to finish and the list's scroll callbacks to run.
		lv.smoothScrollToPosition(lv.getCount() - 1);
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void aRequestFailingAfterTheAppIsLeftShowsItsToast() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		GloableParams.HOST = backend.baseUrl() + "down/";
		tab(c.get(), 1).getView().findViewById(R.id.btn_state2).performClick();
		// The activity is destroyed before the failing reply arrives, yet the toast must still
		// appear.
		c.pause().stop().destroy();
		waitUntil(() -> app().getString(R.string.request_fail).equals(toast()));
	}

	@Test
	public void listBroadcastReloadsTheCurrentStateOrQuery() {
		openTab();
		click(R.id.btn_state2);
		awaitList(2, 2);
		// Order 1014 is moved from state 2 to 3 behind the app. The LIST broadcast then reloads
		// the state-2 list from 2 rows to 1.
		backend.order(SHOP, "1014").put("orderState", 3);
		app().sendBroadcast(new Intent("cn.rentafen.kuaixiyi.LIST"));
		awaitList(1, 1);
		((EditText) tab.findViewById(R.id.et_query_order)).setText("13511110001");
		click(R.id.btn_query_order);
		int n = count(0, "13511110001");
		awaitList(n, n);
		app().sendBroadcast(new Intent("cn.rentafen.kuaixiyi.LIST"));
		// With a phone query active, the reload repeats the query rather than a state filter, so
		// the count stays n.
		awaitList(n, n);
	}

	@Test
	public void tappedPlacedOrderOpensAndIsAccepted() {
		openTab();
		// The tab opens on state 1, so row 0 is a placed order. The final check reloads that same
		// state.
		String id = row(0).getUserOrderId();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		OrderDetailActivity d = next(main, OrderDetailActivity.class);
		JSONObject o = backend.order(SHOP, id);
		waitUntil(() -> text(d, R.id.order_state).equals("已下单"));
		assertEquals(o.getString("userOrderNo"), text(d, R.id.order_no));
		assertEquals(o.getString("userName"), text(d, R.id.client_name));
		assertEquals(o.getString("orderDate"), text(d, R.id.order_time));
		assertEquals(o.getString("dzContent"), text(d, R.id.address));
		d.findViewById(R.id.btn_accept_order).performClick();
		waitUntil(() -> "操作成功".equals(toast()));
		// o is the live backend record, so reading it now shows the accepted state 2.
		assertEquals(2, o.getIntValue("orderState"));
		assertEquals("已接单", text(d, R.id.order_state));
		assertEquals("设置清单", text(d, R.id.btn_accept_order));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf((Application) app()).getBroadcastIntents()) {
			sent.add(i.getAction());
		}
		// Accepting sends all three actions. Other broadcasts may also be present.
		assertTrue(sent.containsAll(Arrays.asList("cn.rentafen.kuaixiyi.LIST", "cn.rentafen.kuaixiyi.NOTE", "cn.rentafen.kuaixiyi.NOTELIST")));
		int n = count(1, null);
		awaitList(n, Math.min(10, n));
	}

	/**
	 * Static so that OrderDetailJobsTest can import it.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
