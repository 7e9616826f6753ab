/*
 * Shows a group's members, taken from the "group_json" extra and sorted, as a multiple-choice
 * list. The user can remove the checked members or open AddMembersActivity to add more. fList,
 * friendNameList and arrayAdapter stay in step: row i names fList.get(i), and the adapter keeps
 * the friendNameList object. So every change clears and refills that list and calls
 * notifyDataSetChanged instead of building a new adapter. After a removal the group is posted to
 * "/editgroup"; after adding, the group returned under "new_member" replaces fGroup.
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
import android.widget.TextView;

import com.example.varun.fundswithfriends.friend.Friend;
import com.example.varun.fundswithfriends.friend.FriendGroup;
import com.example.varun.fundswithfriends.transaction.venmo.VenmoFriend;
import com.example.varun.fundswithfriends.util.GetPost;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGroupActivity extends ActionBarActivity {

    ListView memberView;
    ArrayList<Friend> fList;
    ArrayList<String> friendNameList;
    ArrayAdapter<String> arrayAdapter;
    FriendGroup fGroup;
    JSONObject friendGroup;
    /**
     * Tags the AddMembersActivity launch so that onActivityResult handles only its reply.
     */
    private static final int ADD_MEMBER_REQUEST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);
        refresh();
    }

    private void refresh() {
        Intent intent = getIntent();
        try {
            friendGroup = new JSONObject(intent.getStringExtra("group_json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        friendNameList = new ArrayList<String>();
        fList = new ArrayList<Friend>();
        fGroup = new FriendGroup(friendGroup);
        fList = (ArrayList<Friend>) fGroup.getFriendGroup();
        // Sorting before the names are built keeps each row position equal to its fList index,
        // which removePpl needs.
        Collections.sort(fList);
        for(Friend f: fList) {
            friendNameList.add(f.getDisplay_Name());
        }

        TextView gName = (TextView) findViewById(R.id.gName);
        TextView gCreator = (TextView) findViewById(R.id.gCreator);
        gName.setText(fGroup.getName());

        // The creator is stored as an id and shown as the name VenmoFriend returns for that id.
        gCreator.setText(VenmoFriend.getInstance().getFriendName(fGroup.creator));
        memberView = (ListView) findViewById(R.id.gMembers);

        arrayAdapter =   //uses string adapter
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_multiple_choice, friendNameList);
        memberView.setAdapter(arrayAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_group, menu);
        return true;
    }

    /***
     * Removes the checked members from the group and posts the updated group.
     * @param v
     */
    public void removePpl(View v) {

        SparseBooleanArray checked = memberView.getCheckedItemPositions();

        // Checked friends are gathered first and removed afterwards, so no removal runs while
        // positions are still being matched against fList.
        ArrayList<Friend> toRemove = new ArrayList<Friend>();
        for (int i = 0; i < fList.size(); i++) {
            if (checked.get(i)) {
                toRemove.add(fList.get(i));
            }
        }
        for (int i = 0; i < toRemove.size(); i++) {
            fGroup.removeFromGroup(toRemove.get(i));
        }
        GetPost.post("/editgroup", fGroup.getJSON());
        //all UI stuff
        friendNameList.clear();
        for(Friend f: fList){
            friendNameList.add(f.getDisplay_Name());
            System.out.println(f.getDisplay_Name());
        }
        arrayAdapter.notifyDataSetChanged();
        // Clearing the choices stops the old checked positions from marking whichever members now
        // sit in those rows.
        memberView.clearChoices();
    }

    public void addMembers(View v) {
        Intent intent = new Intent(this, AddMembersActivity.class);
        // The current group, with any removals made here, is passed on so the add screen starts
        // from it.
        intent.putExtra("group_json", fGroup.getJSON().toString());
        startActivityForResult(intent, ADD_MEMBER_REQUEST);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_MEMBER_REQUEST && resultCode == RESULT_OK) {
            String newMembers = data.getStringExtra("new_member");
            try {
                friendGroup = new JSONObject(newMembers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fGroup = new FriendGroup(friendGroup);
            fList = (ArrayList<Friend>) fGroup.getFriendGroup();
            Collections.sort(fList);
            // The list is cleared in place, not replaced, because the adapter still holds this
            // same object.
            friendNameList.clear();

            for(Friend f : fList) {
                friendNameList.add(f.getDisplay_Name());
            }
            arrayAdapter.notifyDataSetChanged();
        }
    }
}
