/*
 * Lists the user's friend groups fetched from the server and lets one be selected, either to edit
 * it or to start a group transaction. refresh() rebuilds groupList from GetPost.getServerFG() and
 * shows the group names in a single-choice list. It runs from onCreate and again from onResume, so
 * the list is fetched again each time the screen comes back to the front. editGroup and
 * makePayment pass the checked group's JSON to the next screen. makeGroup launches
 * MakeGroupActivity, and the group it returns is appended in onActivityResult.
 */
package com.example.varun.fundswithfriends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.varun.fundswithfriends.friend.Friend;
import com.example.varun.fundswithfriends.friend.FriendGroup;
import com.example.varun.fundswithfriends.util.GetPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageGroupActivity extends ActionBarActivity {
    ArrayList<FriendGroup> groupList;
    ArrayList<Friend> friendList;
    ListView groupView;
    ArrayList<String> groupNames;
    ArrayAdapter<String> arrayAdapter;
    private final static int MAKE_GROUP_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_groups);
        refresh();
    }

    /**
     * Creates fresh lists before fetching, so groupList indexes line up with adapter positions.
     * The adapter gets a separate local name list filled from groupList, not the groupNames field.
     */
    private void refresh(){
        groupList = new ArrayList<FriendGroup>();
        groupNames = new ArrayList<String>();
        groupView = (ListView) findViewById(R.id.friend_groups);
        groupView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        try {
            getFriendGroups();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<String> groupNames = new ArrayList<String>();
        for (FriendGroup g : groupList) {
            groupNames.add(g.getName());
        }
        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1,
                groupNames);
        groupView.setAdapter(arrayAdapter);
    }

    /**
     * Reads the "data" array of the server response into groupList. A null response leaves the
     * lists empty, and a JSONException partway through keeps the groups parsed before it.
     * groupList.get(i) matches element i only because refresh cleared the list first.
     */
    private void getFriendGroups() throws JSONException{
        JSONObject groupListServer = GetPost.getServerFG();
        // get the friend groups from the server response
        if (groupListServer != null) {
            try {
                JSONArray groupArray = groupListServer.getJSONArray("data");
                for (int i = 0; i < groupArray.length(); i++) {
                    JSONObject fGroup = groupArray.getJSONObject(i);
                    groupList.add(new FriendGroup(fGroup));
                    groupNames.add(groupList.get(i).group_name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_groups, menu);
        return true;
    }

    public void makeGroup(View v){
        Intent intent = new Intent(this, MakeGroupActivity.class);
        startActivityForResult(intent, MAKE_GROUP_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MAKE_GROUP_REQUEST && resultCode == RESULT_OK) {
            // The new group comes back as a JSON string under "new_group" and is parsed into a
            // FriendGroup; if parsing fails, the error is logged and nothing is added.
            String jsonString = data.getStringExtra("new_group");
            FriendGroup friendGroup;
            try {
                friendGroup = new FriendGroup(new JSONObject(jsonString));
                groupList.add(friendGroup);
                groupNames.add(friendGroup.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume(){
        super.onResume();
        refresh();
    }

    /**
     * Single-choice mode means at most one position is checked, and that FriendGroup is serialised
     * back to JSON under "group_json". With nothing checked, no screen is opened.
     */
    public void editGroup(View v){
        SparseBooleanArray checked = groupView.getCheckedItemPositions();
        for(int i = 0; i < groupView.getAdapter().getCount(); i++){
            if (checked.get(i)) {
                Intent intent = new Intent(this, EditGroupActivity.class);
                intent.putExtra("group_json", groupList.get(i).getJSON().toString());
                startActivity(intent);
            }
        }
    }

    /**
     * Uses the same selection rule as editGroup but opens MakeGroupTransactionActivity with the
     * group's JSON.
     */
    public void makePayment(View view){
        SparseBooleanArray checked = groupView.getCheckedItemPositions();
        for(int i = 0; i < groupView.getAdapter().getCount(); i++){
            if (checked.get(i)) {
                Intent intent = new Intent(this, MakeGroupTransactionActivity.class);
                intent.putExtra("group_json", groupList.get(i).getJSON().toString());
                startActivity(intent);
            }
        }
    }
}
