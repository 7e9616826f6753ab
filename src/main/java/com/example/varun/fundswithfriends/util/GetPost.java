package com.example.varun.fundswithfriends.util;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * HTTP calls to Venmo and to the app's own server (Parameters.serverUrl).
 */
public class GetPost {
    private static final String FORM = "application/x-www-form-urlencoded";

    /**
     * Never null: a failed call or a reply that is not JSON gives an empty object.
     */
    public static JSONObject getVenmoJSON(String url) {
        try {
            return new JSONObject(request(url, null, null));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    // The groups that the logged-in user created or belongs to: {"data":[group..]}.
    public static JSONObject getServerFG() {
        return getVenmoJSON(Parameters.serverUrl + "/groups?user=" + Parameters.userID);
    }

    // The logged-in user's transactions: {"transactions":[..]}.
    public static JSONObject getServerJSON() {
        return getVenmoJSON(Parameters.serverUrl + "/transactions?user=" + Parameters.userID);
    }

    /**
     * Posts a form and returns the reply text, or "failed" when the call itself fails.
     */
    public static String post(String url, ArrayList<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair p : params) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            return request(url, FORM, form.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return "failed";
        }
    }

    public static String postWithNameValuePair(String path, ArrayList<NameValuePair> params) {
        return post(Parameters.serverUrl + path, params);
    }

    public static String post(String path, JSONObject json) {
        try {
            return request(Parameters.serverUrl + path, "application/json", json.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return "failed";
        }
    }

    // A GET when body is null, else a POST of body; the reply is read even for an error status.
    private static String request(String url, String type, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            reply.write(buffer, 0, n);
        }
        conn.disconnect();
        return reply.toString("UTF-8");
    }
}
