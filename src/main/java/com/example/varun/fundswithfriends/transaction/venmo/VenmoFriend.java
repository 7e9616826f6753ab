/*
 * Fetches a user's Venmo friends page by page, turns each entry into a Friend, sorts them by
 * display name and caches the list until refreshData runs again. The lookup methods map an id to a
 * username or display name through Venmo.getInstance().getFriends(), so they use the friend list
 * held by Venmo's own instance, not one made by getInstance here.
 */
package com.example.varun.fundswithfriends.transaction.venmo;

import com.example.varun.fundswithfriends.friend.Friend;
import com.example.varun.fundswithfriends.util.GetPost;
import com.example.varun.fundswithfriends.util.Parameters;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenmoFriend {
    private static VenmoFriend self = null;
    private JSONObject jUsers;
    private String id;
    private ArrayList<Friend> cacheFriendList;

    protected VenmoFriend() {
        cacheFriendList = null;

    }

    public static VenmoFriend getInstance() {
        if (self == null)
            self = new VenmoFriend();

        return self;
    }

    protected void refreshData(String id) {
        this.id = id;
        // Stores only the first page and clears the cache, so the next getFriends builds a new
        // list from it.
        jUsers = GetPost.getVenmoJSON(Parameters.venmoApi + "/users/" + id + "/friends?access_token=" + Parameters.venmoAccessKey);
        cacheFriendList = null;
    }

    public String getFriendName(String id) {
        // The current user's id returns Parameters.userName, the first and last name set by
        // Venmo.refreshData; unknown ids fall back to "Venmo User".
        if (!id.equals(Venmo.getInstance().getId())) {
            ArrayList<Friend> friends = Venmo.getInstance().getFriends();
            for(Friend f : friends){
                if(f.getId().equals(id)){
                    return f.getUsername();
                }
            }
            return "Venmo User";
        }
        else
            return Parameters.userName;
    }

    public String getFriendDisplayName(String id) {
        if (!id.equals(Venmo.getInstance().getId())) {
            ArrayList<Friend> friends = Venmo.getInstance().getFriends();
            for(Friend f : friends){
                if(f.getId().equals(id)){
                    return f.getDisplay_Name();
                }
            }
            return "Venmo User";
        }
        else
            return Parameters.userName;
    }

    protected ArrayList<Friend> getFriends(int friend_count) {
        if (cacheFriendList == null) {
            ArrayList<Friend> res = new ArrayList<Friend>();
            int num_friend_added = 0;
            // Paging stops once the count is reached, there is no next page, or JSON fails; with
            // 120 friends and 50 per page, pages bring the total to 50, 100, then 120, and the
            // loop ends. A count of 0 or -1 fetches nothing and caches an empty list.
            while (num_friend_added < friend_count) {
                JSONObject friend;
                // loops thru the returned JSON object and adds each friend into a List
                try {
                    JSONArray friendArray = jUsers.getJSONArray("data");
                    for (int i = 0; i < friendArray.length(); i++) {
                        friend = friendArray.getJSONObject(i);
                        res.add(new Friend(friend));
                        num_friend_added++;
                    }
                    JSONObject pagination = jUsers.getJSONObject("pagination");
                    if (!pagination.isNull("next")) {
                        String nextURL = pagination.getString("next");
                        // jUsers is replaced by each later page, which is why refreshData must
                        // reload the first page before a rebuild.
                        jUsers = GetPost.getVenmoJSON(nextURL + "&access_token=" + Parameters.venmoAccessKey);
                    } else {
                        // no more pages to fetch
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }

            Collections.sort(res);
            cacheFriendList = res;
            return res;
        } else {
            return cacheFriendList;
        }
    }
}
