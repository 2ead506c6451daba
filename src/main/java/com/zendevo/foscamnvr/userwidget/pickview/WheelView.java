/*
 * Draws five rows from a NumericWheelAdapter around currentItem, shifted by a pixel offset during
 * a drag. onTouchEvent turns drag distance into that offset and moves currentItem one step for
 * each row crossed. Without an adapter, nothing is drawn and touches get the default handling.
 */
package com.zendevo.foscamnvr.userwidget.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical picker: five rows, the middle one is the current item (with the label beside it).
 * Dragging up or down moves the items; on release the nearest item is taken.
 */
public class WheelView extends View {
	private static final int VISIBLE = 5;
	private NumericWheelAdapter adapter = null;
	private String label = null;
	private int currentItem = 0;
	/**
	 * How many pixels the rows are shifted from rest, kept within half a row either way.
	 */
	private float offset = 0;
	private float downY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Re-clamps the current index to the new adapter's item count.
		setCurrentItem(currentItem);
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = adapter != null ? adapter.getItemsCount() : 0;
		// Index 20 with 12 items becomes 11. With no items or no adapter, the index is 0.
		currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private float itemHeight() {
		// A fifth of the height: at 400 px each row is 80 px.
		return (float) Math.max(getHeight(), 1) / VISIBLE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (80 * dp), widthMeasureSpec),
				resolveSize((int) (40 * dp * VISIBLE), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float ih = itemHeight(), cy = getHeight() / 2f, cx = getWidth() / 2f;
		paint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
		canvas.drawLine(0, cy - ih / 2, getWidth(), cy - ih / 2, paint);
		canvas.drawLine(0, cy + ih / 2, getWidth(), cy + ih / 2, paint);
		int count = adapter.getItemsCount();
		// Draws one extra row above and below the five, so rows sliding in with the offset are not
		// cut off early.
		for (int i = -VISIBLE / 2 - 1; i <= VISIBLE / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			float y = cy + i * ih + offset;
			// The middle row is black only while it is less than half a row off centre.
			paint.setColor(i == 0 && Math.abs(offset) < ih / 2 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), cx, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
		if (label != null) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.LEFT);
			// The label starts one "00" width right of centre, beside the two-digit value.
			canvas.drawText(label, cx + paint.measureText("00"), cy - (paint.ascent() + paint.descent()) / 2, paint);
			paint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return super.onTouchEvent(event);
		}
		float ih = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// With 80 px rows, a 100 px downward drag exceeds 40, so the item above is taken and
			// the offset becomes 20.
			offset += event.getY() - downY;
			downY = event.getY();
			// whole rows dragged past move the current item
			while (offset > ih / 2 && currentItem > 0) {
				currentItem--;
				offset -= ih;
			}
			while (offset < -ih / 2 && currentItem < adapter.getItemsCount() - 1) {
				currentItem++;
				offset += ih;
			}
			// At the first or last item the loops stop, and this clamp keeps the rows from sliding
			// further.
			offset = Math.max(-ih / 2, Math.min(ih / 2, offset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the leftover offset settles on the row the loops last chose, which is
			// within half a row of the centre.
			offset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
