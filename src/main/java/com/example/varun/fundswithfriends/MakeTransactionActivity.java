/*
 * Lets the user pay or charge one or more friends through the Venmo singleton and record the
 * result in a Transaction. The friend list is built from payment.getFriendNames(). List positions
 * are mapped back to payment.getFriends() by index, both for the profile picture on click and for
 * the ids sent on submit. onTransact validates the amount and the selection, calls payOrCharge
 * once per selected id, then fills newTrans, shows a toast and a notification, and finishes. A
 * receipt can be attached first through SaveReceiptActivity; its returned key is stored on
 * newTrans and passed to every payOrCharge call.
 */
package com.example.varun.fundswithfriends;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.varun.fundswithfriends.friend.Friend;
import com.example.varun.fundswithfriends.transaction.Transaction;
import com.example.varun.fundswithfriends.transaction.venmo.Venmo;
import com.example.varun.fundswithfriends.ui.LoadProfPic;
import com.example.varun.fundswithfriends.util.NumberFormat;

import java.util.ArrayList;

public class MakeTransactionActivity extends ActionBarActivity {

    /**
     * Obtained once in the constructor; every friend lookup and payment call in this screen goes
     * through this instance.
     */
    private Venmo payment;

    /**
     * Created empty for each screen instance. onActivityResult may set its receipt URL before
     * onTransact fills in the amount, ids and reason.
     */
    Transaction newTrans;

    ListView friendView;
    Button dialogButton;
    String profPicUrl;
    /**
     * Request code passed by takePicture and checked in onActivityResult to recognise the receipt
     * screen's result.
     */
    static final int SAVE_RECEIPT_REQUEST = 1;
    final Context c = this;

    public MakeTransactionActivity() {
        super();
        payment = Venmo.getInstance();
        newTrans = new Transaction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_transaction);
        friendView = (ListView) findViewById(R.id.transaction_friends);
        // Multiple choice lets several friends be checked at once; getSelectedIds reads those
        // checks back.
        friendView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
                payment.getFriendNames());
        friendView.setAdapter(arrayAdapter);

        friendView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The clicked position indexes payment.getFriends(), so this relies on
                // getFriendNames() listing names in the same order as getFriends().
                profPicUrl = payment.getFriends().get(position).getProfPicURL();
                new LoadProfPic((ImageView) findViewById(R.id.profPic)).execute(profPicUrl);
            }
        });


        final EditText paymentAmount = (EditText) findViewById(R.id.pay_amount);
        paymentAmount.addTextChangedListener(new NumberFormat(paymentAmount));
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_make_transaction, menu);
        return true;
    }

    /**
     * Relabels the amount field to match the switch: checked means paying and unchecked means
     * charging, the same reading onTransact uses for isPayment.
     */
    public void onSwitchPay(View v){
        Switch button = (Switch) findViewById(R.id.charge_pay);
        boolean pay = button.isChecked();
        TextView view = (TextView) findViewById(R.id.amountlable);
        if (pay){
            view.setText("Pay");
            }
        else {
            view.setText("Charge");
        }
    }

    /**
     * An empty field gives null, so onTransact can tell a missing amount apart from a zero or
     * negative one. Text that Double.valueOf cannot parse, such as a lone point, gives NaN, which
     * onTransact turns down as an invalid amount.
     */
    private Double getAmount() {
        EditText amountView = (EditText) findViewById(R.id.pay_amount);
        String amount_str = amountView.getText().toString();
        try {
            return amount_str.length() == 0 ? null : Double.valueOf(amount_str);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Falls back to a fixed note when the reason field is empty, so every payment call and the
     * stored reason get a non-empty note.
     */
    private String getNote() {
        EditText reasonView = (EditText) findViewById(R.id.payment_reason);
        String note = reasonView.getText().toString();
        if (note.length() == 0) {
            note = "Funds with Friends app managed transaction.";
        }
        return note;
    }

    /**
     * Collects the friend id for each checked row. The SparseBooleanArray can keep positions that
     * were unchecked again with the value false, so only true entries count. keyAt gives the list
     * position, which indexes getFriends() the same way the click listener does.
     */
    private ArrayList<String> getSelectedIds() {
        ArrayList<String> res = new ArrayList<String>();
        SparseBooleanArray selections = friendView.getCheckedItemPositions();
        if(selections != null){
            for(int i = 0; i < selections.size(); i++){
                if(selections.valueAt(i)){
                    Object o = friendView.getAdapter().getItem(selections.keyAt(i));
                    if(o != null){
                        res.add(payment.getFriends().get(selections.keyAt(i)).getId());
                    }
                }
            }
        }
        return res;
    }

    /**
     * Checks run in order. A null amount gives "please enter the amount"; zero, a negative value
     * or NaN (NaN > 0 is false) gives "invalid amount"; then at least one friend must be checked.
     * For example, an empty field asks for an amount, while "0" is reported as invalid.
     */
    public void onTransact(View v){
        Double amount = getAmount();
        if(amount!=null && amount>0){
            if( getSelectedIds().size()!=0){
                Switch button = (Switch) findViewById(R.id.charge_pay);
                boolean isPayment = button.isChecked();
                boolean suc = true;
                // Because && short-circuits, once one payOrCharge returns false the remaining ids
                // are not called, and the screen finishes without recording anything. Each
                // getNote() call rereads the reason field.
                for(String id : getSelectedIds()){
                    suc = suc && payment.payOrCharge(id, amount, getNote(),
                            isPayment, newTrans.receiptUrl);
                }
                if(!suc){
                    Toast.makeText(this,"payment failed",Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // The transaction is filled in only after every call has succeeded; the toast text
                // then reads finalAmount back from it after setAmount.
                newTrans.setAmount(amount);
                newTrans.ids.addAll(getSelectedIds());
                newTrans.setReason(getNote());
                String nText=(isPayment? "Payment" : "Charge")+" of $"+newTrans.finalAmount+" made successfully.";
                Toast toast = Toast.makeText(getApplicationContext(), nText, Toast.LENGTH_LONG);
                toast.show();
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("FwF Transaction!")
                        .setContentText(nText);
                // Tapping the notification opens the home page, with a back stack built in
                // makeNotification.
                Intent intent = new Intent(this, HomePageActivity.class);
                makeNotification(notification, intent);
                finish();

            }
            else{
                Toast.makeText(this,"please select the other parties",Toast.LENGTH_LONG).show();
            }
        }
        else {
            if(amount==null){
                Toast.makeText(this,"please enter the amount",Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(this,"invalid amount",Toast.LENGTH_LONG).show();
            }
        }
    }

    public void takePicture(View v){
        Intent saveReceiptIntent = new Intent(this, SaveReceiptActivity.class);
        startActivityForResult(saveReceiptIntent, SAVE_RECEIPT_REQUEST);
    }

    /**
     * Wraps the intent in a TaskStackBuilder so that Back from the opened home page follows its
     * declared parent stack. The notification id is fixed at 1, so each new transaction
     * notification replaces the previous one. FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing PendingIntent with request code 0.
     */
    private void makeNotification(NotificationCompat.Builder nb, Intent i){
        // Creates the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent
        stackBuilder.addParentStack(HomePageActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(i);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        nb.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, nb.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the receipt screen is used. Its "url" extra is the
        // uploaded file's name, stored here so that onTransact passes it to payOrCharge.
        if (requestCode == SAVE_RECEIPT_REQUEST && resultCode == RESULT_OK) {
            newTrans.setReceiptUrl(data.getStringExtra("url"));
        }
    }


}
