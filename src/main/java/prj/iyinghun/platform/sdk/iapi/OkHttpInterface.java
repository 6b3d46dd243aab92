package prj.iyinghun.platform.sdk.iapi;

import okhttp3.Call;
import okhttp3.Response;

public interface OkHttpInterface {

    /**
     * Answers of OkHttpClientInstance, on the main thread: onSuccess for a 2xx answer, onFailure with
     * the HTTP status, with 241 on a timeout or -1 on another network error.
     */
    interface CallBack {

        void onSuccess(int code, Call call, Response response, String body);

        void onFailure(int code, Call call, String message);
    }
}
