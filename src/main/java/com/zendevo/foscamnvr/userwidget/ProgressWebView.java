/*
 * Adds a thin horizontal progress bar to the WebView's own child layout and a chrome client that
 * feeds it the page load progress. The bar is full width, 3 dp high, and placed at (0, 0).
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar along its top; pages open inside the view.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private ProgressBar progressbar = null;

	public ProgressWebView(Context context) {
		super(context);
		init(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The horizontal style gives a bar rather than a spinner, and a max of 100 matches the 0
		// to 100 progress the chrome client reports.
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setMax(100);
		addView(progressbar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
				(int) (3 * context.getResources().getDisplayMetrics().density), 0, 0));
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setProgress(newProgress);
				// The bar hides once loading reaches 100 and shows again when a new load reports
				// less.
				progressbar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
