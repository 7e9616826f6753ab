/*
 * Shows one transaction passed in as JSON under the "transaction" extra, with names resolved
 * through VenmoFriend and an optional receipt image. onCreate parses the JSON into a Transaction
 * and copies its fields, and then getInfo starts LoadReceipt and fills the text views. LoadReceipt
 * treats receiptUrl as an S3 object key. In the background it builds a one-hour presigned URL for
 * that key and decodes the download into the receipt field, which onPostExecute then shows.
 */
package com.example.varun.fundswithfriends;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.example.varun.fundswithfriends.storage.AWSHelper;
import com.example.varun.fundswithfriends.storage.Constants;
import com.example.varun.fundswithfriends.transaction.Transaction;
import com.example.varun.fundswithfriends.transaction.venmo.VenmoFriend;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowTransactionActivity extends ActionBarActivity {
    String owner;
    String receiver;
    String reason;
    String receiptUrl;
    Bitmap receipt;
    double amount;
    boolean isPay;
    ImageView transactionReceiptView;
    Transaction transaction = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_transaction);
        Intent intent = getIntent();
        transactionReceiptView = (ImageView) findViewById(R.id.trans_receipt_view);
        String jsonString = intent.getStringExtra("transaction");
        // If parsing fails, the fields keep their defaults (null strings, zero amount, isPay
        // false), and getInfo still builds the screen from those defaults.
        try {
            JSONObject jsonTransaction = new JSONObject(jsonString);
            transaction = new Transaction(jsonTransaction);
            owner = transaction.originator;
            receiver = transaction.receiverId;
            amount = transaction.finalAmount;
            reason = transaction.note;
            receiptUrl = transaction.receiptUrl;
            isPay = transaction.isPay;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getInfo();
    }

    public void getInfo() {
        try {
            // The receipt download starts first and runs alongside the text setup; its result
            // arrives later on the UI thread.
            new LoadReceipt().execute();
            TextView transactionInformation = (TextView) findViewById(R.id.transactionInfo);
            try {
                String ownerName = VenmoFriend.getInstance().getFriendName(owner);
                String receiverName = VenmoFriend.getInstance().getFriendDisplayName(receiver);
                String receiverUsername = VenmoFriend.getInstance().getFriendName(receiver);
                // The charge text shows the amount with a dollar sign. The pay text adds the
                // receiver's username in parentheses and shows the amount without a dollar sign.
                if (isPay == false) {
                    transactionInformation.setText(ownerName + " charged " + receiverName + " $" + amount + ".");
                } else {
                    transactionInformation.setText(ownerName + " paid " + receiverName + " (" + receiverUsername + ") " + amount + ".");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView displayReason = (TextView) findViewById(R.id.reason);
            displayReason.setText("For: " + reason);
        } catch(Exception f) {
            f.printStackTrace();
        }
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Runs on LoadReceipt's background thread. receiptUrl is used as the object key, the same file
     * name that SaveReceiptActivity uploads under.
     */
    private URL getReceiptFromS3(){
        AmazonS3Client s3Client = AWSHelper.getS3Client(getApplicationContext());
        GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(Constants.BUCKET_NAME, receiptUrl);
        urlRequest.setExpiration(new Date(System.currentTimeMillis() + 3600000));
        return s3Client.generatePresignedUrl(urlRequest);
    }

    private class LoadReceipt extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args){
            Bitmap bitmap= null;
            // An empty or missing receiptUrl means there is no receipt to fetch. The receipt field
            // is returned as it is, and the view is left unchanged when it is null.
            if(receiptUrl == null || receiptUrl.equals("")){
                bitmap = receipt;
            }
            else{

                try {
                    // getContent on the presigned URL opens the download and returns its stream.
                    // If the fetch or decode fails, the error is logged and receipt keeps its
                    // previous value.
                    InputStream in = (InputStream)getReceiptFromS3().getContent();
                    receipt = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bitmap = receipt;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            if(image != null){
                transactionReceiptView.setImageBitmap(image);
            }
        }
    }

}
