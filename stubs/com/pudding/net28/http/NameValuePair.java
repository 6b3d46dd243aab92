// A small stand-in for the com.pudding library, written for this project: a request parameter.
package com.pudding.net28.http;

public interface NameValuePair {

    String getName();

    String getValue();
}
