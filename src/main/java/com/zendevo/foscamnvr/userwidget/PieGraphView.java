/*
 * Paints a circular pie. setRate turns used/total into a sweep angle, and onDraw paints the whole
 * circle in green, then the used slice in blue.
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
 * Pie of a disk: the used part (from 12 o'clock, clockwise) over the whole in the free colour.
 */
public class PieGraphView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float usedAngle = 0;

	public PieGraphView(Context context) {
		super(context);
	}

	public PieGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRate(long used, long total) {
		if (total <= 0 || used <= 0) {
			usedAngle = 0;
		} else {
			// Used is capped at total: 30 of 120 gives 90 degrees, and 150 of 120 gives a full
			// circle.
			usedAngle = 360f * Math.min(used, total) / total;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float d = Math.min(w, h);
		// The circle fills the largest square centred in the padded area.
		float l = getPaddingLeft() + (w - d) / 2f, t = getPaddingTop() + (h - d) / 2f;
		oval.set(l, t, l + d, t + d);
		paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
		canvas.drawOval(oval, paint);
		paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		// A start of -90 degrees is 12 o'clock, and a positive sweep runs clockwise.
		canvas.drawArc(oval, -90, usedAngle, true, paint);
	}
}
