/*
 * Lets the user pick friends to put into an existing group, which arrives as JSON in the
 * "group_json" extra. Every friend name of the shared Venmo account is shown as a multiple-choice
 * row. addPpl maps each checked row back to the friend at the same index in payment.getFriends().
 * The group's creator adds those friends directly, while anyone else only suggests them. The
 * edited group is then posted to "/editgroup" and handed back to the caller as JSON under
 * "new_member" with RESULT_OK.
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
import com.example.varun.fundswithfriends.transaction.venmo.Venmo;
import com.example.varun.fundswithfriends.util.GetPost;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMembersActivity extends ActionBarActivity {

    ListView friendView;
    FriendGroup fGroup;
    JSONObject friendGroup;
    private Venmo payment = Venmo.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_members);

        Intent intent = getIntent();
        try {
            friendGroup = new JSONObject(intent.getStringExtra("group_json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fGroup = new FriendGroup(friendGroup);

        friendView = (ListView) findViewById(R.id.add_member_list);
        friendView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Rows follow the order of getFriendNames(); addPpl relies on row i being the friend at
        // index i of getFriends().
        ArrayAdapter<String> arrayAdapter =   //uses string adapter
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_multiple_choice, payment.getFriendNames());
        friendView.setAdapter(arrayAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_members, menu);
        return true;
    }

    public void addPpl(View v) {//need to update the fgroup
        SparseBooleanArray checked = friendView.getCheckedItemPositions();
        boolean isCreator  = payment.getId().equals(fGroup.creator);
        Intent data = new Intent();
        for (int i = 0; i < friendView.getAdapter().getCount(); i++) {
            if (checked.get(i)) {
                if(isCreator) {//if you are the creator, automatically add
                    // Only the creator's branch checks membership, so a checked friend who is
                    // already in the group is not added twice.
                    if(!fGroup.hasMember(payment.getFriends().get(i)))
                        fGroup.addMember(payment.getFriends().get(i));
                } else {
                    fGroup.suggestMember(payment.getFriends().get(i));
                }
            }

        }
        data.putExtra("new_member", fGroup.getJSON().toString());
        GetPost.post("/editgroup", fGroup.getJSON());
        setResult(RESULT_OK, data);
        finish();
    }
}
