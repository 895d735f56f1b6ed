/*
 * Drives OrderDetailActivity through seeded orders in each state, and drives the cloth picker in
 * CloseListActivity. Each test checks both the screen and the backend's order record, which tests
 * also edit directly. open() starts the detail screen and blocks until its state label matches.
 * Then each test acts through the views. Dialog actions go through confirm(), which clicks the
 * latest dialog's positive button and idles the main looper so the click's posted work runs before
 * the next assertion. A finished CloseListActivity reaches the detail screen only once
 * returnFrom() hands its result over.
 */
package cn.rentafen.kuaixiyiShop;

import static cn.rentafen.kuaixiyiShop.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.rentafen.kuaixiyiShop.bean.OrderShop;
import cn.rentafen.kuaixiyiShop.view.CloseListActivity;
import cn.rentafen.kuaixiyiShop.view.OrderDetailActivity;

/** OrderDetailActivity through every state, and picking clothes in CloseListActivity. */
public class OrderDetailJobsTest extends JobHarness {

	/**
	 * Starts the detail screen for order id and returns it only once the order_state label reads
	 * state, so callers can assert on a screen that has settled.
	 */
	private OrderDetailActivity open(String id, String state) {
		Intent i = new Intent(app(), OrderDetailActivity.class);
		// The OrderShop extra comes from a toJSONString/parseObject round trip, so it is a
		// separate object. Later put() calls on the backend record change only what the activity
		// fetches, not this extra.
		i.putExtra("order", JSON.parseObject(backend.order(SHOP, id).toJSONString(), OrderShop.class));
		OrderDetailActivity d = start(OrderDetailActivity.class, i);
		waitUntil(() -> text(d, R.id.order_state).equals(state));
		return d;
	}

	/**
	 * Needs a dialog to be showing. It acts on whichever AlertDialog Robolectric saw last.
	 */
	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted, such as a removed row or a new toast, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the change-price dialog, types value (which may be empty) and confirms. Any refusal
	 * shows up as a toast that the caller reads.
	 */
	private void price(Activity d, String value) {
		d.findViewById(R.id.change_price).performClick();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.et_price)).setText(value);
		confirm();
	}

	/**
	 * Index i counts children of ll_cloth_list. An index past the end gives null, and tap() would
	 * then throw.
	 */
	private View row(Activity d, int i) {
		return ((ViewGroup) d.findViewById(R.id.ll_cloth_list)).getChildAt(i);
	}

	/** name count lineTotal of each row, then list total / discounted total. */
	private String rows(Activity d) {
		// Example: rows 衬衫×2 and 西裤×1 with totals 32.0 and 30.0 read "衬衫 2 20.0, 西裤 1 12.0,
		// 32.0/30.0". The last row's ", " stays before the totals.
		StringBuilder sb = new StringBuilder();
		ViewGroup ll = (ViewGroup) d.findViewById(R.id.ll_cloth_list);
		for (int i = 0; i < ll.getChildCount(); i++) {
			View r = ll.getChildAt(i);
			sb.append(((TextView) r.findViewById(R.id.tv_item_name)).getText()).append(' ').append(((TextView) r.findViewById(R.id.tv_item_num)).getText()).append(' ')
					.append(((TextView) r.findViewById(R.id.tv_item_price)).getText()).append(", ");
		}
		return sb + text(d, R.id.tv_total_amount) + "/" + text(d, R.id.tv_cheap);
	}

	private void tap(View row, int id) {
		row.findViewById(id).performClick();
	}

	/**
	 * Waits for at least three laid-out rows because the tests read rows 0 to 2 through
	 * getChildAt, which sees only attached views.
	 */
	private CloseListActivity pick(OrderDetailActivity d, int viewId) {
		d.findViewById(viewId).performClick();
		CloseListActivity c = next(d, CloseListActivity.class);
		ListView lv = (ListView) c.findViewById(R.id.lv_close_list);
		waitUntil(() -> lv.getChildCount() >= 3);
		return c;
	}

	private View closeRow(CloseListActivity c, int i) {
		return ((ListView) c.findViewById(R.id.lv_close_list)).getChildAt(i);
	}

	/**
	 * Robolectric does not pass a finished activity's result back on its own. This feeds c's
	 * result code and data to d, using c's own intent to match the pending request.
	 */
	private void returnFrom(Activity d, Activity c) {
		shadowOf(d).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	@Test
	public void acceptedOrderGetsItsListPickedPricedAndSubmitted() {
		OrderDetailActivity d = open("1013", "已接单");
		CloseListActivity c = pick(d, R.id.btn_accept_order);
		ListView lv = (ListView) c.findViewById(R.id.lv_close_list);
		JSONArray prices = backend.prices(SHOP);
		assertEquals(prices.size(), lv.getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(prices.getJSONObject(i).getString("sName"), ((TextView) closeRow(c, i).findViewById(R.id.tv_close_name)).getText());
			assertEquals(prices.getJSONObject(i).getString("price") + "￥", ((TextView) closeRow(c, i).findViewById(R.id.tv_close_price)).getText());
		}
		// Minus at zero leaves the count at zero. The two later plus taps then give "2".
		tap(closeRow(c, 0), R.id.btn_minus);
		tap(closeRow(c, 0), R.id.btn_plus);
		tap(closeRow(c, 0), R.id.btn_plus);
		// Row 1 goes plus then minus and ends at zero, so it is absent from the returned list.
		// Only rows 0 and 2 come back.
		tap(closeRow(c, 1), R.id.btn_plus);
		tap(closeRow(c, 1), R.id.btn_minus);
		tap(closeRow(c, 2), R.id.btn_plus);
		assertEquals("2", ((TextView) closeRow(c, 0).findViewById(R.id.tv_close_count)).getText());
		assertEquals("0", ((TextView) closeRow(c, 1).findViewById(R.id.tv_close_count)).getText());
		c.findViewById(R.id.btn_close_ok).performClick();
		assertTrue(c.isFinishing());
		returnFrom(d, c);
		// Line total is count times unit price: 2 × 10 gives 20.0 for 衬衫. With no price set yet,
		// the discounted total equals the list total, 32.0.
		assertEquals("衬衫 2 20.0, 西裤 1 12.0, 32.0/32.0", rows(d));
		// Setting the price changes only tv_cheap. The list total stays 32.0, as the final rows()
		// check confirms.
		price(d, "30");
		assertEquals("30.0", text(d, R.id.tv_cheap));
		((EditText) d.findViewById(R.id.tv_remark)).setText("轻洗&衬衫单独洗");
		d.findViewById(R.id.btn_accept_order).performClick();
		waitUntil(() -> text(d, R.id.order_state).equals("待付款"));
		JSONObject o = backend.order(SHOP, "1013");
		// Submitting a list from the accepted state moves the record to state 3, shown as 待付款.
		assertEquals(3, o.getIntValue("orderState"));
		assertEquals("轻洗&衬衫单独洗", o.getString("remark"));
		assertEquals(30, o.getIntValue("price"));
		// Each item's price is the line total (20 for two 衬衫), not the unit price.
		assertEquals("[[\"1\",\"衬衫\",2,20],[\"3\",\"西裤\",1,12]]", items(o));
		assertEquals("衬衫 2 20.0, 西裤 1 12.0, 32.0/30.0", rows(d));
	}

	/**
	 * Keeps only jw_id, name, num and price of each item, in order, so one string comparison
	 * checks the whole list and other keys are ignored.
	 */
	private String items(JSONObject o) {
		JSONArray a = new JSONArray();
		for (Object x : o.getJSONArray("items")) {
			JSONObject it = (JSONObject) x;
			a.add(new JSONArray().fluentAdd(it.get("jw_id")).fluentAdd(it.get("name")).fluentAdd(it.get("num")).fluentAdd(it.get("price")));
		}
		return a.toJSONString();
	}

	@Test
	public void goingBackFromThePriceTableReturnsNothingAndTheNextPickStartsEmpty() {
		OrderDetailActivity d = open("1014", "已接单");
		CloseListActivity c = pick(d, R.id.btn_accept_order);
		tap(closeRow(c, 0), R.id.btn_plus);
		// Back press finishes the picker without an OK result, so the detail screen keeps its
		// state.
		c.onBackPressed();
		assertTrue(c.isFinishing());
		returnFrom(d, c);
		assertEquals("已接单", text(d, R.id.order_state));
		c = pick(d, R.id.btn_accept_order);
		// The second pick starts from zero even though row 0 was raised before backing out.
		assertEquals("0", ((TextView) closeRow(c, 0).findViewById(R.id.tv_close_count)).getText());
		tap(closeRow(c, 1), R.id.btn_plus);
		c.findViewById(R.id.btn_close_ok).performClick();
		returnFrom(d, c);
		assertEquals("T恤 1 8.0, 8.0/8.0", rows(d));
	}

	@Test
	public void unpaidListRowsAreRaisedLoweredAndDeletedWithTheTotals() {
		OrderDetailActivity d = open("1016", "待付款");
		assertEquals("西裤 1 12.0, 牛仔裤 1 15.0, 27.0/27.0", rows(d));
		// img_edit is clicked before the rows' plus, minus and delete buttons are used.
		d.findViewById(R.id.img_edit).performClick();
		tap(row(d, 0), R.id.plus);
		assertEquals("西裤 2 24.0, 牛仔裤 1 15.0, 39.0/39.0", rows(d));
		tap(row(d, 0), R.id.minus);
		// Two minus taps from 2 leave the count at 1, not 0. The totals go back to 27.0.
		tap(row(d, 0), R.id.minus);
		assertEquals("西裤 1 12.0, 牛仔裤 1 15.0, 27.0/27.0", rows(d));
		tap(row(d, 1), R.id.img_delete);
		// Delete only asks first. The row goes once the dialog is confirmed.
		confirm();
		assertEquals("西裤 1 12.0, 12.0/12.0", rows(d));
		d.findViewById(R.id.btn_accept_order).performClick();
		waitUntil(() -> text(d, R.id.order_state).equals("待付款"));
		JSONObject o = backend.order(SHOP, "1016");
		assertEquals("[[\"3\",\"西裤\",1,12]]", items(o));
		// No discount was set, so the submitted price follows the list total of 12.
		assertEquals(12, o.getIntValue("price"));
		// The remark is not touched here, so the seeded one is sent back unchanged.
		assertEquals("裤脚需缝补", o.getString("remark"));
	}

	@Test
	public void unpaidSubmitRulesRefuseBadLists() {
		OrderDetailActivity d = open("1015", "待付款");
		d.findViewById(R.id.img_edit).performClick();
		// An empty price is refused by the dialog itself. A zero price passes the dialog and is
		// refused only at submit.
		price(d, "");
		assertEquals("价格不能为空", toast());
		price(d, "0");
		d.findViewById(R.id.btn_accept_order).performClick();
		assertEquals("优惠价应大于0", toast());
		price(d, "15");
		((EditText) d.findViewById(R.id.tv_remark)).setText("有 污渍");
		d.findViewById(R.id.btn_accept_order).performClick();
		assertEquals("备注里不能包含空格或换行符", toast());
		// Deleting the only row leaves an empty list, which submit refuses.
		tap(row(d, 0), R.id.img_delete);
		confirm();
		d.findViewById(R.id.btn_accept_order).performClick();
		assertEquals("您还未选择衣物", toast());
		// None of the refused submits reached the backend, so the record still holds its seeded
		// item and price 20.
		JSONObject o = backend.order(SHOP, "1015");
		assertEquals("[[\"1\",\"衬衫\",2,20]]", items(o));
		assertEquals(20, o.getIntValue("price"));
	}

	@Test
	public void paidOrderIsSentBackAndShowsItsPayment() {
		assertEquals("--现金支付", text(open("1019", "已付款"), R.id.tv_payment));
		OrderDetailActivity d = open("1017", "已付款");
		assertEquals("--支付宝支付", text(d, R.id.tv_payment));
		// A paid order offers no cancel, and its main button becomes 送回.
		assertEquals(View.GONE, d.findViewById(R.id.cancel_order).getVisibility());
		assertEquals("送回", text(d, R.id.btn_accept_order));
		d.findViewById(R.id.btn_accept_order).performClick();
		waitUntil(() -> text(d, R.id.order_state).equals("已送回"));
		// Sending back moves the record to state 5, and the screen sets RESULT_OK.
		assertEquals(5, backend.order(SHOP, "1017").getIntValue("orderState"));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
	}

	@Test
	public void sentSignedAndCancelledOrdersShowTheirStateWithoutActions() {
		// Each pair is an order id and its expected state label. In none of these states are the
		// action bar or the cancel link shown.
		String[][] cases = { { "1028", "已送回" }, { "1030", "已签收" }, { "1033", "已取消" } };
		for (String[] k : cases) {
			OrderDetailActivity d = open(k[0], k[1]);
			// The screen draws one row per item in the backend record.
			assertEquals(backend.order(SHOP, k[0]).getJSONArray("items").size(), ((ViewGroup) d.findViewById(R.id.ll_cloth_list)).getChildCount());
			assertEquals(View.GONE, d.findViewById(R.id.rl_button).getVisibility());
			assertEquals(View.GONE, d.findViewById(R.id.cancel_order).getVisibility());
		}
	}

	@Test
	public void cancellingAfterConfirmMovesToSevenAndHidesTheActions() {
		OrderDetailActivity d = open("1002", "已下单");
		d.findViewById(R.id.cancel_order).performClick();
		confirm();
		// The cancel reply arrives asynchronously, so the wait is on its toast before the record
		// is read.
		waitUntil(() -> "订单取消成功".equals(toast()));
		assertEquals(7, backend.order(SHOP, "1002").getIntValue("orderState"));
		assertEquals("已取消", text(d, R.id.order_state));
		assertEquals(View.GONE, d.findViewById(R.id.rl_button).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.cancel_order).getVisibility());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
	}

	@Test
	public void refusedChangeLeavesTheScreenAndResult() {
		OrderDetailActivity d = open("1003", "已下单");
		// The live record is moved to state 7 behind the screen, so the accept request is refused.
		backend.order(SHOP, "1003").put("orderState", 7);
		d.findViewById(R.id.btn_accept_order).performClick();
		waitUntil(() -> "提交失败".equals(toast()));
		assertEquals(7, backend.order(SHOP, "1003").getIntValue("orderState"));
		assertEquals("已下单", text(d, R.id.order_state));
		// On refusal, the label, the result code and the broadcasts all stay as they were.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
		assertTrue(shadowOf((Application) app()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void phoneIconDialsTheOrdersCustomer() {
		OrderDetailActivity d = open("1035", "已评价");
		d.findViewById(R.id.phone).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial Uri is "tel:" plus the order's userId.
		assertEquals("tel:" + backend.order(SHOP, "1035").getString("userId"), call.getDataString());
	}

	@Test
	public void ratedOrderShowsItsThreeRatingsAndComment() {
		OrderDetailActivity d = open("1035", "已评价");
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_comment).getVisibility());
		float[] r = { ((RatingBar) d.findViewById(R.id.RatingBar01)).getRating(), ((RatingBar) d.findViewById(R.id.RatingBar02)).getRating(), ((RatingBar) d.findViewById(R.id.RatingBar03)).getRating() };
		// The three RatingBars are read in order 01 to 03 and compared as one array string.
		assertEquals("[5.0, 5.0, 4.0]", Arrays.toString(r));
		assertEquals("洗得很干净", text(d, R.id.comment));
		assertEquals(View.GONE, d.findViewById(R.id.rl_button).getVisibility());
	}
}
