/*
 * Base of a channel SDK. init loads configure.json from the classpath into a Configure and then
 * calls the subclass's initialized hook, and pay hands the game's JSON straight to payWithDoParam.
 * Subclasses report outcomes through callback and read channel and url from the loaded
 * configuration. jsonObjectRequest delivers a parsed reply, or the error, on the main thread. init
 * must run first, because configure and listener stay null until it does.
 */
package com.weldetec;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.weldetec.domain.Configure;
import com.weldetec.enumer.Callback;
import com.weldetec.enumer.ResultStatus;
import com.weldetec.interfaces.DoListener;
import com.weldetec.interfaces.DoResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public abstract class DoBase {

    /**
     * Set only after configure.json has parsed; a failed init leaves it unchanged.
     */
    protected boolean initialized;
    protected Activity currentActivity;
    protected Configure configure;

    private DoListener listener;

    /**
     * The game's entry: reads the channel's configuration, then reports INIT through the listener.
     */
    public void init(Activity activity, DoListener listener) {
        this.currentActivity = activity;
        this.listener = listener;
        // A missing configure.json gives a null stream, so readAllBytes throws inside the try, and
        // init reports ERROR_INIT_FAILURE just as it does for bad JSON or a missing key.
        try (InputStream in = DoBase.class.getResourceAsStream("/configure.json")) {
            configure = new Configure(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            callback(Callback.INIT, ResultStatus.ERROR_INIT_FAILURE);
            return;
        }
        initialized = true;
        initialized(new JSONObject());
    }

    /**
     * The game's pay entry: the JSON holds the game's "order".
     */
    public void pay(JSONObject doParam) {
        payWithDoParam(doParam);
    }

    /**
     * With no listener the result is dropped silently.
     */
    protected void callback(Callback callback, ResultStatus status) {
        if (listener != null) {
            listener.onCallback(callback, status);
        }
    }

    /**
     * configure is null until init has read it, so this call and url() throw NullPointerException
     * before then.
     */
    protected String channel() {
        return configure.getChannel();
    }

    protected String url() {
        return configure.getUrl();
    }

    /**
     * Sends the params form-encoded in a POST (the one method, "do_method_post", that this channel uses)
     * on a background thread; the reply or the failure comes back on the main thread.
     */
    protected void jsonObjectRequest(String url, String method, Map<String, String> params,
                                     DoResponse<JSONObject> response) {
        // Built on the main looper, so DoResponse runs on the UI thread whichever thread calls
        // this method.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // A reply that is not a JSON object throws here and reaches exception, the same
                // way network errors do.
                JSONObject result = new JSONObject(request(url, params));
                main.post(() -> response.success(result));
            } catch (Exception ex) {
                main.post(() -> response.exception(ex));
            }
        }).start();
    }

    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs are joined in the map's iteration order, so {porder: "A 1&"} becomes
        // porder=A+1%26. An empty map sends an empty body, and a null value makes URLEncoder
        // throw.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Writing output turns the request into a POST. A status of 400 or more makes
            // getInputStream throw, so the caller receives it as an exception.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    protected abstract void initialized(JSONObject result);

    protected abstract void payWithDoParam(JSONObject doParam);
}
