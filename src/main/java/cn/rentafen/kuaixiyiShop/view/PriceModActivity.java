/*
 * Edits one existing price entry, which arrives in the launching intent as a serialized ClosePrice
 * under "price". The first spinner is filled from the static categoryList, which this screen reads
 * but does not fill, and is preselected by matching the price's kind by name. Both spinners are
 * then locked. loadFirstSubCategory fetches the matching subcategories, caches them in
 * subCategoryList, builds the second spinner's adapter and preselects the price's subcategory by
 * name. The OK button sends the chosen category ids and the edited price to the server, and the
 * screen closes when the reply's ret is "0".
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.CategoryAdapter;
import cn.rentafen.kuaixiyiShop.bean.Category;
import cn.rentafen.kuaixiyiShop.bean.ClosePrice;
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

public class PriceModActivity extends Activity {

	private Button button_ok;
	private EditText price_value;
	private Spinner category1;
	private Spinner category2;

	/**
	 * Static, so the lists outlive this activity. categoryList must already hold the top-level
	 * categories when this screen opens. subCategoryList caches each fetched subcategory list by
	 * parent id, so a repeat lookup in loadSubCategory skips the network.
	 */
	public static List<Category> categoryList = new ArrayList<Category>();
	public static Map<String, List<Category>> subCategoryList = new HashMap<String, List<Category>>();
	/**
	 * Static so that the listeners and asynchronous callbacks can read the price being edited;
	 * every onCreate replaces it.
	 */
	private static ClosePrice price;

	/**
	 * Stays null until the first subcategory response arrives. While it is null, loadSubCategory
	 * does nothing.
	 */
	private CategoryAdapter subCategoryAdapter;
	private LinearLayout btn_goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_price_mod);

		ActivityManager.getInstance().addActivity(this);

		btn_goback = (LinearLayout) this.findViewById(R.id.btn_goback);
		btn_goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PriceModActivity.this.finish();
				overridePendingTransition(R.anim.new_dync_in_from_right,
						R.anim.new_dync_out_to_left);
			}
		});

		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// Empty if no user id was saved, and then sent as an empty shopId in every request below.
		final String userId = sp.getString("userid", "");

		Intent intent = getIntent();
		// getExtras() is not checked for null, so this screen must be started with an intent that
		// carries the "price" extra.
		PriceModActivity.price = (ClosePrice) intent.getExtras()
				.getSerializable("price");

		// Linear search by name. If categoryList is empty or no name equals the price's kind,
		// position stays 0 and firstCategoryId stays empty. Example: with names [Shirts, Coats]
		// and kind "Coats", position becomes 1 and firstCategoryId becomes the id of Coats.
		int position = 0;
		String firstCategoryId = "";
		for (int i = 0; i < categoryList.size(); i++) {
			if (price.getKind().equals(categoryList.get(i).getCategoryName())) {
				position = i;
				firstCategoryId = categoryList.get(i).getCategoryId();
				break;
			}
		}

		// The request starts before category2 is looked up further down. Its callback uses
		// category2, so it relies on the response arriving after onCreate has finished.
		loadFirstSubCategory(userId, firstCategoryId);

		category1 = (Spinner) this.findViewById(R.id.category1);
		CategoryAdapter adapter = new CategoryAdapter(PriceModActivity.this,
				this.categoryList, false);
		category1.setAdapter(adapter);
		category1.setSelection(position);
		// Disabled, so the category of an existing price cannot be changed here. Any selection
		// event that reaches the listener before the first subcategory response is ignored by
		// loadSubCategory.
		category1.setEnabled(false);
		category1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the adapter's item id as text. The cache key and parentId used here
				// therefore come from CategoryAdapter's item ids, not from getCategoryId.
				loadSubCategory(userId, String.valueOf(id));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		category2 = (Spinner) this.findViewById(R.id.category2);
		category2.setEnabled(false);

		price_value = (EditText) this.findViewById(R.id.price_value);
		price_value.setText(price.getPrice());

		button_ok = (Button) this.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				PromptManager.showProgressDialog(PriceModActivity.this,
						"提交数据中");
				FinalHttp fh = new FinalHttp();
				// Sends the selected item ids of both spinners and the price text exactly as
				// typed. The progress dialog opened above is closed in both callbacks.
				fh.get(GloableParams.HOST + "price/addPrice.do?shopId=" + userId
						+ "&jwId=" + price.getJwId() + "&aType="
						+ category1.getSelectedItemId() + "&sType="
						+ category2.getSelectedItemId() + "&price="
						+ price_value.getText(), new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						PromptManager.closeProgressDialog();

						try {
							JSONObject jsonObject = new JSONObject(t); // 转换为JSON对象
							if (jsonObject != null) {
								String num = jsonObject.getString("ret");
								// Only a ret of "0" closes the screen with the slide animation.
								// Any other ret keeps the form open and shows a failure toast. A
								// reply that is not JSON or lacks "ret" is only logged.
								if (num.equals("0")) {
									PriceModActivity.this.finish();
									overridePendingTransition(
											R.anim.new_dync_in_from_right,
											R.anim.new_dync_out_to_left);
								} else {
									Toast.makeText(PriceModActivity.this,
											"提交失败", Toast.LENGTH_SHORT).show();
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
			}
		});
	}

	/**
	 * Called once, from onCreate, for the top-level category of the price being edited.
	 */
	private void loadFirstSubCategory(String userId, final String categoryId) {
		FinalHttp fh = new FinalHttp();
		fh.get(GloableParams.HOST + "/category/sCategory.do?shopId=" + userId
				+ "&parentId=" + categoryId, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();

				try {
					JSONObject jsonObject = new JSONObject(t); // 转换为JSON对象
					if (jsonObject != null) {
						String num = jsonObject.getString("ret");
						if (num.equals("0")) {

							String usersList = jsonObject.getString("data");
							List<Category> tempCategoryList = JSON
									.parseArray(usersList, Category.class);

							PriceModActivity.subCategoryList.put(categoryId,
									tempCategoryList);

							subCategoryAdapter = new CategoryAdapter(
									PriceModActivity.this, tempCategoryList,
									true);

							category2.setAdapter(subCategoryAdapter);

							// Falls back to the first subcategory when the price's subcategory
							// name is not in the returned list. An empty list also leaves position
							// at 0.
							int position = 0;
							for (int i = 0; i < tempCategoryList.size(); i++) {
								if (price.getSName().equals(
										tempCategoryList.get(i)
												.getCategoryName())) {
									position = i;
									break;
								}
							}

							category2.setSelection(position);

						} else {
							Toast.makeText(PriceModActivity.this, "稍后在试",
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
			}
		});
	}

	/**
	 * Swaps the second spinner's data for the given parent id. It uses the cached list when one
	 * exists, and otherwise fetches and caches it first. It assigns the adapter's list field
	 * directly and refreshes the existing adapter instead of building a new one.
	 */
	private void loadSubCategory(String userId, final String categoryId) {
		if (subCategoryAdapter != null) {
			if (subCategoryList.containsKey(categoryId)) {
				subCategoryAdapter.categoryList = subCategoryList
						.get(categoryId);
				subCategoryAdapter.notifyDataSetChanged();
			} else {
				FinalHttp fh = new FinalHttp();
				fh.get(GloableParams.HOST
						+ "/category/sCategory.do?shopId=" + userId
						+ "&parentId=" + categoryId,
						new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								PromptManager.closeProgressDialog();

								try {
									JSONObject jsonObject = new JSONObject(t); // 转换为JSON对象
									if (jsonObject != null) {
										String num = jsonObject.getString("ret");
										if (num.equals("0")) {

											String usersList = jsonObject
													.getString("data");
											List<Category> tempCategoryList = JSON
													.parseArray(usersList,
															Category.class);

											subCategoryList.put(categoryId,
													tempCategoryList);

											subCategoryAdapter.categoryList = subCategoryList
													.get(categoryId);
											subCategoryAdapter
													.notifyDataSetChanged();

										} else {
											Toast.makeText(PriceModActivity.this, "稍后在试",
													Toast.LENGTH_SHORT).show();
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
			}
		}
	}
}
