/*
 * Builds the home tab: a banner image above a pull-to-refresh grid whose adapter carries two order
 * counts. The tab view is inflated once in onCreate and handed out again by every onCreateView.
 * Two HTTP GETs fill it: filldata loads the first banner URL into mImage through Volley, and
 * fillNum loads the counts into the grid adapter. fillNum runs at creation, on each resume and on
 * each NOTE broadcast, always with the shopId read once from the "config" preferences. Taps on the
 * banner or on grid positions 0 to 3 open other screens with a slide-in transition.
 */
package cn.rentafen.kuaixiyiShop.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.HomeGridViewAdapter;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyiShop.utils.BitmapCache;
import cn.rentafen.kuaixiyiShop.utils.MyScreen;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;
import cn.rentafen.kuaixiyiShop.view.GuideBookActivity;
import cn.rentafen.kuaixiyiShop.view.MyRewardActivity;
import cn.rentafen.kuaixiyiShop.view.NoteActivity;
import cn.rentafen.kuaixiyiShop.view.PriceTableActivity;
import cn.rentafen.kuaixiyiShop.view.TopView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * context is reassigned from getActivity() in onCreate, so every later use, including the Activity
 * casts in the click handlers, depends on onCreate having run first.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View mTabView;
    private TopView top;
    private PullToRefreshGridView mHomeGridView;
    private HomeGridViewAdapter mHomeGridViewAdapter;
    private Context context;
    /**
     * Empty when no "userid" is stored; it is then sent as an empty shopId parameter.
     */
    private String shopId;
    private NetworkImageView mImage;
    private SharedPreferences sp;
    private NoteReceiver mReceiver;

    /**
     * The context passed here is replaced by getActivity() in onCreate.
     */
    public HomeFragment(Context context) {
        this.context = context;
    }

    /** The system recreates the tab with this one; onCreate then takes the activity as the context. */
    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The activity's tabpager supplies layout params, but attachToRoot is false, so the view
        // stays free for onCreateView to return later.
        mTabView = inflater.inflate(R.layout.main_tab_home, (ViewGroup) getActivity().findViewById(R.id.tabpager), false);
        // init must come after inflation because every view lookup in it goes through mTabView.
        init();
    }

    private void init() {
        top = (TopView) mTabView.findViewById(R.id.top_view);
        top.setTitle("主页");
        top.setArrow(false);
        mHomeGridView = (PullToRefreshGridView) mTabView.findViewById(R.id.home_gridview);
        mHomeGridViewAdapter = new HomeGridViewAdapter(context);
        mImage= (NetworkImageView) mTabView.findViewById(R.id.my_image);

        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        shopId = sp.getString("userid", "");
        // Listener gives the grid its adapter before either request is sent, so the grid is
        // populated before any counts arrive.
        setSize();
        Listener();
        filldata();
        fillNum();

        // Any "cn.rentafen.kuaixiyi.NOTE" broadcast triggers a count refresh through fillNum.
        mReceiver = new NoteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.rentafen.kuaixiyi.NOTE");
        context.registerReceiver(mReceiver, filter);
    }

    private void setSize(){
        // Sizes the banner from the screen with the factors 1.0 and 0.265.
        MyScreen.setSize_ll(context, mImage, 1.0, 0.265);
    }

    private void filldata() {
        // When offline no request is made and no progress dialog opens.
        if (NetWorkReceiver.isOffline(context)) {
            NetWorkReceiver.isOffline(context);
        } else {
            PromptManager.showProgressDialog(context, "正在获取信息");
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(GloableParams.timeOut);

            String url = GloableParams.HOST + "user//getBanners.do?flag=110";
            fh.get(url, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // The dialog is closed before parsing, so it also goes away when the body is
                    // not valid JSON.
                    PromptManager.closeProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(t);

                        if (jsonObject != null) {
                            // Only ret "0" counts as success; any other value leaves the banner
                            // empty, and a missing "ret" key throws JSONException, which the catch
                            // below swallows.
                            if (jsonObject.getString("ret").equals("0")) {
                                // Only the first element of data is used; an empty array throws
                                // and is caught, leaving mImage without an image.
                                String url = jsonObject.getJSONArray("data").getJSONObject(0).getString("value");
                                // A new request queue and cache are built for each successful
                                // response rather than shared between calls.
                                RequestQueue mQueue = Volley.newRequestQueue(context);
                                BitmapCache mCache = new BitmapCache();
                                ImageLoader mImageLoader = new ImageLoader(mQueue, mCache);
                                mImage.setImageUrl(url, mImageLoader);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    PromptManager.closeProgressDialog();
                    // The dialog is closed on failure as well, so it does not stay on screen after
                    // a timeout or network error.
                    Toast.makeText(context, "请求参数出错", Toast.LENGTH_SHORT).show();
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }

    private void fillNum(){
        if (NetWorkReceiver.isOffline(context)) {
            NetWorkReceiver.isOffline(context);
        } else {
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(GloableParams.timeOut);

            // shopId is appended unencoded; with the default "" the query ends in "shopId=".
            String url = GloableParams.HOST+"order/orderInfo.do?shopId="+shopId;
            fh.get(url, new AjaxCallBack<String> () {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // fillNum opens no dialog itself; since init starts both requests together,
                    // this call can close the dialog filldata opened.
                    PromptManager.closeProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject != null) {
                            if (jsonObject.getString("ret").equals("0")) {
                                JSONObject all = jsonObject.getJSONObject("data");
                                // Both counts must be present as ints:
                                // {"ret":"0","data":{"order_1_num":3,"remind_num":1}} passes 3 and
                                // 1 to setNum, while a missing key throws and the adapter keeps
                                // its previous counts.
                                int order_1_num = all.getInt("order_1_num");
                                int remind_num = all.getInt("remind_num");
                                mHomeGridViewAdapter.setNum(order_1_num,remind_num);
                                // Setting the adapter again makes the grid redraw with the new
                                // counts.
                                mHomeGridView.setAdapter(mHomeGridViewAdapter);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    PromptManager.closeProgressDialog();
                    // A failed count refresh shows the same toast as a failed banner load.
                    Toast.makeText(context, "请求参数出错", Toast.LENGTH_SHORT).show();
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A View can have only one parent, so the reused mTabView is detached before being
        // returned. Only mTabView leaves that parent.
        ViewGroup p = (ViewGroup) mTabView.getParent();
        if (p != null) {
            p.removeViewInLayout(mTabView);
        }
        return mTabView;
    }

    private void Listener() {
        mHomeGridView.setAdapter(mHomeGridViewAdapter);
        mHomeGridView.setOnItemClickListener(this);
        mImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the banner has a case; clicks from any other view id do nothing.
        switch (v.getId()){
            case R.id.my_image:
                Intent intent=new Intent(context,GuideBookActivity.class);
                // overridePendingTransition must follow startActivity to apply to that launch; the
                // cast holds because context comes from getActivity().
                startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each position maps to one screen: 0 and 2 both open NoteActivity, with "state" extra 1
        // and 4 respectively, 1 opens MyRewardActivity and 3 PriceTableActivity; any other
        // position is ignored.
        switch (position){
            case 0:
                Intent intent=new Intent(context,NoteActivity.class);
                intent.putExtra("state",1);
                startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
                break;
            case 1:
                Intent intent1=new Intent(context,MyRewardActivity.class);
                startActivity(intent1);
                ((Activity)context).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
                break;
            case 2:
                Intent intent2=new Intent(context,NoteActivity.class);
                intent2.putExtra("state",4);
                startActivity(intent2);
                ((Activity)context).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
                break;
            case 3:
                startActivity(new Intent(context, PriceTableActivity.class));
                ((Activity)context).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
               break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are refetched on each resume, so changes made in a screen opened from here show
        // on return.
        fillNum();
    }

    @Override
    public void onDestroy() {
        // The receiver registered in init goes with the fragment.
        context.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Non-static so it can call the fragment's fillNum; it is registered in init and unregistered
     * in onDestroy.
     */
    public class NoteReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each NOTE broadcast refetches both counts; the intent's contents are not read.
            fillNum();
        }
    }
}
