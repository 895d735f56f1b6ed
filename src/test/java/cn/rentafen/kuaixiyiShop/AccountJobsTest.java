/*
 * Robolectric tests of the account tab of MainActivity and of ByClassFragment. They drive the UI
 * with clicks, synthetic touch events and date dialogs, and check the results against the orders
 * and categories held by the harness's backend. Loads are asynchronous, so after each click the
 * test waits on the rows it expects instead of asserting at once. rows reads any adapter as
 * strings: an order id for OrderShop, name plus count for AccInfo, and the item itself otherwise.
 */
package cn.rentafen.kuaixiyiShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.rentafen.kuaixiyiShop.bean.AccInfo;
import cn.rentafen.kuaixiyiShop.bean.OrderShop;
import cn.rentafen.kuaixiyiShop.fragment.ByClassFragment;
import cn.rentafen.kuaixiyiShop.fragment.MainActivity;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.view.OrderDetailActivity;

public class AccountJobsTest extends JobHarness {
	/**
	 * ISO form, so cutting the first four characters gives the year, and order dates compare
	 * correctly as strings.
	 */
	private static final String TODAY = LocalDate.now().toString();
	private MainActivity main;
	private View v;

	/**
	 * The second wait covers the reload that the tab tap starts, once the first page from creating
	 * the tab is in.
	 */
	private void open() {
		main = start(MainActivity.class);
		v = tab(main, 2).getView();
		waitUntil(() -> rows(R.id.account_list).size() == 10);
		main.findViewById(R.id.tab_account).performClick();
		waitUntil(() -> rows(R.id.account_list).size() == 10);
	}

	private Adapter adapter(int id) {
		return ((AdapterView<?>) v.findViewById(id)).getAdapter();
	}

	private List<String> rows(int id) {
		List<String> l = new ArrayList<String>();
		Adapter a = adapter(id);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			l.add(o instanceof OrderShop ? ((OrderShop) o).getUserOrderId()
					: o instanceof AccInfo ? ((AccInfo) o).getName() + ((AccInfo) o).getNum() : (String) o);
		}
		return l;
	}

	/**
	 * Counts the shop's orders with a state of 4 or more, except 7, dated on or after day. A bare
	 * year prefix sorts before every full date of that year, so passing the year counts the whole
	 * year.
	 */
	private long paidSince(String day) {
		return backend.orders(SHOP).stream().map(o -> (JSONObject) o).filter(o -> o.getIntValue("orderState") >= 4
				&& o.getIntValue("orderState") != 7 && o.getString("orderDate").compareTo(day) >= 0).count();
	}

	private void click(int id) {
		v.findViewById(id).performClick();
	}

	/**
	 * setSelection brings the last row into view and idle lets the list lay it out. The 40-px
	 * upward drag released after 1000 ms is the scroll the list reacts to.
	 */
	private void scrollToEnd() {
		ListView lv = (ListView) v.findViewById(R.id.account_list);
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(lv, -40, 1000);
	}

	/**
	 * DatePicker months start at 0, hence getMonthValue() - 1.
	 */
	private void pickDate(int field, LocalDate d) {
		click(field);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.birth_date_picker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dialog.findViewById(R.id.birth_confirm).performClick();
	}

	@Test
	public void periodsShowFiguresPageToTheEndAndOpenTheTappedOrder() {
		open();
		assertEquals(List.of("11", "298", "62", "236"), rows(R.id.account_gridview));
		assertEquals("1024", rows(R.id.account_list).get(0));
		// A page that fails is asked for again by the next scroll.
		GloableParams.HOST = backend.baseUrl() + "down/";
		scrollToEnd();
		waitUntil(() -> "请稍后再试".equals(toast()));
		// HOST is restored before the retry, so the second scroll reaches the backend and brings
		// the eleventh row.
		GloableParams.HOST = backend.baseUrl();
		scrollToEnd();
		waitUntil(() -> rows(R.id.account_list).size() == 11);
		scrollToEnd();
		waitUntil(() -> "数据已全部加载完".equals(toast()));
		ListView lv = (ListView) v.findViewById(R.id.account_list);
		// The first row is order 1024 and the row at position 3 must open 1021, so the rows run in
		// descending id order.
		lv.performItemClick(null, 3, 0);
		OrderDetailActivity detail = next(main, OrderDetailActivity.class);
		assertEquals(backend.order(SHOP, "1021").getString("userOrderNo"), ((TextView) detail.findViewById(R.id.order_no)).getText().toString());
		String year = TODAY.substring(0, 4);
		click(R.id.onYear);
		// After the year button, the first figure must equal paidSince(year), and the list starts
		// again from a single page of 10.
		waitUntil(() -> rows(R.id.account_gridview).indexOf("" + paidSince(year)) == 0);
		assertEquals(10, rows(R.id.account_list).size());
	}

	@Test
	public void byTimeReloadsTheChosenRange() {
		open();
		click(R.id.byTime);
		waitUntil(() -> rows(R.id.account_list).size() == 10);
		pickDate(R.id.ll_start_time, LocalDate.now().minusDays(1));
		TextView start = (TextView) v.findViewById(R.id.tv_start_time);
		assertEquals(LocalDate.now().minusDays(1).toString(), start.getText().toString());
		// With the start set to yesterday, the range holds 14 orders: 10 on the first page and 4
		// more after the scroll.
		waitUntil(() -> rows(R.id.account_gridview).equals(List.of("14", "393", "80", "313")));
		assertEquals(10, rows(R.id.account_list).size());
		scrollToEnd();
		waitUntil(() -> rows(R.id.account_list).size() == 14);
		assertTrue(rows(R.id.account_list).containsAll(List.of("1025", "1030", "1036")));
		// Setting the end to yesterday as well narrows the range to a single day: 3 orders, listed
		// in the order the backend returns them.
		pickDate(R.id.ll_end_time, LocalDate.now().minusDays(1));
		waitUntil(() -> rows(R.id.account_gridview).equals(List.of("3", "95", "18", "77")));
		assertEquals(List.of("1036", "1025", "1030"), rows(R.id.account_list));
	}

	@Test
	public void byClassListsTheCheckedCategoryAndADateChangeKeepsIt() {
		open();
		// By category, the figures grid is hidden and category_list rows read as name plus count.
		click(R.id.byClass);
		waitUntil(() -> rows(R.id.category_list).equals(List.of("衬衫3", "T恤6")));
		assertEquals(View.GONE, v.findViewById(R.id.account_gridview).getVisibility());
		click(R.id.btn3);
		// btn3 is labelled with the name of the backend's third category (index 2).
		assertEquals(backend.categories().getJSONObject(2).getString("categoryName"), ((TextView) v.findViewById(R.id.btn3)).getText());
		waitUntil(() -> rows(R.id.category_list).equals(List.of("运动鞋2")));
		// Moving the start back three days keeps the checked category, so 运动鞋 goes from 2 to 4.
		pickDate(R.id.ll_start_time, LocalDate.now().minusDays(3));
		waitUntil(() -> rows(R.id.category_list).equals(List.of("运动鞋4")));
	}

	@Test
	public void arrowAndFlingToggleThePanelAndComingBackToTheTabGoesBackToToday() {
		open();
		// The arrow hides the panel and stops being clickable. A 180-px downward fling shows the
		// panel again and an upward one hides it.
		View panel = v.findViewById(R.id.anim), arrow = v.findViewById(R.id.guide_arrow);
		arrow.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(arrow.isClickable());
		fling(180);
		assertEquals(View.VISIBLE, panel.getVisibility());
		fling(-180);
		assertEquals(View.GONE, panel.getVisibility());
		click(R.id.byClass);
		waitUntil(() -> rows(R.id.category_list).size() == 2);
		// State 7 is left out of the paid figures. After leaving the tab and coming back, the
		// first figure drops from 11 to 10, order 1024 is gone, and the view is back to the list
		// of the current day.
		backend.order(SHOP, "1024").put("orderState", 7);
		main.findViewById(R.id.tab_home).performClick();
		main.findViewById(R.id.tab_account).performClick();
		waitUntil(() -> rows(R.id.account_gridview).get(0).equals("10"));
		assertEquals(10, rows(R.id.account_list).size());
		assertFalse(rows(R.id.account_list).contains("1024"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.account_list).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ll_select_time).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.category_list).getVisibility());
	}

	@Test
	public void byClassFragmentListsEachButtonsCategoryAndReloadsOnEachDate() {
		// The fragment is built directly on a bare host activity, so it is tested without
		// MainActivity.
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = c.get();
		ByClassFragment f = new ByClassFragment(host);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		v = f.getView();
		waitUntil(() -> rows(R.id.lv_class).equals(List.of("衬衫3", "T恤6")));
		click(R.id.btn_option4);
		waitUntil(() -> rows(R.id.lv_class).equals(List.of("大衣1", "羽绒服1")));
		pickAlertDate(R.id.ll_start_time, LocalDate.now().minusDays(1));
		waitUntil(() -> rows(R.id.lv_class).equals(List.of("大衣1", "羽绒服2")));
		pickAlertDate(R.id.ll_end_time, LocalDate.now().minusDays(1));
		waitUntil(() -> rows(R.id.lv_class).equals(List.of("羽绒服1")));
		assertEquals(LocalDate.now().minusDays(1).toString(), ((TextView) v.findViewById(R.id.tv_end_time)).getText().toString());
		// Built again by the fragment manager, as after the process was killed, it starts over at today's category 1.
		c.recreate();
		// recreate builds a new fragment instance, found by its container id, so v must be read
		// again.
		v = c.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		waitUntil(() -> rows(R.id.lv_class).equals(List.of("衬衫3", "T恤6")));
	}

	/**
	 * Unlike pickDate, this dialog is an AlertDialog and is confirmed with its positive button.
	 */
	private void pickAlertDate(int field, LocalDate d) {
		click(field);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Released 20 ms after the touch begins, so it is fast enough to count as a fling, unlike the
	 * 1000-ms drag in scrollToEnd.
	 */
	private void fling(float dy) {
		drag(v.findViewById(R.id.touch_area), dy, 20);
	}

	/**
	 * Touch down at y 10, moves to half and then all of dy at 10 and 20 ms, and up at upAt ms,
	 * with x fixed at 50.
	 */
	private void drag(View area, float dy, long upAt) {
		long t = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 10 + dy / 2, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 10 + dy, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + upAt, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
	}
}
