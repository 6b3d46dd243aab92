// A small stand-in for the com.pudding library, written for this project:
// form-encoded HTTP POST through HttpURLConnection and JSON parsing through Gson.
package com.pudding.net28.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pudding.net28.PuddingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public final class HttpToolkit {

    private static final Gson GSON = new Gson();

    private HttpToolkit() {
    }

    public static String doPost(String url, List<NameValuePair> params) throws PuddingException {
        return doPostAllAndHeader(url, params, null).getBody();
    }

    public static Response doPostAllAndHeader(String url, List<NameValuePair> params, List<BasicHeader> headers)
            throws PuddingException {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair p : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = p.getValue() == null ? "" : p.getValue();
                form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (BasicHeader h : headers) {
                    if (h.name != null && h.value != null) {
                        conn.setRequestProperty(h.name, h.value);
                    }
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new PuddingException("HTTP " + code + " from " + url, null);
            }
            String body = read(conn.getInputStream());
            return new Response(conn.getHeaderFields(), body);
        } catch (IOException e) {
            throw new PuddingException("POST " + url + " failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static Object dataSwitch(String json, Class<?> cls) throws PuddingException {
        return dataSwitch(json, (Type) cls);
    }

    public static Object dataSwitch(String json, Type type) throws PuddingException {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new PuddingException("bad JSON: " + e.getMessage(), e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
