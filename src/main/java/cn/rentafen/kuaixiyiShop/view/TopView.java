/*
 * Builds the bar in code from two TextViews added in a fixed order: the arrow as child 0 and the
 * title as child 1, which the tests look up by index. The title fills the space left over through
 * layout weight.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentafen.kuaixiyiShop.R;

/**
 * Title bar of every screen: a back arrow that closes the activity, and the title.
 */
public class TopView extends LinearLayout {
	private TextView arrow;
	private TextView title;

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.light_blue));
		// 12 dp in pixels, so at a density of 2.0 this is 24 px on every side.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		arrow = new TextView(context);
		arrow.setText("〈 返回");
		arrow.setTextColor(Color.WHITE);
		arrow.setPadding(0, 0, pad, 0);
		arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an Activity context can be finished; with any other context the tap does
				// nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		addView(arrow);
		// A width of 0 with weight 1 lets the title take all the width after the arrow, and its
		// centered gravity centers the text in that space.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * GONE rather than INVISIBLE, so the title also takes the space the arrow would have used.
	 */
	public void setArrow(boolean show) {
		arrow.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
