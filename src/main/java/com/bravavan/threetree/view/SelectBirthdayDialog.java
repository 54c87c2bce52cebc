/*
 * Shows a picker with year, month and day wheels and reports the chosen date as a yyyy-MM-dd
 * string. The constructor stores the starting date, onCreate builds the wheels from it, and two
 * scroll listeners rebuild the birthday string after each scroll. The year and month listener also
 * resizes the day wheel to the length of the chosen month. Clicking done passes the current string
 * to OnDateListener, and any click closes the dialog.
 */
package com.bravavan.threetree.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bravavan.threetree.R;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.wheeltime.OnWheelScrollListener;
import com.bravavan.threetree.wheeltime.WheelView;
import com.bravavan.threetree.wheeltime.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class SelectBirthdayDialog extends Dialog implements View.OnClickListener {

	private WheelView year;
	private WheelView month;
	private WheelView day;
	private String birthday;
	private Context context;
	private OnDateListener onDateListener;

	public SelectBirthdayDialog(Context context, String date) {
		super(context, R.style.ShareDialog);
		this.context = context;
		if (Utils.isEmpty(date)) {
			// Used when no date is given, so the wheels always have a value to parse.
			this.birthday = "1985-01-01";
		} else {
			this.birthday = date;
		}
	}

	public void setOnDateListener(OnDateListener onDateListener) {
		this.onDateListener = onDateListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_date_picker);
		findViewsInit();
	}

	private void findViewsInit() {
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		// birthday is expected as yyyy-MM-dd
		int curYear = Integer.valueOf(birthday.substring(0, 4));
		// The fixed offsets 5 to 7 and 8 to 10 need a date of at least ten characters, such as
		// 1985-01-01; a shorter or non-numeric string throws here.
		int curMonth = Integer.valueOf(birthday.substring(5, 7));
		int curDate = Integer.valueOf(birthday.substring(8, 10));

		year = (WheelView) findViewById(R.id.wheel_year);
		// Years run from 1950 to the current year, so a wheel index equals the year minus 1950;
		// the selection is set and read with this offset.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(context, 1950, norYear);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		month = (WheelView) findViewById(R.id.wheel_month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) findViewById(R.id.wheel_day);
		// The day wheel is sized from the starting year and month before its item is set, so a
		// start of 1988-02-29 has a 29th item to select.
		initDay(curYear, curMonth);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener2);
		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		// Indices are zero-based, so 1985-03-07 selects year item 35, month item 2 and day item 6.
		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		findViewById(R.id.tv_wheel_date_done).setOnClickListener(this);
		findViewById(R.id.tv_wheel_date_cancel).setOnClickListener(this);
		this.setCanceledOnTouchOutside(true);
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			// Only a year or month change can alter the length of the month, so only this listener
			// rebuilds the day adapter.
			int n_year = year.getCurrentItem() + 1950;
			int n_month = month.getCurrentItem() + 1;
			initDay(n_year, n_month);
			// Builds the date from the three indices with the month and day padded to two digits;
			// year item 35, month item 1 and day item 4 give 1985-02-05.
			birthday = (year.getCurrentItem() + 1950) + "-"
					+ ((month.getCurrentItem() + 1) < 10 ? ("0" + (month.getCurrentItem() + 1)) : (month
							.getCurrentItem() + 1))
					+ "-"
					+ ((day.getCurrentItem() + 1) < 10 ? ("0" + (day.getCurrentItem() + 1)) : (day
							.getCurrentItem() + 1));
		}
	};

	OnWheelScrollListener scrollListener2 = new OnWheelScrollListener() {

		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			// Scrolling the day wheel keeps its adapter and only refreshes the stored date string.
			birthday = (year.getCurrentItem() + 1950) + "-"
					+ ((month.getCurrentItem() + 1) < 10 ? ("0" + (month.getCurrentItem() + 1)) : (month
							.getCurrentItem() + 1))
					+ "-"
					+ ((day.getCurrentItem() + 1) < 10 ? ("0" + (day.getCurrentItem() + 1)) : (day
							.getCurrentItem() + 1));
		}
	};

	private int getDay(int selectedYear, int selectedMonth) {
		boolean flag = false;
		// Any year divisible by four counts as a leap year here: 2000 and 1988 give February 29
		// days, and 1985 gives 28.
		switch (selectedYear % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		int day;
		switch (selectedMonth) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	private void initDay(int selectedYear, int selectedMonth) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1, getDay(
				selectedYear, selectedMonth), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wheel_date_done:
			if (onDateListener != null) {
				// Sends the last built string; if no wheel was scrolled, this is the date given to
				// the constructor, unchanged.
				onDateListener.onGet(birthday);
			}
			break;
		default:
			break;
		}
		// Runs for both done and cancel, so cancel closes the dialog without notifying the
		// listener.
		dismiss();
	}

	public interface OnDateListener {
		public void onGet(String date);
	}
}
