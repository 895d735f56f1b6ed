/*
 * Shows the account holder's name and withdrawable balance, fetched from the server for the shop
 * id kept in preferences, and sends three buttons to the withdrawal, withdrawal-list and bank-card
 * screens. onCreate binds the views and then calls filldata. filldata runs again only when the
 * withdrawal screen returns RESULT_OK, so the balance is refreshed after a withdrawal. The name
 * passed on as the "name" extra is whatever the name view holds at the moment of the tap, which is
 * the fetched name only once a load has succeeded.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理: the account holder and the balance that can be withdrawn, with the ways to withdraw,
 * see withdrawals and manage the bank card.
 */
public class AccountManageActivity extends Activity implements View.OnClickListener {
	/**
	 * Marks the withdrawal screen's result in onActivityResult.
	 */
	private static final int REQUEST_GET_CASH = 1;
	private Context context;
	private String shopId;
	private TextView mName;
	private TextView mAvailCash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);
		ActivityManager.getInstance().addActivity(this);
		context = this;
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// An empty default means no number is stored, and the request then goes out with an empty
		// shopId.
		shopId = sp.getString("userid", "");
		TopView top = (TopView) findViewById(R.id.top_view);
		top.setTitle("账户管理");
		mName = (TextView) findViewById(R.id.tv_card_name);
		mAvailCash = (TextView) findViewById(R.id.tv_avail_cash);
		findViewById(R.id.btn_get_cash).setOnClickListener(this);
		findViewById(R.id.btn_cash_detail).setOnClickListener(this);
		findViewById(R.id.btn_bank_card).setOnClickListener(this);
		filldata();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_get_cash:
			intent = new Intent(this, CashGetActivity.class);
			intent.putExtra("name", mName.getText().toString());
			startActivityForResult(intent, REQUEST_GET_CASH);
			break;
		case R.id.btn_cash_detail:
			startActivity(new Intent(this, CashDetailActivity.class));
			break;
		case R.id.btn_bank_card:
			intent = new Intent(this, CardManageActivity.class);
			intent.putExtra("name", mName.getText().toString());
			startActivity(intent);
			break;
		default:
			// Unknown ids return before the transition, so no animation plays when no screen was
			// started.
			return;
		}
		// Slide-in animation for whichever screen the case above started.
		overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including a cancelled withdrawal, keeps the figures already shown.
		if (requestCode == REQUEST_GET_CASH && resultCode == RESULT_OK) {
			filldata();
		}
	}

	private void filldata() {
		// isOffline shows its own toast, so returning here is all the offline handling, and no
		// dialog is opened.
		if (NetWorkReceiver.isOffline(context)) {
			return;
		}
		// PromptManager holds a single dialog, so each of the two callbacks below closes it before
		// doing anything else.
		PromptManager.showProgressDialog(context, "信息加载中");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(GloableParams.timeOut);
		String url = GloableParams.HOST + "bankcard/getAccount.do?shopId=" + shopId;
		LogUtil.myLog("AccountManageActivity", url);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					// "0" in ret means success: user_name and available_put_balance are shown as
					// given. Any other value only shows a toast and leaves the old texts in place.
					if (jsonObject.getString("ret").equals("0")) {
						JSONObject data = jsonObject.getJSONObject("data");
						mName.setText(data.getString("user_name"));
						mAvailCash.setText(data.getString("available_put_balance"));
					} else {
						Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed body leaves the texts unchanged, with no message, after the
					// dialog has already closed.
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
