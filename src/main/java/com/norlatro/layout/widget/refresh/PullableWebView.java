/*
 * WebView reporting pull-down at the top of the page and pull-up at its bottom, unwrapping a
 * ProxyContextImpl in each constructor.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.pudding.resloader.ProxyContextImpl;

public class PullableWebView extends WebView implements Pullable{
	public PullableWebView(Context context) {
		super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context);
	}
	public PullableWebView(Context context, AttributeSet attrs) {
		super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs);
	}
	
	public PullableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyle);
	}
		
	@Override
	public boolean canPullDown() {
		if (getScrollY() == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean canPullUp() {
		// Content height times the zoom scale, minus the view height, gives the bottom offset; for
		// example 1000 × 2.0 − 800 = 1200, so pull-up is allowed from scrollY 1200.
		return getScrollY() >= (getContentHeight() * getScale() - getMeasuredHeight());
	}
}
