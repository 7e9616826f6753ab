/*
 * Drives the group screens as alice and checks the outcome both on screen and in the groups the
 * app server stores. Helpers post groups straight to the server, find a stored group again by
 * name, and read list rows or member names as strings for comparison.
 */
package com.example.varun.fundswithfriends;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.varun.fundswithfriends.friend.Friend;
import com.example.varun.fundswithfriends.friend.FriendGroup;
import com.example.varun.fundswithfriends.transaction.venmo.Venmo;
import com.example.varun.fundswithfriends.util.GetPost;
import com.example.varun.fundswithfriends.util.Parameters;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends AppTest {
    // alice's friends as the lists show them: 0 Bob, 1 Carol, 2 Dave, 3 Erin, 4 Frank

    /** Posts a group as the app does and gives its name. */
    private static String postGroup(String name, String creator, Friend... members) {
        // The reply is not checked, so a failed post shows up only when a later lookup or list
        // misses the group.
        FriendGroup group = new FriendGroup();
        // The nanoTime suffix makes each posted name unique, for example Edit 123456789, so
        // stored() and row lookups by name find only this group.
        group.setName(name + " " + System.nanoTime());
        group.setCreator(creator);
        for (Friend f : members)
            group.addMember(f);
        GetPost.post("/editgroup", group.getJSON());
        return group.getName();
    }

    /**
     * shown is the position in Venmo's friend list, in the order noted at the top of the class, so
     * 0 is Bob and 4 is Frank.
     */
    private static Friend friend(int shown) {
        return Venmo.getInstance().getFriends().get(shown);
    }

    /** The stand-in's copy of alice's group with this name. */
    private static FriendGroup stored(String name) throws Exception {
        JSONArray groups = GetPost.getServerFG().getJSONArray("data");
        for (int i = 0; i < groups.length(); i++)
            if (name.equals(groups.getJSONObject(i).getString("group_name")))
                return new FriendGroup(groups.getJSONObject(i));
        throw new AssertionError(name + " is not stored");
    }

    private static List<String> names(List<Friend> friends) {
        List<String> names = new ArrayList<String>();
        for (Friend f : friends)
            names.add(f.getDisplay_Name());
        return names;
    }

    /**
     * Reads rows through the adapter, not drawn child views, so every item counts whether or not
     * it was laid out; each row is the item's toString.
     */
    private static List<String> rows(Activity screen, int list) {
        ListView view = (ListView) screen.findViewById(list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < view.getCount(); i++)
            rows.add(view.getAdapter().getItem(i).toString());
        return rows;
    }

    private static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void listsTheGroupsTheUserMadeOrBelongsToAgainOnResume() throws Exception {
        Friend alice = new Friend(GetPost.getVenmoJSON(Parameters.venmoApi + "/me?access_token=token-alice")
                .getJSONObject("data").getJSONObject("user"));
        // The creator here is 1003, so alice is only a member; the second group holds only Carol,
        // so the list must show the first and not the second.
        String member = postGroup("Carol's", "1003", friend(0), alice);
        String others = postGroup("Bob's", "1002", friend(1));
        ActivityController<ManageGroupActivity> controller =
                Robolectric.buildActivity(ManageGroupActivity.class, started(home("Groups"))).setup();
        assertTrue(rows(controller.get(), R.id.friend_groups).contains(member));
        assertFalse(rows(controller.get(), R.id.friend_groups).contains(others));

        String mine = postGroup("Mine", "1001");
        // The group was posted after the screen opened, so it can only appear if the list is
        // fetched again on resume.
        controller.pause().resume();
        assertTrue(rows(controller.get(), R.id.friend_groups).contains(mine));
    }

    @Test
    public void makesAGroupOfTheCheckedFriends() throws Exception {
        ManageGroupActivity groups = opened(home("Groups"), ManageGroupActivity.class);
        click(groups, "New group");
        MakeGroupActivity make = opened(groups, MakeGroupActivity.class);
        EditText name = (EditText) make.findViewById(R.id.newGroupName);
        // An empty name and, next, a 50-character name are both refused with the same toast, and
        // the screen stays open.
        click(make, "Make group");
        assertEquals("invalid group name", ShadowToast.getTextOfLatestToast());
        // Fifty '\0' characters turned into fifty 'a's.
        name.setText(new String(new char[50]).replace('\0', 'a'));
        click(make, "Make group");
        assertEquals("invalid group name", ShadowToast.getTextOfLatestToast());
        assertFalse(make.isFinishing());

        String trip = "Trip " + System.nanoTime();
        name.setText(trip);
        ListView friends = (ListView) make.findViewById(R.id.friendListView);
        // Checks positions 0 and 2, Bob and Dave; the id passed equals the position.
        friends.performItemClick(null, 0, 0);
        friends.performItemClick(null, 2, 2);
        click(make, "Make group");
        assertEquals("Make group successful!", ShadowToast.getTextOfLatestToast());
        assertTrue(make.isFinishing());
        FriendGroup made = stored(trip);
        assertEquals("1001", made.creator);
        assertNotEquals(0, made.getId());
        assertEquals(Arrays.asList("Bob Brown", "Dave Diaz"), names(made.getFriendGroup()));
    }

    @Test
    public void editsMembersAndTheCreatorAddsFriends() throws Exception {
        String name = postGroup("Edit", "1001", friend(3), friend(0), friend(1));
        ManageGroupActivity groups = opened(home("Groups"), ManageGroupActivity.class);
        ((ListView) groups.findViewById(R.id.friend_groups)).performItemClick(null, rows(groups, R.id.friend_groups).indexOf(name), 0);
        click(groups, "Edit group");
        EditGroupActivity edit = opened(groups, EditGroupActivity.class);
        assertEquals(name, ((TextView) edit.findViewById(R.id.gName)).getText().toString());
        assertEquals("Alice Adams", ((TextView) edit.findViewById(R.id.gCreator)).getText().toString());
        // Members were added as Erin, Bob, Carol, but the screen lists them sorted by name.
        assertEquals(Arrays.asList("Bob Brown", "Carol Chen", "Erin Evans"), rows(edit, R.id.gMembers));

        ((ListView) edit.findViewById(R.id.gMembers)).performItemClick(null, 1, 1);
        click(edit, "Remove checked");
        assertEquals(Arrays.asList("Bob Brown", "Erin Evans"), rows(edit, R.id.gMembers));
        assertEquals(Arrays.asList("Bob Brown", "Erin Evans"), names(stored(name).getFriendGroup()));

        click(edit, "Add members");
        Intent toAdd = started(edit);
        // The Add members intent is taken and the screen built by hand, so the add screen's result
        // can be handed back to this same request later.
        AddMembersActivity add = Robolectric.buildActivity(AddMembersActivity.class, toAdd).setup().get();
        ListView friends = (ListView) add.findViewById(R.id.add_member_list);
        // Positions 0 and 2 are Bob and Dave; Bob is already a member, so only Dave is appended to
        // the stored list.
        friends.performItemClick(null, 0, 0);
        friends.performItemClick(null, 2, 2);
        click(add, "Add");
        assertEquals(Arrays.asList("Bob Brown", "Erin Evans", "Dave Diaz"), names(stored(name).getFriendGroup()));
        // The edit screen shows the new member only once it receives the add screen's result, and
        // lists members sorted again.
        shadowOf(edit).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(Arrays.asList("Bob Brown", "Dave Diaz", "Erin Evans"), rows(edit, R.id.gMembers));
    }

    @Test
    public void anyoneButTheCreatorOnlySuggestsMembers() throws Exception {
        FriendGroup carols = new FriendGroup();
        carols.setName("Carol's");
        carols.setCreator("1003");
        carols.addMember(friend(0));
        // The add screen takes its group as JSON in the group_json extra; this group is never
        // posted to the server.
        Intent toAdd = new Intent().putExtra("group_json", carols.getJSON().toString());
        AddMembersActivity add = Robolectric.buildActivity(AddMembersActivity.class, toAdd).setup().get();
        ((ListView) add.findViewById(R.id.add_member_list)).performItemClick(null, 4, 4);
        click(add, "Add");
        JSONObject suggested = new JSONObject(shadowOf(add).getResultIntent().getStringExtra("new_member"));
        assertEquals("Frank Fox", suggested.getJSONArray("suggested").getJSONObject(0).getString("display_name"));
        assertEquals(Arrays.asList("Bob Brown"), names(new FriendGroup(suggested).getFriendGroup()));
    }

    @Test
    public void groupJsonRoundTripsAndMembershipGoesByDisplayName() throws Exception {
        FriendGroup group = new FriendGroup();
        group.setName("Round trip");
        group.setId(7);
        group.setCreator("1001");
        group.addMember(friend(1));
        JSONObject json = group.getJSON();
        // members is given once as a JSON array and once as that array's string, so the
        // constructor must accept both.
        for (Object members : new Object[]{json.getJSONArray("members"), json.getJSONArray("members").toString()}) {
            FriendGroup back = new FriendGroup(json.put("members", members));
            assertEquals("Round trip", back.getName());
            assertEquals(7, back.getId());
            assertEquals("1001", back.creator);
            assertEquals("1003", back.getFriendGroup().get(0).getId());
        }
        // hasMember compares display names only: a bare Friend with no id named Carol Chen counts,
        // one named Carol does not.
        Friend namesake = new Friend();
        namesake.setDisplayName("Carol Chen");
        assertTrue(group.hasMember(namesake));
        namesake.setDisplayName("Carol");
        assertFalse(group.hasMember(namesake));
    }
}
