/*
 * Pays or charges each member of a group a separately entered amount through the shared Venmo
 * account. The group comes as JSON in the "group_json" extra, becomes a sorted Friend list and is
 * shown by MyCustomAdapter. A friend counts as selected when its getPaymentAmount() is nonzero,
 * not when a row is checked. onTransact opens a confirm dialog with the total and one line per
 * friend. Confirm runs onTransactContinue, which checks the amounts, calls payOrCharge for each
 * friend, records the total on newTrans and posts a notification. takePicture opens
 * SaveReceiptActivity, and the "url" it returns is sent with every later payment.
 */
package com.example.varun.fundswithfriends;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.varun.fundswithfriends.friend.Friend;
import com.example.varun.fundswithfriends.friend.FriendGroup;
import com.example.varun.fundswithfriends.transaction.Transaction;
import com.example.varun.fundswithfriends.transaction.venmo.Venmo;
import com.example.varun.fundswithfriends.ui.MyCustomAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class MakeGroupTransactionActivity extends ActionBarActivity {
	private Venmo payment = Venmo.getInstance();
	/**
	 * Carries the receipt URL set in onActivityResult, and then the amount and note once every
	 * payment has gone through.
	 */
	Transaction newTrans = new Transaction();
    ImageView profPic;
    Bitmap profPicImg;
    String profPicUrl;
    final Context c = this;
    ListView friendView;
 /**
  * The same list is given to the adapter and read by getSelectedFriends, so the amounts come from
  * these Friend objects.
  */
 private ArrayList<Friend> friendList;
    static final int SAVE_RECEIPT_REQUEST = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_transaction);
        

        
       addListAdapter();
    }

    
    private void addListAdapter(){
    	//display the dataview
    	friendView = (ListView) findViewById(R.id.transaction_friends);
        
        // Any exception while reading or parsing the extra is printed, and the fallback below runs
        // if friendList is still unset.
        try{
        	Intent intent = this.getIntent();
        	if (intent!=null){
        		JSONObject friendGroup = new JSONObject(intent.getStringExtra("group_json"));
        		if (friendGroup!=null){
            			FriendGroup fGroup = new FriendGroup(friendGroup);
            			//get a list of Friend Group
                		friendList = (ArrayList<Friend>) fGroup.getFriendGroup();
                		Collections.sort(friendList);
                		//Setting Group Name
                		TextView groupName = (TextView) findViewById(R.id.group_name);
                		groupName.setText(fGroup.getName());
                		}
        			}
        	}   	
        catch(Exception e){
        	e.printStackTrace();
        }	
      //another option is to pass friendslist of the group as arraylist of friend in the intent
        
        //if friendlist is still not set, just get all of friends
        if (friendList == null){
        	// Without a group, every friend of the account is listed instead.
        	friendList = payment.getFriends();
        }
       
   
    	MyCustomAdapter dataAdapter = new MyCustomAdapter(this,
    			friendList);
        friendView.setAdapter(dataAdapter); 
}
    
    /**
     * Builds a multiple-choice list of all friend names. A row click loads that friend's profile
     * picture in the background through LoadProfPic.
     */
    private void addListAdapterOriginal(){
        friendView = (ListView) findViewById(R.id.transaction_friends);
        friendView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> arrayAdapter =   //uses string adapter
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_multiple_choice, payment.getFriendNames());
        friendView.setAdapter(arrayAdapter);
        friendView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                profPicUrl = payment.getFriends().get(position).getProfPicURL();
                new LoadProfPic().execute(profPicUrl);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_make_transaction, menu);
        return true;
    }

    private String getNote(){
        EditText reasonView = (EditText) findViewById(R.id.payment_reason);
        String note =  reasonView.getText().toString();
        if(note.length() == 0)
            note = "Fund with Friends app managed transaction.";
        return note;
    }

    /**
     * Returns the text of each checked row. The array may also hold unchecked positions stored as
     * false, which valueAt(i) filters out.
     */
    private ArrayList<String> getSelectedObjects(){
    	ArrayList<String> res = new ArrayList<String>();
    	
        SparseBooleanArray selections = friendView.getCheckedItemPositions();
        Object o;
        if (selections != null){
            for (int i = 0; i < selections.size(); i++){
                if (selections.valueAt(i)){
                    o = friendView.getAdapter().getItem(selections.keyAt(i));
                    if (o != null){
                       res.add(o.toString());
                    }
                }
            }
        }
        
    	return res;
    }
    
    private ArrayList<Friend> getSelectedFriends(){
    	ArrayList<Friend> res = new ArrayList<Friend>();
    	
        for (Friend f: friendList){
             	// A friend is chosen by having a nonzero amount, so negative amounts are kept here
             	// and refused later in onTransactContinue.
             	if (f.getPaymentAmount()!=0){
             		res.add(f);
             	}
            }
        
    	return res;
    }
    
    /**
     * Maps each checked row position to the id of the friend at that index in getFriends(), which
     * relies on the rows following that order.
     */
    private ArrayList<String> getSelectedIds(){
    	ArrayList<String> res = new ArrayList<String>();
    	
        SparseBooleanArray selections = friendView.getCheckedItemPositions();
        Object o;
        if (selections != null){
            for (int i = 0; i < selections.size(); i++){
                if (selections.valueAt(i)){
                    o = friendView.getAdapter().getItem(selections.keyAt(i));
                    if (o != null){
                       res.add(payment.getFriends().get(selections.keyAt(i)).getId());
                    }
                }
            }
        }
        
    	return res;
    }
    
    public void onSwitchPay(View v){
    	Switch button = (Switch) findViewById(R.id.charge_pay);
    	boolean pay = button.isChecked();
    	TextView view = (TextView) findViewById(R.id.amountlable);
    	// A checked switch means paying, the same reading that isPaying and onTransactContinue
    	// use.
    	if (pay){
    		view.setText("Pay");
    	}
    	else{
    		 view.setText("Charge");

    	}
    	
    }
    
    public void dialog(float totalAmount){
    	
   	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Example: paying 10 to A and 5 to B gives "Total Amount to pay: 15.0" followed by the
        // lines "A: 10.0" and "B: 5.0".
        builder.setMessage("Total Amount to " + (isPaying()? "pay":"charge") + ": " + totalAmount + "\n" + getReceiversListString())
        .setTitle("Are you sure?");
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // Nothing is paid until Confirm is pressed; onTransactContinue is given a null
                   // view, which it does not read.
                   onTransactContinue(null);
                   dialog.dismiss();
               }
           });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialogCreated = builder.create();
        dialogCreated.show();
	
    }
    
    private String getReceiversListString(){
    	String res = "";
    	ArrayList<Friend> friendList = getSelectedFriends();
    	for (Friend f: friendList){
    		res += f.getDisplay_Name() + ": " + f.getPaymentAmount() + "\n";
    	}
    	return res;
    }
    
    private boolean isPaying(){
    	return ((Switch) findViewById(R.id.charge_pay)).isChecked();
    }
    
    public void onTransact(View v){
    	dialog(getTotalAmount());
    }
    
    /**
     * Sums over getSelectedFriends, so the dialog total and the total checked in
     * onTransactContinue come from the same friends.
     */
    private float getTotalAmount(){
    	float total = 0;
    	ArrayList<Friend> friendList = getSelectedFriends();
    	for (Friend f: friendList){
    		total += f.getPaymentAmount();
    	}
    	return total;
    }
    public void onTransactContinue(View v) {
    	// suc starts true so that the first selected friend is tried.
    	boolean suc = true, isPayment;
    	
     
        String msg;
        float amount = getTotalAmount();
        // Each friend is sent their own amount, so a negative one is refused even when the total
        // is above zero (20 and -5 give 15).
        float lowest = 0;
        for (Friend f: getSelectedFriends()){
        	lowest = Math.min(lowest, f.getPaymentAmount());
        }
        // The zero check runs first, so amounts of 5 and -5 (total 0) show "please enter the
        // amount" rather than "invalid amount".
        if (amount==0){
        	Toast.makeText(this, "please enter the amount", Toast.LENGTH_LONG).show();
        }
       else if (amount<=0 || lowest<0){
        	Toast.makeText(this, "invalid amount", Toast.LENGTH_LONG).show();
        }
        else if (getSelectedFriends().size() == 0){
        	Toast.makeText(this, "please select the other parties", Toast.LENGTH_LONG).show();
        }
        else{
        
        // Read once, so every friend in the loop is paid or charged in the same direction.
        isPayment = ((Switch) findViewById(R.id.charge_pay)).isChecked();
        
        // once one payment fails, the remaining ones are skipped
        for(Friend friend : getSelectedFriends()) {
        	if(suc && payment.payOrCharge(
                    friend.getId(),
                    friend.getPaymentAmount(),
                    getNote(), isPayment, newTrans.receiptUrl)) {
        		suc=true;
        	}
        	else{
        		suc = false;
        	}
        }
        // On a failure the screen closes without touching newTrans or posting a notification;
        // payments made before the failure stand.
        if(!suc){
			Toast.makeText(this, "payment failed", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

        newTrans.setAmount(amount);
        newTrans.setReason(getNote());
        newTrans.setPay(!isPayment);
        
        msg = (isPayment ? "Payment" : "Charge") + " of $" + newTrans.finalAmount + " made successfully.";
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.show();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("FwF Transaction!")
                .setContentText(msg);
        // Tapping the notification opens HomePageActivity with its parent stack behind it.
        Intent intent = new Intent(this, HomePageActivity.class);
        makeNotification(mBuilder, intent);
        finish();
        }
    }

    public void takePicture(View v){
        Intent saveReceiptIntent = new Intent(this, SaveReceiptActivity.class);
        startActivityForResult(saveReceiptIntent, SAVE_RECEIPT_REQUEST);
    }

    private void makeNotification(NotificationCompat.Builder nb, Intent i){
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomePageActivity.class);
        stackBuilder.addNextIntent(i);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and updates it each
        // time.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new transaction notification replace the previous one.
        mNotificationManager.notify(1, nb.build());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SAVE_RECEIPT_REQUEST && resultCode == RESULT_OK){
            // The receipt URL is kept on newTrans and passed to payOrCharge for each later
            // payment.
            newTrans.setReceiptUrl(data.getStringExtra("url"));
        }
    }

    /**
     * Downloads and decodes the image at the given URL off the UI thread, then shows it in
     * profPic.
     */
    private class LoadProfPic extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                profPicImg = BitmapFactory.decodeStream((InputStream) new URL(args[0]).getContent());

            } catch (Exception e) {
                e.printStackTrace();
            }
            // On a failed download this returns whatever profPicImg already held, possibly null,
            // and onPostExecute skips a null result.
            return profPicImg;
        }

        @Override
        protected void onPostExecute(Bitmap receipt) {
            if(receipt != null)
                profPic.setImageBitmap(receipt);
        }
    }
}
