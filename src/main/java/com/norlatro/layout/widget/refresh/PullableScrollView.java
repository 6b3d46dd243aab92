/*
 * ScrollView whose Pullable checks allow pull-down only at the very top and never allow pull-up;
 * each constructor first swaps a ProxyContextImpl for its base context.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.pudding.resloader.ProxyContextImpl;

public class PullableScrollView extends ScrollView implements Pullable {

	public PullableScrollView(Context context) {
		super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// A scroll offset of 0 means the top edge is showing; any positive offset blocks
		// pull-down.
		if (getScrollY() == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean canPullUp() {
		return false;
	}

}
