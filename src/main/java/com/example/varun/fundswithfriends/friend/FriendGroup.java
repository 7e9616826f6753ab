/*
 * Models a named group of friends, built from a server JSON record or by setters, and turns it
 * back into JSON with members and suggested arrays made from each friend's stored JSON. Membership
 * is kept in public lists that callers may also change directly. hasMember compares display names,
 * while removeFromGroup relies on List.contains, which uses Friend's equals, not overridden here,
 * so only the same object matches.
 */
package com.example.varun.fundswithfriends.friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendGroup {
    public String group_name;
    public int group_id;
    public List<Friend> memberList = new ArrayList<Friend>();
    public List<Friend> suggestList = new ArrayList<Friend>();
    public String creator;
    JSONObject json;

    public FriendGroup() {}

    public FriendGroup(JSONObject json) {
        this.json = json;
        try{
            group_name = json.getString("group_name");
            group_id = json.getInt("group_id");
            this.creator = json.getString("creator");
            // The members value is parsed as JSON array text; if an element fails, friends already
            // added stay in memberList.
            String mString = json.getString("members");
            JSONArray mArray = new JSONArray(mString);

            for(int i = 0; i < mArray.length(); i++){
                memberList.add(new Friend(mArray.getJSONObject(i)));
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public void setName(String s) {
        group_name = s;
    }

    public void setId(int s) {
        group_id = s;
    }

    public void addMember(Friend f) {
        memberList.add(f);
    }

    public boolean hasMember(Friend f) {
        boolean hasmem = false;
        // Scans every member with no early exit; a null display name in the list throws
        // NullPointerException.
        for(int j = 0; j < memberList.size(); j++){
            if(memberList.get(j).getDisplay_Name().equals(f.getDisplay_Name())){
                hasmem = true;
            }
        }
        return hasmem;
    }

    public void suggestMember(Friend f) { suggestList.add(f); }

    public void setCreator(String s) {
        creator = s;
    }

    public String getName() {
        return group_name;
    }

    public int getId() {
        return group_id;
    }

    public JSONObject getJSON() {
        // Rebuilds the cached json on each call, so later edits to the lists show up in the next
        // result.
        json = new JSONObject();
        JSONArray tempMem = new JSONArray();
        JSONArray tempSug = new JSONArray();

        for(Friend f: memberList){
            tempMem.put(f.getJSON());
        }

        for(Friend f: suggestList){
            tempSug.put(f.getJSON());
        }


        try{
            json.put("group_name", group_name);
            json.put("group_id", group_id);
            json.put("creator", creator);
            json.put("members", tempMem);
            json.put("suggested", tempSug);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }


    public List<Friend> getFriendGroup() {
        return memberList;
    }

    public void removeFromGroup(Friend friend) {
        if (memberList.contains(friend)) {
            memberList.remove(friend);
        }
        else {
            // A friend not in the list only prints a message; nothing is thrown.
            System.out.println("FriendGroup: Friend does not exist");
        }
    }

}
