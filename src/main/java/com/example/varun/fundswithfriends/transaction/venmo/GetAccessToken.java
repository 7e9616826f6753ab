package com.example.varun.fundswithfriends.transaction.venmo;

import com.example.varun.fundswithfriends.util.GetPost;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges an OAuth code for an access token.
 */
public class GetAccessToken {
    /**
     * Returns Venmo's JSON reply, or an empty object when the reply is not JSON.
     */
    public JSONObject getToken(String url, String code, String clientId, String clientSecret) {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("client_id", clientId));
        postParameters.add(new BasicNameValuePair("client_secret", clientSecret));
        postParameters.add(new BasicNameValuePair("code", code));
        try {
            return new JSONObject(GetPost.post(url, postParameters));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
