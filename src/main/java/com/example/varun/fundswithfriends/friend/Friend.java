/*
 * Holds one person read from a JSON user object, keeping that object so it can be written back out
 * as received, plus a payment amount that is set separately and starts at 0. Friends order by
 * display name, which is how friend lists are sorted.
 */
package com.example.varun.fundswithfriends.friend;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend implements Comparable<Friend>{
    private String displayName;
    private String firstName;
    private String lastName;
    private String username;
    private String about;
    private String id;
    private String profilePictureUrl;
    private JSONObject friendJSON;
    private float paymentAmount = 0;

    public Friend(){}

    /**
     * Fields are read in this order, and the first missing key throws and ends the reads, so later
     * fields stay null: for example, a missing "about" leaves only username set.
     */
    public Friend(JSONObject json){
        friendJSON = json;
        try{
            username = json.getString("username");
            about = json.getString("about");
            firstName = json.getString("first_name");
            lastName = json.getString("last_name");
            displayName = json.getString("display_name");
            profilePictureUrl = json.getString("profile_picture_url");
            id = json.getString("id");
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public void setUsername(String name) {
        this.username = name;
    }
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getUsername() {
        return username;
    }

    public String getAbout() {
        return about;
    }

    public String getFirst_Name() {
        return firstName;
    }

    public String getLast_Name() {
        return lastName;
    }

    public String getDisplay_Name() {
        return displayName;
    }

    public String toString() {
        return getDisplay_Name();
    }

    public String getProfPicURL() {
        return profilePictureUrl;
    }

    public JSONObject getJSON() {
        return friendJSON;
    }

    public String getId() {
        return id;
    }

    /**
     * Uses case-sensitive String.compareTo on display names, so a null display name on either side
     * throws NullPointerException.
     */
    public int compareTo(Friend o) {
        return this.getDisplay_Name().compareTo(o.getDisplay_Name());
    }

    public void setPaymentAmount(float f) {
        paymentAmount = f;
    }

    public float getPaymentAmount() {
        return paymentAmount;
    }
}
