/*
 * Robolectric tests of the home tab, the order lists, the reward, guide and price screens, all run
 * against the harness's backend. Most tests change an order or category in the backend, then send
 * one of the app's broadcasts or move the activity through its lifecycle, and wait for the screen
 * to show the new data. Static category lists of PriceAddActivity are cleared first where a test
 * depends on them being empty.
 */
package cn.rentafen.kuaixiyiShop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.rentafen.kuaixiyiShop.bean.OrderShop;
import cn.rentafen.kuaixiyiShop.fragment.MainActivity;
import cn.rentafen.kuaixiyiShop.view.*;

public class HomeJobsTest extends JobHarness {
	@Before
	public void realSpinners() {
		// Set before each test and cleared after it, so spinner selection uses Robolectric's real
		// handling here only.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void fakeSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void homeTabShowsBannerAndCountsAndOpensItsScreens() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View home = tab(main, 0).getView();
		GridView grid = ((PullToRefreshGridView) home.findViewById(R.id.home_gridview)).getRefreshableView();
		// texts joins each tile's visible non-button text and ends it with a space. The counts 12
		// and 11 follow 接单取衣 and 送衣提醒.
		waitUntil(() -> texts(grid).equals("接单取衣12 我的奖励 送衣提醒11 价格表 "));
		NetworkImageView banner = (NetworkImageView) home.findViewById(R.id.my_image);
		// Idles up to 50 times, 100 ms each, so the bitmap has up to 5 s of looper time to arrive.
		for (int i = 0; i < 50 && ((BitmapDrawable) banner.getDrawable()).getBitmap() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());
		assertNotNull(backend.image(banner.getImageURL()));
		// Moving order 1001 to state 2 and sending the NOTE broadcast must bring the first count
		// from 12 down to 11.
		backend.order(SHOP, "1001").put("orderState", 2);
		app().sendBroadcast(new Intent("cn.rentafen.kuaixiyi.NOTE"));
		waitUntil(() -> texts(grid).startsWith("接单取衣11 "));
		// No broadcast this time: the pause and resume alone must reload, bringing 送衣提醒 from 11
		// down to 10.
		backend.order(SHOP, "1017").put("orderState", 5);
		c.pause().resume();
		waitUntil(() -> texts(grid).contains("送衣提醒10 "));
		Class<?>[] opens = { NoteActivity.class, MyRewardActivity.class, NoteActivity.class, PriceTableActivity.class };
		// 0 also covers a missing extra, since getIntExtra falls back to 0. Tiles 0 and 2 both
		// open NoteActivity, with states 1 and 4.
		int[] states = { 1, 0, 4, 0 };
		for (int i = 0; i < 4; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent in = shadowOf(main).getNextStartedActivity();
			assertEquals(opens[i].getName(), in.getComponent().getClassName());
			assertEquals(states[i], in.getIntExtra("state", 0));
		}
		banner.performClick();
		next(main, GuideBookActivity.class);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		NoteActivity note = next(main, NoteActivity.class);
		// The state-4 list shows the same 10 as the home tile.
		waitUntil(() -> text(note, R.id.num).equals("10"));
		assertEquals("送衣提醒", title(note));
	}

	@Test
	public void noteListShowsOrdersOfItsStateAndOpensTheTappedOne() {
		NoteActivity note = note();
		assertEquals("接单取衣", title(note));
		assertEquals("12", text(note, R.id.num));
		ListView lv = list(note);
		assertEquals(10, rows(lv));
		// The row shows "订单号：" plus the number, and that number must match the order sent with the
		// started intent, which has state 1.
		String no = ((TextView) lv.getChildAt(3).findViewById(R.id.tv_order_no)).getText().toString();
		lv.performItemClick(lv.getChildAt(3), 3, 0);
		OrderShop o = (OrderShop) shadowOf(note).getNextStartedActivity().getSerializableExtra("order");
		assertEquals("订单号：" + o.getUserOrderNo(), no);
		assertEquals(1, o.getOrderState());
	}

	@Test
	public void noteListPagesToTheEndAndReloadsOnBroadcast() {
		NoteActivity note = note();
		ListView lv = list(note);
		// The first drag to the end loads the second page, for 12 rows. The second shows the
		// end-of-data toast.
		scrollToEnd(lv);
		waitUntil(() -> rows(lv) == 12);
		scrollToEnd(lv);
		assertEquals("数据已全部加载完", toast());
		backend.order(SHOP, "1003").put("orderState", 2);
		// After 1003 leaves state 1, NOTELIST must reload from the first page: the count becomes
		// 11 and the list shows 10 rows again.
		app().sendBroadcast(new Intent("cn.rentafen.kuaixiyi.NOTELIST"));
		waitUntil(() -> text(note, R.id.num).equals("11"));
		assertEquals(10, rows(lv));
		noteScreen.pause().stop().destroy();
		// After destroy, no receiver for NOTELIST may remain registered.
		assertEquals(0, receivers("cn.rentafen.kuaixiyi.NOTELIST"));
	}

	@Test
	public void rewardShowsWhatTheStandInComputes() throws Exception {
		MyRewardActivity r = start(MyRewardActivity.class);
		// Reads the same reward endpoint the screen uses. Each view must then show its field as
		// text, and the unit with "元" appended.
		JSONObject d = JSON.parseObject(new String(new URL(backend.baseUrl() + "bankcard/getReward.do?shopId=" + SHOP).openStream().readAllBytes(), "UTF-8")).getJSONObject("data");
		waitUntil(() -> !text(r, R.id.unit_reward).isEmpty());
		String[] ids = { "rewardOfYesterday", "rewardOfWeek", "rewardOfMonth", "totalReward", "ordersNum" };
		int[] views = { R.id.yes_reward, R.id.week_reward, R.id.month_reward, R.id.total_reward, R.id.total_num };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], d.getString(ids[i]), text(r, views[i]));
		}
		assertEquals(d.getString("unit") + "元", text(r, R.id.unit_reward));
	}

	@Test
	public void guideShowsAndArrowClosesIt() {
		GuideBookActivity g = start(GuideBookActivity.class);
		assertEquals("使用指南", title(g));
		assertFalse(text(g, R.id.tv_guide).isEmpty());
		((ViewGroup) g.findViewById(R.id.top_view)).getChildAt(0).performClick();
		assertTrue(g.isFinishing());
	}

	@Test
	public void priceTableGroupsByKindAndChangesAPrice() {
		PriceTableActivity t = table();
		ExpandableListView lv = (ExpandableListView) t.findViewById(R.id.price_list);
		// Group headers are the distinct kinds, in the order they first appear in the backend's
		// prices.
		assertEquals(String.join(" ", kinds()) + " ", texts(lv));
		lv.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// With group 0 expanded, child 0 is its header and child 1 its first item.
		View row = lv.getChildAt(1);
		assertEquals("衬衫", ((TextView) row.findViewById(R.id.tv_price_item_name)).getText().toString());
		modify(row, "");
		modify(row, "13");
		waitUntil(() -> "13".equals(backend.prices(SHOP).getJSONObject(0).getString("price")));
		waitUntil(() -> ((TextView) lv.getChildAt(1).findViewById(R.id.tv_price_item_price)).getText().toString().equals("13￥"));
		// Both submits together show exactly one toast, while the backend and the row end up at
		// 13.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void addLoadsMainCategoriesOnceThenOpensPriceAdd() {
		// categoryList is static and outlives a test, so it is cleared. After the second tap its
		// size must stay the same, so the categories are not loaded again.
		PriceAddActivity.categoryList.clear();
		PriceTableActivity t = table();
		t.findViewById(R.id.button_add).performClick();
		waitUntil(() -> shadowOf(t).peekNextStartedActivity() != null);
		next(t, PriceAddActivity.class);
		assertEquals(backend.categories().size(), PriceAddActivity.categoryList.size());
		t.findViewById(R.id.button_add).performClick();
		next(t, PriceAddActivity.class);
		assertEquals(backend.categories().size(), PriceAddActivity.categoryList.size());
	}

	@Test
	public void priceAddLoadsSubCategoriesAndAddsAnEntry() {
		PriceAddActivity.subCategoryList.clear();
		PriceTableActivity t = table();
		t.findViewById(R.id.button_add).performClick();
		waitUntil(() -> shadowOf(t).peekNextStartedActivity() != null);
		PriceAddActivity a = next(t, PriceAddActivity.class);
		Spinner main = (Spinner) a.findViewById(R.id.category1), sub = (Spinner) a.findViewById(R.id.category2);
		// The first main category brings 3 sub categories. After a sub category is removed in the
		// backend, going back to it still shows 3 and selects 101, so the screen reuses its cached
		// sub lists.
		waitUntil(() -> sub.getAdapter() != null && sub.getAdapter().getCount() == 3);
		main.setSelection(1);
		waitUntil(() -> sub.getSelectedItemId() == 201);
		backend.categories().getJSONObject(0).getJSONArray("subs").remove(0);
		main.setSelection(0);
		waitUntil(() -> sub.getSelectedItemId() == 101);
		assertEquals(3, sub.getAdapter().getCount());
		main.setSelection(1);
		waitUntil(() -> sub.getSelectedItemId() == 201);
		sub.setSelection(2);
		// Choosing sub category 203 fills in its price of 10.
		waitUntil(() -> text(a, R.id.price_value).equals("10"));
		int n = backend.prices(SHOP).size();
		((EditText) a.findViewById(R.id.price_value)).setText("");
		a.findViewById(R.id.button_ok).performClick();
		// An empty price only shows a toast and nothing is added.
		assertEquals("请输入价格", toast());
		((EditText) a.findViewById(R.id.price_value)).setText("25");
		a.findViewById(R.id.button_ok).performClick();
		waitUntil(a::isFinishing);
		assertEquals(n + 1, backend.prices(SHOP).size());
		JSONObject e = backend.prices(SHOP).getJSONObject(n);
		// The new entry is appended with s_Id 203 and price 25, and a fresh table shows it as
		// 休闲裤25￥ in group 1.
		assertEquals("203 25", e.getString("s_Id") + " " + e.getString("price"));
		ExpandableListView lv = (ExpandableListView) table().findViewById(R.id.price_list);
		lv.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(lv).contains("休闲裤25￥ "));
	}

	/**
	 * Kept as a field so a test can take the list screen through destroy.
	 */
	private ActivityController<NoteActivity> noteScreen;

	@Test
	public void priceAddLoadsTheChosenCategoryAfterTheFirstLoadFails() {
		PriceAddActivity.categoryList.clear();
		PriceAddActivity.subCategoryList.clear();
		PriceTableActivity t = table();
		t.findViewById(R.id.button_add).performClick();
		waitUntil(() -> shadowOf(t).peekNextStartedActivity() != null);
		// The category is removed before the add screen starts, so its first load shows 稍后在试.
		// Picking main category 1 must still load its three sub categories.
		backend.categories().remove(0);
		PriceAddActivity a = next(t, PriceAddActivity.class);
		waitUntil(() -> "稍后在试".equals(toast()));
		Spinner sub = (Spinner) a.findViewById(R.id.category2);
		((Spinner) a.findViewById(R.id.category1)).setSelection(1);
		waitUntil(() -> sub.getAdapter() != null && sub.getSelectedItemId() == 201);
		assertEquals(3, sub.getAdapter().getCount());
	}

	private NoteActivity note() {
		noteScreen = Robolectric.buildActivity(NoteActivity.class, new Intent(app(), NoteActivity.class).putExtra("state", 1)).setup();
		NoteActivity note = noteScreen.get();
		waitUntil(() -> rows(list(note)) == 10);
		return note;
	}

	private ListView list(NoteActivity note) {
		return ((PullToRefreshListView) note.findViewById(R.id.lv_order)).getRefreshableView();
	}

	private int rows(ListView lv) {
		// The pull-to-refresh list adds header and footer rows, which are left out of the count.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Drags the list up slowly, gesture by gesture, until its last row shows. */
	private void scrollToEnd(ListView lv) {
		// Each pass drags from y 300 to 0 in 50-px steps, 2000 ms apart, so it is slow and never
		// flings. The looper idles after each pass, and the loop stops once the last position is
		// visible.
		for (boolean end = false; !end; shadowOf(Looper.getMainLooper()).idle()) {
			long t = SystemClock.uptimeMillis();
			for (int i = 0; i <= 6; i++) {
				int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				lv.onTouchEvent(MotionEvent.obtain(t, t + i * 2000, action, 10, 300 - i * 50, 0));
			}
			end = lv.getLastVisiblePosition() == lv.getCount() - 1;
		}
	}

	private PriceTableActivity table() {
		PriceTableActivity t = start(PriceTableActivity.class);
		ExpandableListView lv = (ExpandableListView) t.findViewById(R.id.price_list);
		// Waits until the adapter is set and at least one row is laid out.
		waitUntil(() -> lv.getExpandableListAdapter() != null && lv.getChildCount() > 0);
		return t;
	}

	/**
	 * Opens the row's change dialog, enters the price, confirms, and lets the looper run the
	 * result.
	 */
	private void modify(View row, String price) {
		row.findViewById(R.id.mod).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.et_price)).setText(price);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> kinds() {
		List<String> k = new ArrayList<String>();
		for (Object o : backend.prices(SHOP)) {
			String kind = ((JSONObject) o).getString("kind");
			if (!k.contains(kind)) {
				k.add(kind);
			}
		}
		return k;
	}

	/** The visible rows' texts (not buttons'), each row's run together and ended by a space. */
	private String texts(AdapterView<?> v) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) v.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View t = row.getChildAt(j);
				if (t instanceof TextView && t.getVisibility() == View.VISIBLE && !(t instanceof android.widget.Button)) {
					b.append(((TextView) t).getText().toString().trim());
				}
			}
			b.append(' ');
		}
		return b.toString();
	}

	private String title(Activity a) {
		// Child 1 of the title bar is the title.
		return ((TextView) ((ViewGroup) a.findViewById(R.id.top_view)).getChildAt(1)).getText().toString();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
