/*
 * Obtains and stores the Venmo access key through OAuth. login first tries a key saved on disk
 * with its save time; if none is usable it shows a dialog with the authorization page, catches the
 * redirect carrying a code, and exchanges that code for a token in the background TokenGet task.
 * The key lives in the static Parameters.venmoAccessKey, is saved as key, tab, milliseconds, and
 * is cleared from memory and disk by logout.
 */
package com.example.varun.fundswithfriends.transaction.venmo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.varun.fundswithfriends.R;
import com.example.varun.fundswithfriends.util.FileIO;
import com.example.varun.fundswithfriends.util.Parameters;

import org.json.JSONException;
import org.json.JSONObject;

public class VenmoToken {
    private static String CLIENT_ID = "YOUR_CLIENT_ID";
    private static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Set by openLoginPage and read by TokenGet for its progress dialog, so a TokenGet must not
     * start before openLoginPage has run.
     */
    private Activity context;

    public VenmoToken(){
    }

    public void login(Activity context, Runnable onSuccess, Runnable onFail) {
        readLocalAccessKey(context);
        // A key already in memory skips the file, and a fresh stored key calls onSuccess at once
        // without showing any page.
        if (Parameters.venmoAccessKey == null)
            openLoginPage(context, onSuccess, onFail);
        else
            onSuccess.run();


    }

    /**
     * onFail, where given, runs when the user denies access or the code brings no token.
     */
    public void openLoginPage(Activity context, Runnable onSuccess, Runnable onFail) {
        this.context = context;
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.activity_venmo_login);
        WebView wv = (WebView) dialog.findViewById(R.id.webv);
        wv.getSettings().setJavaScriptEnabled(true);
        // The scope requests payments, profile, balance and friends, the data Venmo's other
        // methods read.
        wv.loadUrl(Parameters.venmoApi + "/oauth/authorize?client_id=" + CLIENT_ID + "&scope=make_payments%20access_profile%20access_balance%20access_friends&response_type=code");

        wv.setWebViewClient(new WebViewClient() {
            boolean authComplete = false;
            Intent resultIntent = new Intent();
            String authCode;

            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                // authComplete keeps a later page load of the code URL from starting a second
                // token exchange.
                if (url.contains("?code=") && authComplete != true) {
                    Uri uri = Uri.parse(url);
                    authCode = uri.getQueryParameter("code");
                    authComplete = true;
                    resultIntent.putExtra("code", authCode);
                    context.setResult(Activity.RESULT_OK, resultIntent);

                    // The token response is handled in onPostExecute, so this callback does not
                    // wait for the background request.
                    TokenGet tg = new TokenGet() {
                        @Override
                        protected void onPostExecute(JSONObject json) {
                            super.onPostExecute(json);
                            try {
                                Parameters.venmoAccessKey = json.getString("access_token");
                                VenmoToken.this.writeLocalAccessKey(context);
                                onSuccess.run();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (onFail != null) onFail.run();
                            }
                            // Dismissed whether or not the exchange gave a token.
                            dialog.dismiss();
                        }
                    };
                    tg.execute(authCode);
                } else if (url.contains("error=access_denied")) {
                    resultIntent.putExtra("code", authCode);
                    authComplete = true;
                    context.setResult(Activity.RESULT_CANCELED, resultIntent);

                    dialog.dismiss();
                    if (onFail != null) onFail.run();
                }
            }
        });

        dialog.show();
        dialog.setTitle("Authorize Venmo");
        dialog.setCancelable(true);

    }

    public void logout(Activity context) {
        Parameters.venmoAccessKey = null;
        deleteLocalAccessKey(context);
    }

    public void deleteLocalAccessKey(Activity context) {
        FileIO.deleteFile(Parameters.filenameAccessKey, context);
    }

    public void writeLocalAccessKey(Activity context) {
        // Stored as key, a tab, then the save time in milliseconds, which readLocalAccessKey uses
        // to judge age.
        FileIO.writeToFile(Parameters.filenameAccessKey, Parameters.venmoAccessKey + "\t" + System.currentTimeMillis(),context);
    }

    public void readLocalAccessKey(Activity context) {
        if (Parameters.venmoAccessKey == null) {
            String content = FileIO.readFromFile(Parameters.filenameAccessKey,context);
            if (content != null) {
                // Content without a tab gives one token, read as a key with no age.
                String[] tokens = content.split("\t");
                if (tokens.length == 2) {
                    // A non-numeric time throws NumberFormatException, which is not caught here;
                    // an expired key leaves the in-memory key null, so login opens the
                    // authorization page, and the old file stays until a new key overwrites it.
                    long timestamp = Long.parseLong(tokens[1]);
                    // stored key is valid for 10 days
                    if (System.currentTimeMillis() - timestamp < 864000000L) {
                        Parameters.venmoAccessKey = tokens[0];
                    }
                } else {
                    // Any count other than two, including three or more fields, takes the first
                    // field as the key and restarts its ten-day window by rewriting the file.
                    Parameters.venmoAccessKey = tokens[0];
                    writeLocalAccessKey(context); // update the timestamp
                }
            }
        }
    }


    /**
     * Inner class, so it reads the enclosing VenmoToken's context and client credentials;
     * openLoginPage subclasses it to handle the token.
     */
    public class TokenGet extends AsyncTask<String, Integer, JSONObject> {
        String code;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setMessage("Contacting Venmo...");
            dialog.setIndeterminate(false);
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            code = args[0];
            // Runs off the main thread and hands the endpoint, code, and both client credentials
            // to GetAccessToken.
            return new GetAccessToken().getToken(Parameters.venmoApi + "/oauth/access_token", code, CLIENT_ID, CLIENT_SECRET);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Closes only the progress dialog; the override in openLoginPage calls this first,
            // then stores the token and closes the login dialog.
            dialog.dismiss();
        }
    }
}
