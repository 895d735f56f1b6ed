/*
 * Loads the shop's client price list from the server once, in onCreate, and shows it through
 * CloseListAdapter. The activity and the adapter share one list object, so the callback appends to
 * it and then notifies the adapter instead of building a new adapter. Offline, a non-zero ret or a
 * failed request leaves the list empty and only shows a toast.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.CloseListAdapter;
import cn.rentafen.kuaixiyiShop.bean.ClosePrice;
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

/**
 * 设置清单: the shop's price table, where the clothes of an order are counted. The counts stay in
 * CloseListAdapter's maps, which OrderDetailActivity reads when 确定 returns RESULT_OK.
 */
public class CloseListActivity extends Activity {
	private Context context;
	private String shopId;
	/**
	 * The adapter is given this same instance. Assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	private List<ClosePrice> list = new ArrayList<ClosePrice>();
	private CloseListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_list);
		ActivityManager.getInstance().addActivity(this);
		context = this;
		shopId = getSharedPreferences("config", Context.MODE_PRIVATE).getString("userid", "");
		TopView top = (TopView) findViewById(R.id.top_view);
		top.setTitle("设置清单");
		ListView lv = (ListView) findViewById(R.id.lv_close_list);
		adapter = new CloseListAdapter(context, list);
		lv.setAdapter(adapter);
		findViewById(R.id.btn_close_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No intent data is sent back; the caller learns only that the confirm button was
				// pressed.
				setResult(RESULT_OK);
				finish();
			}
		});
		filldata();
	}

	private void filldata() {
		// Offline, the toast from isOffline is all that happens and the list stays empty.
		if (NetWorkReceiver.isOffline(context)) {
			return;
		}
		PromptManager.showProgressDialog(context, "数据加载中");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(GloableParams.timeOut);
		String url = GloableParams.HOST + "price/merchantsClientPrice.do?shopId=" + shopId;
		LogUtil.myLog("CloseListActivity", url);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject.getString("ret").equals("0")) {
						// addAll appends rather than replacing. The list holds one copy of each
						// row because filldata runs only once per activity.
						list.addAll(JSON.parseArray(jsonObject.getString("data"), ClosePrice.class));
						adapter.notifyDataSetChanged();
					} else {
						// A non-zero ret shows "稍后在试", while a failed request shows "请求参数出错"
						// below.
						Toast.makeText(context, "稍后在试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A body that isn't valid JSON leaves the list empty, with no message after
					// the dialog has closed.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
				Toast.makeText(context, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
