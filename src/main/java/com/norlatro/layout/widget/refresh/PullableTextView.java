/*
 * TextView that always permits both pull directions, since it checks no scroll position; like the
 * other Pullable views, its constructors swap a ProxyContextImpl for its base context.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pudding.resloader.ProxyContextImpl;

public class PullableTextView extends TextView implements Pullable {

    public PullableTextView(Context context) {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context);
    }

    public PullableTextView(Context context, AttributeSet attrs) {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs);
    }

    public PullableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        // Returns true regardless of content length or scroll state.
        return true;
    }

    @Override
    public boolean canPullUp() {
        return true;
    }

}
