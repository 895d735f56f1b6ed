/*
 * Shows the bank card bound to the shop and lets the user move on to CardAddActivity to bind
 * another. onCreate reads the shop id from the "config" preferences. init then binds the views,
 * sets the cardholder name from the intent's "name" extra and calls filldata at once. filldata
 * fetches the shop's card and fills in the bank and branch names and the card number. The change
 * button passes the shown name to CardAddActivity and closes this screen.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardManageActivity extends Activity implements View.OnClickListener {

	private Context context;
	private LinearLayout ll_goback;//返回
	private TextView mBankNamTv;//现绑银行
	private TextView mCardNoTv;//银行账户
	private TextView mCardNamTv;//姓名
	private Button mChangeCardBtn;
	private SharedPreferences sp;
	private String shopId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_card);
		ActivityManager.getInstance().addActivity(this);
		context = this;
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Empty string when no user id was stored; it is still placed in the request URL.
		shopId = sp.getString("userid", "");
		init();
	}
	private void init() {
		ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
		
		mBankNamTv = (TextView) findViewById(R.id.tv_bank_name);
		mCardNoTv = (TextView) findViewById(R.id.tv_card_no);
		mCardNamTv = (TextView) findViewById(R.id.tv_card_name);
		mChangeCardBtn = (Button) findViewById(R.id.btn_change_card);
		// Requires the launching intent to carry extras with a "name" entry, otherwise getExtras()
		// yields null here.
		mCardNamTv.setText(getIntent().getExtras().getString("name"));
		mChangeCardBtn.setOnClickListener(this);
		ll_goback.setOnClickListener(this);
		filldata();
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_goback:
			CardManageActivity.this.finish();
			break;
		case R.id.btn_change_card:
			Intent intent=new Intent(this, CardAddActivity.class);
			Bundle bundle = new Bundle();
			// CardAddActivity reads this "name" extra in both init and upload, so it must always
			// be supplied.
			bundle.putString("name", mCardNamTv.getText().toString());
			intent.putExtras(bundle);
			startActivity(intent);
			// Called right after startActivity so the new screen slides in from the right while
			// this one slides out to the left.
			overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
			// With this screen finished, backing out of CardAddActivity skips it and returns to
			// the screen before.
			finish();
			break;
		}
	}
	private void filldata() {
		PromptManager.showProgressDialog(this, "信息加载中");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(GloableParams.timeOut);
		String URL = GloableParams.HOST + "bankcard//getBankCard.do?shopId=" + shopId;
		fh.get(URL, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject!=null) {
						if (jsonObject.getString("ret").equals("0")) {
							
							// Only the first card is shown. An empty "data" array makes
							// getJSONObject(0) throw, which is only printed, leaving the fields
							// blank with no toast.
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							JSONObject all = jsonArray.getJSONObject(0);
							// Bank and branch names are joined with no separator, e.g. "Bank A" +
							// "Branch B" shows "Bank ABranch B".
							mBankNamTv.setText(all.getString("bank_name")+all.getString("branch_name"));
							mCardNoTv.setText(all.getString("card_no"));
							
						} else {
							Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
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
				Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
			}
	});
	}
}
