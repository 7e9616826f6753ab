/*
 * Single shared gateway to the Venmo API: refreshData loads the current user's profile and friend
 * list, the getters read that cached profile, and payOrCharge sends a payment and then records it
 * on the app's own transactions endpoint. refreshData must run after login and before the getters,
 * because they read jMe, which starts null. Login and logout are passed to the token helper, and
 * the current user's id and name are copied into Parameters for other code.
 */
package com.example.varun.fundswithfriends.transaction.venmo;

import android.app.Activity;

import com.example.varun.fundswithfriends.friend.Friend;
import com.example.varun.fundswithfriends.transaction.PaymentAPI;
import com.example.varun.fundswithfriends.util.GetPost;
import com.example.varun.fundswithfriends.util.Parameters;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Venmo implements PaymentAPI {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static Venmo self = null;

    private VenmoToken vt;
    private VenmoFriend vf;

    private JSONObject jMe;

    private Venmo() {
        vt = new VenmoToken();
        vf = new VenmoFriend();

        jMe = null;

    }
    public static Venmo getInstance() {
        if(self == null)
            self = new Venmo();

        return self;
    }

    public void refreshData() {
        jMe = GetPost.getVenmoJSON(Parameters.venmoApi + "/me?access_token=" + Parameters.venmoAccessKey);
        // Must follow the profile fetch, since getId reads the new jMe.
        vf.refreshData(getId());
        Parameters.userName = getFirstName() + " " + getLastName();
        Parameters.userID = getId();
    }

    public String getId() {
        String s = null;
        try {
            // optString gives an empty string when id is absent, but a missing data or user object
            // throws and the method returns null.
            s = jMe.getJSONObject("data").getJSONObject("user").optString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
    public String getFirstName() {
        String s = null;
        try {
            s = jMe.getJSONObject("data").getJSONObject("user").optString("first_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
    public String getLastName() {
        String s = null;
        try {
            s = jMe.getJSONObject("data").getJSONObject("user").optString("last_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    public boolean payOrCharge(String id, double amount, String note, boolean isPay, String receiptUrl) {
        boolean success = true;
        if (isPay) {
            success = pay(id, amount, note);
        }
        else {
            success = charge(id, amount, note);
        }

        // The transaction is recorded whatever the payment result, with the time in milliseconds,
        // and the recording's own result is not returned.
        recordTransaction(getId(), id, amount, Calendar.getInstance().getTimeInMillis(), isPay, note, receiptUrl);
        return success;

    }

    public boolean pay(String id, double amount, String note) {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("access_token", Parameters.venmoAccessKey));
        postParameters.add(new BasicNameValuePair("user_id", id));
        postParameters.add(new BasicNameValuePair("note", note));
        // amount + "" gives Java's double text, such as "12.5", or "-12.5" for a charge.
        postParameters.add(new BasicNameValuePair("amount", amount+""));

        for(NameValuePair i : postParameters) {
            // keep the access token out of the log
            if (i.getName().equals("access_token")) {
                continue;
            }
            System.out.println(i.getName() + "->" + i.getValue());
        }
        String check = GetPost.post(Parameters.venmoApi + "/payments", postParameters);

        // Success means the response text does not contain "failed" in any letter case.
        return !check.toLowerCase().contains("failed");
    }

    public boolean charge(String id, double amount, String note) {
        // A charge is the same payments call with the amount negated: charging 20.0 posts -20.0.
        return pay(id, -amount, note);
    }



    private boolean recordTransaction(String originator, String receiver, double amount, long unix, boolean isPay, String reason, String receiptUrl) {

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("originator", originator));
        postParameters.add(new BasicNameValuePair("receiver", receiver));
        postParameters.add(new BasicNameValuePair("unixtime", unix + ""));
        postParameters.add(new BasicNameValuePair("amount", amount + ""));
        // isPay travels as 1 or 0.
        postParameters.add(new BasicNameValuePair("isPay", (isPay ? 1 : 0) + ""));
        postParameters.add(new BasicNameValuePair("note", reason));
        postParameters.add(new BasicNameValuePair("receiptUrl", receiptUrl));

        String check = GetPost.postWithNameValuePair("/transactions", postParameters);

        return !check.toLowerCase().contains("failed");
    }

    public int getFriendCount() {
        // -1 signals that friends_count could not be read; VenmoFriend then fetches no pages.
        int i = -1;
        try{
            i = jMe.getJSONObject("data").getJSONObject("user").getInt("friends_count");
        }catch(JSONException e){
            e.printStackTrace();
        }

        return i;
    }

    public ArrayList<Friend> getFriends() {
        // The count bounds paging only on the first build; later calls return VenmoFriend's cache.
        return vf.getFriends(getFriendCount());
    }

    public ArrayList<String> getFriendNames() {
        ArrayList<String> friendNameList = new ArrayList<String>();
        for (Friend t : getFriends()) {
            friendNameList.add(t.getDisplay_Name());
        }
        return friendNameList;
    }

    public String getBalance() {
        String s = null;
        try{
            // Balance sits under data, not under data.user like the name fields.
            s = jMe.getJSONObject("data").getString("balance");
        }catch(JSONException e){
            e.printStackTrace();
        }
        return s;
    }


    @Override
    public void login(Activity context, Runnable onSuccess, Runnable onFail) {
        // Delegates to VenmoToken, which may reuse a stored key or show the authorization dialog.
        vt.login(context, onSuccess, onFail);
    }

    public void logout(Activity context) {
        vt.logout(context);
    }
}
