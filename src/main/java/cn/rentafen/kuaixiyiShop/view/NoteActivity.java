/*
 * Lists the shop's orders for one mode taken from the intent's "state" extra: 1 is pickup,
 * anything else is the delivery reminder. Pages are loaded one at a time: the first when the
 * screen opens, the next each time the list comes to rest on its last row. A
 * "cn.rentafen.kuaixiyi.NOTELIST" broadcast empties the list and reloads from page 1. Tapping a
 * row opens OrderDetailActivity with that order. The scroll listener and the response callbacks
 * share list, currPageIndex and MaxDataNum.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.AroundAdapter;
import cn.rentafen.kuaixiyiShop.bean.OrderShop;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接单取衣、送衣提醒
 */
public class NoteActivity extends Activity implements AbsListView.OnScrollListener {
	private TopView top;
	private Context context;
	private SharedPreferences sp;
	private String shopId;
	private PullToRefreshListView lv_order;
	private ListView actualListView;
	private AroundAdapter adapter;
	/**
	 * This is the same list object given to the adapter, so rows appended in onSuccess appear
	 * after notifyDataSetChanged.
	 */
	private List<OrderShop> list;
	private int pageSize = 10;
	/**
	 * 1-based page sent to the server. The scroll handler advances it before a request, and a
	 * failed request rolls it back.
	 */
	private int currPageIndex = 1;
	/**
	 * Total record count reported by the server. It is compared with the adapter's count to decide
	 * whether more pages remain.
	 */
	private int MaxDataNum;
	private int state;// 1 - 接单取衣;其他 - 送衣提醒
	private TextView mNum;
	private NoteReceiver noteReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_placed);
		ActivityManager.getInstance().addActivity(this);
		context = this;
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		shopId = sp.getString("userid", "");
		// A missing extra gives 0, which selects the reminder title and is sent as state=0.
		state = getIntent().getIntExtra("state", 0);
		init();
	}

	private void init() {
		top = (TopView) findViewById(R.id.top_view);

		if (state == 1) {
			top.setTitle("接单取衣");
		} else {
			top.setTitle("送衣提醒");
		}
		mNum = (TextView) findViewById(R.id.num);
		lv_order = (PullToRefreshListView) findViewById(R.id.lv_order);
		list = new ArrayList<OrderShop>();
		actualListView = lv_order.getRefreshableView();// 获取ListView
		adapter = new AroundAdapter(context, 0, 0, list);
		actualListView.setAdapter(adapter);
		actualListView.setOnScrollListener(this);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Positions here count one leading row before the first order, so position 1 maps
				// to list index 0.
				bundle.putSerializable("order", list.get(position - 1));
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 88);
				overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
			}

		});

		// The first page is requested before the refresh receiver is registered.
		filldata(state);
		// 注册广播
		noteReceiver = new NoteReceiver();
		IntentFilter listFilter = new IntentFilter();
		listFilter.addAction("cn.rentafen.kuaixiyi.NOTELIST");
		// Registered on this activity; onDestroy unregisters it.
		context.registerReceiver(noteReceiver, listFilter);

	}

	public class NoteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Empties the shown rows and resets paging, so the reload starts a fresh list instead
			// of appending to the old one.
			adapter.getList().clear();
			adapter.notifyDataSetChanged();
			currPageIndex = 1;
			filldata(state);
		}
	}

	/**
	 * 填充数据
	 */
	private void filldata(int state) {
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			PromptManager.showProgressDialog(context, "信息加载中");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			// pageIndex comes from currPageIndex, and the other parameters stay fixed for this
			// screen.
			String URL = GloableParams.HOST + "order/showShopOrderList.do?shopId=" + shopId + "&state=" + state + "&pageIndex=" + currPageIndex + "&isPage=1&remind=1";
			LogUtil.myLog("NoteActivity", URL);
			fh.get(URL, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("NoteActivity", t);
					PromptManager.closeProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							String num = jsonObject.getString("ret");
							// The count is reset and shown as 0 before ret is checked, so a
							// non-"0" ret leaves the counter at 0.
							MaxDataNum = 0;
							mNum.setText(MaxDataNum + "");
							if (num.equals("0")) {
								jsonObject = jsonObject.getJSONObject("data");
								MaxDataNum = jsonObject.getInt("totalRecords");
								mNum.setText(MaxDataNum + "");
								String all = jsonObject.getString("records");
								List<OrderShop> allList = JSON.parseArray(all, OrderShop.class);
								if (allList != null && allList.size() >= 0) {
									// Records are appended to the end, so pages accumulate in
									// request order.
									for (OrderShop os : allList) {
										list.add(os);
									}
									adapter.notifyDataSetChanged();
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
					Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Fires only when scrolling has stopped with the last row visible.
			if (actualListView.getLastVisiblePosition() == (actualListView.getCount() - 1)) {
				// For example, with totalRecords 23 and 23 rows loaded, this shows the all-loaded
				// toast and sends no request.
				if (adapter.getCount() == MaxDataNum) {
					Toast.makeText(this, "数据已全部加载完", Toast.LENGTH_SHORT).show();
				} else {
					// When offline the page is not advanced, and filldata then returns without a
					// request, so the page number stays in step.
					if (!NetWorkReceiver.isOffline(context))
						currPageIndex = currPageIndex + 1;
					filldata(state);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in init goes with the activity.
		unregisterReceiver(noteReceiver);
		super.onDestroy();
	}

}
