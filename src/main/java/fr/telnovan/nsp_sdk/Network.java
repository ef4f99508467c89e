package fr.telnovan.nsp_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The SDK's requests to the tracker server, over Volley. Replies that NspCore handles come back
 * through ICallback.callbackSelector under the name the request was sent with.
 */
public class Network {

    private final Context ctx;
    private final ICallback callback;
    private final RequestQueue queue;

    public Network(Context ctx, ICallback callback) {
        this.ctx = ctx;
        this.callback = callback;
        this.queue = Volley.newRequestQueue(ctx);
    }

    /**
     * Saves every field of the configuration in the SDK preferences under its own name, then
     * hands the reply to "spParam".
     */
    public void retrieveTrackersConfiguration(final String url) {
        queue.add(new JsonObjectRequest(Request.Method.GET, url, null, reply -> {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(ctx.getString(R.string.local_pref_key), Context.MODE_PRIVATE).edit();
            Iterator<String> keys = reply.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                editor.putString(key, reply.optString(key));
            }
            editor.commit();
            callback.callbackSelector(0, url, reply.toString(), "spParam");
        }, error -> Log.d("NSP_SDK", "Configuration not retrieved: " + error)));
    }

    public void sendVolleyPost(String url, JSONObject json) {
        queue.add(new JsonObjectRequest(Request.Method.POST, url, json,
                reply -> Log.d("NSP_SDK", "POST sent: " + reply),
                error -> Log.d("NSP_SDK", "POST failed: " + error)));
    }

    /**
     * Hands the reply, or the error's status and body, to funcName.
     */
    public void sendPost(String url, final JSONObject json, final String funcName) {
        final String request = json.toString();
        queue.add(new StringRequest(Request.Method.POST, url,
                reply -> callback.callbackSelector(0, request, reply, funcName),
                error -> {
                    int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                    String body = error.networkResponse != null ? new String(error.networkResponse.data, StandardCharsets.UTF_8) : String.valueOf(error);
                    callback.callbackSelector(code, request, body, funcName);
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return request.getBytes(StandardCharsets.UTF_8);
            }
        });
    }
}
