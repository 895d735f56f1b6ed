/*
 * Drives the 我的 tab of MainActivity and the account, withdrawal, card, shop-hours, shop-photo and
 * feedback screens against the per-test backend, then checks both what the screens show and what
 * the backend recorded. A test either starts a screen directly or clicks a row and follows the
 * started Intent with next. Replies are awaited with waitUntil, dialogs with dialog and pictures
 * with shows. Camera, gallery and crop apps are played by the test itself: it writes a picture
 * where the Intent asks and hands back a result with receiveResult.
 */
package cn.rentafen.kuaixiyiShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.rentafen.kuaixiyiShop.bean.CashInfo;
import cn.rentafen.kuaixiyiShop.bean.NetUrl;
import cn.rentafen.kuaixiyiShop.fragment.MainActivity;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.view.AccountManageActivity;
import cn.rentafen.kuaixiyiShop.view.CardAddActivity;
import cn.rentafen.kuaixiyiShop.view.CardManageActivity;
import cn.rentafen.kuaixiyiShop.view.CashDetailActivity;
import cn.rentafen.kuaixiyiShop.view.CashGetActivity;
import cn.rentafen.kuaixiyiShop.view.MerchantManageActivity;
import cn.rentafen.kuaixiyiShop.view.MyRewardActivity;
import cn.rentafen.kuaixiyiShop.view.RetroactionActivity;

/** The 我的 tab and the screens it opens. */
public class MineJobsTest extends JobHarness {
	/**
	 * Set only by mine(), so tests that use it or tab(main, …) must call mine() first.
	 */
	private MainActivity main;

	@Test
	public void mineTabShowsShopAndOpensItsScreens() {
		View v = mine();
		// mine() has already waited for the name to load, so these fields are filled by the same
		// reply.
		assertEquals("快洗店", text(v, R.id.shop_name));
		assertEquals(SHOP, text(v, R.id.my_phone));
		assertEquals("北京市海淀区中关村大街1号", text(v, R.id.my_address));
		SharedPreferences sp = app().getSharedPreferences("config", 0);
		// Opening hours are checked in the "config" preferences (the same file signIn writes
		// userid to) rather than on screen, joined as open-close.
		assertEquals("08:00-21:00", sp.getString("open_time", "") + "-" + sp.getString("close_time", ""));
		shows((ImageView) v.findViewById(R.id.mImage), 0xffff8c00);
		// Parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.account_layout, R.id.reward_layout, R.id.shop_layout, R.id.opinion_layout };
		Class<?>[] screens = { AccountManageActivity.class, MyRewardActivity.class, MerchantManageActivity.class, RetroactionActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(v, rows[i]);
			// getNextStartedActivity removes the Intent it returns, so each click is checked
			// against its own Intent only.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void avatarPickedIsCroppedUploadedAndShown() throws IOException {
		View v = mine();
		// The avatar opens a two-item chooser; item 1 is the gallery, item 0 the camera.
		click(v, R.id.ll_show_image);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拍照,从手机相册选择", d.getListView().getAdapter().getItem(0) + "," + d.getListView().getAdapter().getItem(1));
		shadowOf(d).clickOnItem(1);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A gallery's content Uri, whose provider gives the path as _data after other columns; that crop is cancelled.
		mediaScanner();
		File picked = picture(new File(app().getCacheDir(), "pick.png"), 800, Color.BLUE);
		// The Uri's path is the file's path, so MediaScanner.query hands it back as _data in the
		// third column.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media" + picked.getPath())));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// After the cancelled crop the same pick request is answered again, now with a plain file
		// Uri.
		shadowOf(main).receiveResult(crop, Activity.RESULT_CANCELED, null);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's input must be a real file on disk.
		assertTrue(new File(crop.getData().getPath()).isFile());
		// Plays the crop app: a 250-pixel picture is written to the Uri given as "output".
		picture(new File(((Uri) crop.getParcelableExtra("output")).getPath()), 250, Color.BLUE);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
		// The "提交成功" toast marks the end of the upload.
		waitUntil(() -> "提交成功".equals(toast()));
		// The backend keeps the uploaded bytes under the key stored as the shop's shopPic.
		assertTrue(backend.image(backend.shop(SHOP).getString("shopPic")).length > 0);
		shows((ImageView) tab(main, 3).getView().findViewById(R.id.mImage), Color.BLUE);
	}

	@Test
	public void accountShowsHolderAndBalanceAndOpensItsScreens() {
		click(mine(), R.id.account_layout);
		// next pops the Intent the row click queued and starts that activity.
		AccountManageActivity acc = next(main, AccountManageActivity.class);
		// The balance is compared in BigDecimal's plain form; a balance of 120.5 must read
		// "120.5".
		waitUntil(() -> text(acc, R.id.tv_avail_cash).equals(backend.balance(SHOP).toPlainString()));
		assertEquals("李明", text(acc, R.id.tv_card_name));
		click(acc, R.id.btn_cash_detail);
		next(acc, CashDetailActivity.class);
		// The detail screen's Intent was popped above, so the card click's Intent is the next one.
		click(acc, R.id.btn_bank_card);
		assertEquals("李明", text(next(acc, CardManageActivity.class), R.id.tv_card_name));
	}

	@Test
	public void withdrawalIsConfirmedRecordedAndBalanceReloads() {
		AccountManageActivity acc = start(AccountManageActivity.class);
		BigDecimal before = backend.balance(SHOP);
		waitUntil(() -> text(acc, R.id.tv_avail_cash).equals(before.toPlainString()));
		click(acc, R.id.btn_get_cash);
		CashGetActivity cash = next(acc, CashGetActivity.class);
		// This screen shows the balance as a double's text, unlike the account screen: a
		// BigDecimal of 100 must read "100.0" here but "100" there.
		waitUntil(() -> text(cash, R.id.tv_avail_cash).equals(before.doubleValue() + ""));
		assertEquals("李明 中国工商银行 6222020200112233445", text(cash, R.id.tv_card_name) + " " + text(cash, R.id.tv_bank_name) + " " + text(cash, R.id.tv_card_no));
		type(cash, R.id.et_get_amount, "10");
		click(cash, R.id.btn_get_cash);
		// Two dialogs in turn: a confirmation, then a result titled 提现; the backend is checked
		// while the result dialog is still open.
		ok(dialog("确认提现"));
		AlertDialog done = dialog("提现");
		// The new record is expected first in the backend's list.
		assertEquals("10", backend.withdrawals(SHOP).getJSONObject(0).getString("amount"));
		ok(done);
		assertTrue(cash.isFinishing());
		// The started activity's result is handed back to acc by hand, with cash's own Intent,
		// result code and result Intent.
		shadowOf(acc).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
		// The balance must reload as before minus ten: 100 becomes "90".
		waitUntil(() -> text(acc, R.id.tv_avail_cash).equals(before.subtract(BigDecimal.TEN).toPlainString()));
	}

	@Test
	public void withdrawalAmountRules() {
		// Started directly, with the holder's name passed as the "name" extra.
		CashGetActivity cash = start(CashGetActivity.class, new Intent(app(), CashGetActivity.class).putExtra("name", "李明"));
		BigDecimal balance = backend.balance(SHOP);
		waitUntil(() -> text(cash, R.id.tv_avail_cash).equals(balance.doubleValue() + ""));
		// Each row pairs an entry with the toast it must raise; "0", "000" and "0." are all zero,
		// and the last entry is the balance plus one.
		String[][] cases = { { "", "请先输入需提现金额" }, { "0", "您输入的提现金额要大于0" }, { "000", "您输入的提现金额要大于0" }, { "0.", "您输入的提现金额要大于0" },
				{ balance.add(BigDecimal.ONE).toPlainString(), "您输入的金额不能大于可提现金额，请重新输入" } };
		for (String[] c : cases) {
			type(cash, R.id.et_get_amount, c[0]);
			click(cash, R.id.btn_get_cash);
			assertEquals(c[0], c[1], toast());
			assertFalse(c[0], ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
		// None of the refused entries reached the backend, so only the seed's two withdrawals
		// remain.
		assertEquals(2, backend.withdrawals(SHOP).size());
	}

	@Test
	public void withdrawalsListedWithTotalAndByDateRange() {
		CashDetailActivity a = start(CashDetailActivity.class);
		// The seed's two withdrawals total 80.0, the first listed being 50.0, so the other is
		// 30.0.
		waitUntil(() -> text(a, R.id.tv_amount_total).equals("80.0元"));
		ListView lv = (ListView) a.findViewById(R.id.lv_cash_detail);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(50.0, ((CashInfo) lv.getAdapter().getItem(0)).getAmount(), 0);
		// Switches to the date-range view before choosing a start date.
		click(a, R.id.time_amount);
		click(a, R.id.ll_start_time);
		Dialog d = ShadowDialog.getLatestDialog();
		LocalDate from = LocalDate.now().minusDays(5);
		((DatePicker) d.findViewById(R.id.birth_date_picker)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
		click(d.getWindow().getDecorView(), R.id.birth_confirm);
		// The chosen date is shown as yyyy-MM-dd, which LocalDate.toString also gives.
		assertEquals(from.toString(), text(a, R.id.tv_start_time));
		click(a, R.id.bn_ensure_time);
		// From five days ago only the 50.0 withdrawal falls in range.
		waitUntil(() -> text(a, R.id.tv_amount_bytime).equals("50.0元"));
	}

	@Test
	public void aWithdrawalPageThatFailsIsAskedForAgain() {
		// Ten copies of the second record are appended, giving twelve; the first page is expected
		// to hold ten.
		for (int i = 0; i < 10; i++) {
			backend.withdrawals(SHOP).add(backend.withdrawals(SHOP).getJSONObject(1).clone());
		}
		CashDetailActivity a = start(CashDetailActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_cash_detail);
		waitUntil(() -> lv.getAdapter().getCount() == 10);
		// Pointing the host under "down/" makes the next page's request fail.
		GloableParams.HOST = backend.baseUrl() + "down/";
		// Reaching the last row asks for the next page.
		scroll(lv, 9);
		waitUntil(() -> "请稍后再试".equals(toast()));
		GloableParams.HOST = backend.baseUrl();
		scroll(lv, 0);
		// Scrolling back up and down again asks again for the page that failed, which brings in
		// the last two records.
		scroll(lv, 9);
		waitUntil(() -> lv.getAdapter().getCount() == 12);
	}

	private static void scroll(ListView lv, int position) {
		// The scroll is animated; idling three seconds of looper time lets it finish and the
		// list's scroll handling run.
		lv.smoothScrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void noWithdrawalsSaysSo() {
		// An empty list must bring the 您还没有提现记录 toast.
		backend.withdrawals(SHOP).clear();
		start(CashDetailActivity.class);
		waitUntil(() -> "您还没有提现记录".equals(toast()));
	}

	@Test
	public void cardShownAndReplaced() {
		CardManageActivity cm = start(CardManageActivity.class, new Intent(app(), CardManageActivity.class).putExtra("name", "李明"));
		waitUntil(() -> text(cm, R.id.tv_card_no).equals("6222020200112233445"));
		assertEquals("中国工商银行中关村支行", text(cm, R.id.tv_bank_name));
		click(cm, R.id.btn_change_card);
		CardAddActivity add = next(cm, CardAddActivity.class);
		click(add, R.id.btn_search_bank);
		// Item 3 of the bank chooser is expected to be 中国建设银行 and to fill the bank field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("中国建设银行", text(add, R.id.et_bank_name));
		// A null bank leaves the chosen name in place.
		fillCard(add, null, "海淀支行", "6227000011112222", "6227000011112222");
		// Accepting the 上传资料 dialog sends the card and finishes the screen.
		ok(dialog("上传资料"));
		assertTrue(add.isFinishing());
		JSONObject card = backend.shop(SHOP).getJSONObject("card");
		// The holder name is the one passed as the "name" extra.
		assertEquals("李明 中国建设银行 海淀支行 6227000011112222", card.getString("card_name") + " " + card.getString("bank_name") + " " + card.getString("branch_name") + " " + card.getString("card_no"));
	}

	@Test
	public void cardFormRules() {
		CardAddActivity add = start(CardAddActivity.class, new Intent(app(), CardAddActivity.class).putExtra("name", "李明"));
		// Each row: bank, branch, number, repeated number, expected toast; blank bank, blank
		// branch, a space in either name, and unequal numbers are each refused.
		String[][] cases = { { "", "支行", "1", "1", "请填写或检索银行名称" }, { "中国银行", "", "1", "1", "请将资料填写完整" },
				{ "中国 银行", "支行", "1", "1", "您输入的银行名称不能包含空格" }, { "中国银行", "海淀 支行", "1", "1", "您输入的开户行名称不能包含空格" },
				{ "中国银行", "支行", "1", "2", "您两次输入的账号不一致，请检查" } };
		for (String[] c : cases) {
			fillCard(add, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], toast());
		}
		// No refused form opened a dialog, and the seed card is unchanged.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("6222020200112233445", backend.shop(SHOP).getJSONObject("card").getString("card_no"));
	}

	@Test
	public void openingHoursChangedSavedAndCancelled() {
		MerchantManageActivity m = merchant();
		waitUntil(() -> text(m, R.id.tv_start).equals("08:00") && text(m, R.id.tv_end).equals("21:00"));
		// The same button reads 修改 while viewing and 保存 while editing; the first click enters
		// editing.
		click(m, R.id.tv_change_time);
		assertEquals("保存", text(m, R.id.tv_change_time));
		pickTime(m, R.id.tv_start, 9, 30);
		pickTime(m, R.id.tv_end, 20, 15);
		click(m, R.id.tv_change_time);
		waitUntil(() -> "营业时间修改成功".equals(toast()));
		// The backend names the fields opentime and closetime.
		assertEquals("09:30-20:15", backend.shop(SHOP).getString("opentime") + "-" + backend.shop(SHOP).getString("closetime"));
		assertEquals("修改", text(m, R.id.tv_change_time));
		click(m, R.id.tv_change_time);
		pickTime(m, R.id.tv_start, 11, 0);
		// Cancel puts back the last saved time and sends nothing.
		click(m, R.id.tv_cancel);
		assertEquals("09:30", text(m, R.id.tv_start));
		assertEquals("09:30", backend.shop(SHOP).getString("opentime"));
	}

	@Test
	public void photoPickedForEmptySlotIsUploadedThere() throws IOException {
		MerchantManageActivity m = merchant();
		// The photo grid is wrapped by the pull-to-refresh view; getRefreshableView gives the
		// inner GridView.
		GridView g = ((PullToRefreshGridView) m.findViewById(R.id.photo_gridview)).getRefreshableView();
		// Four slots while the seed has two pictures, so slot 2 is the first one showing its add
		// label.
		waitUntil(() -> g.getAdapter() != null && g.getChildCount() == 4);
		assertEquals(View.VISIBLE, g.getChildAt(2).findViewById(R.id.tv_photo_add).getVisibility());
		g.getChildAt(2).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(new File(app().getCacheDir(), "shop.png"), 300, Color.YELLOW))));
		// Upload and grid reload are asynchronous, so the wait needs the backend's third picture,
		// four slots, slot 2 holding that picture's URL, and its image visible.
		waitUntil(() -> backend.pictures(SHOP).size() == 3 && g.getAdapter().getCount() == 4 && g.getChildCount() == 4
				&& backend.pictures(SHOP).getJSONObject(2).getString("url").equals(((NetUrl) g.getAdapter().getItem(2)).getUrl())
				&& g.getChildAt(2).findViewById(R.id.iv_photo).getVisibility() == View.VISIBLE);
		assertEquals(3, backend.pictures(SHOP).getJSONObject(2).getIntValue("iId"));
	}

	@Test
	public void photoTakenForFilledSlotReplacesIt() throws IOException {
		// Registered before the camera is started from this screen.
		mediaScanner();
		MerchantManageActivity m = merchant();
		GridView g = ((PullToRefreshGridView) m.findViewById(R.id.photo_gridview)).getRefreshableView();
		waitUntil(() -> g.getChildCount() == 4);
		String old = backend.pictures(SHOP).getJSONObject(0).getString("url");
		g.getChildAt(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent take = shadowOf(m).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// Plays the camera: the picture is written to the path of EXTRA_OUTPUT, and the result
		// carries no Intent.
		picture(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1000, Color.CYAN);
		shadowOf(m).receiveResult(take, Activity.RESULT_OK, null);
		// The first picture's URL must change on the backend and match slot 0 in the grid.
		waitUntil(() -> !backend.pictures(SHOP).getJSONObject(0).getString("url").equals(old)
				&& backend.pictures(SHOP).getJSONObject(0).getString("url").equals(((NetUrl) g.getAdapter().getItem(0)).getUrl()));
		// Still two pictures: a filled slot is replaced, not added to.
		assertEquals(2, backend.pictures(SHOP).size());
	}

	@Test
	public void feedbackIsStoredAndEmptyIsRefused() {
		RetroactionActivity a = start(RetroactionActivity.class);
		click(a, R.id.btn_retroaction_submit);
		// An empty submission is refused with 参数不正确.
		waitUntil(() -> "参数不正确".equals(toast()));
		type(a, R.id.et_advise, "希望增加夜间取衣");
		click(a, R.id.btn_retroaction_submit);
		waitUntil(() -> "提交成功".equals(toast()));
		// The text box is cleared after a successful submit.
		assertEquals("", text(a, R.id.et_advise));
		assertEquals(1, backend.feedback(SHOP).size());
		assertEquals("希望增加夜间取衣", backend.feedback(SHOP).getJSONObject(0).getString("content"));
	}

	private View mine() {
		main = start(MainActivity.class);
		// Position 3 of the pager is the 我的 tab.
		View v = tab(main, 3).getView();
		// The holder name 李明 arrives from the backend, so this wait covers the tab's load.
		waitUntil(() -> text(v, R.id.my_name).equals("李明"));
		return v;
	}

	private MerchantManageActivity merchant() {
		// Started with an empty extras Bundle rather than none.
		return start(MerchantManageActivity.class, new Intent(app(), MerchantManageActivity.class).putExtras(new Bundle()));
	}

	private void fillCard(CardAddActivity a, String bank, String branch, String no, String confirm) {
		// A null bank skips the field, keeping a bank picked from the chooser.
		if (bank != null) {
			type(a, R.id.et_bank_name, bank);
		}
		type(a, R.id.et_bank_branch, branch);
		type(a, R.id.et_card_no, no);
		type(a, R.id.et_confirm_no, confirm);
		click(a, R.id.btn_upload_info);
	}

	private void pickTime(Activity a, int id, int hour, int minute) {
		click(a, id);
		Dialog d = ShadowDialog.getLatestDialog();
		((TimePicker) d.findViewById(R.id.birth_time_picker)).setHour(hour);
		((TimePicker) d.findViewById(R.id.birth_time_picker)).setMinute(minute);
		click(d.getWindow().getDecorView(), R.id.birth_confirm);
	}

	private AlertDialog dialog(String title) {
		// The title goes through String.valueOf, so a dialog without one reads "null" and never
		// matches.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs work the button's handler posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A one-colour square picture in a file, as a camera, gallery or crop app leaves one. */
	private static File picture(File f, int side, int colour) throws IOException {
		Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Saved as JPEG at quality 90 whatever the file's name; one colour keeps the decoded
			// pixels near it.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Waits until the view shows a picture of about that colour (Volley delivers after 100 ms). */
	private static void shows(ImageView iv, int colour) {
		// Up to fifty rounds, each advancing the looper 100 ms.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
				Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
				int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
				// Accepts a centre pixel whose summed channel distance is under 30: blue 0,0,255
				// read as 2,0,250 scores 7.
				if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour)) + Math.abs(Color.blue(p) - Color.blue(colour)) < 30) {
					return;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("picture not shown");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling lets work posted by the click run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	/**
	 * Sets text only; nothing runs until a button is clicked.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}
}
