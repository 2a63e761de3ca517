package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Fast Android Networking library (not served by any registry), with only the
 * calls this project makes: a form POST through OkHttp whose answer is delivered on the main thread,
 * the body to onResponse for a 2xx status, an ANError to onError for any other status or a failed
 * connection.
 */
public class AndroidNetworking {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostRequestBuilder post(String url) {
        return new PostRequestBuilder(url);
    }

    public static class PostRequestBuilder {
        private final Request.Builder request;
        private final FormBody.Builder form = new FormBody.Builder();

        PostRequestBuilder(String url) {
            request = new Request.Builder().url(url);
        }

        public PostRequestBuilder addBodyParameter(String name, String value) {
            form.add(name, value);
            return this;
        }

        public PostRequestBuilder addHeaders(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public PostRequest build() {
            return new PostRequest(request.post(form.build()).build());
        }
    }

    public static class PostRequest {
        private final Request request;

        PostRequest(Request request) {
            this.request = request;
        }

        public void getAsString(StringRequestListener listener) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    mainThread.post(() -> listener.onError(new ANError(e.getMessage())));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try (Response answer = response) {
                        String body = answer.body() != null ? answer.body().string() : "";
                        if (answer.isSuccessful()) {
                            mainThread.post(() -> listener.onResponse(body));
                        } else {
                            // In this stub, an ANError carries only a message, with the status
                            // code and body folded into it. The library's ANError also exposes
                            // them through getErrorCode and getErrorBody, which this stub's
                            // ANError lacks.
                            mainThread.post(() -> listener.onError(new ANError("HTTP " + answer.code() + ": " + body)));
                        }
                    } catch (IOException e) {
                        mainThread.post(() -> listener.onError(new ANError(e.getMessage())));
                    }
                }
            });
        }
    }
}
