/*
 * Shows a shop's account records. A filter chooses today, week, month, year, a custom date range
 * or a category, sends a paged GET to the server, and appends the returned orders or item rows to
 * one of two lists. Totals from each account reply fill a summary grid. The view is inflated and
 * wired once in onCreate through init, which ends by clicking the today button so the first page
 * loads, and onCreateView hands back that same view. flag, ItemSelected, categoryId and the two
 * page indexes carry the current filter between the click handlers, the scroll listener that loads
 * the next page at the list end, and the date picker callback. A registered broadcast resets the
 * screen to today, and a fling on the touch area or a tap on the arrow hides or shows a panel
 * through a layout transition.
 */
package cn.rentafen.kuaixiyiShop.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.AccountAdapter;
import cn.rentafen.kuaixiyiShop.adapter.AccountGridViewAdapter;
import cn.rentafen.kuaixiyiShop.adapter.ClassAdapter;
import cn.rentafen.kuaixiyiShop.bean.AccInfo;
import cn.rentafen.kuaixiyiShop.bean.OrderShop;
import cn.rentafen.kuaixiyiShop.customview.BirthDateDialog;
import cn.rentafen.kuaixiyiShop.customview.BirthDateDialog.PriorityListener;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.MyScreen;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;
import cn.rentafen.kuaixiyiShop.view.OrderDetailActivity;
import cn.rentafen.kuaixiyiShop.view.TopView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, radio changes, list scrolls, touches and gestures,
 * so one handler of each kind serves several widgets and tells them apart by view id.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Accout_Fragment extends Fragment implements OnClickListener,
		OnCheckedChangeListener, OnScrollListener, OnGestureListener,
		OnTouchListener {
	public List<AccInfo> AllAccount;
	private View mView;
	private TopView top;
	private Button onToday;
	private Button onWeek;
	private Button onMonth;
	private Button onYear;
	private Button byTime;
	private Button byClass;
	private LinearLayout ll_show_class;
	private LinearLayout ll_show_data;
	private LinearLayout ll_btn_ok;
	private LinearLayout ll_option;
	private LinearLayout touch_area;
	private GridView mAccountGridView;
	private TextView tv_num;
	private TextView tv_amount;
	private TextView tv_cash;
	private TextView tv_alipay;
	private ListView lv_class;
	private LinearLayout ll_select_time;
	private RelativeLayout ll_start_time;
	private RelativeLayout ll_end_time;
	private TextView tvStartTime;
	private TextView tvEndTime;
	/**
	 * Read once when the date fields are filled. It holds the time the fragment was created, so
	 * both fields start on that day.
	 */
	final Calendar cal = Calendar.getInstance();
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * True while the panel mAnimLayout is shown. The arrow click and onFling both flip it and hide
	 * or show the panel to match.
	 */
	private boolean isArrowUp = true;
	private ListView mAccountList; // 账目列表
	private ImageView mImageView, mGuideArrow;
	private float mCurrentCheckedRadioLeft; // 当前被选中的RadioButton距离左侧的距离
	private HorizontalScrollView mHorizontalScrollView; // 上面的水平滚动视图
	private RadioGroup mRadioGroup;
	private LayoutTransition mTransition;
	private RadioButton mRadioButton0, mRadioButton1, mRadioButton2,
			mRadioButton3, mRadioButton4, mRadioButton5, mRadioButton6,
			mRadioButton7;
	private ArrayList<View> mViews;
	private AccountAdapter adapter;
	/**
	 * Given to AccountAdapter in init. The period and range load callbacks append each page of
	 * orders here, and a row tap looks up the order by its position.
	 */
	public List<OrderShop> list = null;
	/**
	 * Given to ClassAdapter in init. fillClassData appends each page of category rows here.
	 */
	public List<AccInfo> list1 = null;
	private ClassAdapter adapter1;
	private ListView mCategoryList;
	private ViewPager mViewPager;
	private SharedPreferences sp;
	private String shopId;
	/**
	 * Page number, starting at 1, sent by filldata and fillTimeData. Each filter click resets it
	 * to 1. It goes up by one when the order list reaches its end while online, and down by one
	 * after a failed page above 1.
	 */
	private int currPageIndex;
	/**
	 * Page number for fillClassData, kept apart from currPageIndex. Each radio change resets it to
	 * 1.
	 */
	private int currPageIndex1;
	private LinearLayout mParentLayout;
	/**
	 * Rows up to and including the last visible one, set by onScroll for whichever list scrolled
	 * last. It equals the adapter's count only when the last row is on screen.
	 */
	private int lastVisibleIndex;
	/**
	 * Category sent by fillClassData. onCheckedChanged sets it from the checked radio button.
	 */
	private int categoryId;
	/**
	 * Copied from the start and end fields before each range or category request, so the server
	 * gets whatever text the fields show at that moment.
	 */
	private String minDate;
	private String maxDate;
	private LinearLayout mAnimLayout;
	/**
	 * The "total" value of the last category reply. Paging stops when the category list holds that
	 * many rows.
	 */
	private int MaxDataNum1;
	private Button ensureTime;
	private Button mOption1Btn, mOption2Btn, mOption3Btn, mOption4Btn,
			mOption5Btn, mOption6Btn, mOption7Btn;
	/**
	 * 1 after byClass and 0 after byTime. The date picker callback uses it to choose which view to
	 * reload.
	 */
	private int ItemSelected;
	private static final int pageSize = 10;
	/**
	 * Mode set by the filter buttons: 1 to 4 for the periods (also the time value sent), 5 for the
	 * date range, 6 for categories. The scroll handler reads it to repeat the same kind of load.
	 */
	private int flag;
	/**
	 * The "num" value of the last account reply. The order list counts as fully loaded when it
	 * holds this many rows.
	 */
	private int MaxDataNum;
	private AccountGridViewAdapter mAccountGridViewAdapter;
	private ListReceiver listReceiver;

	/**
	 * Keeps the given context, although onCreate replaces it with the hosting activity.
	 */
	public Accout_Fragment(Context context) {
		this.context = context;
	}

	/** The system recreates the tab with this one; onCreate then takes the activity as the context. */
	public Accout_Fragment() {
	}

	/**
	 * The hosting activity once onCreate has run. Requests, dialogs, toasts, preferences and
	 * receiver registration use it, and it is cast to Activity for transitions and the display
	 * size.
	 */
	private Context context;
	Animation mShowAction, mHiddenAction;

	/**
	 * The view is built here rather than in onCreateView. The view and its loaded rows are
	 * therefore made once per fragment instance and are returned again each time the fragment's
	 * view is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before init, which needs a context for the adapters, the preferences and the
		// receiver.
		context = getActivity();
		// No parent is passed because the fragment's container is only known in onCreateView,
		// which attaches the view.
		mView = getActivity().getLayoutInflater().inflate(
				R.layout.account_fragment, null, false);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because mView is reused, it may still be attached to an earlier container, and adding it
		// again would throw. Only mView leaves that container.
		ViewGroup parent = (ViewGroup) mView.getParent(); // 释放父容器
		if (parent != null) {
			parent.removeViewInLayout(mView);
		}
		return mView;
	}

	/**
	 * Order matters here. The adapters must exist before the lists receive them, iniController
	 * must find the radio widgets before getCurrentCheckedRadioLeft reads them, and the date
	 * fields must be filled before minDate and maxDate copy them. The method ends by clicking
	 * today, which loads page 1, and then registers the receiver.
	 */
	private void init() {
		list = new ArrayList<OrderShop>();
		list1 = new ArrayList<AccInfo>();
		adapter = new AccountAdapter(context, list);
		adapter1 = new ClassAdapter(context, list1);
		iniController();
		iniListener();
		mParentLayout = (LinearLayout) mView.findViewById(R.id.parent);
		// Taken from whichever radio button is checked now. onCheckedChanged later starts the
		// indicator's slide from this position and then updates it.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		onToday = (Button) mView.findViewById(R.id.onToday);
		onWeek = (Button) mView.findViewById(R.id.onWeek);
		onMonth = (Button) mView.findViewById(R.id.onMonth);
		onYear = (Button) mView.findViewById(R.id.onYear);
		byTime = (Button) mView.findViewById(R.id.byTime);
		byClass = (Button) mView.findViewById(R.id.byClass);
		touch_area = (LinearLayout) mView.findViewById(R.id.touch_area);
		mAccountGridView = (GridView) mView.findViewById(R.id.account_gridview);
		tv_num = (TextView) mView.findViewById(R.id.tv_num);
		tv_amount = (TextView) mView.findViewById(R.id.tv_amount);
		tv_cash = (TextView) mView.findViewById(R.id.tv_cash);
		tv_alipay = (TextView) mView.findViewById(R.id.tv_alipay);
		ll_select_time = (LinearLayout) mView
				.findViewById(R.id.ll_select_time);
		mAccountList = (ListView) mView.findViewById(R.id.account_list);
		mCategoryList = (ListView) mView.findViewById(R.id.category_list);
		ll_start_time = (RelativeLayout) mView.findViewById(R.id.ll_start_time);
		ll_end_time = (RelativeLayout) mView.findViewById(R.id.ll_end_time);
		tvStartTime = (TextView) mView.findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) mView.findViewById(R.id.tv_end_time);
		// Both fields show the creation day as yyyy-MM-dd, so the first range covers a single day.
		setDateTime();
		minDate = tvStartTime.getText().toString();
		maxDate = tvEndTime.getText().toString();
		ensureTime = (Button) mView.findViewById(R.id.bn_ensure_time);
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Stays empty if no userid has been stored. Every request sends it as shopId.
		shopId = sp.getString("userid", "");
		// Starts in the account view, with the summary grid and order list shown and the category
		// bar, category list and date row hidden. The today click sets the same state again.
		mHorizontalScrollView.setVisibility(View.GONE);
		mAccountGridView.setVisibility(View.VISIBLE);
		mAccountList.setVisibility(View.VISIBLE);
		mCategoryList.setVisibility(View.GONE);
		ll_select_time.setVisibility(View.GONE);
		onToday.setBackgroundResource(R.color.light_blue);
		onWeek.setBackgroundResource(R.drawable.btn_grey);
		onMonth.setBackgroundResource(R.drawable.btn_grey);
		onYear.setBackgroundResource(R.drawable.btn_grey);
		byTime.setBackgroundResource(R.drawable.btn_grey);
		byClass.setBackgroundResource(R.drawable.btn_grey);
		Listener();
		ll_option = (LinearLayout) mView.findViewById(R.id.option_area);
		top = (TopView) mView.findViewById(R.id.top_view);
		top.setArrow(false);
		top.setTitle("账目");
		mAnimLayout = (LinearLayout) mView.findViewById(R.id.anim);
		mGuideArrow = (ImageView) mView.findViewById(R.id.guide_arrow);
		mAccountList = (ListView) mView.findViewById(R.id.account_list);
		mCategoryList = (ListView) mView.findViewById(R.id.category_list);
		mAccountList.setAdapter(adapter);
		mCategoryList.setAdapter(adapter1);
		setAnim();
		// 登记各类事件侦听器:
		mAccountList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The tapped order is passed whole as a Serializable extra under "order", found by
				// the row's position in list.
				bundle.putSerializable("order", list.get(position));
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtras(bundle);
				// Started from the fragment, so a result with request code 88 comes back to this
				// fragment rather than only to the activity.
				startActivityForResult(intent, 88);
				((Activity) context).overridePendingTransition(
						R.anim.new_dync_in_from_right,
						R.anim.new_dync_out_to_left);
			}
		});
		// Hides the panel when it is shown and shows it when hidden. The arrow stays unclickable
		// until the transition's end listener in setAnim turns it back on and swaps its icon, so a
		// second tap cannot start another change while one is running.
		mGuideArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isArrowUp) {
					mAnimLayout.setVisibility(View.GONE);
					isArrowUp = false;
					mGuideArrow.setClickable(false);
				} else {
					mAnimLayout.setVisibility(View.VISIBLE);
					isArrowUp = true;
					mGuideArrow.setClickable(false);
				}
			}
		});
		// Runs onClick for today: flag 1, page 1 and the first request.
		onToday.performClick();
		listReceiver = new ListReceiver();
		IntentFilter listFilter = new IntentFilter();
		// Any broadcast with this action sends the screen back to today and reloads it through
		// ListReceiver.
		listFilter.addAction("cn.rentafen.kuaixiyi.ACCOUNTLIST");
		context.registerReceiver(listReceiver, listFilter);
	}

	// 添加动画
	private void setAnim() {
		// The transition sits on mParentLayout, so any child shown or hidden there animates. A
		// child that disappears tilts from 0 to 90 degrees about X, and one that appears turns
		// from 90 to 0 degrees about Y.
		mTransition = new LayoutTransition();
		mParentLayout.setLayoutTransition(mTransition);
		// The target is null because LayoutTransition sets each animated child as the target
		// before it runs. The duration read here is the transition's current default, and
		// setDuration on the transition follows below.
		Animator anim1 = ObjectAnimator.ofFloat(null, "rotationX", 0F, 90F)
				.setDuration(
						mTransition
								.getDuration(LayoutTransition.DISAPPEARING));
		mTransition.setAnimator(LayoutTransition.DISAPPEARING, anim1);
		anim1.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator anim) {
				((View) ((ObjectAnimator) anim).getTarget()).setRotationX(0F);
				mGuideArrow.setImageResource(R.drawable.arrow_down);
				mGuideArrow.setClickable(true);
			}
		});
		// 300 ms for the panel itself and 500 ms for the siblings moving into the space it frees.
		mTransition.setDuration(LayoutTransition.DISAPPEARING, 300);
		mTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 500);
		Animator anim2 = ObjectAnimator.ofFloat(null, "rotationY", 90F, 0F)
				.setDuration(
						mTransition.getDuration(LayoutTransition.APPEARING));
		mTransition.setAnimator(LayoutTransition.APPEARING, anim2);
		anim2.addListener(new AnimatorListenerAdapter() {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onAnimationEnd(Animator anim) {
				((View) ((ObjectAnimator) anim).getTarget()).setRotationY(0F);
				mGuideArrow.setImageResource(R.drawable.arrow_up);
				mGuideArrow.setClickable(true);
			}
		});
		// Same timing for showing: 300 ms for the panel and 500 ms for the siblings that make
		// room.
		mTransition.setDuration(LayoutTransition.APPEARING, 300);
		mTransition.setDuration(LayoutTransition.CHANGE_APPEARING, 500);

	}

	@SuppressWarnings("deprecation")
	private void Listener() {
		onToday.setOnClickListener(this);
		onWeek.setOnClickListener(this);
		onMonth.setOnClickListener(this);
		onYear.setOnClickListener(this);
		byTime.setOnClickListener(this);
		byClass.setOnClickListener(this);
		mAccountList.setOnScrollListener(this);
		mCategoryList.setOnScrollListener(this);
		// Every touch on this area goes to the gesture detector in onTouch. Making the area
		// long-clickable lets it take the down event, so the later moves of a fling also reach it.
		touch_area.setOnTouchListener(this);
		touch_area.setLongClickable(true);
		// Each date row opens the picker for its own field, and a picked date reloads the current
		// view.
		ll_start_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDate(tvStartTime);

			}
		});
		ll_end_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDate(tvEndTime);
			}
		});
	}

	/**
	 * The first switch runs for any filter button: it resets all six backgrounds and empties both
	 * lists. The second switch sets the mode state, shows the matching widgets, marks the chosen
	 * button and loads page 1. Any other view passes through both switches and nothing changes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.onToday:
		case R.id.onWeek:
		case R.id.onMonth:
		case R.id.onYear:
		case R.id.byTime:
		case R.id.byClass:
			onToday.setBackgroundResource(R.drawable.btn_grey);
			onWeek.setBackgroundResource(R.drawable.btn_grey);
			onMonth.setBackgroundResource(R.drawable.btn_grey);
			onYear.setBackgroundResource(R.drawable.btn_grey);
			byTime.setBackgroundResource(R.drawable.btn_grey);
			byClass.setBackgroundResource(R.drawable.btn_grey);
			// Emptying both lists before the new request leaves the reply's page 1 as the only
			// rows shown.
			adapter.getList().clear();
			adapter1.getList().clear();
			adapter.notifyDataSetChanged();
			adapter1.notifyDataSetChanged();
			break;
		}
		switch (v.getId()) {
		case R.id.onToday:
			// Because flag doubles as the time value, filldata(flag) from the scroll handler
			// repeats the same period.
			flag = 1;
			currPageIndex = 1;
			mHorizontalScrollView.setVisibility(View.GONE);
			mAccountGridView.setVisibility(View.VISIBLE);
			mAccountList.setVisibility(View.VISIBLE);
			mCategoryList.setVisibility(View.GONE);
			ll_select_time.setVisibility(View.GONE);
			onToday.setBackgroundResource(R.color.light_blue);
			filldata(1);
			break;
		case R.id.onWeek:
			flag = 2;
			currPageIndex = 1;
			mHorizontalScrollView.setVisibility(View.GONE);
			mAccountGridView.setVisibility(View.VISIBLE);
			mAccountList.setVisibility(View.VISIBLE);
			mCategoryList.setVisibility(View.GONE);
			ll_select_time.setVisibility(View.GONE);
			onWeek.setBackgroundResource(R.color.light_blue);
			filldata(2);
			break;
		case R.id.onMonth:
			flag = 3;
			currPageIndex = 1;
			mHorizontalScrollView.setVisibility(View.GONE);
			mAccountGridView.setVisibility(View.VISIBLE);
			mAccountList.setVisibility(View.VISIBLE);
			mCategoryList.setVisibility(View.GONE);
			ll_select_time.setVisibility(View.GONE);
			onMonth.setBackgroundResource(R.color.light_blue);
			filldata(3);
			break;
		case R.id.onYear:
			flag = 4;
			currPageIndex = 1;
			mHorizontalScrollView.setVisibility(View.GONE);
			mAccountGridView.setVisibility(View.VISIBLE);
			mAccountList.setVisibility(View.VISIBLE);
			mCategoryList.setVisibility(View.GONE);
			ll_select_time.setVisibility(View.GONE);
			onYear.setBackgroundResource(R.color.light_blue);
			filldata(4);
			break;
		case R.id.byTime:
			flag = 5;
			// With 0, a later date pick reloads through the byTime click.
			ItemSelected = 0;
			currPageIndex = 1;
			mHorizontalScrollView.setVisibility(View.GONE);
			mAccountGridView.setVisibility(View.VISIBLE);
			mAccountList.setVisibility(View.VISIBLE);
			mCategoryList.setVisibility(View.GONE);
			ll_select_time.setVisibility(View.VISIBLE);
			byTime.setBackgroundResource(R.color.light_blue);
			// Takes its range from the two date fields as they read now.
			fillTimeData();
			break;
		case R.id.byClass:
			flag = 6;
			ItemSelected = 1;
			currPageIndex1 = 1;
			// If btn1 was not already checked, setChecked runs onCheckedChanged, which loads
			// category 1 itself. Only when btn1 was already checked does no change callback come,
			// and the explicit load covers that case.
			if (mRadioButton1.isChecked()) {
				fillClassData();
			}
			mRadioButton1.setChecked(true);
			mHorizontalScrollView.setVisibility(View.VISIBLE);
			mAccountGridView.setVisibility(View.GONE);
			mAccountList.setVisibility(View.GONE);
			mCategoryList.setVisibility(View.VISIBLE);
			ll_select_time.setVisibility(View.VISIBLE);
			byClass.setBackgroundResource(R.color.light_blue);
			// Set after setChecked. For btn1 onCheckedChanged has already set 1, so the value is
			// the same on either path.
			categoryId = 1;
			break;
		}
	}

	// 加载账目
	private void filldata(int time) {
		// When offline, no request is made and the lists stay as they are.
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			// The dialog is closed in both the success and the failure callback.
			PromptManager.showProgressDialog(context, "信息加载中");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			// Example: time 2 on page 3 sends time=2&isPage=1&pageIndex=3 for this shop.
			String URL = GloableParams.HOST + "order/orderAccount.do?shopId="
					+ shopId + "&time=" + time + "&isPage=" + 1 + "&pageIndex="
					+ currPageIndex;
			LogUtil.myLog("todayFragment", URL);
			fh.get(URL, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("todayFragment", t);
					PromptManager.closeProgressDialog();
					try {
						// ret "0" marks a reply that has rows. num is the total row count and the
						// end-of-data limit for paging. The summary grid is rebuilt from num,
						// amount, cash and alipay on every page. A missing key throws, and the
						// failure toast shows.
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							String num = jsonObject.getString("ret");
							String number = jsonObject.getString("num");
							String amount = jsonObject.getString("amount");
							String cash = jsonObject.getString("cash");
							String alipay = jsonObject.getString("alipay");
							// num is read again as an int. A non-numeric value throws
							// JSONException and shows the failure toast.
							MaxDataNum = jsonObject.getInt("num");
							String[] s = new String[] { number, amount, cash,
									alipay };
							mAccountGridViewAdapter = new AccountGridViewAdapter(
									context, s);
							mAccountGridView
									.setAdapter(mAccountGridViewAdapter);
							if (num.equals("0")) {
								String all = jsonObject.getString("data");
								// Rows are parsed into OrderShop objects and appended rather than
								// replacing the list, so successive pages build it up.
								List<OrderShop> allList = JSON.parseArray(all,
										OrderShop.class);
								jsonObject.getInt("startIndex");
								if (allList != null && allList.size() >= 0) {
									for (OrderShop os : allList) {
										list.add(os);
									}
									adapter.notifyDataSetChanged();
								}
							}
						}

					} catch (JSONException e) {
						Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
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
					Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// 加载时间段加载账目
	private void fillTimeData() {
		// Works like filldata but sends the two dates instead of a period. Both dates are read
		// from the fields on every call, so a date picked later also changes the range of the next
		// page.
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			minDate = tvStartTime.getText().toString();
			maxDate = tvEndTime.getText().toString();
			PromptManager.showProgressDialog(context, "账目加载中");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			// The dates go into the query as the fields show them, yyyy-MM-dd, with no encoding.
			String URL = GloableParams.HOST + "order/orderAccount.do?shopId="
					+ shopId + "&minDate=" + minDate + "&maxDate=" + maxDate
					+ "&isPage=" + 1 + "&pageIndex=" + currPageIndex;
			LogUtil.myLog("DateFragment", URL);
			fh.get(URL, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("DateFragment", t);
					PromptManager.closeProgressDialog();
					try {
						// The reply has the same shape as in filldata: the totals always fill the
						// grid, and rows come only when ret is "0".
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							String num = jsonObject.getString("ret");
							String number = jsonObject.getString("num");
							String amount = jsonObject.getString("amount");
							String cash = jsonObject.getString("cash");
							String alipay = jsonObject.getString("alipay");
							MaxDataNum = jsonObject.getInt("num");
							String[] s = new String[] { number, amount, cash,
									alipay };
							mAccountGridViewAdapter = new AccountGridViewAdapter(
									context, s);
							mAccountGridView
									.setAdapter(mAccountGridViewAdapter);
							if (num.equals("0")) {
								String all = jsonObject.getString("data");
								List<OrderShop> allList = JSON.parseArray(all,
										OrderShop.class);
								jsonObject.getInt("startIndex");
								// An empty page adds nothing and skips the refresh.
								if (allList != null && allList.size() > 0) {
									for (OrderShop os : allList) {
										list.add(os);
									}
									adapter.notifyDataSetChanged();
								}
							}
						}

					} catch (JSONException e) {
						Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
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
					Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// 时间段加载账目详情
	private void fillClassData() {
		// Loads item rows for categoryId within the date range into list1, paged by
		// currPageIndex1. The grid is not touched.
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			minDate = tvStartTime.getText().toString();
			maxDate = tvEndTime.getText().toString();
			PromptManager.showProgressDialog(context, "账目加载中");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			String URL = GloableParams.HOST
					+ "orderItem/getItemsByShopIdAndCategory.do?shopId="
					+ shopId + "&categoryId=" + categoryId + "&minDate="
					+ minDate + "&maxDate=" + maxDate + "&isPage=" + 1
					+ "&pageIndex=" + currPageIndex1;
			LogUtil.myLog("DateFragment", URL);
			fh.get(URL, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("DateFragment", t);
					PromptManager.closeProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							if (jsonObject.getString("ret").equals("0")) {
								// For this endpoint "total" is the row count. It is read only when
								// ret is "0", so a reply with another ret keeps the previous
								// limit.
								MaxDataNum1 = jsonObject.getInt("total");
								String all = jsonObject.getString("data");
								List<AccInfo> allList = JSON.parseArray(all,
										AccInfo.class);
								// Rows are parsed into AccInfo objects and appended to what
								// earlier pages loaded.
								if (allList != null && allList.size() > 0) {
									for (AccInfo ai : allList) {
										list1.add(ai);
									}
									adapter1.notifyDataSetChanged();
								}
							}
						}
					} catch (JSONException e) {
						Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
					// The page that failed is asked for again by the next scroll to the end.
					if (currPageIndex1 > 1) {
						currPageIndex1 -= 1;
					}
					Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// 设置时间选择器的时间显示
	private void setDateTime() {
		// Calendar months count from 0, and updateDateDisplay adds 1 when it shows them.
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		// Pads month and day to two digits. Month index 2 and day 7 give a text ending in -03-07.
		// Both fields get the same date.
		tvStartTime.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
		tvEndTime.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	// 设置时间选择器
	public void getDate(final TextView tv) {
		// The screen's pixel size is passed to the dialog with the other values.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		String date = tv.getText().toString();
		// The field's yyyy-MM-dd text becomes the year, month and day passed to the picker as its
		// start values.
		int[] dates = getYMDArray(date, "-");
		date = "";
		int[] times = getYMDArray(date, ":");
		BirthDateDialog birthDiolog = new BirthDateDialog(context,
				new PriorityListener() {
					@Override
					public void refreshPriorityUI(String year, String month,
							String day, String hours, String mins) {
						// The field gets the picker's strings as given, then the current view
						// reloads from page 1 through the path that empties its list.
						tv.setText(year + "-" + month + "-" + day);
						if (ItemSelected == 1) {
							// Calls the radio handler directly with the checked id, since no check
							// change would fire. The handler clears list1 and loads page 1 of that
							// category with the new dates.
							onCheckedChanged(mRadioGroup, mRadioGroup.getCheckedRadioButtonId());
						} else {
							byTime.performClick();
						}
					}
				}, dates[0], dates[1], dates[2], times[0], times[1], times[2],
				width, height, "选择时间", 1);
		// The dialog sits at the bottom of the screen, opens with the dialogstyle animation, and
		// the back key can cancel it.
		Window window = birthDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle); // 添加动画
		birthDiolog.setCancelable(true);
		birthDiolog.show();
	}

	/**
	 * Splits on splite, which String.split treats as a regular expression, and parses each piece
	 * into the next slot. There are five slots, so more than five pieces throw
	 * ArrayIndexOutOfBoundsException and a non-numeric piece throws NumberFormatException. Null or
	 * empty input gives five zeros. Example: "12-3" with "-" gives 12, 3, 0, 0, 0.
	 */
	public static int[] getYMDArray(String datetime, String splite) {
		int[] dates = new int[5];
		if (datetime != null && datetime.length() > 0) {
			String[] stringDate = datetime.split(splite);
			int i = 0;
			for (String str : stringDate) {
				dates[i] = Integer.valueOf(str);
				i++;
			}
			return dates;
		}
		return dates;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mRadioButton0.setTextColor(Color.parseColor("#333333"));
		mRadioButton1.setTextColor(Color.parseColor("#333333"));
		mRadioButton2.setTextColor(Color.parseColor("#333333"));
		mRadioButton3.setTextColor(Color.parseColor("#333333"));
		mRadioButton4.setTextColor(Color.parseColor("#333333"));
		mRadioButton5.setTextColor(Color.parseColor("#333333"));
		mRadioButton6.setTextColor(Color.parseColor("#333333"));
		mRadioButton7.setTextColor(Color.parseColor("#333333"));
		AnimationSet action = new AnimationSet(true);
		adapter1.getList().clear();
		adapter1.notifyDataSetChanged();
		Log.i("zj", "checkedid=" + checkedId);
		if (checkedId == R.id.btn0) {
			Log.i("ffei", mCurrentCheckedRadioLeft + "---" + 0);
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft, 0 + 0, 0, 0);
			action.addAnimation(translate);
			// Fill-after keeps the indicator drawn at the end of the slide, because a view
			// animation does not move the view itself. The next slide starts from the stored left
			// edge.
			action.setFillBefore(true);
			action.setFillAfter(true);
			action.setDuration(100);
			mRadioButton0.setTextColor(Color.parseColor("#39a2ef"));
			// 设置水平动画平移大小
			MyScreen.setSize(context, mImageView,
					MyScreen.getViewWidthRadio(mRadioButton0, context), 0.0);
			mImageView.startAnimation(action);
			// Buttons map to categories as btn0 0, btn1 1, btn2 2, btn3 24, btn4 4, btn5 25, btn6
			// 3 and btn7 31.
			categoryId = 0;
			currPageIndex1 = 1;
			fillClassData();
		} else if (checkedId == R.id.btn1) {
			Log.i("ffei", mCurrentCheckedRadioLeft + "---" + 1);
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getDistToLeft(1) + 0, 0, 0);
			action.addAnimation(translate);
			action.setFillBefore(true);
			action.setFillAfter(true);
			action.setDuration(100);
			mRadioButton1.setTextColor(Color.parseColor("#39a2ef"));
			// 设置水平动画平移大小
			MyScreen.setSize(context, mImageView,
					MyScreen.getViewWidthRadio(mRadioButton1, context), 0.0);
			mImageView.startAnimation(action);
			categoryId = 1;
			currPageIndex1 = 1;
			fillClassData();
		} else if (checkedId == R.id.btn2) {
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getDistToLeft(2) + 0, 0, 0);
			action.addAnimation(translate);
			action.setFillBefore(true);
			action.setFillAfter(true);
			action.setDuration(100);
			mRadioButton2.setTextColor(Color.parseColor("#39a2ef"));
			// 设置水平动画平移大小
			MyScreen.setSize(context, mImageView,
					MyScreen.getViewWidthRadio(mRadioButton2, context), 0.0);
			mImageView.startAnimation(action);
			categoryId = 2;
			currPageIndex1 = 1;
			fillClassData();
		} else if (checkedId == R.id.btn3) {
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getDistToLeft(3) + 0, 0, 0);
			action.addAnimation(translate);
			action.setFillBefore(true);
			action.setFillAfter(true);
			action.setDuration(100);
			mRadioButton3.setTextColor(Color.parseColor("#39a2ef"));
			// 设置水平动画平移大小
			MyScreen.setSize(context, mImageView,
					MyScreen.getViewWidthRadio(mRadioButton3, context), 0.0);
			mImageView.startAnimation(action);
			categoryId = 24;
			currPageIndex1 = 1;
			fillClassData();
		} else if (checkedId == R.id.btn4) {
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getDistToLeft(4) + 0, 0, 0);
			action.addAnimation(translate);
			action.setFillBefore(true);
			action.setFillAfter(true);
			action.setDuration(100);
			mRadioButton4.setTextColor(Color.parseColor("#39a2ef"));
			// 设置水平动画平移大小
			MyScreen.setSize(context, mImageView,
					MyScreen.getViewWidthRadio(mRadioButton4, context), 0.0);
			mImageView.startAnimation(action);
			categoryId = 4;
			currPageIndex1 = 1;
			fillClassData();
		} else if (checkedId == R.id.btn5) {
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getDistToLeft(5) + 0, 0, 0);
			action.addAnimation(translate);
			action.setFillBefore(true);
			action.setFillAfter(true);
			action.setDuration(100);
			mRadioButton5.setTextColor(Color.parseColor("#39a2ef"));
			// 设置水平动画平移大小
			MyScreen.setSize(context, mImageView,
					MyScreen.getViewWidthRadio(mRadioButton5, context), 0.0);
			mImageView.startAnimation(action);
			categoryId = 25;
			currPageIndex1 = 1;
			fillClassData();
		} else if (checkedId == R.id.btn6) {
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getDistToLeft(6) + 0, 0, 0);
			action.addAnimation(translate);
			action.setFillBefore(true);
			action.setFillAfter(true);
			action.setDuration(100);
			mRadioButton6.setTextColor(Color.parseColor("#39a2ef"));
			// 设置水平动画平移大小
			MyScreen.setSize(context, mImageView,
					MyScreen.getViewWidthRadio(mRadioButton6, context), 0.0);
			mImageView.startAnimation(action);
			categoryId = 3;
			currPageIndex1 = 1;
			fillClassData();
		} else if (checkedId == R.id.btn7) {
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getDistToLeft(7) + 0, 0, 0);
			action.addAnimation(translate);
			action.setFillBefore(true);
			action.setFillAfter(true);
			action.setDuration(100);
			mImageView.startAnimation(action);
			mRadioButton7.setTextColor(Color.parseColor("#39a2ef"));
			// 设置水平动画平移大小
			MyScreen.setSize(context, mImageView,
					MyScreen.getViewWidthRadio(mRadioButton7, context), 0.0);
			categoryId = 31;
			currPageIndex1 = 1;
			fillClassData();
		}
		// Read after the change, so it is the new button's left edge and the starting point of the
		// next slide.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		// 滚动到选中项附近
		mHorizontalScrollView.smoothScrollTo(((int) mCurrentCheckedRadioLeft)
				- 104, 0);
	}

	/**
	 * 获取当前被选中的RadioButton距离左侧的距离
	 */
	private float getCurrentCheckedRadioLeft() {
		// Returns the left edge of the first checked button, or 0 for btn0 or when none is
		// checked.
		if (mRadioButton0.isChecked()) {
			return 0;
		}
		if (mRadioButton1.isChecked()) {
			return getDistToLeft(1);
		} else if (mRadioButton2.isChecked()) {
			return getDistToLeft(2);
		} else if (mRadioButton3.isChecked()) {
			return getDistToLeft(3);
		} else if (mRadioButton4.isChecked()) {
			return getDistToLeft(4);
		} else if (mRadioButton5.isChecked()) {
			return getDistToLeft(5);
		} else if (mRadioButton6.isChecked()) {
			return getDistToLeft(6);
		} else if (mRadioButton7.isChecked()) {
			return getDistToLeft(7);
		}
		return 0;
	}

	/**
	 * 获取指定id号的RadioButton距离左侧的距离
	 * 
	 * @param id
	 */
	private float getDistToLeft(int id) {
		// Adds up the widths of buttons 0 to id-1 as MyScreen.getViewWidth reports them at call
		// time. Example: id 3 with widths 100, 120 and 80 gives 300.
		if (id == 0) {
			return 0;
		}
		RadioButton[] arrRadRadioButtons = { mRadioButton0, mRadioButton1,
				mRadioButton2, mRadioButton3, mRadioButton4, mRadioButton5,
				mRadioButton6, mRadioButton7 };
		float dist = 0;
		for (int i = 0; i <= (id - 1); i++) {
			dist += MyScreen.getViewWidth(arrRadRadioButtons[i]);
		}
		return dist;
	}

	private void iniListener() {
		// Check changes on the category bar all go to onCheckedChanged.
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	private void iniController() {
		// Finds the category bar widgets. init relies on these fields being set before it reads
		// the checked position and before iniListener attaches the listener.
		mRadioGroup = (RadioGroup) mView.findViewById(R.id.radioGroup);
		mRadioButton0 = (RadioButton) mView.findViewById(R.id.btn0);
		mRadioButton1 = (RadioButton) mView.findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) mView.findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) mView.findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) mView.findViewById(R.id.btn4);
		mRadioButton5 = (RadioButton) mView.findViewById(R.id.btn5);
		mRadioButton6 = (RadioButton) mView.findViewById(R.id.btn6);
		mRadioButton7 = (RadioButton) mView.findViewById(R.id.btn7);
		mImageView = (ImageView) mView.findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) mView
				.findViewById(R.id.horizontalScrollView);
	}

	private void iniVariable() {
		// ViewPager适配器所用的视图，有多少个页面，就有多少个LinearLayout
		LinearLayout ll = new LinearLayout(context);
		mViews = new ArrayList<View>();
		mViews.add(ll);
		mViews.add(ll);
		mViews.add(ll);
		mViews.add(ll);
		mViews.add(ll);
		mViews.add(ll);
		mViews.add(ll);
		mViews.add(ll);
	}

	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager) v).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		/** 
		 * 
		 * 返回要滑动的VIew的个数
		 */
		@Override
		public int getCount() {
			Log.i("fffffei", "size==" + mViews.size());
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private class MyPagerOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				mRadioButton0.performClick();
			} else if (position == 1) {
				mRadioButton1.performClick();
			} else if (position == 2) {
				mRadioButton2.performClick();
			} else if (position == 3) {
				mRadioButton3.performClick();
			} else if (position == 4) {
				mRadioButton4.performClick();
			} else if (position == 5) {
				mRadioButton5.performClick();
			} else if (position == 6) {
				mRadioButton6.performClick();
			} else if (position == 7) {
				mRadioButton7.performClick();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling has stopped with the last row visible. Example:
		// with 10 rows loaded, first visible 4 and 6 visible, lastVisibleIndex is 10 and equals
		// the count, so page 2 is requested unless 10 is already the server's total.
		switch (view.getId()) {
		case R.id.account_list:
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleIndex == adapter.getCount()) {
				LogUtil.myLog("DateFragment", MaxDataNum + "---");
				if (adapter.getCount() == MaxDataNum) {
					Toast.makeText(context, "数据已全部加载完", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The page number goes up only when online. Offline, the load method makes no
				// request, so the number stays on the last loaded page.
				if (!NetWorkReceiver.isOffline(context)) {
					currPageIndex++;
				}
				// flag 1 to 4 repeats the period load, and 5 repeats the range load.
				if (flag != 5) {
					filldata(flag);
				} else {
					fillTimeData();
				}
			}
			break;
		case R.id.category_list:
			// The category list pages only while categoryId is 0. Any other category shows just
			// the first page it loaded.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleIndex == adapter1.getCount()
					&& categoryId == 0) {
				if (adapter1.getCount() == MaxDataNum1) {
					Toast.makeText(context, "数据已全部加载完", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!NetWorkReceiver.isOffline(context)) {
					currPageIndex1++;
				}
				fillClassData();
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Both lists share this value, and whichever list scrolled last sets it.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The receiver registered in init goes with the fragment.
		context.unregisterReceiver(listReceiver);
		super.onDestroy();
	}

	/**
	 * Registered in init and unregistered in onDestroy. For each matching broadcast it sets the
	 * account view and clicks today, which clears both lists and loads page 1.
	 */
	public class ListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mHorizontalScrollView.setVisibility(View.GONE);
			mAccountGridView.setVisibility(View.VISIBLE);
			mAccountList.setVisibility(View.VISIBLE);
			mCategoryList.setVisibility(View.GONE);
			ll_select_time.setVisibility(View.GONE);
			onToday.setBackgroundResource(R.color.light_blue);
			onWeek.setBackgroundResource(R.drawable.btn_grey);
			onMonth.setBackgroundResource(R.drawable.btn_grey);
			onYear.setBackgroundResource(R.drawable.btn_grey);
			byTime.setBackgroundResource(R.drawable.btn_grey);
			byClass.setBackgroundResource(R.drawable.btn_grey);
			onToday.performClick();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Apart from onFling, the gesture callbacks do nothing and return false.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling whose end is higher than its start hides the shown panel, and a downward fling
		// shows the hidden one. The arrow stays off until the transition ends, and false leaves
		// the event unconsumed. A fling that changes nothing starts no transition, so it leaves
		// the arrow as it is.
		if (e1.getY() - e2.getY() > 0 && isArrowUp) {
			mAnimLayout.setVisibility(View.GONE);
			isArrowUp = false;
			mGuideArrow.setClickable(false);
		} else if (e1.getY() - e2.getY() < 0 && !isArrowUp) {
			mAnimLayout.setVisibility(View.VISIBLE);
			isArrowUp = true;
			mGuideArrow.setClickable(false);
		}
		return false;
	}

	/**
	 * Created with the fragment as its listener. onTouch passes it every event on the touch area
	 * so that onFling can fire.
	 */
	GestureDetector mygesture = new GestureDetector(this);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is returned, so the area's own touch handling runs whenever the
		// detector does not consume the event.
		return mygesture.onTouchEvent(event);
	}

}
