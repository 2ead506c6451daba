// Stand-in for the com.expand slide-row library: a list row that slides left to reveal a delete view.
package com.expand;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;

/**
 * Row = content (full width) + delete view on its right, shown by dragging the row left. A tap on a
 * closed row calls onSlideClick; a tap on an open row closes it. onSlide reports the state after a
 * drag (STATUS_OPEN = 2 / STATUS_CLOSE = 0).
 */
public class SlideView extends ViewGroup {
	public static final int STATUS_CLOSE = 0;
	public static final int STATUS_OPEN = 2;
	private View mContentView = null;
	private final TextView mDeleteView;
	private final int deleteWidth;
	private final int touchSlop;
	private int status = STATUS_CLOSE;
	private OnSlideListener mOnSlideListener = null;
	private float downX, downY;
	private int downScroll;
	private boolean isDragging = false;

	public SlideView(Context context) {
		super(context);
		deleteWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDeleteView = new TextView(context);
		mDeleteView.setText(R.string.widget_slide_delete);
		mDeleteView.setTextColor(Color.WHITE);
		mDeleteView.setBackgroundColor(Color.rgb(0xE5, 0x39, 0x35));
		mDeleteView.setGravity(Gravity.CENTER);
		addView(mDeleteView);
	}

	public void setContentView(View view) {
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = view;
		addView(view, 0);
	}

	public View getDeleteView() {
		return mDeleteView;
	}

	public void setOnSlideListener(OnSlideListener l) {
		this.mOnSlideListener = l;
	}

	public int getCurrStatus() {
		return status;
	}

	public void shrink() {
		scrollTo(0, 0);
		status = STATUS_CLOSE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (mContentView != null) {
			mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = mContentView.getMeasuredHeight();
		}
		mDeleteView.measure(MeasureSpec.makeMeasureSpec(deleteWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		if (mContentView != null) {
			mContentView.layout(0, 0, w, h);
		}
		mDeleteView.layout(w, 0, w + deleteWidth, h);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			start(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (isDragging || isHorizontalDrag(ev)) {
				int x = downScroll - (int) (ev.getX() - downX);
				scrollTo(Math.max(0, Math.min(deleteWidth, x)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				if (getScrollX() > deleteWidth / 2) {
					scrollTo(deleteWidth, 0);
					status = STATUS_OPEN;
				} else {
					shrink();
				}
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlide(this, status);
				}
			} else if (status == STATUS_OPEN) {
				shrink();
			} else {
				performClick();
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlideClick(this);
				}
			}
			isDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				scrollTo(status == STATUS_OPEN ? deleteWidth : 0, 0);
			}
			isDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void start(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downScroll = getScrollX();
		isDragging = false;
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
		if (!isDragging && dx > touchSlop && dx > dy) {
			isDragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return isDragging;
	}

	public interface OnSlideListener {
		void onSlide(View view, int status);

		void onSlideClick(View view);
	}
}
