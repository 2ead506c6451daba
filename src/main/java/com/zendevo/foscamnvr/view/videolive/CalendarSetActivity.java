package com.zendevo.foscamnvr.view.videolive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day picker of the playback search. OK returns result code 2 with the day ("yyyy-MM-dd", the
 * search_record_date format) in Constant.CALENDAR_CLICK_DATE; cancel or back returns nothing.
 */
public class CalendarSetActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "CalendarSetActivity";
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private CalendarView cv_calendar_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_set_activity);
		cv_calendar_set = (CalendarView) findViewById(R.id.cv_calendar_set);
		// Opens on the day already chosen for the search, else on today.
		String date = Global.currentNVRInfo != null ? Global.currentNVRInfo.mSearchRecord.search_record_date : null;
		if (date != null) {
			try {
				cv_calendar_set.setDate(mDateFormat.parse(date).getTime());
			} catch (ParseException e) {
				Logs.i(TAG, "bad search date " + date);
			}
		}
		findViewById(R.id.btn_calendar_set_ok).setOnClickListener(this);
		findViewById(R.id.btn_calendar_set_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_calendar_set_ok) {
			Intent data = new Intent();
			data.putExtra(Constant.CALENDAR_CLICK_DATE, mDateFormat.format(new Date(cv_calendar_set.getDate())));
			setResult(2, data);
		}
		finish();
	}
}
