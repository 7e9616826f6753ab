/*
 * Holds one payment or charge between users, either parsed from a stored transaction record or
 * assembled with setters, and writes its fields into a JSON object on request.
 */
package com.example.varun.fundswithfriends.transaction;

import com.example.varun.fundswithfriends.transaction.venmo.Venmo;
import com.example.varun.fundswithfriends.util.Parameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {
    public double finalAmount;
    public String receiverId;
    public String originator;
    public long unixtime;
    public boolean isPay;
    public String note;
    public String receiptUrl;
    public List<String> ids;

    public JSONObject transaction;

    public Transaction(){
        transaction = new JSONObject();
        receiptUrl = "";
        ids = new ArrayList<>();

    }

    public Transaction(JSONObject json){
        transaction = json;
        try {
            originator = json.getString("originator");

        }catch(JSONException e1){
            // A record without originator is credited to the current Venmo user, which needs
            // Venmo.refreshData to have run.
            originator = Venmo.getInstance().getId();
        }
        try{
            // Reads stop at the first missing key, leaving the remaining fields at their defaults.
            finalAmount = json.getDouble("amount");
            receiverId = json.getString("receiver");
            isPay = (json.getInt("is_pay") >0);
            unixtime = json.getLong("unixtime");
            note = json.getString("note");
            receiptUrl = json.getString("receipt_url");
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Example: 12.345 becomes 1234.5, rounds to 1235, then 12.35; 10.004 becomes 10.0.
     */
    public void setAmount(double val){
        //round to two decimal places
        finalAmount = Math.round(val * 100.0)/100.0;
    }

    public void setPay(boolean b){
        isPay = b;
    }

    public void setReason(String s) {
        note = s;
    }

    public void setReceiptUrl(String s) {
        receiptUrl = s;
    }

    private void compileJSON() {
        try {
            // Writes into the same object held in transaction, so for a parsed record it
            // overwrites keys of the JSON passed in; originator comes from Parameters.userID
            // rather than the originator field, and unixtime is not written.
            transaction.put("originator", Parameters.userID);
            transaction.put("amount", finalAmount);
            transaction.put("receiver", receiverId);
            transaction.put("isPay", isPay);
            transaction.put("note", note);
            transaction.put("receiptUrl", receiptUrl);

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public String getJSONString() {
        compileJSON();
        return transaction.toString();
    }

    public JSONObject getJSON(){
        compileJSON();
        return transaction;
    }
}
