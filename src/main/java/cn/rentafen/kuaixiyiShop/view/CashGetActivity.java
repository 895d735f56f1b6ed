/*
 * Lets a shop withdraw part of its available balance to its bound bank card. init shows the name
 * passed in the intent extras and calls filldata, which fetches the card details and available
 * balance and keeps them in fields. A tap on the withdraw button checks the typed amount against
 * that balance. After a confirmation dialog, request posts the amount with the stored card fields,
 * and a successful submission ends the activity with RESULT_OK.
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
import cn.rentafen.kuaixiyiShop.bean.CardInfo;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CashGetActivity extends Activity implements View.OnClickListener {

	private EditText mEditAmount;
	private TextView mCardNam, mBankNam, mCardNo,mAvailCash,mPhoneNum;
	private Button mGetCash;
	private SharedPreferences sp;
	private String shopId;
	private Context context;
	private List<CardInfo> AllInfo;
	private LinearLayout goBack;
	/**
	 * Available balance set by filldata; it is 0.0 until that response arrives, so every amount is
	 * refused as too large until then.
	 */
	private double mAmount;
	/**
	 * The typed amount with leading zeros removed; this exact text is shown in the confirmation
	 * and sent as the amount field.
	 */
	private String mGetAmount;
	
	
	/**
	 * Card fields filled by filldata and sent unchanged by request; they stay null if loading
	 * failed.
	 */
	private String card_no,bank_name,card_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_cash);
		ActivityManager.getInstance().addActivity(this);
		context=this;
		init();
	}
	private void init(){
		sp = getSharedPreferences("config", MODE_PRIVATE);
		shopId = sp.getString("userid", "");
		mCardNam = (TextView) findViewById(R.id.tv_card_name);
		mBankNam = (TextView) findViewById(R.id.tv_bank_name);
		mCardNo = (TextView) findViewById(R.id.tv_card_no);
		mAvailCash=(TextView) findViewById(R.id.tv_avail_cash);
		mPhoneNum=(TextView) findViewById(R.id.tv_phone_num);
		
		mEditAmount=(EditText) findViewById(R.id.et_get_amount);
		mGetCash=(Button) findViewById(R.id.btn_get_cash);
		goBack = (LinearLayout) findViewById(R.id.ll_goback);
		mPhoneNum.setText(shopId);
		// getExtras() is dereferenced directly, so the intent that starts this activity has to
		// carry extras with a "name" entry.
		mCardNam.setText(getIntent().getExtras().getString("name"));
		filldata();
		mGetCash.setOnClickListener(this);
		goBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ll_goback:
			finish();
			break;
		
		case R.id.btn_get_cash:
			 String input = mEditAmount.getText().toString();
			 if (input.equals("")) {
				 Toast.makeText(CashGetActivity.this,"请先输入需提现金额", Toast.LENGTH_SHORT).show();;
				 return;
			 }

			 // Leading zeros are stripped: "007.5" becomes "7.5", and "0.5" becomes ".5", which
			 // Double.parseDouble reads as 0.5. All-zero input becomes "", and "0." or a lone point
			 // becomes ".", which holds no digit; both are rejected below.
			 mGetAmount = input.replaceFirst("^0*", "");
			 if (mGetAmount.replace(".", "").equals("") || Double.parseDouble(mGetAmount) <= 0) {
				 Toast.makeText(CashGetActivity.this,"您输入的提现金额要大于0", Toast.LENGTH_SHORT).show();;
				 return;
			 }
			 // For example, with 100.0 available, "150" is refused here while "100" passes.
			 if(Double.parseDouble(mGetAmount)>mAmount){
				 Toast.makeText(CashGetActivity.this,"您输入的金额不能大于可提现金额，请重新输入", Toast.LENGTH_SHORT).show();;
				 return;
			 }
			 // Nothing is sent until the user confirms; the dialog cannot be cancelled with back,
			 // only closed through its two buttons.
			 new AlertDialog.Builder(this).setTitle("确认提现")
			 .setIcon(android.R.drawable.ic_dialog_info)
			 .setMessage("您确定向您的银行卡中转入"+mGetAmount+"元金额？")
			 .setPositiveButton("确定", new DialogInterface.OnClickListener() {

				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 request();
				 }
			 })
			 .setNegativeButton("取消", null).setCancelable(false).show();
		default:
			break;
		}

	}

	/**
	 * 提交提现请求
	 */
	private void request() {
		PromptManager.showProgressDialog(context, "提交数据中");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(GloableParams.timeOut);
		fh.configCharset("UTF-8");
		// The card fields and amount go as form parameters in a POST; the URL joined with
		// getParamString is built only for the log line.
		AjaxParams params = new AjaxParams();
		params.put("shopId", shopId);
		params.put("cardNo", card_no);
		params.put("bankName", bank_name);
		params.put("cardName", card_name);
		params.put("amount", mGetAmount);
		String url = GloableParams.HOST+"bankcard/addTakenAmount.do?";
		LogUtil.myLog("ShopInfoFormActivity", url+params.getParamString());
		fh.post(url, params, new AjaxCallBack<String>() {

			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.myLog("ShopInfoFormActivity", t);
				PromptManager.closeProgressDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t);
					// On ret "0" the activity finishes with RESULT_OK only after the user
					// acknowledges the dialog, which cannot be cancelled.
					if (jsonObject.getString("ret").equals("0")) {
						 new AlertDialog.Builder(CashGetActivity.this)
						 .setTitle("提现")
						 .setIcon(android.R.drawable.ic_dialog_info)
						 .setMessage("您的提现请求已成功提交，我们将在1个工作日后为您转账")
						 .setPositiveButton("确定", new DialogInterface.OnClickListener() {

							 @Override
							 public void onClick(DialogInterface dialog, int which) {
								 setResult(RESULT_OK);
								finish();
								}
						 }).setCancelable(false).show();
					}else{
						// These toasts use GloableParams.context instead of this activity.
						Toast.makeText(GloableParams.context, "提交失败", Toast.LENGTH_SHORT).show();
					}
					} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
				Toast.makeText(GloableParams.context, "提交失败,错误代码："+errorNo, Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Fetches the bound card and available balance for shopId with a GET and fills both the fields
	 * and the labels; if setting up the request throws, the outer catch only closes the progress
	 * dialog.
	 */
	private void filldata() {
		try {
			PromptManager.showProgressDialog(this, "信息加载中");
			FinalHttp fh = new FinalHttp();

			String URL = GloableParams.HOST
					+ "bankcard//getAccountAndBankCard.do?shopId="+shopId;

			fh.get(URL, new AjaxCallBack<String>() {

				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("DateFragment", t);
					PromptManager.closeProgressDialog();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							// data must hold card_name, card_no, bank_name and
							// available_put_balance; a missing key throws JSONException, which is
							// only printed.
							if (jsonObject.getString("ret").equals("0")) {
								JSONObject all=jsonObject.getJSONObject("data");
								
								card_name=all.getString("card_name");
								card_no=all.getString("card_no");
								bank_name=all.getString("bank_name");
								mBankNam.setText(bank_name);
								mCardNo.setText(card_no);
								mAmount=all.getDouble("available_put_balance");
								// The balance is shown in Double's string form, so 100 appears as
								// "100.0".
								mAvailCash.setText(mAmount+"");
							
								
							} else {
								Toast.makeText(CashGetActivity.this, "请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
					Toast.makeText(CashGetActivity.this, "获取信息失败，请稍后在试", Toast.LENGTH_SHORT)
							.show();
				}

			});
		} catch (Exception e1) {
			PromptManager.closeProgressDialog();
		}
	}
}
