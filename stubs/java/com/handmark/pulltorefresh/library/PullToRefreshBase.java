// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshBase).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;

/**
 * A header above the refreshable view. Pulling down while the view is at its top shows the header;
 * releasing after pulling far enough calls onRefresh and keeps "refreshing" shown until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private final TextView mHeader;
	protected final T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener = null;
	private final int touchSlop;
	private final int triggerDistance;
	private float downY;
	private boolean isPulling = false;
	private boolean isRefreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextColor(Color.DKGRAY);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first item at the top. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		// The header is hidden at once in this stub. The library instead scrolls the header back
		// out of view with an animation.
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isRefreshing || mOnRefreshListener == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			isPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && isReadyForPull()) {
			isPulling = true;
		}
		return isPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isRefreshing || mOnRefreshListener == null) {
			return super.onTouchEvent(ev);
		}
		float pulled = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isPulling && pulled > touchSlop && isReadyForPull()) {
				isPulling = true;
			}
			if (isPulling) {
				// The header only appears or hides here and keeps its place. It does not follow
				// the finger as in the Android-PullToRefresh library, where the header scrolls
				// into view by the distance pulled.
				mHeader.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
				mHeader.setText(pulled >= triggerDistance ? R.string.widget_release_to_refresh
						: R.string.widget_pull_to_refresh);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (isPulling && pulled >= triggerDistance) {
				isRefreshing = true;
				mHeader.setText(R.string.widget_refreshing);
				mHeader.setVisibility(View.VISIBLE);
				isPulling = false;
				mOnRefreshListener.onRefresh(this);
				return true;
			}
			isPulling = false;
			mHeader.setVisibility(View.GONE);
			return true;
		case MotionEvent.ACTION_CANCEL:
			isPulling = false;
			mHeader.setVisibility(View.GONE);
			return true;
		}
		return true;
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}
}
