/*
 * Collects a bank name, a card number typed twice and a branch name, checks them, and posts them
 * with the shop id from the "config" preferences and the cardholder name from the launching
 * intent's "name" extra. onCreate reads the shop id, then init binds the views and Listener
 * attaches this activity as click handler. onClick closes the screen, opens a bank picker that
 * fills the bank-name field, or validates the form and calls upload. upload shows a progress
 * dialog that both callbacks close. A "ret" of "0" leads to a confirmation dialog that finishes
 * the activity; any other outcome shows a failure toast.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class CardAddActivity extends Activity implements View.OnClickListener {

	private Context context;
	private LinearLayout ll_goback;//返回
	private LinearLayout ll_select_bank;//高亮搜索条
	private EditText mBankNamEt;//银行名称
	private TextView mCardNameText;//姓名
	private Button mSearchBtn;//选择银行按钮
	private Button mUploadBtn;//上传资料按钮
	private EditText mCardNoEt;//银行卡号
	private EditText mConfirmNoEt;//确认银行卡号
	private EditText mBranchNamEt;//开户行名称
	/**
	 * Copies of the form fields, refreshed on each upload click; upload sends these copies rather
	 * than reading the views again.
	 */
	private String mBankNam,mCardNo,mConfirmNo,mBranchNam,mAddingCardNam;
	private SharedPreferences sp;
	private String shopId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_manage);
		ActivityManager.getInstance().addActivity(this);
		context = this;
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Empty string when no user id was stored; it is still sent as shopId.
		shopId = sp.getString("userid", "");
		init();
	}
	private void init() {
		ll_select_bank = (LinearLayout) findViewById(R.id.ll_select_bank);
		ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
		mBankNamEt = (EditText) findViewById(R.id.et_bank_name);
		mCardNameText = (TextView) findViewById(R.id.tv_card_name);
		mSearchBtn = (Button) findViewById(R.id.btn_search_bank);
		mUploadBtn = (Button) findViewById(R.id.btn_upload_info);
		mCardNoEt = (EditText) findViewById(R.id.et_card_no);
		mConfirmNoEt = (EditText) findViewById(R.id.et_confirm_no);
		mBranchNamEt = (EditText) findViewById(R.id.et_bank_branch);
		// Requires the launching intent to carry extras; CardManageActivity supplies them with a
		// "name" entry.
		mCardNameText.setText(getIntent().getExtras().getString("name"));
		Listener();
	}
	
	private void Listener() {
		ll_select_bank.setOnClickListener(this);
		ll_goback.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mUploadBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_goback:
			finish();
			break;
		case R.id.btn_search_bank:
			/*弹出银行选择对话框*/
			new AlertDialog.Builder(this)
			.setTitle("请选择")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(R.array.spinner_bankname, -1, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String [] bName = getResources().getStringArray(R.array.spinner_bankname);
					mBankNamEt.setText(bName[which]);
				}
			})
			.setNegativeButton("取消", null)
			.setCancelable(false)
			.show();
			break;
		/*上传银行卡信息*/
		case R.id.btn_upload_info:
			mCardNo = mCardNoEt.getText().toString();
			mBranchNam = mBranchNamEt.getText().toString();
			mConfirmNo = mConfirmNoEt.getText().toString();
			mBankNam = mBankNamEt.getText().toString();
			// The checks run in a fixed order and only the first failure is reported. The order
			// is: empty bank name, then any other empty field, then spaces in bank or branch name,
			// then mismatched card numbers. For example, card "1234" with confirmation "1243" and
			// no spaces gives the mismatch toast and nothing is uploaded.
			if (mBankNam.equals("")) {
				Toast.makeText(context, "请填写或检索银行名称", Toast.LENGTH_SHORT).show();
			} else if (!(mCardNo.equals("")||mConfirmNo.equals("")||mBranchNam.equals(""))) {
				if (mBankNam.contains(" "))
				{
					Toast.makeText(context, "您输入的银行名称不能包含空格", Toast.LENGTH_SHORT).show();
				} else if (mBranchNam.contains(" ")) {
					Toast.makeText(context, "您输入的开户行名称不能包含空格", Toast.LENGTH_SHORT).show();
				} else if(!mCardNo.equals(mConfirmNo)){
					Toast.makeText(context, "您两次输入的账号不一致，请检查", Toast.LENGTH_SHORT).show();
				}else {
					upload();
				}
			} else {
				Toast.makeText(context, "请将资料填写完整", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private void upload() {
		// Closed again in onSuccess and in onFailure, so every finished request removes it.
		PromptManager.showProgressDialog(this, "正在上传信息");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(GloableParams.timeOut);
		fh.configCharset("UTF-8");
		AjaxParams params = new AjaxParams();
		params.put("shopId",shopId);
		params.put("cardNo",mCardNo);
		// The name is read again from the intent rather than from the TextView; the confirmation
		// number is not sent.
		params.put("cardName",getIntent().getExtras().getString("name"));
		params.put("bankName",mBankNam);
		params.put("branchName",mBranchNam);
		String url = GloableParams.HOST + "bankcard/addBankCard.do?";
		LogUtil.myLog("ShopInfoFormActivity", url+params.getParamString());
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
					super.onSuccess(t);
					
					PromptManager.closeProgressDialog();
					
					try {
						JSONObject jsonObject = new JSONObject(t);
						
						if (jsonObject!=null) {
							
							// A missing "ret" makes getString throw, which the catch below turns
							// into the failure toast; "ret" is compared as the string "0".
							if (jsonObject.getString("ret").equals("0")) {
								//上传资料成功

								new AlertDialog.Builder(context)
									.setTitle("上传资料")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setMessage("您的资料已上传成功")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													// The activity closes only after the user confirms,
													// so the success message stays visible; the dialog
													// cannot be dismissed another way.
													finish();
												}
											})
									.setCancelable(false)
									.show();

								
							
							}else {
								Toast.makeText(context, "资料上传失败，请稍后在试", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "资料上传失败，请稍后在试", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Network errors and timeouts end here; errorNo and strMsg are not shown to
					// the user.
					PromptManager.closeProgressDialog();
					Toast.makeText(context, "资料上传失败，请稍后在试", Toast.LENGTH_SHORT).show();
				}
		});
	}
	/*填充*/
	private void filldata() {
		PromptManager.showProgressDialog(this, "信息加载中");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(GloableParams.timeOut);
		String URL = GloableParams.HOST + "bankcard/getAccount.do?shopId="+shopId;
		fh.get(URL, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					
					JSONObject jsonObject = new JSONObject(t); 
					if (jsonObject!=null) {
						if (jsonObject.getString("ret").equals("0")) {
							jsonObject.getJSONObject("data");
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
				Toast.makeText(CardAddActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
			}
	});
	}
}
