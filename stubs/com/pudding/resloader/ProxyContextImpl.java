// A small stand-in for the com.pudding library, written for this project: a plain ContextWrapper.
package com.pudding.resloader;

import android.content.Context;
import android.content.ContextWrapper;

public class ProxyContextImpl extends ContextWrapper {

    public ProxyContextImpl(Context base) {
        super(base);
    }
}
