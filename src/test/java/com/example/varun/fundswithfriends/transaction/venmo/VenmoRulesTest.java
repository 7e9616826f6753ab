/*
 * Checks two rules of the Venmo classes directly, without going through the UI: how old a stored
 * access key may be before readLocalAccessKey rejects it, and that friend paging ends at the last
 * page.
 */
package com.example.varun.fundswithfriends.transaction.venmo;

import android.app.Activity;

import com.example.varun.fundswithfriends.AppTest;
import com.example.varun.fundswithfriends.WelcomeActivity;
import com.example.varun.fundswithfriends.util.FileIO;
import com.example.varun.fundswithfriends.util.Parameters;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VenmoRulesTest extends AppTest {
    /**
     * One day in milliseconds, the unit of the saved timestamps.
     */
    private static final long DAY = 86400000L;

    /**
     * Writes the given file content and clears the static key so that only the read can set it,
     * then returns what readLocalAccessKey left there, which is null when the key is rejected.
     */
    private static String stored(String content, Activity screen) {
        FileIO.writeToFile(Parameters.filenameAccessKey, content, screen);
        Parameters.venmoAccessKey = null;
        new VenmoToken().readLocalAccessKey(screen);
        return Parameters.venmoAccessKey;
    }

    @Test
    public void storedKeyLastsTenDaysAndABareKeyIsGivenItsTime() {
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        long now = System.currentTimeMillis();
        // A key saved ten days and one second ago is rejected while one saved nine days ago is
        // kept, so the expiry falls between those two ages.
        assertNull(stored("old\t" + (now - 10 * DAY - 1000), screen));
        assertEquals("young", stored("young\t" + (now - 9 * DAY), screen));
        // A key with no tab and time is accepted, and the file is rewritten as key, tab, time;
        // that time is at least the now read before the write.
        assertEquals("bare", stored("bare", screen));
        String[] rewritten = FileIO.readFromFile(Parameters.filenameAccessKey, screen).split("\t");
        assertEquals("bare", rewritten[0]);
        assertTrue(Long.parseLong(rewritten[1]) >= now);
    }

    @Test
    public void friendPagingStopsAtTheLastPage() {
        VenmoFriend friends = new VenmoFriend();
        friends.refreshData("1001");
        // Asking for 100 friends yields only the 5 there are, so paging stops at the last page
        // instead of running past it.
        assertEquals(5, friends.getFriends(100).size());
        friends.refreshData("1001");
        assertEquals(2, friends.getFriends(1).size());
    }
}
