/*
 * Shows either a DatePicker or a 24-hour TimePicker in a dialog with no title and the given width,
 * hiding the other picker. The constructor fills in today's date or the current time for zero
 * arguments, and onCreate loads those values into the visible picker. The confirm button's onClick
 * reads the picker back, passes all five values to the listener, then closes the dialog.
 */
package cn.rentafen.kuaixiyiShop.customview;

import java.util.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.rentafen.kuaixiyiShop.R;

/**
 * Picks a date (type 1) or a time of day (type 2). 确定 hands the choice to the listener as
 * zero-padded strings, the month counted from 1, and closes the dialog.
 */
public class BirthDateDialog extends Dialog implements View.OnClickListener {

	public interface PriorityListener {
		void refreshPriorityUI(String year, String month, String day, String hours, String mins);
	}

	private PriorityListener listener;
	private int year, month, day, hours, mins;
	private int width;
	private String title;
	private int type;
	private DatePicker datePicker;
	private TimePicker timePicker;

	/**
	 * month counts from 1. A zero date opens at today, a zero time at the current time; seconds
	 * and height are not used, the dialog is width wide.
	 */
	public BirthDateDialog(Context context, PriorityListener listener, int year, int month,
			int day, int hours, int mins, int seconds, int width, int height, String title, int type) {
		super(context);
		this.listener = listener;
		Calendar now = Calendar.getInstance();
		// Any one zero part replaces the whole date, so year 0 with month 3 and day 5 still opens
		// at today.
		if (year == 0 || month == 0 || day == 0) {
			year = now.get(Calendar.YEAR);
			month = now.get(Calendar.MONTH) + 1;
			day = now.get(Calendar.DAY_OF_MONTH);
		}
		// Both parts must be zero for the current time to be used. So 0:30 is kept, but 0:00
		// (midnight) cannot be asked for and opens at the current time.
		if (hours == 0 && mins == 0) {
			hours = now.get(Calendar.HOUR_OF_DAY);
			mins = now.get(Calendar.MINUTE);
		}
		this.year = year;
		this.month = month;
		this.day = day;
		this.hours = hours;
		this.mins = mins;
		this.width = width;
		this.title = title;
		this.type = type;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_birth_date);
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) findViewById(R.id.birth_title)).setText(title);
		datePicker = (DatePicker) findViewById(R.id.birth_date_picker);
		timePicker = (TimePicker) findViewById(R.id.birth_time_picker);
		if (type == 2) {
			datePicker.setVisibility(View.GONE);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(hours);
			timePicker.setCurrentMinute(mins);
		} else {
			timePicker.setVisibility(View.GONE);
			// DatePicker counts months from 0, so month 3 is passed as 2; onClick adds the 1 back.
			datePicker.init(year, month - 1, day, null);
		}
		findViewById(R.id.birth_confirm).setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (type == 2) {
			// clearFocus commits a value still being typed into a picker field before it is read.
			timePicker.clearFocus();
			hours = timePicker.getCurrentHour();
			mins = timePicker.getCurrentMinute();
		} else {
			datePicker.clearFocus();
			year = datePicker.getYear();
			month = datePicker.getMonth() + 1;
			day = datePicker.getDayOfMonth();
		}
		// Both branches report all five values. The ones from the hidden picker are the
		// constructor's, so a time pick still reports today's date.
		listener.refreshPriorityUI(String.valueOf(year), pad(month), pad(day), pad(hours),
				pad(mins));
		dismiss();
	}

	private static String pad(int n) {
		// Only values below 10 are padded: 7 gives "07" and 12 stays "12".
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
