/*
 * Backs an expandable list of per-shop prices. Each key of a static map of ClosePrice lists is one
 * group, titled by its first entry's kind, and each entry in a group is a child row showing a
 * service name and a price. Child rows carry save and change buttons that send the price to the
 * server's price/addPrice.do with the shop id, the jwId and the entry's two type ids. When the
 * server confirms, the price is recorded in mapPrice so later bindings show it over the entry's
 * own price. The key array maps group positions to map keys and is rebuilt on each
 * notifyDataSetChanged, and deletePrice sends a delete request and then drops the matching local
 * entry.
 */
package cn.rentafen.kuaixiyiShop.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.bean.ClosePrice;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceTableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	private ViewHolder vh;
	private String shopId;
	/**
	 * Static, so every instance shares one map; constructing a new adapter replaces it for all of
	 * them.
	 */
	private static Map<String, List<ClosePrice>> priceList;
	/**
	 * Group positions index this snapshot of the map's keys, in the key set's iteration order;
	 * getGroupCount reads the map size instead, so the two agree only while the keys are unchanged
	 * or notifyDataSetChanged has rebuilt this array.
	 */
	private static String[] array = null;

	public PriceTableAdapter(Context context,
			Map<String, List<ClosePrice>> priceList) {
		this.context = context;
		PriceTableAdapter.priceList = priceList;
		array = priceList.keySet().toArray(new String[0]);
		// Rebuilds the key array on each notifyDataSetChanged, so keys added to or removed from
		// the map reach group positions only after that call.
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				array = PriceTableAdapter.priceList.keySet().toArray(new String[0]);
			}

		};
		registerDataSetObserver(observer);
		// The cast needs an Activity as context; any other Context throws ClassCastException here.
		inflater = ((Activity) context).getLayoutInflater();
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Read once here, so a later change to the stored user id does not reach requests made by
		// this adapter.
		shopId = sp.getString("userid", "");

	}

	@Override
	public int getGroupCount() {
		return priceList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return priceList.get(array[groupPosition]).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	// 组
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.price_table_item, parent, false);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.tv_price_item_name);
		// The title comes from the group's first entry, so each group list must hold at least one
		// entry or get(0) throws IndexOutOfBoundsException; the leading spaces indent the text.
		String t = "     "
				+ priceList.get(array[groupPosition]).get(0).getKind();
		title.setText(t);
		return convertView;
	}

	/**
	 * 得到子item需要关联的数据
	 * 
	 * @param groupPosition
	 *            组
	 * @param childPosition
	 *            子view在组的下标
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Listeners are attached only when a row is first inflated, and recycled rows keep them,
		// so the handlers read their data through view tags instead of the positions captured
		// here.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.price_table_subitem,
					parent, false);
			vh.tv_price_item_name = (TextView) convertView
					.findViewById(R.id.tv_price_item_name);
			vh.tv_price_item_price = (TextView) convertView
					.findViewById(R.id.tv_price_item_price);
			vh.et_price = (EditText) convertView.findViewById(R.id.et_price);
			vh.save = (Button) convertView.findViewById(R.id.save);
			vh.mod = (Button) convertView.findViewById(R.id.mod);
			// Both buttons carry the holder so a handler can reach the row's other views from the
			// clicked view alone.
			vh.mod.setTag(vh);
			vh.save.setTag(vh);

			vh.save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final ViewHolder holder = (ViewHolder) v.getTag();
					// Only an exactly empty field is rejected; a field of spaces passes and is
					// sent as typed.
					if (!holder.et_price.getText().toString().equals("")) {
						// The price text's tag is the entry this row shows now, recycled or not.
						final ClosePrice cp = (ClosePrice) holder.tv_price_item_price.getTag();
						final String jwId = cp.getJwId();
						int aType = cp.getA_Id();
						int sType = cp.getS_Id();
						final String price = holder.et_price.getText()
								.toString();
						PromptManager.showProgressDialog(context, "提交数据中");
						FinalHttp fh = new FinalHttp();
						LogUtil.myLog("PriceTable",
								"url===" + GloableParams.HOST + "price/addPrice.do?shopId=" + shopId
										+ "&jwId=" + jwId + "&aType=" + aType
										+ "&sType=" + sType + "&price=" + price);
						// Worked case: shopId 7, jwId a1, types 2 and 3 and price 12 give HOST +
						// price/addPrice.do?shopId=7&jwId=a1&aType=2&sType=3&price=12.
						fh.get(GloableParams.HOST
								+ "price/addPrice.do?shopId=" + shopId
								+ "&jwId=" + jwId + "&aType=" + aType
								+ "&sType=" + sType + "&price=" + price,
								new AjaxCallBack<String>() {
									@Override
									public void onSuccess(String t) {
										super.onSuccess(t);
										LogUtil.myLog("PriceTable", t);
										// The progress dialog is closed before parsing, so a reply
										// without a ret field still dismisses it; the
										// JSONException is only printed and no toast is shown.
										PromptManager.closeProgressDialog();
										try {
											JSONObject jsonObject = new JSONObject(
													t);
											if (jsonObject != null) {
												if (jsonObject
														.getString("ret")
														.equals("0")) {
													Toast.makeText(context,
															"提交成功", Toast.LENGTH_SHORT).show();
													// On ret "0" the row switches to display mode: price
													// text and change button shown, edit field and save
													// button hidden.
													holder.tv_price_item_price
															.setVisibility(View.VISIBLE);
													holder.et_price
															.setVisibility(View.GONE);
													holder.mod
															.setVisibility(View.VISIBLE);
													holder.save
															.setVisibility(View.GONE);
													holder.tv_price_item_price.setText(price+"￥");
													// Recording the price lets later bindings of this
													// entry show the saved value instead of the one held
													// in the ClosePrice.
													mapPrice.put(jwId, price);
												} else {
													Toast.makeText(context,
															"提交失败", Toast.LENGTH_SHORT).show();
												}
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										// Network failures only close the dialog; the user gets no
										// message.
										PromptManager.closeProgressDialog();
										super.onFailure(t, errorNo, strMsg);
									}

								});
					} else {
						Toast.makeText(context, "请填写价格", Toast.LENGTH_SHORT).show();
					}
				}
			});
			vh.mod.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final ViewHolder holder = (ViewHolder) v.getTag();
					LayoutInflater inflater2 = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View view = inflater2.inflate(
							R.layout.dialog_change_price, null);
					// Not cancelable, so the dialog closes only through confirm or cancel.
					new AlertDialog.Builder(context)
							.setTitle("修改价格")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(view)
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											EditText et = (EditText) view
													.findViewById(R.id.et_price);
											// Spaces are stripped only for this check; an empty or
											// all-space entry closes the dialog without sending
											// anything.
											if (!et.getText().toString()
													.replace(" ", "").equals("")) {
												String jwId = priceList
														.get(array[groupPosition])
														.get(childPosition)
														.getJwId();
												final String price = et
														.getText().toString();

												PromptManager
														.showProgressDialog(
																context,
																"提交数据中");
												FinalHttp fh = new FinalHttp();
												// The entry comes from the row's tag, which the
												// latest binding set, rather than from the positions
												// captured when the row was inflated.
												final ClosePrice price2 = (ClosePrice) holder.tv_price_item_price
														.getTag();
												LogUtil.myLog(
														"ffei",
														GloableParams.HOST
																+ "price/addPrice.do?shopId="
																+ shopId
																+ "&jwId="
																+ price2.getPriceInt()
																+ "&aType="
																+ price2.getA_Id()
																+ "&sType="
																+ price2.getS_Id()
																+ "&price="
																+ price);
												fh.get(
														GloableParams.HOST
																+ "price/addPrice.do?shopId="
																+ shopId
																+ "&jwId="
																+ price2.getJwId()
																+ "&aType="
																+ price2.getA_Id()
																+ "&sType="
																+ price2.getS_Id()
																+ "&price="
																+ price,
														new AjaxCallBack<String>() {
															@Override
															public void onSuccess(
																	String t) {
																super.onSuccess(t);
																LogUtil.myLog(
																		"ffei",
																		t);
																PromptManager
																		.closeProgressDialog();
																try {
																	JSONObject jsonObject = new JSONObject(
																			t);
																	if (jsonObject != null) {
																		if (jsonObject
																				.getString(
																						"ret")
																				.equals("0")) {
																			Toast.makeText(
																					context,
																					"提交成功",
																					Toast.LENGTH_SHORT)
																					.show();
																			if(mapPrice.containsKey(price2.getJwId())){
																				mapPrice.put(price2.getJwId(),price);
																			}else{
																				mapPrice.put(price2.getJwId(),price);
																			}
																			// Rebinding redraws the row, and the mapPrice lookup
																			// at bind time then shows the new price.
																			notifyDataSetChanged();
																		} else {
																			Toast.makeText(
																					context,
																					"提交失败",
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	}

																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}

															@Override
															public void onFailure(
																	Throwable t,
																	int errorNo,
																	String strMsg) {
																PromptManager
																		.closeProgressDialog();
																super.onFailure(
																		t,
																		errorNo,
																		strMsg);
															}

														});
											}
										}
									}).setNegativeButton("取消", null)
							.setCancelable(false).show();

				}

			});

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Binding first shows the entry's own price, then overrides it from mapPrice; for example,
		// an entry priced 10 whose jwId maps to "12" ends up showing 12￥.
		ClosePrice price = priceList.get(array[groupPosition]).get(childPosition);
		vh.tv_price_item_name.setText(priceList.get(array[groupPosition])
				.get(childPosition).getSName());
		vh.tv_price_item_price.setText(priceList.get(array[groupPosition])
				.get(childPosition).getPrice()
				+ "￥");
		// Set on every bind, recycled or new, so save and change act on the entry this row now
		// shows.
		vh.tv_price_item_price.setTag(price);
		if(mapPrice.containsKey(price.getJwId())){
			vh.tv_price_item_price.setText(mapPrice.get(price.getJwId())+"￥");
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; interaction goes through the save and change buttons.
		return false;
	}

	/**
	 * Shared by child rows and by getView, which fills only the two text fields.
	 */
	class ViewHolder {
		TextView tv_price_item_name, tv_price_item_price;
		EditText et_price;
		Button mod, save;
	}

	/**
	 * Keyed by jwId and filled only after a successful save or change, with the price as typed,
	 * so entries live as long as this adapter.
	 */
	public Map<String, String> mapPrice = new HashMap<String, String>();

	/**
	 * Counts groups, the same as getGroupCount.
	 */
	public int getCount() {
		return priceList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates or reuses a price_item row and returns it without setting any text, so it shows the
	 * layout's own content.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {

			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.price_item, null);
			vh.tv_price_item_name = (TextView) convertView.findViewById(R.id.tv_price_item_name);
			vh.tv_price_item_price = (TextView) convertView.findViewById(R.id.tv_price_item_price);

			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}
	/**
	 * Asks the server to delete the price for the given shop and jwId, and on ret "0" removes the
	 * local entry too.
	 */
	private void deletePrice(String userId,final String JwId){
		PromptManager.showProgressDialog(context, "正在删除");
		FinalHttp fh = new FinalHttp();
		String url = GloableParams.HOST
				+ "price/deletePrice.do?shopId="
				+ userId + "&jwId=" + JwId ;
		LogUtil.myLog("PriceTableAdapter", url);
		fh.get(url,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtil.myLog("PriceTableAdapter", t);
						PromptManager
								.closeProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(
									t);
							if (jsonObject != null) {
								if (jsonObject.getString("ret")
										.equals("0")) {
									boolean bDeleted = false;
									// Scans groups in map order and removes only the first entry
									// whose jwId matches.
									for(List<ClosePrice> list : priceList.values()){
										for(ClosePrice closePrice : list){
											if(JwId.equals(closePrice.getJwId())){
												// Breaking right after remove keeps the for-each
												// from advancing the iterator of the changed list,
												// which would throw ConcurrentModificationException.
												list.remove(closePrice);
												bDeleted=true;
												break;
											}
										}
										if(bDeleted)
										{
											// Notifying runs the observer that rebuilds the key
											// array and makes the list redraw without the removed
											// row.
											notifyDataSetChanged();
											break;
										}
									}
									// The success toast shows even when no local entry matched.
									Toast.makeText(
											context,
											"删除成功",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											context,
											"删除失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(
							Throwable t,
							int errorNo,
							String strMsg) {
						PromptManager
								.closeProgressDialog();
						super.onFailure(
								t, errorNo,
								strMsg);
					}
				});

	}
}
