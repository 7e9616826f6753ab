package com.example.varun.fundswithfriends;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.varun.fundswithfriends.transaction.venmo.Venmo;
import com.example.varun.fundswithfriends.util.GetPost;
import com.example.varun.fundswithfriends.util.Parameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-ins of stubs/, logged in as alice (venmo-data.json).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void logIn() {
        stubs.Host.setUp();
        Parameters.venmoAccessKey = "token-alice";
        Venmo.getInstance().refreshData();
    }

    /** Taps the view that shows this text, as a person would. */
    static void click(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The activity that the screen started, opened from the intent it started it with. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for background work (an AsyncTask) and runs what it hands to the main thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The app server's record of alice's transactions. */
    static JSONArray transactions() throws JSONException {
        return GetPost.getServerJSON().getJSONArray("transactions");
    }

    /** A Venmo user's balance at the stand-in, as Venmo gives it. */
    static String balance(String token) throws JSONException {
        return GetPost.getVenmoJSON(Parameters.venmoApi + "/me?access_token=" + token).getJSONObject("data").getString("balance");
    }

    /** Opens the home page, as a login does, and taps one of its buttons. */
    static Activity home(String button) {
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        click(home, button);
        return home;
    }
}
