package com.example.varun.fundswithfriends;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.example.varun.fundswithfriends.transaction.venmo.Venmo;

public class WelcomeActivity extends ActionBarActivity {
    private Venmo payment = Venmo.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_welcome, menu);
        return true;
    }

    /**
     * Login through Venmo opens the home page only on success. No failure callback is passed, so a
     * failed or denied login leaves the user on this screen.
     */
    public void onClickVenmo(View v) {
        payment.login(this, new Runnable() {
            @Override
            public void run() {
                startActivityHomePageActivity();
            }
        }, null);
    }

    private void startActivityHomePageActivity() {
        Intent intent = new Intent(this, HomePageActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the home page without going through the Venmo login.
     */
    public void onClickLogin(View v) {
        startActivityHomePageActivity();
    }

    /**
     * Shows the URL of the newest bookmark row, since rows are sorted by date, newest first.
     */
    public void on(View v) {
        ContentResolver cr = getApplicationContext().getContentResolver();
        Cursor mCur = cr.query(
                Browser.BOOKMARKS_URI,
                Browser.HISTORY_PROJECTION,
                null, null, "date DESC");

        // Without a bookmarks provider on the phone, or without any bookmark row, there is
        // nothing to show.
        if (mCur == null) return;
        if (mCur.moveToNext()) {
            String url = mCur.getString(Browser.HISTORY_PROJECTION_URL_INDEX);
            Toast.makeText(this, url, Toast.LENGTH_LONG).show();
        }
        mCur.close();

    }
}
