/*
 * Sends one form-encoded POST per call on a new thread and reports the outcome to the caller's
 * Handler as exactly one message. The URL is the service_url resource with the method name
 * appended. Both strings the worker needs are read on the calling thread, so the worker never uses
 * the Context. The worker copies each requested array out of the JSON reply into a Bundle under
 * the same name. Any exception (connect failure, timeout, HTTP error status, bad JSON or a missing
 * array) turns the message into what 99 carrying only "Error", so callers must not use 99 for
 * their own codes.
 */
package com.galrinix.mobilereporting.cboretailer.services;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrinix.mobilereporting.cboretailer.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * POSTs the params to the service's base address plus the method's name, off the main thread. The
 * handler gets "what" with "Tables"+i = the reply's array i for each asked i, or on any failure 99
 * with "Error".
 */
public class CboServices {
    private Context context;
    private Handler handler;

    public CboServices(Context context, Handler handler){
        this.context = context;
        this.handler = handler;
    }

    public void customMethodForAllServices(final HashMap<String, String> params, final String method, final int what, final ArrayList<Integer> tables){
        // Plain concatenation, so service_url must end with the separator; if it ends in "/",
        // "LOGIN" gives ".../LOGIN".
        final String url = context.getString(R.string.service_url) + method;
        final String unavailable = context.getString(R.string.service_unavilable);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // obtainMessage ties the message to handler, so sendMessage below delivers it on
                // that handler's looper.
                Message msg = handler.obtainMessage(what);
                Bundle data = new Bundle();
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Adds "&" only before the second and later pairs, which come in HashMap
                        // order. Keys and values are URL-encoded, so a password "a&b" is sent as
                        // "a%26b". A null value makes encode throw, which ends as error 99.
                        body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // 10 s to connect and 30 s per read; a timeout throws and becomes error 99.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    // Turning on output makes HttpURLConnection send a POST rather than a GET.
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // The "\\A" delimiter makes next() return the whole body as one token. An
                    // empty body gives "", which JSONObject rejects, so it too ends as error 99.
                    Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    JSONObject reply = new JSONObject(scanner.hasNext() ? scanner.next() : "");
                    scanner.close();
                    // Each requested index i must exist as an array named "Tables"+i. For example,
                    // [0,1] copies Tables0 and Tables1, and a missing one aborts the loop.
                    for (int index : tables) {
                        data.putString("Tables" + index, reply.getJSONArray("Tables" + index).toString());
                    }
                } catch (Exception e) {
                    msg.what = 99;
                    // Drops arrays already copied, so a 99 message never carries partial tables.
                    data.clear();
                    data.putString("Error", unavailable + e.toString());
                }
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Shows a dialog, so it must be called on the main thread; the OK button only closes it.
     */
    public static void getAlert(Context context, String title, String message){
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }
}
