/*
 * Shows one shop's account items for a chosen category and date range, as a list loaded from the
 * server. The layout is inflated once in onCreate and handed back from every onCreateView. Seven
 * option buttons set categoryId (1 to 7), and two date dialogs set minDate and maxDate. Each of
 * those changes calls filldata, which sends the four values as a GET request and rebuilds the list
 * adapter from the returned JSON. Both dates start as today, and data is fetched again on every
 * resume.
 */
package cn.rentafen.kuaixiyiShop.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.ClassAdapter;
import cn.rentafen.kuaixiyiShop.bean.AccInfo;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ByClassFragment extends Fragment implements View.OnClickListener {

	/**
	 * Exactly one of these is shown as selected, with a yellow background and white text. The
	 * other six have a white background and yellow text.
	 */
	private Button mOption1Btn;
	private Button mOption2Btn;
	private Button mOption3Btn;
	private Button mOption4Btn;
	private Button mOption5Btn;
	private Button mOption6Btn;
	private Button mOption7Btn;

	/**
	 * Read from the "config" preferences key "userid", and an empty string if that key is absent.
	 * It is sent as the shopId query parameter.
	 */
	private String shopId;
	private Context context;
	
	private SharedPreferences sp;
	private View mView;
	
	private LinearLayout ll_start_time;
	private LinearLayout ll_end_time;
	
	private TextView tvStartTime;
	private TextView tvEndTime;
	/**
	 * Held in yyyy-MM-dd form, copied from the date TextViews, and sent unchanged as query
	 * parameters.
	 */
	private String minDate;
	private String maxDate;
	
	/**
	 * Created with the fragment, so setDateTime reads the date as of construction. The end-date
	 * dialog resets it to the current time each time it opens.
	 */
	final Calendar cal = Calendar.getInstance();

	private int categoryId;
	private ClassAdapter adapter;
	private ListView lv_class; 
	
	/**
	 * The context saved here is replaced in onCreate by the hosting activity.
	 */
	public ByClassFragment(Context conetxt){
		this.context = conetxt;
	}
	
	/** The system recreates the fragment with this one; onCreate then takes the activity as the context. */
	public ByClassFragment(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The ViewPager is passed only to supply layout params. Because attachToRoot is false, the
		// view stays detached until onCreateView returns it.
		mView = inflater.inflate(R.layout.account_byclass,(ViewGroup) getActivity().findViewById(R.id.account_viewpager),false);
		// init looks up its children in mView and reads preferences through context, so it must
		// run after both are set above.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view is returned on every call. If an earlier parent still holds it, it is
		// taken out of that parent first so it can be attached again.
		ViewGroup p = (ViewGroup) mView.getParent();
		if (p != null) {
			p.removeViewInLayout(mView);
		}
		return mView;
	}

	private void init() {
		
		mOption1Btn = (Button) mView.findViewById(R.id.btn_option1);
		mOption2Btn = (Button) mView.findViewById(R.id.btn_option2);
		mOption3Btn = (Button) mView.findViewById(R.id.btn_option3);
		mOption4Btn = (Button) mView.findViewById(R.id.btn_option4);
		mOption5Btn = (Button) mView.findViewById(R.id.btn_option5);
		mOption6Btn = (Button) mView.findViewById(R.id.btn_option6);
		mOption7Btn = (Button) mView.findViewById(R.id.btn_option7);
		
		mOption1Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption2Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption3Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption4Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption5Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption6Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption7Btn.setTextColor(getResources().getColor(R.color.yellow));
		
		lv_class = (ListView) mView.findViewById(R.id.lv_class);
		
		ll_start_time = (LinearLayout) mView.findViewById(R.id.ll_start_time);
		ll_end_time = (LinearLayout) mView.findViewById(R.id.ll_end_time);
		tvStartTime = (TextView) mView.findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) mView.findViewById(R.id.tv_end_time);
		
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		shopId = sp.getString("userid", "");
		
		setDateTime();
		minDate = tvStartTime.getText().toString();
		maxDate = tvEndTime.getText().toString();
		// Category 1 is selected here, matching the highlight given to the first button below.
		categoryId = 1;
		mOption1Btn.setBackgroundResource(R.color.yellow);
		mOption1Btn.setTextColor(getResources().getColor(R.color.white));
		// The first request is sent during onCreate, and onResume sends another, so a fresh
		// fragment loads twice.
		filldata();
		Listener();
	}

	private void Listener() {
		mOption1Btn.setOnClickListener(this);
		mOption2Btn.setOnClickListener(this);
		mOption3Btn.setOnClickListener(this);
		mOption4Btn.setOnClickListener(this);
		mOption5Btn.setOnClickListener(this);
		mOption6Btn.setOnClickListener(this);
		mOption7Btn.setOnClickListener(this);
		ll_start_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

				View view = View.inflate(context, R.layout.date_picker,
						null);
				final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
				builder.setView(view);

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
                
				// The picker always opens at today, not at the date currently shown.
				datePicker.init(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
				builder.setTitle("选取起始时间");
				builder.setPositiveButton("确  定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StringBuffer sb = new StringBuffer();
		                        // DatePicker months are zero-based, so one is added. Month index 2
		                        // and day 5 become "-03-05", and %02d supplies the zero padding.
		                        sb.append(String.format("%d-%02d-%02d",
		                                datePicker.getYear(),
		                                datePicker.getMonth() + 1,
		                                datePicker.getDayOfMonth()));
		                        tvStartTime.setText(sb);
		                        minDate = tvStartTime.getText().toString();
								// The new start date is used at once, with the end date unchanged.
								filldata();
								tvEndTime.requestFocus();
								dialog.cancel();
							}
						}).show();
			}
		});
		
		ll_end_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

				View view = View.inflate(context, R.layout.date_picker,
						null);
				final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
				builder.setView(view);

				// Unlike the start dialog, this one reuses the shared cal field after resetting it
				// to now.
				cal.setTimeInMillis(System.currentTimeMillis());
                
				datePicker.init(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
				builder.setTitle("选取结束时间");
				builder.setPositiveButton("确  定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StringBuffer sb = new StringBuffer();
		                        sb.append(String.format("%d-%02d-%02d",
		                                datePicker.getYear(),
		                                datePicker.getMonth() + 1,
		                                datePicker.getDayOfMonth()));
		                        tvEndTime.setText(sb);
		                        maxDate = tvEndTime.getText().toString();
								filldata();
								dialog.cancel();
							}
						}).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every button is reset to the unselected look, then the switch highlights the tapped one.
		// So exactly one stays highlighted.
		mOption1Btn.setBackgroundResource(R.color.white);
		mOption2Btn.setBackgroundResource(R.color.white);
		mOption3Btn.setBackgroundResource(R.color.white);
		mOption4Btn.setBackgroundResource(R.color.white);
		mOption5Btn.setBackgroundResource(R.color.white);
		mOption6Btn.setBackgroundResource(R.color.white);
		mOption7Btn.setBackgroundResource(R.color.white);
		
		mOption1Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption2Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption3Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption4Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption5Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption6Btn.setTextColor(getResources().getColor(R.color.yellow));
		mOption7Btn.setTextColor(getResources().getColor(R.color.yellow));
		// Button N maps to categoryId N. An id that matches no case leaves categoryId as it was,
		// but the list is still reloaded.
		switch (v.getId()) {
		case R.id.btn_option1:
			mOption1Btn.setBackgroundResource(R.color.yellow);
			mOption1Btn.setTextColor(getResources().getColor(R.color.white));
			categoryId = 1;
			break;
		case R.id.btn_option2:
			mOption2Btn.setBackgroundResource(R.color.yellow);
			mOption2Btn.setTextColor(getResources().getColor(R.color.white));
			categoryId = 2;
			break;
		case R.id.btn_option3:
			mOption3Btn.setBackgroundResource(R.color.yellow);
			mOption3Btn.setTextColor(getResources().getColor(R.color.white));
			categoryId = 3;
			break;
		case R.id.btn_option4:
			mOption4Btn.setBackgroundResource(R.color.yellow);
			mOption4Btn.setTextColor(getResources().getColor(R.color.white));
			categoryId = 4;
			break;
		case R.id.btn_option5:
			mOption5Btn.setBackgroundResource(R.color.yellow);
			mOption5Btn.setTextColor(getResources().getColor(R.color.white));
			categoryId = 5;
			break;
		case R.id.btn_option6:
			mOption6Btn.setBackgroundResource(R.color.yellow);
			mOption6Btn.setTextColor(getResources().getColor(R.color.white));
			categoryId = 6;
			break;
		case R.id.btn_option7:
			mOption7Btn.setBackgroundResource(R.color.yellow);
			mOption7Btn.setTextColor(getResources().getColor(R.color.white));
			categoryId = 7;
			break;
		}
		filldata();
	}

	private void filldata() {
		PromptManager.showProgressDialog(context,"账目加载中");
		FinalHttp fh = new FinalHttp();
		// Builds HOST +
		// "orderItem/getItemsByShopIdAndCategory.do?shopId=S&categoryId=C&minDate=D1&maxDate=D2",
		// joining the values directly into the string.
		final String URL = GloableParams.HOST
				+ "orderItem/getItemsByShopIdAndCategory.do?shopId=" + shopId + "&categoryId="
				+ categoryId + "&minDate="
				+ minDate + "&maxDate=" + maxDate;
		fh.get(URL, new AjaxCallBack<String>() {
			@Override
            public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.myLog("DateFragment", t);
				// The progress dialog shown above is closed in both callbacks, so it stays open
				// until the request either succeeds or fails.
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject != null) {
						// Only "ret" equal to "0" counts as success. A body without "ret" or
						// "data" throws JSONException, which is caught below.
						if (jsonObject.getString("ret").equals("0")) {
							String all = jsonObject.getString("data");
							// The "data" array is parsed with fastjson into AccInfo objects. A new
							// adapter replaces the old one, so each load replaces the whole list.
							List<AccInfo> allList = JSON.parseArray(all, AccInfo.class);
							adapter = new ClassAdapter(context, allList);
							lv_class.setAdapter(adapter);
						}else {
							Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					// Reached when the body is not a JSON object or lacks the expected keys.
					Toast.makeText(context, "请稍后再试11", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
				// Network or HTTP errors end here. The list keeps whatever adapter it already had.
				Toast.makeText(context, "获取账目失败，请稍后在试", Toast.LENGTH_SHORT).show();
			}

		});
	}

	private int mYear;
	private int mMonth;
	private int mDay;

	private void setDateTime() {

		// 获取当前年月日
		mYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based. updateDateDisplay adds one when formatting.
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	private void updateDateDisplay() {
		// Month and day are padded to two digits by hand. Month index 8 becomes "09", and day 12
		// stays "12". The start and end views get the same text.
		tvStartTime.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));

		tvEndTime.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads with the current category and dates whenever the fragment comes back to the
		// foreground.
		filldata();
	}

}
