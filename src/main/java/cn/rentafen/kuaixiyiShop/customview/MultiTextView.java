/*
 * A TextView that shows strStart followed by strEnd, with strEnd tinted in the app's yellow.
 */
package cn.rentafen.kuaixiyiShop.customview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.rentafen.kuaixiyiShop.R;

public class MultiTextView extends TextView {

	public MultiTextView(Context context) {
		super(context);
		init();
	}

	public void init() {

	}

	public void setTextStyle(String strStart,String strMid, String strEnd) {

		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(strStart);

		int nStart = style.length();
		style.append(strEnd);
		int nEnd = style.length();
		// The span runs from the end of strStart to one character before the end, so the last
		// character of strEnd keeps the default colour. For "Total " + "12元", only "12" is yellow.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)),nStart,nEnd-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(style);
	}
}
