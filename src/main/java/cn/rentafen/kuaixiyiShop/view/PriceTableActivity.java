/*
 * Shows the shop's prices as an expandable list grouped by each entry's kind. init opens a
 * progress dialog, loads all prices for the saved user id, groups them in first-seen order and
 * hands the map to PriceTableAdapter. The add button makes sure PriceAddActivity's static
 * categoryList is filled before opening PriceAddActivity, fetching the top-level categories when
 * that list is empty. Back finishes the screen with a slide animation.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.PriceTableAdapter;
import cn.rentafen.kuaixiyiShop.bean.Category;
import cn.rentafen.kuaixiyiShop.bean.ClosePrice;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceTableActivity extends Activity implements OnClickListener {
	private ExpandableListView lv_price;
	private Button button_add;
	private PriceTableAdapter adapter;
	private String userId;

	private String shopId;
	private LinearLayout ll_goback;
	private List<ClosePrice> price;
	/**
	 * Keyed by kind. LinkedHashMap keeps the groups in the order in which each kind first appears
	 * in the response.
	 */
	private Map<String, List<ClosePrice>> priceList;
	private List<String> strKinds;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_price_table);

		ActivityManager.getInstance().addActivity(this);

		init();
	}

	private void init() {
		// Closed by both callbacks of the request below.
		PromptManager.showProgressDialog(PriceTableActivity.this, "数据加载中");
		sp = getSharedPreferences("config", MODE_PRIVATE);
		ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
		lv_price = (ExpandableListView) findViewById(R.id.price_list);
		// Passing null removes the default expand/collapse indicator beside each group.
		lv_price.setGroupIndicator(null);
		button_add = (Button) findViewById(R.id.button_add);

		// 获得界面得数据
		shopId = getIntent().getStringExtra("shopId");
		userId = getIntent().getStringExtra("userId");
		// The request below uses the saved "userid" preference, which is empty if none was saved.
		// This replaces the value read from the intent on the line above.
		userId = sp.getString("userid", "");

		Listener();

		FinalHttp fh = new FinalHttp();
		fh.configTimeout(GloableParams.timeOut);
		String url = GloableParams.HOST
				+ "price/merchantsClientPrice.do?shopId=" + userId;
		LogUtil.myLog("PriceTableActivity", url);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.myLog("PriceTableActivity", t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t); // 转换为JSON对象
					if (jsonObject != null) {
						String num = jsonObject.getString("ret");
						if (num.equals("0")) {

							String priceLists = jsonObject.getString("data");
							List<ClosePrice> list = JSON.parseArray(priceLists,
									ClosePrice.class);
							// init runs once per onCreate, so adapter is null on the first
							// response and the grouping branch runs. The else branch only
							// refreshes an adapter that already exists.
							if (adapter == null) {
								priceList = new LinkedHashMap<String, List<ClosePrice>>();

								// Example: entries with kinds A, B, A in that order give group A
								// holding the first and third entries and group B holding the
								// second.
								for (ClosePrice price : list) {
									String strKind = price.getKind();

									if (priceList.containsKey(strKind)) {
										List<ClosePrice> ll = priceList
												.get(strKind);
										ll.add(price);
									} else {
										List<ClosePrice> ll = new ArrayList<ClosePrice>();
										ll.add(price);
										priceList.put(strKind, ll);
									}
								}
								adapter = new PriceTableAdapter(
										PriceTableActivity.this, priceList);

								lv_price.setAdapter(adapter);

							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// A non-zero ret shows a retry-later toast. A JSONException is only
							// logged, and the list stays empty.
							Toast.makeText(PriceTableActivity.this, "稍后在试",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				PromptManager.closeProgressDialog();
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(PriceTableActivity.this, "请求参数出错",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void Listener() {
		ll_goback.setOnClickListener(this);
		button_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_goback:
			finish();
			overridePendingTransition(R.anim.new_dync_in_from_right,
					R.anim.new_dync_out_to_left);
			break;
		case R.id.button_add:
			// The static list survives between visits, so the category request runs only while the
			// list is empty; once it is filled, later taps open the add screen at once. If the
			// request fails or ret is not "0", the add screen does not open.
			if (PriceAddActivity.categoryList.isEmpty()) {
				SharedPreferences sp = getSharedPreferences("config",
						MODE_PRIVATE);
				String userId = sp.getString("userid", "");

				FinalHttp fh = new FinalHttp();
				String url = GloableParams.HOST
						+ "category/aCategory.do?shopId=" + userId;
				LogUtil.myLog("PriceTableActivity", url);
				fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtil.myLog("PriceTableActivity", t);
						PromptManager.closeProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(t); // 转换为JSON对象
							if (jsonObject != null) {
								String num = jsonObject.getString("ret");
								if (num.equals("0")) {
									String categoryList = jsonObject
											.getString("data");
									List<Category> allCategory = JSON
											.parseArray(categoryList,
													Category.class);

									// Appends the parsed categories to the shared static list that
									// PriceAddActivity reads, and only then opens that screen, so
									// the list is filled before it starts.
									PriceAddActivity.categoryList
											.addAll(allCategory);

									GotoPriceAddActivity();
								} else {
									Toast.makeText(PriceTableActivity.this,
											"稍后在试", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						PromptManager.closeProgressDialog();
						super.onFailure(t, errorNo, strMsg);
					}
				});
			} else {
				GotoPriceAddActivity();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by both paths of the add button: the direct path and the path that runs after the
	 * category fetch.
	 */
	protected void GotoPriceAddActivity() {
		Intent intent = new Intent(PriceTableActivity.this,
				PriceAddActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
