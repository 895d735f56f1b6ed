/*
 * Builds the main screen. It registers with ActivityManager, creates the four tab fragments once,
 * and serves them to a ViewPager through a FragmentPagerAdapter that returns the same instances on
 * every call. Each bottom button opens the page at its own index in mTabButtons.
 */
package cn.rentafen.kuaixiyiShop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;

/**
 * The four tabs: 主页, 订单, 账目 and 我的, all kept loaded in the pager.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager mPager;
	private Fragment[] mTabs;
	/**
	 * The index of each button id is the page it opens, so this order must match mTabs.
	 */
	private final int[] mTabButtons = { R.id.tab_home, R.id.tab_order, R.id.tab_account, R.id.tab_mine };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityManager.getInstance().addActivity(this);
		mTabs = new Fragment[] { new HomeFragment(this), new OrderFragment(this), new Accout_Fragment(this), new MyInfoFragment(this) };
		mPager = (ViewPager) findViewById(R.id.tabpager);
		// With four tabs this limit is 3, which is enough for any page to keep all the others
		// alive.
		mPager.setOffscreenPageLimit(mTabs.length - 1);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mTabs[position];
			}

			@Override
			public int getCount() {
				return mTabs.length;
			}
		});
		// 账目 coming to the front (its tab button or a swipe) tells Accout_Fragment to reload today's figures.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 2) {
					sendBroadcast(new Intent("cn.rentafen.kuaixiyi.ACCOUNTLIST"));
				}
			}
		});
		for (int id : mTabButtons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabButtons.length; i++) {
			if (mTabButtons[i] == v.getId()) {
				// A click from a view whose id is not listed matches no index and changes nothing.
				mPager.setCurrentItem(i);
			}
		}
	}
}
