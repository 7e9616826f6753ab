/*
 * Home screen that greets the user and shows the Venmo balance from the shared Venmo instance. Its
 * buttons lead to the transaction, group, history, logout and quit actions. The data is refreshed
 * and redrawn on create and on every resume.
 */
package com.example.varun.fundswithfriends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.example.varun.fundswithfriends.transaction.venmo.Venmo;

public class HomePageActivity extends ActionBarActivity {

    private static final int MAKE_TRANSACTION_REQUEST = 1;
    private Venmo payment = Venmo.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        refreshInfo();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Refreshing on resume updates the balance after the user returns from any screen opened
        // here.
        refreshInfo();
    }

    public void refreshInfo(){
        payment.refreshData();
        displayBalance();
    }

    private void displayBalance(){
        TextView first_name = (TextView) findViewById(R.id.first_name);
        TextView balance = (TextView) findViewById(R.id.balance);
        // Each field is set only when its value is known; otherwise the layout's own text stays.
        if(payment.getFirstName() != null)
            first_name.setText("Hello " + payment.getFirstName() + "!");
        if(payment.getBalance() != null)
            balance.setText("Venmo balance: " + payment.getBalance());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_page, menu);
        return true;
    }

    public void makeTransaction(View v){
        Intent intent = new Intent(this, MakeTransactionActivity.class);
        // This class reads no result for this request; the balance update comes from onResume.
        startActivityForResult(intent, MAKE_TRANSACTION_REQUEST);
    }

    public void groupManagement(View v){
        Intent intent = new Intent(this, ManageGroupActivity.class);
        startActivity(intent);
    }

    public void showHistory(View v){
        Intent intent = new Intent(this, RecentTransactionsActivity.class);
        startActivity(intent);
    }

    public void logout(View v){
        // Logs out first, then System.exit ends the whole process.
        payment.logout(this);
        quitApp(v);
    }

    public void quitApp(View v){
        System.exit(0);
    }
}
