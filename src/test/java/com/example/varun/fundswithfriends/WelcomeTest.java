/*
 * Drives the welcome screen as a user would, starting from the launcher activity, and checks where
 * each menu choice leads: into the home page, a toast of the newest browser bookmark, and the
 * Venmo login. The login is exercised with a key already stored in the access-key file, with a
 * fresh authorization through the web page shown in a dialog, with a denied authorization, and
 * with a caller's own failure callback. The login steps share the static Parameters.venmoAccessKey
 * and the key file, so the first three steps reset both before relying on them.
 */
package com.example.varun.fundswithfriends;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.provider.Browser;
import android.webkit.WebView;

import com.example.varun.fundswithfriends.transaction.venmo.Venmo;
import com.example.varun.fundswithfriends.util.FileIO;
import com.example.varun.fundswithfriends.util.Parameters;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppTest {
    @Test
    public void opensFromLauncherWithMenuAndEntersWithoutVenmo() throws Exception {
        // The app is opened through its launcher intent rather than by naming a class, so the next
        // check also proves the launcher points at WelcomeActivity.
        Activity welcome = stubs.Host.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        // Returning true is what makes Android display the options menu.
        assertTrue(welcome.onCreateOptionsMenu(new RoboMenu(welcome)));
        click(welcome, "Enter");
        opened(welcome, HomePageActivity.class);
    }

    @Test
    public void newestBookmarkIsToasted() throws Exception {
        Activity welcome = stubs.Host.launch();
        click(welcome, "Newest bookmark");
        // With no bookmark rows in the provider yet, there is nothing to show, so no toast may
        // appear.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Dates go in out of order (1000, 3000, 2000), so the newest, 3000, is neither the first
        // nor the last row inserted, and only a query that orders by date can pick it.
        String[][] bookmarks = {{"http://old.example/", "1000"}, {"http://newest.example/", "3000"}, {"http://mid.example/", "2000"}};
        for (String[] b : bookmarks) {
            ContentValues row = new ContentValues();
            row.put("url", b[0]);
            row.put("date", Long.parseLong(b[1]));
            row.put("visits", 7);
            row.put("bookmark", 1);
            welcome.getContentResolver().insert(Browser.BOOKMARKS_URI, row);
        }
        click(welcome, "Newest bookmark");
        assertEquals("http://newest.example/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void venmoLoginUsesStoredKeyOrTheAuthorizePage() throws Exception {
        Activity welcome = stubs.Host.launch();
        // A stored key is the token, a tab, and the time it was saved in milliseconds; saving it
        // with the current time keeps it within its lifetime.
        FileIO.writeToFile(Parameters.filenameAccessKey, "token-bob\t" + System.currentTimeMillis(), welcome);
        // Cleared so that the assertion below can only pass if the click read the key back from
        // the file.
        Parameters.venmoAccessKey = null;
        click(welcome, "Login with Venmo");
        assertEquals("token-bob", Parameters.venmoAccessKey);
        opened(welcome, HomePageActivity.class);

        // No key: the authorize page opens in a dialog and its redirect carries the code.
        FileIO.deleteFile(Parameters.filenameAccessKey, welcome);
        Parameters.venmoAccessKey = null;
        click(welcome, "Login with Venmo");
        Dialog login = ShadowDialog.getLatestDialog();
        WebView page = (WebView) login.findViewById(R.id.webv);
        // Robolectric loads no real page, so the redirect is simulated by reporting that the URL
        // carrying the authorization code finished loading.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://redirect.example/?code=code-alice");
        // the page's callback returns at once and the token arrives from the background
        assertNull(Parameters.venmoAccessKey);
        await(() -> "token-alice".equals(Parameters.venmoAccessKey));
        // The new token is saved in the same token, tab and time form that the first step wrote by
        // hand.
        assertTrue(FileIO.readFromFile(Parameters.filenameAccessKey, welcome).startsWith("token-alice\t"));
        assertFalse(login.isShowing());
        opened(welcome, HomePageActivity.class);

        // A denied login closes the dialog and stays on the welcome screen.
        FileIO.deleteFile(Parameters.filenameAccessKey, welcome);
        Parameters.venmoAccessKey = null;
        click(welcome, "Login with Venmo");
        login = ShadowDialog.getLatestDialog();
        page = (WebView) login.findViewById(R.id.webv);
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://redirect.example/?error=access_denied");
        assertFalse(login.isShowing());
        assertNull(Parameters.venmoAccessKey);
        // No activity was started, so the user stays on the welcome screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // a caller's failure callback runs when the login is denied
        final boolean[] failed = {false};
        Venmo.getInstance().login(welcome, null, () -> failed[0] = true);
        page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://redirect.example/?error=access_denied");
        assertTrue(failed[0]);
    }
}
