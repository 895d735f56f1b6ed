/*
 * Shows the shop's withdrawal records page by page, along with the amount withdrawn either in
 * total or between two chosen dates. onCreate binds the views, sets both date fields to today,
 * selects the total tab and loads page one. onScrollStateChanged loads each further page when the
 * list comes to rest at its end. filldata builds each request from the shared page index and the
 * mode held in flag: mode 1 appends records and sets the overall total, and mode 2 only sets the
 * ranged total. setSize must run before any tab click, because onClick shows and hides the panels
 * that setSize looks up.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.CashDetailAdapter;
import cn.rentafen.kuaixiyiShop.bean.CashInfo;
import cn.rentafen.kuaixiyiShop.customview.BirthDateDialog;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.MyScreen;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CashDetailActivity extends Activity implements AbsListView.OnScrollListener,View.OnClickListener{
	
	/**
	 * Number of rows from the top of the list to the bottom of the visible area, set by onScroll
	 * and compared with the adapter count to tell that the list end is on screen.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Total record count reported by the server; it is 0 until a successful response sets it.
	 */
	private int MaxDataNum = 0;
	/**
	 * Page requested next; starts at 1, is advanced before each scroll-triggered load while
	 * online, and is stepped back by one when a request fails.
	 */
	private int currPageIndex = 1;
	private int pageSize = 50;
	private TextView mTotalAmo,mTimeAmo;
	private LinearLayout ll_top_option,ll_goback,ll_start_time,ll_end_time,ll_total,ll_bytime;
	private Button mOkBtn;
	private Context context;
	private String shopId;
	private TextView tvStartTime,tvEndTime;
	private TextView mAmountTotal,mAmountTime;
	private List<CashInfo> allList;
	private CashDetailAdapter adapter;
	private ListView lv_cash_detail,actualListView;
	private SharedPreferences sp;
	/**
	 * Query mode: 1 for all records, 2 for the date range; the tabs set it in onClick, and
	 * scrolling and the confirm button pass it to filldata.
	 */
	private int flag=1;
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_detail);
		ActivityManager.getInstance().addActivity(this);
		context = this;
		sp = getSharedPreferences("config", MODE_PRIVATE);
		shopId = sp.getString("userid", "");
		mTotalAmo = (TextView) findViewById(R.id.total_amount);
		mTimeAmo = (TextView) findViewById(R.id.time_amount);
		lv_cash_detail = (ListView) findViewById(R.id.lv_cash_detail);
		ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
		mAmountTotal= (TextView) findViewById(R.id.tv_amount_total);
		mAmountTime= (TextView) findViewById(R.id.tv_amount_bytime);
		ll_start_time = (LinearLayout) findViewById(R.id.ll_start_time);
		ll_end_time = (LinearLayout) findViewById(R.id.ll_end_time);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		mOkBtn = (Button) findViewById(R.id.bn_ensure_time);
		// setSize also looks up ll_total and ll_bytime, so it has to run before the performClick
		// below, whose handler changes their visibility.
		setSize();
		setDateTime();
		ll_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDate(tvStartTime);
			}
		});

		ll_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDate(tvEndTime);
			}
		});
		ll_goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		allList = new ArrayList<CashInfo>();
		adapter = new CashDetailAdapter(this, allList);
		lv_cash_detail.setAdapter(adapter);
		lv_cash_detail.setOnScrollListener(this);
		
		mOkBtn.setOnClickListener(this);
		mTotalAmo.setOnClickListener(this);
		mTimeAmo.setOnClickListener(this);
		// Runs onClick for the total tab, which highlights it, shows the total panel and sets flag
		// to 1 before the first load.
		mTotalAmo.performClick();
		filldata(1);
	
	}
	/**
	 * The flag parameter shadows the field, so the mode is fixed when the call is made; only mode
	 * 1 leaves the two date texts out of the query.
	 */
	private void filldata(final int flag) {
		PromptManager.showProgressDialog(context, "信息加载中");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(GloableParams.timeOut);
		fh.configCharset("UTF-8");
		String url=null;
		if(flag==1){
		url = GloableParams.HOST + "bankcard/getTakenAmounts.do?shopId="
		+ shopId
		+ "&isPage="+1+"&pageIndex="+currPageIndex;
		}else{
			url = GloableParams.HOST + "bankcard/getTakenAmounts.do?shopId="
					+ shopId
					+ "&isPage="+1+"&pageIndex="+currPageIndex+"&minDate="+tvStartTime.getText()+"&maxDate="+tvEndTime.getText();
		}
		LogUtil.myLog("ListFragment", url);
		fh.get(url, new AjaxCallBack<String>() {

			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.myLog("ListFragment", t);
				PromptManager.closeProgressDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t);
					if (jsonObject != null) {
						// Only ret "0" counts as success; data carries totalRecords and pageSize,
						// while totalAmount is read from the top level of the response.
						if (jsonObject.getString("ret").equals("0")) {
							JSONObject js=jsonObject.getJSONObject("data"); 
							MaxDataNum=js.getInt("totalRecords");
							pageSize=js.getInt("pageSize");
							String all=js.getString("records");
							// In mode 1 the parsed records are added to the end of the list the
							// adapter returns, so each page extends the rows already shown; the
							// local allList hides the field of the same name, and an empty page
							// leaves the view untouched.
							if(flag==1){
							mAmountTotal.setText(jsonObject.getDouble("totalAmount")+"元");
							List<CashInfo> allList=JSON.parseArray(all, CashInfo.class);
							List<CashInfo> ll = adapter.getList();
							if (allList!=null&&allList.size() > 0) {
								for (CashInfo ci : allList) {
									ll.add(ci);
								}
							
								adapter.notifyDataSetChanged();
							}
							}else{
								// In mode 2 the records are not parsed; only the ranged total
								// label changes.
								mAmountTime.setText(jsonObject.getDouble("totalAmount")+"元");
							}
							
						}else{
							// Any other ret value is reported as having no records, with wording
							// that matches the current mode.
							if(flag==1){
								Toast.makeText(CashDetailActivity.this, "您还没有提现记录", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(CashDetailActivity.this, "您在这段时间内没有提现记录", Toast.LENGTH_SHORT).show();
							}
							
						}
					}
				} catch (JSONException e) {
					// A malformed response is only printed; the progress dialog was already closed
					// above.
					e.printStackTrace();
				}

		
				
				
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
				// The page that failed is asked for again by the next scroll to the end.
				if (currPageIndex > 1) {
					currPageIndex -= 1;
				}
				Toast.makeText(CashDetailActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
			}

		});

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with 6 rows on screen starting at row 44 this gives 50, which equals the
		// adapter count of a 50-row list when its last row is visible.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only once scrolling has stopped with the last row visible, so one fling
		// yields at most one request.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& adapter.getCount() == lastVisibleIndex) {
			// When the adapter already holds every record the server reported, nothing is
			// requested.
			if (adapter.getCount() == MaxDataNum) {
				Toast.makeText(this, "数据已全部加载完", Toast.LENGTH_SHORT).show();
			} else {

				// While offline the index stays put and filldata asks for the same page again, so
				// no page number is skipped.
				if (!NetWorkReceiver.isOffline(context)) {
						currPageIndex += 1;
				}
				filldata(flag);
			}

		}

	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Both tabs are reset to the unselected look first, then the clicked tab, or for the
		// confirm button the date tab it stands on, is highlighted.
		mTotalAmo.setBackgroundResource(R.color.white);
		mTimeAmo.setBackgroundResource(R.color.white);
		mTotalAmo.setTextColor(Color.parseColor("#999999"));
		mTimeAmo.setTextColor(Color.parseColor("#999999"));
		switch (v.getId()) {
		// The confirm button leaves flag and the visible panel as they are; it requests with
		// whatever mode the last tab chose and the current page index.
		case R.id.bn_ensure_time:
			mTimeAmo.setBackgroundResource(R.drawable.bluechoose);
			mTimeAmo.setTextColor(Color.parseColor("#39a2ef"));
			filldata(flag);
			break;
		case R.id.total_amount:
			mTotalAmo.setBackgroundResource(R.drawable.bluechoose);
			mTotalAmo.setTextColor(Color.parseColor("#39a2ef"));
			ll_total.setVisibility(View.VISIBLE);
			ll_bytime.setVisibility(View.GONE);
			flag=1;
			break;
		case R.id.time_amount:
			mTimeAmo.setBackgroundResource(R.drawable.bluechoose);
			mTimeAmo.setTextColor(Color.parseColor("#39a2ef"));
			ll_total.setVisibility(View.GONE);
			ll_bytime.setVisibility(View.VISIBLE);
			flag=2;
			break;
			default:
				break;
				
		}
		
	}
	
	/*
	 * 弹出日期选择框，选中的日期写入tv
	 */
	public void getDate(final TextView tv) {

		DisplayMetrics dm = new DisplayMetrics();//获取屏幕 分辨率
		getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// The field's current text seeds the picker, so it must stay in the numeric year-month-day
		// form that getYMDArray parses; the empty time string gives all zeros for the time values.
		final int date[] = getYMDArray(tv.getText().toString(), "-");
		final int time[] = getYMDArray("", ":");

		final BirthDateDialog birthDiolog = new BirthDateDialog(context,
				new BirthDateDialog.PriorityListener() {
					@Override
					public void refreshPriorityUI(String year, String month,
							String day, String hours, String mins) {
						
						// The picked parts are joined with "-" so the text can be read back by
						// getYMDArray and sent as minDate or maxDate.
						tv.setText(year + "-" + month + "-" + day);
					}

				}, date[0], date[1], date[2], time[0], time[1], time[2], width,
				height, "选择时间", 1);

		Window window = birthDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle); // 添加动画
		birthDiolog.setCancelable(true);
		birthDiolog.show();

	}
	/**
	 * 
	 * @param datetime
	 *            日期如 yyyy-MM-dd，或时间如 HH:mm
	 * @param splite
	 *            分割字符，日期为“-”，时间为“:”
	 * @return 依次存放各字段数值的数组
	 */
	public static int[] getYMDArray(String datetime, String splite) {

		// Fields beyond those present stay 0, and a null or empty input returns all five as 0; for
		// example "08:30" gives {8, 30, 0, 0, 0}. split treats the separator as a regular
		// expression, and more than five parts or a non-numeric part throws.
		int date[] = new int[5];

		if (datetime != null && datetime.length() > 0) {
			String dates[] = datetime.split(splite);
			int position = 0;
			for (String temp : dates) {
				date[position] = Integer.valueOf(temp);
				position++;
			}
			return date;
		}
		return date;
	}
	

private void setSize() {
		
		ll_top_option = (LinearLayout)findViewById(R.id.ll_top_option);
		ll_total = (LinearLayout)findViewById(R.id.ll_total);
		ll_bytime = (LinearLayout)findViewById(R.id.ll_bytime);
		MyScreen.setSize_ll(this, ll_top_option, 1.0,
	               0.07);
		MyScreen.setSize_ll(this, ll_start_time, 1.0,
	                0.07);
		MyScreen.setSize_ll(this, ll_end_time, 1.0,
	               0.07);
	}
/**
 * Calendar.MONTH counts from 0, hence the +1; month and day are padded to two digits, so month
 * index 2 and day 7 become "03" and "07". Start and end both begin at the current day.
 */
private void setDateTime() {
	
	// 获取当前的年、月、日
	Calendar cal = Calendar.getInstance();
	int mYear = cal.get(Calendar.YEAR);
	int mMonth = cal.get(Calendar.MONTH);
	int mDay = cal.get(Calendar.DAY_OF_MONTH);

	tvStartTime.setText(mYear + "-" + ((mMonth + 1 < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1))
			+ "-" + ((mDay < 10) ? ("0" + mDay) : (mDay)));
	tvEndTime.setText(mYear + "-" + ((mMonth + 1 < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1))
			+ "-" + ((mDay < 10) ? ("0" + mDay) : (mDay)));

}
}
