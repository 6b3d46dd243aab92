// A small stand-in for the com.pudding library, written for this project: response headers and body.
package com.pudding.net28.http;

import java.util.List;
import java.util.Map;

public class Response {

    private final Map<String, List<String>> headers;
    private final String body;

    Response(Map<String, List<String>> headers, String body) {
        this.headers = headers;
        this.body = body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
