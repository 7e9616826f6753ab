/*
 * Checks the home page under the login from AppTest: the greeting, the Venmo balance shown and
 * fetched again on resume, the sorted friend list, and a logout that clears the access key in
 * memory and on disk and ends the process.
 */
package com.example.varun.fundswithfriends;

import android.widget.TextView;

import com.example.varun.fundswithfriends.transaction.venmo.Venmo;
import com.example.varun.fundswithfriends.util.FileIO;
import com.example.varun.fundswithfriends.util.GetPost;
import com.example.varun.fundswithfriends.util.Parameters;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class HomeTest extends AppTest {
    @Test
    public void greetsWithTheBalanceRefreshedOnResumeAndAllFriendsSorted() throws Exception {
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = controller.get();
        TextView balance = (TextView) home.findViewById(R.id.balance);
        assertEquals("Hello Alice!", ((TextView) home.findViewById(R.id.first_name)).getText().toString());
        // Compared with what Venmo reports for alice now, not with a fixed number.
        assertEquals("Venmo balance: " + balance("token-alice"), balance.getText().toString());
        assertEquals(Arrays.asList("Bob Brown", "Carol Chen", "Dave Diaz", "Erin Evans", "Frank Fox"),
                Venmo.getInstance().getFriendNames());

        ArrayList<NameValuePair> erinPaysAlice = new ArrayList<NameValuePair>();
        erinPaysAlice.add(new BasicNameValuePair("access_token", "token-erin"));
        erinPaysAlice.add(new BasicNameValuePair("user_id", "1001"));
        erinPaysAlice.add(new BasicNameValuePair("amount", "1"));
        // Erin pays alice 1 straight through Venmo, outside the home page.
        GetPost.post(Parameters.venmoApi + "/payments", erinPaysAlice);
        // Only a pause and resume come between, so the new balance must be fetched on resume.
        controller.pause().resume();
        assertEquals("Venmo balance: " + balance("token-alice"), balance.getText().toString());
    }

    @Test
    public void logoutDeletesTheKeyAndEndsTheProcess() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Saved as token, tab and write time, so logout has a key file to delete.
        FileIO.writeToFile(Parameters.filenameAccessKey, "token-alice\t" + System.currentTimeMillis(), home);
        SecurityManager before = System.getSecurityManager();
        // System.exit becomes a SecurityException carrying the status, so the test process lives
        // on; every other permission check is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            click(home, "Log out");
            fail("the process goes on");
        } catch (IllegalStateException e) {
            // The SecurityException arrives two causes below the IllegalStateException the click
            // throws.
            assertEquals("exit 0", e.getCause().getCause().getMessage());
        } finally {
            // Puts back the previous manager even when the test fails.
            System.setSecurityManager(before);
        }
        assertNull(Parameters.venmoAccessKey);
        assertNull(FileIO.readFromFile(Parameters.filenameAccessKey, home));
    }
}
