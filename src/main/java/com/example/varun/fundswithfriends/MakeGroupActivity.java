/*
 * Creates a new group from a typed name and the friends checked in a list of every friend of the
 * shared Venmo account. The button handler onCreate(View) checks the name and builds a FriendGroup
 * whose creator is the current user. It adds each checked friend by list position, posts the group
 * to "/editgroup" and returns its JSON to the caller under "new_group".
 */
package com.example.varun.fundswithfriends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.varun.fundswithfriends.friend.Friend;
import com.example.varun.fundswithfriends.friend.FriendGroup;
import com.example.varun.fundswithfriends.transaction.venmo.Venmo;
import com.example.varun.fundswithfriends.util.GetPost;

import org.json.JSONObject;

public class MakeGroupActivity extends ActionBarActivity {

    ListView friendView;
    private Venmo payment = Venmo.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_group);

        friendView = (ListView) findViewById(R.id.friendListView);
        friendView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        ArrayAdapter<String> arrayAdapter =   //uses string adapter
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_multiple_choice, payment.getFriendNames());
        friendView.setAdapter(arrayAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_make_group, menu);
        return true;
    }

    /**
     * Takes a View, so it is a separate click handler and not the lifecycle onCreate(Bundle).
     */
    public void onCreate(View v) {
        EditText name = (EditText) findViewById(R.id.newGroupName);
        String group_name = name.getText().toString();
        FriendGroup newGroup = new FriendGroup();
        // The name must have 1 to 49 characters. For example, "" or a 50-character name shows
        // "invalid group name" and the screen stays open.
        if(group_name.length() > 0 && group_name.length() < 50) {

            newGroup.setName(group_name);
            newGroup.setCreator(payment.getId());
            newGroup.setId(0);
            SparseBooleanArray selections = friendView.getCheckedItemPositions();
            Object o;
            if (selections != null) {
                // The array can hold positions that were unchecked again, stored as false, and
                // valueAt(i) filters those out.
                for (int i = 0; i < selections.size(); i++) {
                    if (selections.valueAt(i)) {
                        o = friendView.getAdapter().getItem(selections.keyAt(i));
                        if (o != null) {
                            // The checked position indexes getFriends() directly, which relies on
                            // getFriendNames() and getFriends() sharing the same order.
                            newGroup.addMember(payment.getFriends().get(selections.keyAt(i)));
                        }
                    }
                }
            }
            // post returns the server's reply text, which is compared below.
            String check = GetPost.post("/editgroup", newGroup.getJSON());
            Intent data = new Intent();
            JSONObject jsonObject = newGroup.getJSON();
            // Only the exact reply "Accepted." counts as success. In both cases the result is set
            // as RESULT_OK before the activity finishes.
            data.putExtra("new_group", jsonObject.toString());
            setResult(RESULT_OK, data);
            if (check.equals("Accepted.")) {
                Toast.makeText(this, "Make group successful!", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, "Fail to Make a group!", Toast.LENGTH_LONG).show();
            }
            finish();
        } else {
            Toast.makeText(this, "invalid group name", Toast.LENGTH_LONG).show();
        }
    }
}
