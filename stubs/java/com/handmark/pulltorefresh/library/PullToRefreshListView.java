// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshListView).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The stub ignores attrs, so list attributes from XML never reach the ListView; the
		// library passes them on.
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = mRefreshableView;
		return lv.getCount() == 0 || (lv.getFirstVisiblePosition() == 0
				&& (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop()));
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}
}
