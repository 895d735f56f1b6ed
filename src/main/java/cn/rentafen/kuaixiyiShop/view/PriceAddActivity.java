/*
 * Form for adding a price to a main and sub category pair. The static categoryList must already
 * hold the main categories when the activity starts. Sub-category lists are fetched per parent id
 * and kept in the static subCategoryList map keyed by that id's text. The first spinner drives
 * which sub-category list the second spinner shows, and picking a sub-category copies its price
 * into the input. The OK button sends an addPrice GET and closes the form when ret is "0".
 * firstLoading, subCategoryAdapter and currId coordinate the asynchronous loads with the spinner
 * callbacks.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.CategoryAdapter;
import cn.rentafen.kuaixiyiShop.bean.Category;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both static collections outlive any one instance, so sub-category lists fetched on an earlier
 * visit are reused without a request.
 */
public class PriceAddActivity extends Activity {
	// 主类别列表
	public static List<Category> categoryList = new ArrayList<Category>();
	// 子类别列表
	public static Map<String, List<Category>> subCategoryList = new HashMap<String, List<Category>>();
	// 公共类别选择
	private Spinner category1;
	/**
	 * This spinner has no adapter until the first sub-category list loads successfully.
	 */
	private Spinner category2;
	private EditText price_value;
	private Button button_ok;
	// 子类别
	private CategoryAdapter subCategoryAdapter;
	// 首个子类别列表请求未返回
	private boolean firstLoading;

	// 当前主类别id
	private long currId;

	private TextView title;
	private LinearLayout btn_goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, hence this order.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_price_mod);
		ActivityManager.getInstance().addActivity(this);
		btn_goback = (LinearLayout) findViewById(R.id.btn_goback);
		btn_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText("添加商品");

		SharedPreferences sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Final so the listeners and callbacks below can capture it.
		final String userId = sp.getString("userid", "");

		// categoryList must be non-empty here, otherwise get(0) throws. The first main category's
		// children are requested right away.
		loadFirstSubCategory(userId, categoryList.get(0).getCategoryId());

		category1 = (Spinner) findViewById(R.id.category1);
		CategoryAdapter adapter = new CategoryAdapter(this, categoryList, false);
		category1.setAdapter(adapter);
		// A spinner also reports its initial selection through onItemSelected; while the first
		// load is out, loadSubCategory drops that call.
		category1.setSelection(0);
		category1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item id, turned into text, serves both as the cache key and as
				// parentId.
				loadSubCategory(userId, String.valueOf(id));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		category2 = (Spinner) findViewById(R.id.category2);
		category2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// currId names the parent whose list is shown, so position indexes that cached
				// list. currId changes only once a new list is in place, which keeps the two in
				// step.
				price_value.setText(subCategoryList.get(String.valueOf(currId)).get(position).getPrice());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		price_value = (EditText) findViewById(R.id.price_value);

		button_ok = (Button) findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String price = price_value.getText().toString();
				// Only empty input is rejected. Any other text is sent encoded as one query value.
				if (price.equals("")) {
					price_value.requestFocus();
					Toast.makeText(PriceAddActivity.this, "请输入价格", Toast.LENGTH_SHORT).show();
				} else {
					PromptManager.showProgressDialog(PriceAddActivity.this, "提交数据中");
					FinalHttp fh = new FinalHttp();
					// aType and sType are the selected item ids of the two spinners, and only the
					// price is URL-encoded.
					fh.get(GloableParams.HOST + "price/addPrice.do?shopId=" + userId + "&aType=" + category1.getSelectedItemId() + "&sType=" + category2.getSelectedItemId() + "&price=" + Uri.encode(price), new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							PromptManager.closeProgressDialog();
							try {
								JSONObject jsonObject = new JSONObject(t);
								if (jsonObject != null) {
									String ret = jsonObject.getString("ret");
									// On success the form closes with the same transition as the
									// back button.
									if (ret.equals("0")) {
										finish();
										overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
									} else {
										Toast.makeText(PriceAddActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON shows the same toast as a non-"0"
								// ret.
								Toast.makeText(PriceAddActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							// On failure only the dialog closes, and the form stays filled for
							// another try.
							PromptManager.closeProgressDialog();
							super.onFailure(t, errorNo, strMsg);
						}
					});
				}

			}
		});
	}

	/**
	 * 加载子类别
	 * 
	 * @param userId
	 * @param id
	 */
	private void loadFirstSubCategory(final String userId, final String id) {
		// Set before the request so spinner selections arriving meanwhile cannot start a second
		// first load.
		firstLoading = true;
		FinalHttp fh = new FinalHttp();
		fh.get(GloableParams.HOST + "/category/sCategory.do?shopId=" + userId + "&parentId=" + id, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				firstLoading = false;
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject != null) {
						String ret = jsonObject.getString("ret");
						if (ret.equals("0")) {
							String all = jsonObject.getString("data");

							List<Category> list = JSON.parseArray(all, Category.class);

							// The key is the parent id text, matching the String.valueOf forms
							// used at the spinner listeners.
							subCategoryList.put(id, list);
							// The adapter is built only here. Later lists are swapped into it
							// rather than replacing it.
							subCategoryAdapter = new CategoryAdapter(PriceAddActivity.this, list, true);
							category2.setAdapter(subCategoryAdapter);
							category2.setSelection(0);

							// currId is set last, after the list is shown; id must parse as a
							// long.
							currId = Long.parseLong(id);
						} else {
							Toast.makeText(PriceAddActivity.this, "稍后在试", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(PriceAddActivity.this, "稍后在试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				PromptManager.closeProgressDialog();
				// Cleared on failure so the next main selection starts a first load again.
				firstLoading = false;
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void loadSubCategory(final String userId, final String id) {
		// A null adapter means no list has loaded yet: while the first load is out the selection
		// is dropped, and once it has failed the selection loads its list as the first.
		if (subCategoryAdapter == null) {
			if (!firstLoading) {
				loadFirstSubCategory(userId, id);
			}
		} else {
			// Cache hit: the list is swapped in with no request.
			if (subCategoryList.containsKey(id)) {
				subCategoryAdapter.categoryList = subCategoryList.get(id);
				subCategoryAdapter.notifyDataSetChanged();
				currId = Long.parseLong(id);
			} else {
				// Uncached parent: the previous list stays shown, and currId unchanged, until this
				// response arrives.
				FinalHttp fh = new FinalHttp();
				fh.get(GloableParams.HOST + "/category/sCategory.do?shopId=" + userId + "&parentId=" + id, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						PromptManager.closeProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(t);
							if (jsonObject != null) {
								String ret = jsonObject.getString("ret");
								if (ret.equals("0")) {
									String all = jsonObject.getString("data");

									List<Category> list = JSON.parseArray(all, Category.class);

									subCategoryList.put(id, list);

									subCategoryAdapter.categoryList = subCategoryList.get(id);
									subCategoryAdapter.notifyDataSetChanged();

									currId = Long.parseLong(id);
								} else {
									Toast.makeText(PriceAddActivity.this, "稍后在试", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							// A parse error leaves the shown list and currId unchanged.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Nothing is cached on failure, so selecting the same parent again repeats
						// the request.
						PromptManager.closeProgressDialog();
						super.onFailure(t, errorNo, strMsg);
					}
				});
			}
		}

	}
}
