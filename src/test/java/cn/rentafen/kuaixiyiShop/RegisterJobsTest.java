/*
 * Covers shop registration end to end. LoginActivity collects the shop's details, UploadActivity
 * takes three images plus account text and posts them, and the new shop then signs in and appears
 * on the 我的 tab. The user's choice in the source dialog is played by upload(). answer() plays the
 * external app that writes a small PNG and returns a result. The @Before hook prepares the media
 * scanner that the camera path uses. The remaining tests cover UploadActivity's submit checks,
 * location delivery, price editing and MultiTextView's coloured span.
 */
package cn.rentafen.kuaixiyiShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.rentafen.kuaixiyiShop.bean.Category;
import cn.rentafen.kuaixiyiShop.bean.ClosePrice;
import cn.rentafen.kuaixiyiShop.customview.MultiTextView;
import cn.rentafen.kuaixiyiShop.fragment.Main01Activity;
import cn.rentafen.kuaixiyiShop.fragment.MainActivity;
import cn.rentafen.kuaixiyiShop.view.LoginActivity;
import cn.rentafen.kuaixiyiShop.view.PriceModActivity;
import cn.rentafen.kuaixiyiShop.view.UploadActivity;

public class RegisterJobsTest extends JobHarness {
	/**
	 * Phone that registerThenSignIn registers and then signs in with. backend.shop(NEW) reads the
	 * record it creates.
	 */
	private static final String NEW = "13700000000";

	@Before
	public void cameraNeedsMediaScanner() {
		mediaScanner();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps an upload button, picks 拍照 (camera) or 从手机相册选择, and answers with an image file. */
	private void upload(Activity a, int button, boolean camera) throws Exception {
		a.findViewById(button).performClick();
		// Dialog item 0 is the camera and item 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
		// The camera is answered by writing to the Uri in its EXTRA_OUTPUT extra. The gallery is
		// answered with a data Uri instead.
		answer(a, camera ? MediaStore.EXTRA_OUTPUT : null);
		if (button == R.id.upload_pic) {
			// The shop picture needs one more answered step, which writes to the file named by
			// that activity's "output" extra.
			answer(a, "output");
		}
		// Upload is asynchronous. The button's label changing to 上传成功 marks it as done.
		waitUntil(() -> "上传成功".equals(((Button) a.findViewById(button)).getText().toString()));
	}

	/** Plays the camera, gallery or crop app: writes an image where out points, or hands back its Uri. */
	private void answer(Activity a, String out) throws Exception {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// out names the extra that holds a file Uri. With null, the image goes to a cache file
		// that is handed back as data.
		File f = out == null ? new File(app().getCacheDir(), "pick.png") : new File(((Uri) r.intent.getParcelableExtra(out)).getPath());
		// Creates the target directory so FileOutputStream does not fail on a missing path.
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// Only the gallery answer carries result data. The camera and crop answers rely on the
		// file already written.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, out == null ? new Intent().setData(Uri.fromFile(f)) : null);
	}

	private void locate(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling delivers the simulated fix to the app's location listener.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String submit(Activity a) {
		a.findViewById(R.id.upload_ok).performClick();
		// Returns the latest toast's text, which is the refusal the click raised if there was one.
		return toast();
	}

	@Test
	public void registerThenSignIn() throws Exception {
		// Clearing "config" makes the registered flag start out false.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
		locate(31.5, 121.25);
		LoginActivity login = start(LoginActivity.class);
		String[] v = { NEW, "张三", "干净洗衣", "上海", "上海市", "浦东新区", "世纪大道1号" };
		// ids and v are parallel arrays: phone, name, shop name, province, city, district and
		// street address.
		int[] ids = { R.id.et_login_phone, R.id.et_login_name, R.id.et_login_shop_name, R.id.et_login_province, R.id.et_login_city, R.id.et_login_district, R.id.et_login_addr };
		for (int i = 0; i < ids.length; i++) {
			type(login, ids[i], v[i]);
		}
		login.findViewById(R.id.btn_register).performClick();
		UploadActivity up = next(login, UploadActivity.class);
		upload(up, R.id.upload_license, true);
		upload(up, R.id.upload_id, false);
		upload(up, R.id.upload_pic, true);
		type(up, R.id.asf_zfb, "zs@example.com");
		type(up, R.id.et_leftMessage, "请尽快审核");
		up.findViewById(R.id.upload_ok).performClick();
		// Waits for a real result dialog rather than the ProgressDialog shown during the post.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		JSONObject s = backend.shop(NEW);
		String[] keys = { "user_name", "name", "province", "city", "District", "dz_content", "alipayAccount", "leftMesssage", "opentime", "closetime", "latitude", "longitude" };
		// No hours were typed, so opentime and closetime arrive as 08:00 and 20:00. The
		// coordinates come from the earlier locate(31.5, 121.25) call and are compared as strings.
		Object[] want = { "张三", "干净洗衣", "上海", "上海市", "浦东新区", "世纪大道1号", "zs@example.com", "请尽快审核", "08:00", "20:00", "31.5", "121.25" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], want[i], s.getString(keys[i]));
		}
		for (String k : new String[] { "businessLicence", "idCardUrl", "shopPic" }) {
			// Each image key must name an image the backend has stored.
			assertNotNull(k, backend.image(s.getString(k)));
		}
		SharedPreferences sp = app().getSharedPreferences("config", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("registered", false));
		assertEquals("08:00-20:00", sp.getString("open_time", "") + "-" + sp.getString("close_time", ""));
		// Confirming the result dialog finishes UploadActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(up::isFinishing);
		login.findViewById(R.id.btn_login).performClick();
		MainActivity main = next(login, MainActivity.class);
		TextView name = (TextView) tab(main, 3).getView().findViewById(R.id.my_name);
		waitUntil(() -> name.getText().toString().equals("张三"));
		assertEquals("干净洗衣 " + NEW + " 世纪大道1号", text(main, R.id.shop_name) + " " + text(main, R.id.my_phone) + " " + text(main, R.id.my_address));
	}

	private String text(MainActivity main, int id) {
		return ((TextView) tab(main, 3).getView().findViewById(id)).getText().toString();
	}

	@Test
	public void submitShowsTheFirstFailureOnly() throws Exception {
		// Uses the existing shop SHOP, so the later check can show that no submit reached its
		// record.
		Intent i = new Intent(app(), UploadActivity.class).putExtra("userid", SHOP);
		ActivityController<UploadActivity> c = Robolectric.buildActivity(UploadActivity.class, i).setup();
		UploadActivity up = c.get();
		type(up, R.id.et_leftMessage, "a b");
		// Both fields are invalid here, yet only the missing Alipay account is reported.
		assertEquals("支付宝账号不能为空", submit(up));
		type(up, R.id.asf_zfb, "a b");
		assertEquals("您输入的支付宝账号不能包含空格", submit(up));
		type(up, R.id.asf_zfb, "ab");
		assertEquals("您输入的留言不能包含空格", submit(up));
		type(up, R.id.et_leftMessage, "");
		assertEquals("请上传营业执照", submit(up));
		upload(up, R.id.upload_license, false);
		assertEquals("请上传身份证", submit(up));
		upload(up, R.id.upload_id, true);
		assertEquals("请上传店铺图片", submit(up));
		// Every submit was refused, so alipayAccount is still unset.
		assertNull(backend.shop(SHOP).get("alipayAccount"));
		// The screen is built again while the crop app is open, and the crop comes back cancelled.
		up.findViewById(R.id.upload_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		answer(up, null);
		assertEquals("com.android.camera.action.CROP", shadowOf(up).peekNextStartedActivityForResult().intent.getAction());
		// Recreation replaces the activity that started the crop. The cancelled result then goes
		// to the new instance.
		c.recreate();
		int shown = ShadowToast.shownToastCount();
		shadowOf(c.get()).callOnActivityResult(9, Activity.RESULT_CANCELED, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The cancelled crop must not show any toast.
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void locationFixReachesTheApp() {
		locate(30.25, 120.5);
		// mLastLocation holds the fix that locate() delivered.
		Location l = MyApplication.getInstance().mLastLocation;
		assertEquals(30.25, l.getLatitude(), 0);
		assertEquals(120.5, l.getLongitude(), 0);
	}

	@Test
	public void main01ShowsCategoryAccountItem() {
		Main01Activity a = start(Main01Activity.class);
		assertTrue(a.findViewById(R.id.tv_item_name) instanceof TextView && a.findViewById(R.id.tv_item_price) instanceof TextView);
	}

	@Test
	public void priceModChangesThePrice() {
		// categoryList is static, so it is cleared first to keep earlier tests' entries out.
		PriceModActivity.categoryList.clear();
		PriceModActivity.categoryList.addAll(JSON.parseArray(backend.categories().toJSONString(), Category.class));
		ClosePrice p = JSON.toJavaObject(backend.prices(SHOP).getJSONObject(0), ClosePrice.class);
		PriceModActivity a = start(PriceModActivity.class, new Intent(app(), PriceModActivity.class).putExtra("price", p));
		assertEquals(p.getPrice(), ((EditText) a.findViewById(R.id.price_value)).getText().toString());
		Spinner sub = (Spinner) a.findViewById(R.id.category2);
		// The sub-category spinner fills later, so the wait is for a selection.
		waitUntil(() -> sub.getSelectedItem() != null);
		assertEquals(p.getSName(), ((Category) sub.getSelectedItem()).getCategoryName());
		type(a, R.id.price_value, "23");
		a.findViewById(R.id.button_ok).performClick();
		waitUntil(a::isFinishing);
		JSONObject e = backend.prices(SHOP).getJSONObject(0);
		// Only the price changes, and s_Id shows the same entry was edited.
		assertEquals("23 " + p.getS_Id(), e.getString("price") + " " + e.getString("s_Id"));
	}

	@Test
	public void multiTextViewColoursTheEnd() {
		MultiTextView v = new MultiTextView(app());
		// Yields "axyz". The yellow span covers offsets 1 to 3, which is "xy", and the second
		// argument does not appear in the text.
		v.setTextStyle("a", "b", "xyz");
		Spanned t = (Spanned) v.getText();
		ForegroundColorSpan[] spans = t.getSpans(0, t.length(), ForegroundColorSpan.class);
		assertEquals("axyz", t.toString());
		assertEquals(1, spans.length);
		assertEquals(app().getResources().getColor(R.color.yellow), spans[0].getForegroundColor());
		assertEquals("1-3", t.getSpanStart(spans[0]) + "-" + t.getSpanEnd(spans[0]));
	}
}
