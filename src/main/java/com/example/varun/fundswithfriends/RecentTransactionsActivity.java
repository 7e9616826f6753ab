/*
 * Shows the user's transactions as one text row each and opens the tapped one in
 * ShowTransactionActivity. updateTransactions parses the server's "transactions" array into
 * transactionsList and builds recentTransactions from it in the same order. A row position can
 * therefore serve as an index into transactionsList when the click listener serialises that
 * Transaction back to JSON for the detail screen.
 */
package com.example.varun.fundswithfriends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.varun.fundswithfriends.transaction.Transaction;
import com.example.varun.fundswithfriends.transaction.venmo.VenmoFriend;
import com.example.varun.fundswithfriends.util.GetPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentTransactionsActivity extends ActionBarActivity {
    ArrayList<Transaction> transactionsList;
    ArrayList<String> recentTransactions;
    ListView transactionView;
    private final static int SHOW_TRANSACTION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_transactions);

        recentTransactions = new ArrayList<String>();
        transactionsList = new ArrayList<Transaction>();
        // Runs before the adapter is created, so the list is fully built when it is first shown.
        updateTransactions();

        transactionView = (ListView) findViewById(R.id.recent_transactions);
        transactionView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                recentTransactions);
        transactionView.setAdapter(arrayAdapter);

        transactionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Intent intent = new Intent(getBaseContext(), ShowTransactionActivity.class);
                intent.putExtra("transaction", transactionsList.get(position).getJSON().toString());
                Log.i("position",Integer.toString(position));
                startActivityForResult(intent, SHOW_TRANSACTION_REQUEST);
            }
        });
    }

    public void updateTransactions(){
        JSONObject serverJSON = GetPost.getServerJSON();
        try {
            // If a JSONException occurs while reading the array, it is logged, and any
            // transactions parsed before it are still listed.
            JSONArray tArray = serverJSON.getJSONArray("transactions");
            for(int i = 0; i < tArray.length(); i++){
                transactionsList.add(new Transaction(tArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each row starts as the detail text plus 40 spaces, and then the amount is inserted at
        // index 50 minus the detail length. For "Paid Ann" (8 characters) the builder is 48 long,
        // and "$12.5" goes in at index 42. A detail longer than 50 characters gives a negative
        // index, which StringBuilder.insert rejects with an exception.
        for(Transaction t : transactionsList) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("                                        ");
            String friendName = VenmoFriend.getInstance().getFriendDisplayName(t.receiverId);
            String detail;
            if (t.isPay) {
                detail = "Paid " + friendName;
            } else {
                detail = "Charged " + friendName;
            }
            stringBuilder.insert(0, detail);
            double dollar = t.finalAmount;
            stringBuilder.insert(50-detail.length(), "$" + dollar);
            recentTransactions.add(stringBuilder.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recent_transactions, menu);
        return true;
    }
}
