/*
 * Lets the merchant submit free-text feedback. init reads the saved user id and binds the text box
 * and buttons. Submit posts the text as form parameters, together with the shop id, the app's
 * version code and a fixed app type. It then reports the server's ret code in a toast and clears
 * the text on success. Back just finishes the activity.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RetroactionActivity extends Activity implements OnClickListener {
	private EditText et_advise;
	private Button btn_retroation_submit;

	private String userId;

	private SharedPreferences sp;

	private LinearLayout mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advise);

		ActivityManager.getInstance().addActivity(this);

		init();
	}

	// 初始化组件
	private void init() {
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// Empty if no user id was saved. It is sent as shopId unchanged.
		userId = sp.getString("userid", "");

		et_advise = (EditText) findViewById(R.id.et_advise);
		btn_retroation_submit = (Button) findViewById(R.id.btn_retroaction_submit);
		mBack = (LinearLayout) findViewById(R.id.ll_goback);
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Listener();

	}

	private void Listener() {

		btn_retroation_submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retroaction_submit:

			PromptManager.showProgressDialog(RetroactionActivity.this, "数据提交中");
			// Sent as typed, even when empty; this code does no local check.
			String contexnt = et_advise.getText().toString();

			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("shopId", userId);
			params.put("leaveContent", contexnt);
			params.put("versionNo", getAppVersion());
			params.put("appType", "11");
			String url = GloableParams.HOST + "leave/addMerchantsLeave.do";
			Log.i("url", url + params.getParamString());

			LogUtil.myLog("RetroactionActivity", url + params.getParamString());

			// Posted as form parameters, so the feedback text travels in the request body. The URL
			// with the parameter string appended is only written to the log.
			fh.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("RetroactionActivity", t);
					PromptManager.closeProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							String num = jsonObject.getString("ret");
							// A ret of 0 confirms the submission and clears the box. The values
							// -1, -2 and -3 each show their own failure message, and any other
							// value shows nothing.
							switch (Integer.parseInt(num)) {
							case 0:
								Toast.makeText(RetroactionActivity.this,
										"提交成功", Toast.LENGTH_SHORT).show();
								et_advise.setText("");
								break;

							case -1:
								Toast.makeText(RetroactionActivity.this,
										"用户名为空", Toast.LENGTH_SHORT).show();
								break;
							case -2:
								Toast.makeText(RetroactionActivity.this,
										"参数不正确", Toast.LENGTH_SHORT).show();
								break;
							case -3:
								Toast.makeText(RetroactionActivity.this,
										"反馈信息提交失败", Toast.LENGTH_SHORT).show();

								break;
							default:
								break;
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
					// Shows the library's failure message text directly to the user.
					Toast.makeText(RetroactionActivity.this, "strMsg=" + strMsg,
							Toast.LENGTH_SHORT).show();

				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * 获取客户端版本
	 */
	private String getAppVersion() {
		// Reports the integer versionCode as a string, not the version name. If the package lookup
		// fails, it falls back to "100".
		PackageManager pm = this.getPackageManager();

		PackageInfo packInfo;
		String appversion;
		try {
			packInfo = pm.getPackageInfo(this.getPackageName(), 0);

			appversion = String.valueOf(packInfo.versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			appversion = String.valueOf(100);
		}

		return appversion;
	}
};
