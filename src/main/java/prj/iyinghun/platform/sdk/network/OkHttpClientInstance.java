/*
 * Sends HTTP requests through one shared OkHttpClient with 5-second connect and read timeouts, and
 * delivers every answer on the main thread. post encodes params as a form body and get encodes
 * them as query parameters. Both hand the built Request to send, which enqueues it. From OkHttp's
 * background callback, send posts either onSuccess or onFailure to a Handler on the main looper.
 */
package prj.iyinghun.platform.sdk.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;

/**
 * One OkHttpClient for the YH part: form posts and GETs with query params, answered on the main
 * thread (see OkHttpInterface.CallBack). A timeout is reported with code 241.
 */
public final class OkHttpClientInstance {

    private static final OkHttpClientInstance instance = new OkHttpClientInstance();
    /**
     * OkHttp's timeouts are InterruptedIOExceptions (SocketTimeoutException extends it), so they
     * report 241. Any other IOException reports -1.
     */
    private static final int TIMEOUT = 241;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpClientInstance getInstance() {
        return instance;
    }

    public void post(String url, HashMap<String, Object> params, OkHttpInterface.CallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // String.valueOf turns a null value into the text "null", so a null param is sent
            // instead of being dropped.
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        send(new Request.Builder().url(url).post(form.build()).build(), callBack);
    }

    public void get(String url, HashMap<String, Object> params, OkHttpInterface.CallBack callBack) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, before any request is
        // built or sent.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        send(new Request.Builder().url(builder.build()).build(), callBack);
    }

    private void send(Request request, final OkHttpInterface.CallBack callBack) {
        Log.d("http " + request.method() + " " + request.url());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                final int code = e instanceof InterruptedIOException ? TIMEOUT : -1;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null exception message arrives as the text "null".
                        callBack.onFailure(code, call, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is read here on OkHttp's thread because reading it does network I/O.
                // string() consumes the body, so callbacks must use body rather than read it from
                // response.
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A 2xx code goes to onSuccess. Any other code, for example 404, goes to
                        // onFailure(404, call, reason phrase).
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), call, response, body);
                        } else {
                            callBack.onFailure(response.code(), call, response.message());
                        }
                    }
                });
            }
        });
    }
}
