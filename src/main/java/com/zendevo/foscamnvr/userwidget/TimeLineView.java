/*
 * Holds the cursor time in seconds (0 to 86400) and the record spans in seconds, and maps seconds
 * to x with the cursor time at the view centre. setCloudVideoMap parses maps into spans,
 * updatePosition sets the time from code, and onTouchEvent sets it from a drag and reports to the
 * listener. onDraw paints the day band, the bars, ten-minute ticks and the cursor.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.daltavia.nvr.sdk.RecordNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 24-hour scrub timeline of one day. The cursor stays in the middle and the day moves under it
 * (4 hours across the view). Records are bars (alarm records in red). Dragging reports the second
 * of day under the cursor to the ScruListener: start, move, end on release, or side while pinned at
 * 0 or 86400.
 */
public class TimeLineView extends View {
	/**
	 * Seconds in a day. Times are clamped to 0 to DAY, so 86400 itself is a valid value.
	 */
	private static final int DAY = 24 * 3600;
	private static final int SPAN = 4 * 3600;
	private int value = 0;
	private boolean isDrawInvisible = false;
	private ScruListener mListener = null;
	/**
	 * Each entry is {start, end} in seconds of the day. Alarms are drawn after records, so they
	 * sit on top.
	 */
	private final List<int[]> records = new ArrayList<int[]>();
	private final List<int[]> alarms = new ArrayList<int[]>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Movement shorter than this counts as a tap, not a drag.
	 */
	private final int touchSlop;
	private float downX;
	private int downValue;
	private boolean isMoved = false;

	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListener(ScruListener l) {
		this.mListener = l;
	}

	public void initViewParam(int secondsOfDay) {
		updatePosition(secondsOfDay);
	}

	/** Moves the cursor without calling the listener. */
	public void updatePosition(int secondsOfDay) {
		value = clamp(secondsOfDay);
		invalidate();
	}

	public int getValue() {
		return value;
	}

	public void setIsDrawInvisible(boolean isDrawInvisible) {
		this.isDrawInvisible = isDrawInvisible;
		invalidate();
	}

	/** Keys are record starts as "HH:mm"; each node's length is tmEnd - tmStart. */
	public void setCloudVideoMap(HashMap<String, RecordNode> all, HashMap<String, RecordNode> alarm) {
		fill(records, all);
		fill(alarms, alarm);
		invalidate();
	}

	private void fill(List<int[]> list, HashMap<String, RecordNode> map) {
		list.clear();
		if (map == null) {
			return;
		}
		for (String key : map.keySet()) {
			RecordNode node = map.get(key);
			String[] hm = key.split(":");
			if (node == null || hm.length < 2) {
				continue;
			}
			try {
				int start = Integer.parseInt(hm[0].trim()) * 3600 + Integer.parseInt(hm[1].trim()) * 60;
				// Key "08:30" gives start 30600. A node length under 60 is widened to 60, giving
				// end 30660. The end is clamped to 86400; the start is not.
				list.add(new int[] { start, clamp(start + Math.max(node.tmEnd - node.tmStart, 60)) });
			} catch (NumberFormatException e) {
				// not a time key
			}
		}
	}

	private int clamp(int sec) {
		return sec < 0 ? 0 : (sec > DAY ? DAY : sec);
	}

	private float secPerPx() {
		// A width of 720 px gives 14400 / 720 = 20 seconds per pixel. The max guards against width
		// 0 before layout.
		return (float) SPAN / Math.max(getWidth(), 1);
	}

	private float xOf(int sec) {
		// With width 720 and value 36000, second 39600 lands at 360 + 3600 / 20 = 540.
		return getWidth() / 2f + (sec - value) / secPerPx();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		canvas.drawColor(Color.rgb(0x30, 0x30, 0x30));
		paint.setColor(Color.rgb(0x50, 0x50, 0x50));
		// The band is limited to the part of the day that is on screen.
		canvas.drawRect(Math.max(0, xOf(0)), h * 0.3f, Math.min(w, xOf(DAY)), h * 0.6f, paint);
		paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		for (int[] r : records) {
			canvas.drawRect(xOf(r[0]), h * 0.3f, xOf(r[1]), h * 0.6f, paint);
		}
		paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
		for (int[] r : alarms) {
			canvas.drawRect(xOf(r[0]), h * 0.3f, xOf(r[1]), h * 0.6f, paint);
		}
		paint.setColor(Color.LTGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// Ticks fall every 600 s and are longer at whole hours, which also get an "HH:00" label.
		// Ticks more than 50 px beyond either side are skipped.
		for (int s = 0; s <= DAY; s += 600) {
			float x = xOf(s);
			if (x < -50 || x > w + 50) {
				continue;
			}
			boolean hour = s % 3600 == 0;
			canvas.drawLine(x, h * 0.6f, x, h * (hour ? 0.72f : 0.66f), paint);
			if (hour) {
				canvas.drawText(String.format(Locale.US, "%02d:00", s / 3600), x, h * 0.9f, paint);
			}
		}
		// While set, the cursor line and its time text are not drawn.
		if (!isDrawInvisible) {
			paint.setColor(Color.YELLOW);
			canvas.drawLine(w / 2f, h * 0.25f, w / 2f, h * 0.75f, paint);
			canvas.drawText(String.format(Locale.US, "%02d:%02d:%02d", value / 3600, value % 3600 / 60, value % 60),
					w / 2f, h * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downValue = value;
			isMoved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			// Nothing is reported until the finger passes the slop, so a tap changes no time.
			if (!isMoved && Math.abs(dx) < touchSlop) {
				return true;
			}
			if (!isMoved) {
				isMoved = true;
				if (mListener != null) {
					mListener.onScrubbingStart();
				}
			}
			// Dragging right shows earlier times: dx = +100 px at 20 s per px moves 2000 s back
			// from the value at touch down.
			value = clamp(Math.round(downValue - dx * secPerPx()));
			invalidate();
			if (mListener != null) {
				// At either end of the day, onScrubbingSide is called instead of onScrubbingMove.
				if (value == 0 || value == DAY) {
					mListener.onScrubbingSide(value);
				} else {
					mListener.onScrubbingMove(value);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// An end is reported only after a real drag, and only when the time is not pinned at 0
			// or 86400.
			if (isMoved && mListener != null && value != 0 && value != DAY) {
				mListener.onScrubbingEnd(value);
			}
			isMoved = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface ScruListener {
		void onScrubbingStart();

		void onScrubbingMove(long time);

		void onScrubbingEnd(long time);

		void onScrubbingSide(long time);
	}
}
