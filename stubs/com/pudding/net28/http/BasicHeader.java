// A small stand-in for the com.pudding library, written for this project: a request header for HttpToolkit.
package com.pudding.net28.http;

public class BasicHeader {

    final String name;
    final String value;

    public BasicHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
