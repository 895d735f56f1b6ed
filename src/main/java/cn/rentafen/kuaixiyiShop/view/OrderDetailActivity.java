/*
 * Shows one laundry order to the shop and lets it move the order forward, with every change sent
 * to the server over HTTP GET. The order passed in the starting intent fills the header, then
 * init_order loads its items and state, and setState shows the widgets and button action for that
 * state number. Edit mode (state 10) works on mItemListBack, which is filled from the item picker
 * through onActivityResult, and uploadList sends it. A successful server call redraws through
 * setState, may set RESULT_OK, and sends broadcasts so other screens can refresh.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.CloseListAdapter;
import cn.rentafen.kuaixiyiShop.bean.OrderInfo;
import cn.rentafen.kuaixiyiShop.bean.OrderShop;
import cn.rentafen.kuaixiyiShop.bean.PriceItem;
import cn.rentafen.kuaixiyiShop.customview.ClothListView;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements OnClickListener {
	private SharedPreferences sp;
	private OrderShop order;
	private TopView top;
	private Context context;
	private Button btn_accept_order;
	private ImageView cancel_order, call_phone, mEdit;
	private TextView tv_amount, tv_remark, tv_youhui, mAdd,tv_change_price;
	private LinearLayout ll_cloth_info, ll_comment;
	private RelativeLayout rl_button_area;
	/**
	 * Rows parsed from the item query; only the first row is read.
	 */
	private List<OrderInfo> list;
	private TextView order_no;
	private TextView order_address;
	private TextView client_name;
	private TextView order_time, mComment;
	private TextView order_state, mPaymentType;
	private TextView tv_cheap_amount;
	private RatingBar mRatingBar01, mRatingBar02, mRatingBar03;
	/**
	 * mItemList holds the items last loaded or submitted, and mItemListBack is the working list
	 * edited in state 10. On submit, the entries of mItemListBack with a non-zero count are copied
	 * back into mItemList.
	 */
	private List<PriceItem> mItemList, mItemListBack;

	/**
	 * Broadcast only after a server call returns ret "0"; which of these three go out depends on
	 * the operation, as each success handler shows.
	 */
	private final Intent intentNote = new Intent(
			"cn.rentafen.kuaixiyi.NOTE");
	private final Intent intentList = new Intent(
			"cn.rentafen.kuaixiyi.LIST");
	private final Intent intentNoteList = new Intent(
			"cn.rentafen.kuaixiyi.NOTELIST");

	/**
	 * Server remark for the order, with null turned into "" in init_order; states 4 to 9 hide the
	 * remark row when it is empty.
	 */
	private String remark = "";
	private LinearLayout mItemLayout, ll_remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_detail);
		ActivityManager.getInstance().addActivity(this);
		context = this;
		init();
	}

	private void init() {
		top = (TopView) findViewById(R.id.top_view);
		top.setTitle("订单");
		mItemList = new ArrayList<PriceItem>();
		mItemListBack = new ArrayList<PriceItem>();
		tv_change_price = (TextView) findViewById(R.id.change_price);
		tv_cheap_amount = (TextView) findViewById(R.id.tv_cheap);
		tv_amount = (TextView) findViewById(R.id.tv_total_amount);
		tv_remark = (EditText) findViewById(R.id.tv_remark);
		tv_youhui = (TextView) findViewById(R.id.youhui);
		mItemLayout = (LinearLayout) findViewById(R.id.ll_cloth_list);
		order_no = (TextView) findViewById(R.id.order_no);
		client_name = (TextView) findViewById(R.id.client_name);
		order_time = (TextView) findViewById(R.id.order_time);
		btn_accept_order = (Button) findViewById(R.id.btn_accept_order);
		cancel_order = (ImageView) findViewById(R.id.cancel_order);
		order_address = (TextView) findViewById(R.id.address);
		order_state = (TextView) findViewById(R.id.order_state);
		call_phone = (ImageView) findViewById(R.id.phone);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_cloth_info = (LinearLayout) findViewById(R.id.ll_cloth_info);
		rl_button_area = (RelativeLayout) findViewById(R.id.rl_button);
		mEdit = (ImageView) findViewById(R.id.img_edit);
		mAdd = (TextView) findViewById(R.id.tv_add);
		ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
		mPaymentType = (TextView) findViewById(R.id.tv_payment);
		mComment = (TextView) findViewById(R.id.comment);
		mRatingBar01 = (RatingBar) findViewById(R.id.RatingBar01);
		mRatingBar02 = (RatingBar) findViewById(R.id.RatingBar02);
		mRatingBar03 = (RatingBar) findViewById(R.id.RatingBar03);
		// The "userid" value from these preferences goes in as shopId on every request, and is ""
		// when unset.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		Listener();
		Intent intent = getIntent();

		// The result stays RESULT_CANCELED unless a cancel or state change succeeds, so the caller
		// can tell whether anything changed.
		setResult(RESULT_CANCELED);
		// The starting intent must carry an OrderShop extra under "order"; its user order id and
		// user id are used in every request URL.
		order = (OrderShop) intent.getExtras().getSerializable("order");
		// Shown at once from the passed order, then overwritten with server values when init_order
		// succeeds.
		order_no.setText(order.getUserOrderNo());
		client_name.setText(order.getUserName());
		order_time.setText(order.getOrderDate());
		order_address.setText(order.getDzContent());
		init_order();

	}

	private void Listener() {
		cancel_order.setOnClickListener(this);
		call_phone.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		tv_change_price.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_order:
			// Only the positive button calls cancelOrder; setCancelable(false) means back or an
			// outside tap can't close the dialog.
			new AlertDialog.Builder(this)
					.setTitle("取消订单")
					// 最顶上的提示框
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("您确认取消此订单吗")
					// 这里面的是提示框要显示的内容
					.setPositiveButton("确认",// 如果是确定的话
							new DialogInterface.OnClickListener() {// 点击之后是Listeher
								public void onClick(DialogInterface dialog,
										int which) {
									cancelOrder();
								}
							}).setNegativeButton("返回", null).setCancelable(false)
					.show();
			break;
		case R.id.phone:
			// Dials the order's user id as the phone number; ACTION_CALL places the call without a
			// dialer step, so the app needs the CALL_PHONE permission.
			Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ order.getUserId()));
			startActivity(intent1);
			break;
		case R.id.img_edit:
			// Copies the current item references into the working list before switching to edit
			// mode. The list is new, but its PriceItem objects are the same ones mItemList holds.
			mItemListBack.clear();
			mItemListBack.addAll(mItemList);
			setState(10);
			break;
		case R.id.tv_add:
			// Opens the item picker with request code 99; the picked items come back through
			// onActivityResult.
			Intent intent = new Intent(this, CloseListActivity.class);
			intent.putExtra("order", order);
			startActivityForResult(intent, 99);
			overridePendingTransition(R.anim.new_dync_in_from_right,
					R.anim.new_dync_out_to_left);
			break;
		case R.id.change_price:
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = factory
					.inflate(R.layout.dialog_change_price, null);
			new AlertDialog.Builder(this)
					.setTitle("修改价格")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(view)
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EditText et = (EditText) view
											.findViewById(R.id.et_price);
									// An empty entry only shows a toast and leaves the discounted
									// amount as it was. Other input is parsed as a double and
									// shown, so typing "12" displays "12.0".
									if (!et.getText().toString().equals("")) {
										tv_youhui.setVisibility(View.VISIBLE);
										tv_cheap_amount
												.setVisibility(View.VISIBLE);
										tv_cheap_amount.setText(""
												+ Double.parseDouble(et
														.getText().toString()));
									} else {
										Toast.makeText(context, "价格不能为空",
												Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton("取消", null).setCancelable(false)
					.show();
			break;
		}

	}

	/**
	 * 根据订单状态刷新界面
	 * 
	 * @param state
	 */
	private void setState(int state) {
		// Each case sets visibility and, where there is one, the action of the main button. Cases
		// 1 to 9 follow the server order state, while 10 is a local editing mode entered from the
		// edit icon or after picking items.
		switch (state) {
		// The accept button asks the server to move the order to state 2.
		case 1:
			order_state.setText(getResources().getString(R.string.placed_order));
			btn_accept_order
					.setText(getResources().getString(R.string.accept));
			rl_button_area.setVisibility(View.VISIBLE);
			ll_cloth_info.setVisibility(View.GONE);
			ll_comment.setVisibility(View.GONE);
			cancel_order.setVisibility(View.VISIBLE);
			btn_accept_order.setText("确认接单");
			btn_accept_order.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeState(2);
				}

			});
			break;
		// The button opens the item picker; the order only leaves this state through uploadList,
		// which shows state 3 on success.
		case 2:
			order_state.setText(getResources().getString(
					R.string.accepted_order));
			btn_accept_order.setText("设置清单");
			rl_button_area.setVisibility(View.VISIBLE);
			ll_cloth_info.setVisibility(View.GONE);
			ll_comment.setVisibility(View.GONE);
			cancel_order.setVisibility(View.VISIBLE);
			btn_accept_order.setText("设置清单");
			btn_accept_order.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this,
							CloseListActivity.class);
					intent.putExtra("order", order);
					startActivityForResult(intent, 99);
					overridePendingTransition(R.anim.new_dync_in_from_right,
							R.anim.new_dync_out_to_left);
				}
			});
			break;
		// The submitted list is shown read-only, and the edit icon stays visible so the shop can
		// go back into state 10. The remark row is hidden when the remark text holds nothing but
		// spaces.
		case 3:
			order_state.setText(getResources().getString(
					R.string.not_pay_order));
			ll_cloth_info.setVisibility(View.VISIBLE);
			rl_button_area.setVisibility(View.GONE);
			ll_comment.setVisibility(View.GONE);
			cancel_order.setVisibility(View.VISIBLE);
			mEdit.setVisibility(View.VISIBLE);
			mAdd.setVisibility(View.GONE);
			tv_change_price.setVisibility(View.INVISIBLE);
			tv_youhui.setVisibility(View.VISIBLE);
			tv_cheap_amount.setVisibility(View.VISIBLE);
			tv_remark.setFocusableInTouchMode(false);
			rl_button_area.setVisibility(View.GONE);
			if(tv_remark.getText().toString().replace(" ", "").equals("")){
				ll_remark.setVisibility(View.GONE);
			}
			tv_remark.setFocusable(false);
			tv_remark.setFocusableInTouchMode(false);
			mItemLayout.removeAllViews();
			ClothListView.setList(OrderDetailActivity.this,
					mItemLayout, mItemList, true,
					tv_amount, tv_cheap_amount);
			break;
		// Cancelling is no longer offered; the button asks the server for state 5.
		case 4:
			order_state.setText(getResources().getString(
					R.string.paid_order));
			cancel_order.setVisibility(View.GONE);
			ll_cloth_info.setVisibility(View.VISIBLE);
			ll_comment.setVisibility(View.GONE);
			rl_button_area.setVisibility(View.VISIBLE);
			btn_accept_order.setText(getResources().getString(R.string.send_back));
			if (remark.equals("")) {
				ll_remark.setVisibility(View.GONE);
			}
			btn_accept_order.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeState(5);
				}
			});
			tv_youhui.setVisibility(View.VISIBLE);
			tv_cheap_amount.setVisibility(View.VISIBLE);
			ClothListView.setList(OrderDetailActivity.this,
					mItemLayout, mItemList, true, tv_amount, tv_cheap_amount);
			break;
		case 5:
			order_state.setText(getResources().getString(
					R.string.sent_order));
			cancel_order.setVisibility(View.GONE);
			ll_cloth_info.setVisibility(View.VISIBLE);
			ll_comment.setVisibility(View.GONE);
			rl_button_area.setVisibility(View.GONE);
			tv_youhui.setVisibility(View.VISIBLE);
			tv_cheap_amount.setVisibility(View.VISIBLE);
			if (remark.equals("")) {
				ll_remark.setVisibility(View.GONE);
			}
			mItemLayout.removeAllViews();
			ClothListView.setList(OrderDetailActivity.this,
					mItemLayout, mItemList, true, tv_amount, tv_cheap_amount);
			break;
		case 6:
			order_state.setText(getResources()
					.getString(R.string.signed_order));
			cancel_order.setVisibility(View.GONE);
			ll_cloth_info.setVisibility(View.VISIBLE);
			ll_comment.setVisibility(View.GONE);
			rl_button_area.setVisibility(View.GONE);
			tv_youhui.setVisibility(View.VISIBLE);
			tv_cheap_amount.setVisibility(View.VISIBLE);
			if (remark.equals("")) {
				ll_remark.setVisibility(View.GONE);
			}
			ClothListView.setList(OrderDetailActivity.this,
					mItemLayout, mItemList, true, tv_amount, tv_cheap_amount);
			break;
		// Reached after a successful cancel; the item list is hidden.
		case 7:
			order_state.setText(getResources().getString(
					R.string.canceled_order));
			cancel_order.setVisibility(View.GONE);
			ll_cloth_info.setVisibility(View.GONE);
			ll_comment.setVisibility(View.GONE);
			rl_button_area.setVisibility(View.GONE);
			if (remark.equals("")) {
				ll_remark.setVisibility(View.GONE);
			}
			break;
		// Only this state shows the comment block that init_order fills with ratings and text.
		case 9:
			order_state.setText(getResources().getString(
					R.string.remark_order));
			cancel_order.setVisibility(View.GONE);
			ll_cloth_info.setVisibility(View.VISIBLE);
			ll_comment.setVisibility(View.VISIBLE);
			rl_button_area.setVisibility(View.GONE);
			tv_youhui.setVisibility(View.VISIBLE);
			tv_cheap_amount.setVisibility(View.VISIBLE);
			if (remark.equals("")) {
				ll_remark.setVisibility(View.GONE);
			}
			ClothListView.setList(OrderDetailActivity.this,
					mItemLayout, mItemList, true, tv_amount, tv_cheap_amount);
			break;
		// Renders the working list rather than mItemList and passes false where the display states
		// pass true. The remark becomes editable and the change-price link appears.
		case 10:
			order_state.setText("订单信息(未支付)");
			cancel_order.setVisibility(View.GONE);
			mEdit.setVisibility(View.GONE);
			mAdd.setVisibility(View.VISIBLE);
			rl_button_area.setVisibility(View.VISIBLE);
			btn_accept_order.setText("提交清单");
			ll_cloth_info.setVisibility(View.VISIBLE);
			tv_change_price.setVisibility(View.VISIBLE);
			tv_remark.setFocusableInTouchMode(true);
			ll_remark.setVisibility(View.VISIBLE);
			tv_remark.setFocusable(true);
			tv_remark.setFocusableInTouchMode(true);
			mItemLayout.removeAllViews();
			ClothListView.setList(OrderDetailActivity.this,
					mItemLayout, mItemListBack, false, tv_amount,
					tv_cheap_amount);
			btn_accept_order.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rebuilds mItemList from the working list and drops zero counts; for example,
					// counts 2, 0 and 1 keep two items. Nothing is sent if no item is left or if
					// the discounted amount parses to 0 or less.
					mItemList.clear();
					for (int i = 0; i < mItemListBack.size(); i++) {
						if (mItemListBack.get(i).getNum() != 0) {
							mItemList.add(mItemListBack.get(i));
						}
					}
					if (mItemList.size() == 0) {
						Toast.makeText(context, "您还未选择衣物", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (Double.parseDouble(tv_cheap_amount.getText()
								.toString()) <= 0) {
							Toast.makeText(context, "优惠价应大于0",
									Toast.LENGTH_SHORT).show();
						} else {
							uploadList();
						}
					}
				}
			});
			break;
		// Covers any other state number, including 8, by hiding the cancel icon, item list,
		// comments and button.
		default:
			cancel_order.setVisibility(View.GONE);
			ll_cloth_info.setVisibility(View.GONE);
			ll_comment.setVisibility(View.GONE);
			rl_button_area.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		// When offline nothing is sent and no progress dialog appears.
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			PromptManager.showProgressDialog(this, "正在提交数据");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			// Cancels through the server using the shop id, the order id and the user id as
			// userAlias.
			String url = GloableParams.HOST
					+ "order/cancellation.do?shopId=" + sp.getString("userid", "") + "&orderId="
					+ order.getUserOrderId() + "&userAlias="
					+ order.getUserId();
			LogUtil.myLog("OrderDetailActivity", url);
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("OrderDetailActivity", t);
					PromptManager.closeProgressDialog();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							// A response with ret "0" counts as success. A missing "ret" key
							// throws JSONException, which is only printed here, so the user sees
							// no message.
							if (jsonObject.getString("ret").equals("0")) {
								setState(7);
								Toast.makeText(OrderDetailActivity.this,
										"订单取消成功", Toast.LENGTH_SHORT).show();
								// The caller learns of the change, and all three broadcasts tell
								// other screens to refresh.
								setResult(RESULT_OK);
								sendBroadcast(intentNote);
								sendBroadcast(intentList);
								sendBroadcast(intentNoteList);
								
							} else {
								Toast.makeText(OrderDetailActivity.this,
										"提交失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// The progress dialog has to be closed on failure too, or it would stay on
					// screen.
					PromptManager.closeProgressDialog();
					Toast.makeText(OrderDetailActivity.this, strMsg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 改变订单状态
	 * 
	 * @param state
	 */
	private void changeState(final int state) {
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			PromptManager.showProgressDialog(this, "正在提交数据");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			// The target state number goes to the server as given, and the screen only redraws for
			// it after ret "0".
			String url = GloableParams.HOST
					+ "order/merchantsUpdateState.do?shopId="
					+ sp.getString("userid", "") + "&state=" + state
					+ "&orderId=" + order.getUserOrderId() + "&userAlias="
					+ order.getUserId();
			LogUtil.myLog("OrderDetailActivity", url);
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("OrderDetailActivity11", t);
					PromptManager.closeProgressDialog();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							if (jsonObject.getString("ret").equals("0")) {
								setState(state);
								Toast.makeText(OrderDetailActivity.this,
										"操作成功", Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								sendBroadcast(intentList);
								// The list broadcast goes out for every successful state change,
								// while the other two go out only for states 2 and 5.
								if (state == 5
										|| state == 2) {
									context.sendBroadcast(intentNote);
									context.sendBroadcast(intentNoteList);
								}
							} else {
								Toast.makeText(OrderDetailActivity.this,
										"提交失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
					Toast.makeText(OrderDetailActivity.this, strMsg,
							Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * 加载订单信息
	 */
	private void init_order() {
		// Loads the order's items, state, remark, payment type and ratings; when offline the
		// header keeps the values from the intent.
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			PromptManager.showProgressDialog(this, "数据加载中");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			String userId = sp.getString("userid", "");
			String url = GloableParams.HOST
					+ "orderItem/merchantsOrderItems.do?shopId=" + userId
					+ "&orderId=" + order.getUserOrderId();
			LogUtil.myLog("OrderDetailActivity", url);
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("OrderDetailActivity", t);
					PromptManager.closeProgressDialog();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							if (jsonObject.getString("ret").equals("0")) {
								String all = jsonObject.getString("data");
								// Expects "data" to be a JSON array of OrderInfo. An empty array
								// leaves the screen as it was, with the progress dialog closed.
								list = JSON.parseArray(all, OrderInfo.class);
								if (list.size() > 0) {
									// This local variable hides the order field, which keeps the
									// OrderShop from the intent for later requests.
									OrderInfo order = list.get(0);
									order_no.setText(order.getUserOrderNo());
									client_name.setText(order.getUserName());
									order_time.setText(order.getOrderDate());
									order_address.setText(order.getDzContent());
									remark = order.getRemark();
									if (remark == null) {
										remark = "";
									}
									tv_remark.setText(remark);
									int state = order.getOrderState();
									// Replaces the list object, so edit mode copies from this new
									// list the next time it starts.
									mItemList = list.get(0).getItems();

									// Each item price is already the line total (count times unit
									// price), so the sum is the full amount; lines of 30.0 and
									// 20.0 show "50.0". The discounted amount comes straight from
									// the order price.
									double mAmount = 0;
									for (PriceItem pi : mItemList) {
										mAmount += pi.getPrice();
									}
									tv_amount.setText(""+mAmount);
									tv_cheap_amount
											.setText(""
													+ order.getPrice());
									setState(state);
									// The payment label is set only for states 4 to 9; payment 1
									// and 0 each get a label, and any other value leaves the text
									// unchanged.
									if (state > 3 && state < 10) {
										if (order.getPayment() == 1) {
											mPaymentType.setText("--支付宝支付");
										} else if (order.getPayment() == 0) {
											mPaymentType.setText("--现金支付");
										}
									}
									mRatingBar01.setRating(order
											.getService_attitude_level());
									mRatingBar02.setRating(order
											.getService_quality_level());
									mRatingBar03.setRating(order
											.getService_speed_level());
									mComment.setText(order.getPl_content());
								}
							} else {
								Toast.makeText(OrderDetailActivity.this,
										"请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						Toast.makeText(OrderDetailActivity.this,
								"请稍后再试", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(OrderDetailActivity.this,
							"数据加载失败" + strMsg, Toast.LENGTH_SHORT).show();
					PromptManager.closeProgressDialog();
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Merges the picker's choices only when it returned OK for request 99; the static maps are
		// cleared afterwards in every case.
		if (resultCode == RESULT_OK && requestCode == 99) {
			// Drops working items whose count is zero before the new picks are merged.
			List<PriceItem> temp = new ArrayList<PriceItem>();
			for(int i=0;i<mItemListBack.size();i++){
				if(mItemListBack.get(i).getNum() != 0){
					temp.add(mItemListBack.get(i));
				}
			}
			mItemListBack.clear();
			mItemListBack.addAll(temp);
			double addedPrice = 0;
			// CloseListAdapter.map holds the picked count per jw_id, mapPrice the unit price and
			// mapName the name. A picked id already in the list adds to that item's count, and its
			// price is recomputed as total count times unit price; an id not in the list becomes a
			// new PriceItem. For example, 2 items at 15 (price 30) plus 1 picked give count 3,
			// price 45 and addedPrice 15.
			for (String key : CloseListAdapter.map.keySet()) {
				boolean flag = true;
				for (PriceItem pi : mItemListBack) {
					if (pi.getJw_id().equals(key)) {
						pi.setNum(pi.getNum() + CloseListAdapter.map.get(key));
						int num = pi.getNum();
						pi.setPrice(num * CloseListAdapter.mapPrice.get(key));
						flag = false;
					}
				}
				if (flag) {
					PriceItem pi = new PriceItem();
					pi.setName(CloseListAdapter.mapName.get(key));
					pi.setNum(CloseListAdapter.map.get(key));
					pi.setPrice(CloseListAdapter.map.get(key)
							* CloseListAdapter.mapPrice.get(key));
					pi.setJw_id(key);
					mItemListBack.add(pi);
				}
				addedPrice += CloseListAdapter.map.get(key)
						* CloseListAdapter.mapPrice.get(key);
			}
			
			// Both totals are raised by the value of the new picks only, so they must already hold
			// numeric text; adding 15 to "50.0" and "45.0" gives "65.0" and "60.0".
			tv_amount.setText(""+(Double.parseDouble(tv_amount.getText().toString()) + addedPrice));
			tv_cheap_amount
					.setText(""
							+ (Double.parseDouble(tv_cheap_amount.getText()
									.toString()) + addedPrice));
			// Redraws edit mode so the merged working list is shown.
			setState(10);
		}
		// The maps are static, so clearing them here stops earlier picks from being merged again
		// after the next picker visit.
		CloseListAdapter.map.clear();
		CloseListAdapter.mapName.clear();
		CloseListAdapter.mapPrice.clear();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Removes the notification with this id from the system NotificationManager.
	 */
	private void cancelNotification(int id) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager myNotiManager = (NotificationManager) getSystemService(ns);
		myNotiManager.cancel(id);
	}

	/**
	 * 提交清单信息
	 */
	private void uploadList() {
		// This local remark hides the field; a remark made only of spaces is sent as "".
		String remark = tv_remark.getText().toString();
		if (remark.replace(" ", "").equals("")) {
			remark = "";
		}
		// The remark goes into the query string encoded, so &, # or = stay in it. A remark holding
		// a space or line break is refused. A remark of only spaces was already turned into "".
		if (remark.contains(" ") || remark.contains("\n")) {
			Toast.makeText(this, "备注里不能包含空格或换行符", Toast.LENGTH_SHORT).show();
		} else {
			String shopId = getSharedPreferences("config", MODE_PRIVATE)
					.getString("userid", "");
			// Builds "jw_id_count_unitprice" entries joined by commas, with unit price as line
			// price divided by count; an item with id 7, count 3 and price 45.0 gives "7_3_15.0".
			// Counts here can't be zero, because the submit button dropped zero-count items first.
			StringBuilder categoryNumPrice = new StringBuilder();
			for (PriceItem pi : mItemList) {
				categoryNumPrice.append(pi.getJw_id());
				categoryNumPrice.append("_");
				categoryNumPrice.append(pi.getNum());
				categoryNumPrice.append("_");
				categoryNumPrice.append(pi.getPrice() / pi.getNum());
				categoryNumPrice.append(",");
			}
			// 去掉末尾的逗号
			if (categoryNumPrice.length() > 0) {
				if (',' == categoryNumPrice.charAt(categoryNumPrice.length() - 1)) {
					categoryNumPrice.deleteCharAt(categoryNumPrice.length() - 1);
				}
			}
			if (NetWorkReceiver.isOffline(context)) {
				NetWorkReceiver.isOffline(context);
			} else {
				PromptManager.showProgressDialog(this, "信息提交中");
				FinalHttp fh = new FinalHttp();
				fh.configTimeout(GloableParams.timeOut);
				fh.configCharset("UTF-8");
				// Only the remark is URL-encoded. The item string, ids and the shown discounted
				// amount (as paid) go into the query unchanged.
				String url = GloableParams.HOST
						+ "orderItem/updateOrderItem.do?shopId=" + shopId
						+ "&categoryNumPrice="
						+ categoryNumPrice.toString() + "&orderId="
						+ order.getUserOrderId() + "&userAlias="
						+ order.getUserId() + "&remark=" + Uri.encode(remark) + "&paid="
						+ tv_cheap_amount.getText();
				LogUtil.myLog("CloseListActivity", url);
				fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtil.myLog("CloseListActivity", t);
						PromptManager.closeProgressDialog();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(t);
							if (jsonObject != null) {
								if (jsonObject.getString("ret").equals("0")) {
									// On success the submitted list is shown read-only in state 3,
									// and only the list broadcast is sent.
									setState(3);
									sendBroadcast(intentList);
								} else {
									Toast.makeText(OrderDetailActivity.this,
											"请稍后再试", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							Toast.makeText(OrderDetailActivity.this,
									"提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Closes the progress dialog before the failure toast, as the other
						// request handlers do.
						PromptManager.closeProgressDialog();
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(OrderDetailActivity.this,
								"提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
