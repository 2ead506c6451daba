/*
 * Draws a pill-shaped switch, green when on and grey when off, with a white knob at the matching
 * end. A tap goes through performClick, which flips the state, redraws and notifies. The default
 * size is 52 by 30 dp.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A tap flips it and calls the listener (with the new state); setToggleChecked
 * from code only changes the state and never calls the listener.
 */
public class ToggleButtonView extends View {
	private boolean isChecked = false;
	private OnCheckedChangeListener mOnCheckedChangeListener = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToggleButtonView(Context context) {
		super(context);
		// Being clickable makes taps end in performClick.
		setClickable(true);
	}

	public ToggleButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		this.mOnCheckedChangeListener = l;
	}

	public void setToggleChecked(boolean checked) {
		// Redraws only when the state actually changes.
		if (isChecked != checked) {
			isChecked = checked;
			invalidate();
		}
	}

	public boolean getToggleChecked() {
		return isChecked;
	}

	@Override
	public boolean performClick() {
		// The state flips before super.performClick, so a plain OnClickListener already sees the
		// new state. The checked listener runs after it.
		isChecked = !isChecked;
		invalidate();
		boolean handled = super.performClick();
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, isChecked);
		}
		return handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		// resolveSize uses 52 by 30 dp unless the parent's measure spec demands another size.
		setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec),
				resolveSize((int) (30 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(isChecked ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xBD, 0xBD, 0xBD));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob radius is r - 3, leaving a 3 px ring. At a height of 60 px the knob is centred
		// at x 30 when off and w - 30 when on.
		canvas.drawCircle(isChecked ? w - r : r, r, r - 3, paint);
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(View buttonView, boolean isChecked);
	}
}
