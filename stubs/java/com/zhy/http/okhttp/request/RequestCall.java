// Stand-in for com.zhy:okhttputils (com.zhy.http.okhttp.request.RequestCall), which no registry serves.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One built request and its id. execute runs it async on the shared client; the body is read on
 * the network thread and every callback method runs on the main thread with the id.
 */
public class RequestCall {
    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    /**
     * A null callback is not replaced here, so it throws; the library swaps in a do-nothing
     * default. No read, write or connect timeouts can be set here either.
     */
    public void execute(final Callback callback) {
        final Handler delivery = new Handler(Looper.getMainLooper());
        deliver(delivery, () -> callback.onBefore(request, id));
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(delivery, () -> fail(call, e, callback));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (call.isCanceled()) {
                        throw new IOException("Canceled!");
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed , response's code is : " + response.code());
                    }
                    final Response read = response.newBuilder()
                            .body(ResponseBody.create(body.contentType(), body.bytes())).build();
                    deliver(delivery, () -> {
                        Object result;
                        try {
                            // parseNetworkResponse runs on the main thread here, on a buffered
                            // copy of the body; the library calls it on the network thread.
                            result = callback.parseNetworkResponse(read, id);
                        } catch (Exception e) {
                            fail(call, e, callback);
                            return;
                        }
                        callback.onResponse(result, id);
                        callback.onAfter(id);
                    });
                } catch (IOException e) {
                    deliver(delivery, () -> fail(call, e, callback));
                }
            }
        });
    }

    private void fail(Call call, Exception e, Callback callback) {
        callback.onError(call, e, id);
        callback.onAfter(id);
    }

    private static void deliver(Handler delivery, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            delivery.post(runnable);
        }
    }
}
