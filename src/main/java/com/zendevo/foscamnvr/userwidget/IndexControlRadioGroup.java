/*
 * Draws a centred row of page dots. showAmount rebuilds one non-clickable dot per page and
 * re-checks the remembered page, and choseIndex moves the check. The chosen index lives in a field
 * so it survives a rebuild.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Page dots of the video grid: one dot per page (ceil(mediaType / channels per page)), the chosen
 * page checked. The dots only show the page; they are not clickable.
 */
public class IndexControlRadioGroup extends RadioGroup {
	private int choseIndex = 0;

	public IndexControlRadioGroup(Context context) {
		super(context);
		init();
	}

	public IndexControlRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void showAmount(int channelsPerScreen, int mediaType) {
		// Ceiling division: 9 channels at 4 per page gives (9 + 3) / 4 = 3 dots, and a
		// non-positive channelsPerScreen gives none.
		int amount = channelsPerScreen > 0 ? (mediaType + channelsPerScreen - 1) / channelsPerScreen : 0;
		removeAllViews();
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < amount; i++) {
			RadioButton rb = new RadioButton(getContext());
			// Ids run from 1 to amount, so choseIndex finds position i's id through getChildAt
			// rather than by assuming it.
			rb.setId(i + 1);
			rb.setButtonDrawable(null);
			rb.setBackgroundDrawable(dot());
			rb.setClickable(false);
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(size / 2, size / 2, size / 2, size / 2);
			addView(rb, lp);
		}
		// Pulls the remembered page into the new range: page 3 with only 2 pages becomes 1, and it
		// becomes 0 when there are no pages.
		if (choseIndex >= amount) {
			choseIndex = amount > 0 ? amount - 1 : 0;
		}
		choseIndex(choseIndex);
	}

	public void choseIndex(int index) {
		choseIndex = index;
		// An out-of-range index is still stored but checks nothing until a later showAmount clamps
		// it.
		if (index >= 0 && index < getChildCount()) {
			check(getChildAt(index).getId());
		}
	}

	public int getChoseIndex() {
		return choseIndex;
	}

	private StateListDrawable dot() {
		StateListDrawable s = new StateListDrawable();
		s.addState(new int[] { android.R.attr.state_checked }, oval(Color.rgb(0x1E, 0x88, 0xE5)));
		s.addState(new int[0], oval(Color.rgb(0xB0, 0xB0, 0xB0)));
		return s;
	}

	private GradientDrawable oval(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(color);
		return d;
	}
}
