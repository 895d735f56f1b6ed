/*
 * Displays the category_account_item layout as its whole screen, with no data loading or input
 * handling.
 */
package cn.rentafen.kuaixiyiShop.fragment;

import android.app.Activity;
import android.os.Bundle;

import cn.rentafen.kuaixiyiShop.R;

public class Main01Activity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_account_item);
	}
}
