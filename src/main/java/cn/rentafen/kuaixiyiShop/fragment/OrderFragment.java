/*
 * Shows a shop's orders as a paged list, filtered either by an order state button or by a
 * customer's 11-digit phone number. Each state button and the query button first reset the
 * adapter's list, the page index and the total counter, then call filldata. filldata builds a GET
 * URL from the shop id kept in the "config" preferences, the page index and the state, and appends
 * the returned records to the adapter's list. Scrolling to the last row and stopping requests the
 * next page with the same buttonState, until the row count equals the server's total. A broadcast
 * with the LIST action reloads page 1 for the current filter.
 */
package cn.rentafen.kuaixiyiShop.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.AroundAdapter;
import cn.rentafen.kuaixiyiShop.bean.OrderShop;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;
import cn.rentafen.kuaixiyiShop.view.OrderDetailActivity;
import cn.rentafen.kuaixiyiShop.view.TopView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment implements OnClickListener, OnScrollListener {

	private TopView top;
	private EditText et_query;
	private Button btn_query;
	private Button mOrderState0;
	private Button mOrderState1;
	private Button mOrderState2;
	private Button mOrderState3;
	private Button mOrderState4;
	private Button mOrderState5;
	private Button mOrderState6;
	private Button mOrderState9;
	private LinearLayout ll_button_area;
	private ListView lv_list;
	private String clientId;
	/**
	 * The list handed to AroundAdapter in init; the item click handler looks up the tapped order
	 * in it by position.
	 */
	public List<OrderShop> list;
	private AroundAdapter mAdapter;
	private SharedPreferences sp;
	public List<OrderShop> allList;
	/**
	 * Total record count from the last reply; it stays 0 until a reply arrives and is compared
	 * with the adapter count to stop paging.
	 */
	private int MaxDataNum = 0;
	/**
	 * State sent again when a later page is loaded or a broadcast triggers a reload; a phone query
	 * sets it to 0.
	 */
	private int buttonState;
	/**
	 * When true, requests add userId=clientId; the query button sets it, and only a state button
	 * clears it, so paging and broadcast reloads keep the phone filter.
	 */
	private boolean isByPhone;
	private ListReceiver listReceiver;
	private TextView mTotalNum;
	private View mTabView;
	private Context context;

	/**
	 * The context given here is replaced by the activity in onCreate.
	 */
	public OrderFragment(Context context) {
		this.context = context;
	}

	/** The system recreates the tab with this one; onCreate then takes the activity as the context. */
	public OrderFragment() {
	}

	/**
	 * Page requests are 1-based; every new filter starts again at 1.
	 */
	private int currPageIndex = 1;
	private String shopId;
	/**
	 * One past the last visible row, kept by onScroll so that onScrollStateChanged can tell when
	 * the list end is on screen.
	 */
	private int lastVisibleIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The shop id stored under "userid" goes into every request, and it is an empty string if
		// none was saved.
		sp = context.getSharedPreferences("config", Activity.MODE_PRIVATE);
		shopId = sp.getString("userid", "");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The tab view is inflated once with the pager as the layout parent but not attached, so
		// every onCreateView can return the same view.
		mTabView = inflater.inflate(R.layout.main_tab_order, (ViewGroup) getActivity().findViewById(R.id.tabpager), false);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so when the pager rebuilds this fragment's view, the
		// old parent must give it up first.
		ViewGroup p = (ViewGroup) mTabView.getParent();
		if (p != null) {
			p.removeViewInLayout(mTabView);
		}
		return mTabView;
	}

	private void init() {
		top = (TopView) mTabView.findViewById(R.id.top_view);
		top.setTitle("订单");
		top.setArrow(false);

		// 查询
		et_query = (EditText) mTabView.findViewById(R.id.et_query_order);
		btn_query = (Button) mTabView.findViewById(R.id.btn_query_order);
		mOrderState0 = (Button) mTabView.findViewById(R.id.btn_state0);
		mOrderState1 = (Button) mTabView.findViewById(R.id.btn_state1);
		mOrderState2 = (Button) mTabView.findViewById(R.id.btn_state2);
		mOrderState3 = (Button) mTabView.findViewById(R.id.btn_state3);
		mOrderState4 = (Button) mTabView.findViewById(R.id.btn_state4);
		mOrderState5 = (Button) mTabView.findViewById(R.id.btn_state5);
		mOrderState6 = (Button) mTabView.findViewById(R.id.btn_state6);
		mOrderState9 = (Button) mTabView.findViewById(R.id.btn_state9);
		ll_button_area = (LinearLayout) mTabView.findViewById(R.id.ll_button_area);
		// 列表
		lv_list = (ListView) mTabView.findViewById(R.id.lv_showorders);
		mTotalNum = (TextView) mTabView.findViewById(R.id.total_num);
		Listener();
		// 跳转详情
		lv_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", list.get(position));
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtras(bundle);
				// Opens the detail screen for the tapped order with request code 88.
				startActivityForResult(intent, 88);
				((Activity) context).overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
			}
		});

		list = new ArrayList<OrderShop>();
		mAdapter = new AroundAdapter(context, 0, 0, list);
		lv_list.setAdapter(mAdapter);

		mOrderState1.setBackgroundResource(R.drawable.order_bg_pressed);
		// performClick runs onClick, which resets every button, highlights state 1 and loads page
		// 1 of state 1, so this is the tab's first load.
		mOrderState1.performClick();

		listReceiver = new ListReceiver();
		IntentFilter listFilter = new IntentFilter();
		listFilter.addAction("cn.rentafen.kuaixiyi.LIST");
		// Registered on the activity context; onDestroy removes it from the same context.
		context.registerReceiver(listReceiver, listFilter);
	}

	private void Listener() {
		lv_list.setOnScrollListener(this);
		mOrderState0.setOnClickListener(this);
		mOrderState1.setOnClickListener(this);
		mOrderState2.setOnClickListener(this);
		mOrderState3.setOnClickListener(this);
		mOrderState4.setOnClickListener(this);
		mOrderState5.setOnClickListener(this);
		mOrderState6.setOnClickListener(this);
		mOrderState9.setOnClickListener(this);
		btn_query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the length is checked: "13800000000" has 11 characters and passes, while
				// "1380000" shows the prompt and sends nothing.
				if (et_query.getText().length() != 11) {
					et_query.requestFocus();
					Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
				} else {
					MaxDataNum = 0;
					mTotalNum.setText(MaxDataNum + "");
					mOrderState9.setBackgroundResource(R.drawable.order_bg);
					mOrderState0.setBackgroundResource(R.drawable.order_bg);
					mOrderState1.setBackgroundResource(R.drawable.order_bg);
					mOrderState2.setBackgroundResource(R.drawable.order_bg);
					mOrderState3.setBackgroundResource(R.drawable.order_bg);
					mOrderState4.setBackgroundResource(R.drawable.order_bg);
					mOrderState5.setBackgroundResource(R.drawable.order_bg);
					mOrderState6.setBackgroundResource(R.drawable.order_bg);
					clientId = et_query.getText().toString();
					isByPhone = true;
					mAdapter.getList().clear();
					mAdapter.notifyDataSetChanged();
					currPageIndex = 1;
					// Later pages of a phone query are asked for with state 0.
					buttonState = 0;
					filldata(0);
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The state buttons are hidden while the list moves and shown again when it stops.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			ll_button_area.setVisibility(View.VISIBLE);
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			ll_button_area.setVisibility(View.INVISIBLE);
		} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			ll_button_area.setVisibility(View.INVISIBLE);
		}
		// Example: with 20 rows loaded and rows 12 to 19 visible, lastVisibleIndex is 12+8=20,
		// equal to the count; if totalRecords is 20 the toast shows, otherwise the page goes to 2
		// and filldata fetches it.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == mAdapter.getCount()) {
			if (mAdapter.getCount() == MaxDataNum) {
				Toast.makeText(context, "数据已全部加载完", Toast.LENGTH_SHORT).show();
				return;
			} else if (!NetWorkReceiver.isOffline(context)) {
				// Offline, the page is not advanced, and filldata sends no request.
				currPageIndex += 1;
			}
			filldata(buttonState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onClick(View v) {
		mOrderState9.setBackgroundResource(R.drawable.order_bg);
		mOrderState0.setBackgroundResource(R.drawable.order_bg);
		mOrderState1.setBackgroundResource(R.drawable.order_bg);
		mOrderState2.setBackgroundResource(R.drawable.order_bg);
		mOrderState3.setBackgroundResource(R.drawable.order_bg);
		mOrderState4.setBackgroundResource(R.drawable.order_bg);
		mOrderState5.setBackgroundResource(R.drawable.order_bg);
		mOrderState6.setBackgroundResource(R.drawable.order_bg);
		// Earlier rows are cleared before the new filter's first page is appended.
		mAdapter.getList().clear();
		mAdapter.notifyDataSetChanged();
		isByPhone = false;
		currPageIndex = 1;
		et_query.setText("");
		MaxDataNum = 0;
		mTotalNum.setText(MaxDataNum + "");
		switch (v.getId()) {
		case R.id.btn_state1:
			mOrderState1.setBackgroundResource(R.drawable.order_bg_pressed);
			buttonState = 1;
			filldata(1);
			break;
		case R.id.btn_state2:
			mOrderState2.setBackgroundResource(R.drawable.order_bg_pressed);
			buttonState = 2;
			filldata(2);
			break;
		case R.id.btn_state3:
			mOrderState3.setBackgroundResource(R.drawable.order_bg_pressed);
			buttonState = 3;
			filldata(3);
			break;
		case R.id.btn_state4:
			mOrderState4.setBackgroundResource(R.drawable.order_bg_pressed);
			buttonState = 4;
			filldata(4);
			break;
		case R.id.btn_state5:
			mOrderState5.setBackgroundResource(R.drawable.order_bg_pressed);
			buttonState = 5;
			filldata(5);
			break;
		case R.id.btn_state6:
			mOrderState6.setBackgroundResource(R.drawable.order_bg_pressed);
			buttonState = 6;
			filldata(6);
			break;
		case R.id.btn_state9:
			mOrderState9.setBackgroundResource(R.drawable.order_bg_pressed);
			buttonState = 9;
			filldata(9);
			break;
		case R.id.btn_state0:
			mOrderState0.setBackgroundResource(R.drawable.order_bg_pressed);
			buttonState = 0;
			filldata(0);
			break;
		}
	}

	private void filldata(int state) {
		// When offline, no request is made and no dialog is shown, so the list stays as the caller
		// left it.
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			// Both callbacks close this dialog.
			PromptManager.showProgressDialog(context, "订单加载中");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			fh.configCharset("UTF-8");
			String url;
			if (isByPhone) {
				// Example: shop "7", page 2, state 0, phone 13800000000 gives
				// order/showShopOrderList.do?shopId=7&isPage=1&pageIndex=2&state=0&userId=13800000000
				// after HOST.
				url = GloableParams.HOST + "order/showShopOrderList.do?shopId=" + shopId + "&isPage=1&pageIndex=" + currPageIndex + "&state=" + state + "&userId=" + clientId;
			} else {
				url = GloableParams.HOST + "order/showShopOrderList.do?shopId=" + shopId + "&isPage=1&pageIndex=" + currPageIndex + "&state=" + state;
			}

			LogUtil.myLog("ListFragment", url);
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("ListFragment", t);
					PromptManager.closeProgressDialog();

					try {
						JSONObject jsonObject = new JSONObject(t);
						// Only ret "0" counts as success; any other value closes the dialog and
						// leaves the list and total unchanged.
						if (jsonObject.getString("ret").equals("0")) {

							String all = jsonObject.getString("data");
							JSONObject jsonObject1 = new JSONObject(all);

							// Every page's reply carries the full total, so the counter shows the
							// whole count and not the rows loaded so far.
							MaxDataNum = jsonObject1.getInt("totalRecords");
							mTotalNum.setText(MaxDataNum + "");
							all = jsonObject1.getString("records");
							// fastjson maps each record to an OrderShop; they are appended after
							// the rows already held, so pages add up in the order they arrive.
							List<OrderShop> allList = JSON.parseArray(all, OrderShop.class);
							List<OrderShop> orderlist = mAdapter.getList();
							if (allList != null) {
								if (allList.size() >= 0) {
									for (OrderShop orderShop : allList) {
										orderlist.add(orderShop);
									}
									mAdapter.notifyDataSetChanged();
								}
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
					// The page that failed is asked for again by the next scroll to the end.
					if (currPageIndex > 1) {
						currPageIndex -= 1;
					}
					Toast.makeText(context, context.getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The receiver registered in init goes with the fragment.
		context.unregisterReceiver(listReceiver);
		super.onDestroy();
	}

	public class ListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the LIST action drops the loaded pages and fetches page 1 again,
			// keeping the current state and phone filter.
			mAdapter.getList().clear();
			mAdapter.notifyDataSetChanged();
			currPageIndex = 1;
			filldata(buttonState);
		}

	}

}
