package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.os.Bundle;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;

/**
 * How the shop uses the app, opened from the home banner.
 */
public class GuideBookActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_book);
		ActivityManager.getInstance().addActivity(this);
		TopView top = (TopView) findViewById(R.id.top_view);
		top.setTitle("使用指南");
	}
}
