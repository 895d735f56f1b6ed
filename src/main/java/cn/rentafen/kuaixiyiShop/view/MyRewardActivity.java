/*
 * Shows the signed-in shop's reward figures. onCreate reads the stored user id from the "config"
 * preferences, then init binds the views, sizes three rows against the screen and starts one HTTP
 * GET for the reward summary. The response callback writes the returned values into the bound text
 * views. init must therefore run its findViewById calls before filldata sends the request.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.MyScreen;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRewardActivity extends Activity {
	private Context context;
	private SharedPreferences sp;
	private TopView top;
	private String shopId;
	private TextView yes_reward;
	private TextView total_reward;
	private TextView total_num;
	private TextView week_reward;
	private TextView month_reward;
	private TextView unit_reward;
	/**
	 * The three rows that setSize scales: yesterday's reward, the totals row and the recent row.
	 */
	private LinearLayout yes_ll,total_ll,recent_ll;
	private TextView mYestReward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreward);
		ActivityManager.getInstance().addActivity(this);
		context=this;
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// When no id is stored this is empty, and it is still put into the request URL unchanged.
		shopId = sp.getString("userid", "");
		
		init();
	}

	private void init() {
		top = (TopView) findViewById(R.id.top_view);
		top.setTitle("我的奖励");
		yes_reward=(TextView) findViewById(R.id.yes_reward);
		total_reward=(TextView) findViewById(R.id.total_reward);
		total_num=(TextView) findViewById(R.id.total_num);
		week_reward=(TextView) findViewById(R.id.week_reward);
		month_reward=(TextView) findViewById(R.id.month_reward);
		unit_reward=(TextView) findViewById(R.id.unit_reward);
		yes_ll=(LinearLayout) findViewById(R.id.yes_ll);
		total_ll=(LinearLayout) findViewById(R.id.total_ll);
		recent_ll=(LinearLayout) findViewById(R.id.recent_ll);
		// Views are looked up first because both the sizing and the request callback write into
		// these fields.
		setSize();
		filldata();
	}
	
	/**
	 * 设置长宽
	 */
	private void setSize() {
		//昨日奖励
		MyScreen.setSize_ll(MyRewardActivity.this, yes_ll, 1.0, 0.234);
		//累计奖励、累计订单
		MyScreen.setSize_ll(MyRewardActivity.this, total_ll, 1.0, 0.144);
		// The recent row uses the same width and height ratios as the totals row.
		MyScreen.setSize_ll(MyRewardActivity.this, recent_ll, 1.0, 0.144);
	}
	
	/**
	 * 填充数据
	 */
	private void filldata(){
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			// Both onSuccess and onFailure close this dialog, so it never outlives the request.
			PromptManager.showProgressDialog(context, "信息加载中");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			// shopId is appended as it is, with no encoding.
			String URL=GloableParams.HOST+"bankcard/getReward.do?shopId="+shopId;
			fh.get(URL, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("todayFragment", t);
					PromptManager.closeProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							String num = jsonObject.getString("ret");
							// Any ret other than "0" only shows a retry toast, and the views keep
							// their layout text.
							if (!num.equals("0")) {
								Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
							} else {
								jsonObject=jsonObject.getJSONObject("data");
								// Each getString throws JSONException on a missing key. Fields set
								// before that key keep their new text and later ones stay
								// unchanged.
								yes_reward.setText(jsonObject.getString("rewardOfYesterday"));
								total_reward.setText(jsonObject.getString("totalReward"));
								week_reward.setText(jsonObject.getString("rewardOfWeek"));
								month_reward.setText(jsonObject.getString("rewardOfMonth"));
								total_num.setText(jsonObject.getString("ordersNum"));
								// The unit value gets the yuan suffix 元 appended for display.
								unit_reward.setText(jsonObject.getString("unit")+"元");
							}
						}
					} catch (JSONException e) {
						// A parse error is only printed, and the dialog was already closed above.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
					Toast.makeText(context, "获取账目失败，请稍后在试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
}
