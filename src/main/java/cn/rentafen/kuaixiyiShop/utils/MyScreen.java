package cn.rentafen.kuaixiyiShop.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Sizes views as shares of the screen: width of its width, height of its height.
 */
public class MyScreen {

	/** For views inside a LinearLayout. A 0 share leaves that side as it is. */
	public static void setSize_ll(Context context, View view, double widthRatio, double heightRatio) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		resize(context, view, params, widthRatio, heightRatio);
	}

	/** A 0 share leaves that side as it is. */
	public static void setSize(Context context, View view, double widthRatio, double heightRatio) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		resize(context, view, params, widthRatio, heightRatio);
	}

	/** The view's width as a share of the screen's width. */
	public static double getViewWidthRadio(View view, Context context) {
		return (double) getViewWidth(view) / getMetrics(context).widthPixels;
	}

	/** The laid-out width, or the measured width before the first layout. */
	public static int getViewWidth(View view) {
		int width = view.getWidth();
		if (width == 0) {
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(spec, spec);
			width = view.getMeasuredWidth();
		}
		return width;
	}

	private static void resize(Context context, View view, ViewGroup.LayoutParams params,
			double widthRatio, double heightRatio) {
		DisplayMetrics dm = getMetrics(context);
		if (widthRatio != 0) {
			params.width = (int) (dm.widthPixels * widthRatio);
		}
		if (heightRatio != 0) {
			params.height = (int) (dm.heightPixels * heightRatio);
		}
		view.setLayoutParams(params);
	}

	private static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
