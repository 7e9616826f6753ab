/*
 * Checks the history screens: payments made through Venmo.getInstance() show as rows padded to a
 * fixed width, one transaction opens in its own screen with its receipt image loaded from S3 in
 * the background, and Transaction parses the server's JSON, taking the originator from the
 * logged-in user when it is missing.
 */
package com.example.varun.fundswithfriends;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.varun.fundswithfriends.storage.AWSHelper;
import com.example.varun.fundswithfriends.transaction.Transaction;
import com.example.varun.fundswithfriends.transaction.venmo.Venmo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HistoryTest extends AppTest {
    private static ListView history(RecentTransactionsActivity screen) {
        return (ListView) screen.findViewById(R.id.recent_transactions);
    }

    @Test
    public void listsTheUsersTransactionsAsPaddedRows() throws Exception {
        // A pay to Bob, then a charge to Erin, so they become the last two rows in that order.
        Venmo.getInstance().payOrCharge("1002", 1.25, "Movie", true, "");
        Venmo.getInstance().payOrCharge("1005", 2, "Cab", false, "");
        ListView rows = history(opened(home("Recent transactions"), RecentTransactionsActivity.class));
        assertEquals(transactions().length(), rows.getCount());
        String paid = rows.getAdapter().getItem(rows.getCount() - 2).toString();
        String charged = rows.getAdapter().getItem(rows.getCount() - 1).toString();
        // the amount goes in at 50 less the length of the words before it
        assertEquals(String.format("%-36s$1.25%18s", "Paid Bob Brown", ""), paid);
        assertTrue(charged.startsWith("Charged Erin Evans "));
        // Charged Erin Evans has 18 characters, so $2.0 starts at index 32; the amount 2 prints as
        // 2.0.
        assertEquals(50 - "Charged Erin Evans".length(), charged.indexOf("$2.0"));
    }

    @Test
    public void showsOneTransactionWithItsReceiptFromS3() throws Exception {
        File receipt = File.createTempFile("receipt_", ".jpg");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", receipt);
        // A 20x10 JPEG goes into the fwfpicture bucket under the temp file's name, which the
        // payment then records as its receipt key.
        AWSHelper.getS3Client(RuntimeEnvironment.getApplication()).putObject("fwfpicture", receipt.getName(), receipt);
        Venmo.getInstance().payOrCharge("1003", 0.5, "Lunch", true, receipt.getName());

        RecentTransactionsActivity list = opened(home("Recent transactions"), RecentTransactionsActivity.class);
        history(list).performItemClick(null, history(list).getCount() - 1, 0);
        ShowTransactionActivity shown = opened(list, ShowTransactionActivity.class);
        // The text names both users, the receiver's username in parentheses, and the amount as a
        // double.
        assertEquals("Alice Adams paid Carol Chen (carol) 0.5.", ((TextView) shown.findViewById(R.id.transactionInfo)).getText().toString());
        assertEquals("For: Lunch", ((TextView) shown.findViewById(R.id.reason)).getText().toString());
        final ImageView image = (ImageView) shown.findViewById(R.id.trans_receipt_view);
        // The picture loads in the background, so the test polls until it is drawn; a width of 20
        // shows it is the uploaded image.
        await(() -> image.getDrawable() != null);
        assertEquals(20, image.getDrawable().getIntrinsicWidth());
        click(shown, "Back");
        assertTrue(shown.isFinishing());

        // a transaction recorded without a receipt key shows with no receipt
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShowTransactionActivity bare = Robolectric.buildActivity(ShowTransactionActivity.class, new Intent().putExtra("transaction",
                "{\"originator\":\"1001\",\"receiver\":\"1003\",\"amount\":2,\"is_pay\":1,\"unixtime\":1,\"note\":\"Tea\"}")).setup().get();
        idle();
        assertEquals("Alice Adams paid Carol Chen (carol) 2.0.", ((TextView) bare.findViewById(R.id.transactionInfo)).getText().toString());
        assertNull(((ImageView) bare.findViewById(R.id.trans_receipt_view)).getDrawable());
    }

    @Test
    public void transactionReadsTheServersJsonAndFallsBackToTheUser() throws Exception {
        // All values are strings and there is no originator.
        Transaction t = new Transaction(new JSONObject("{\"receiver\":\"1002\",\"amount\":\"3.5\",\"is_pay\":\"0\","
                + "\"unixtime\":\"1700000000000\",\"note\":\"Tea\",\"receipt_url\":\"receipt_1.jpg\"}"));
        // The missing originator falls back to the logged-in user, alice's 1001.
        assertEquals("1001", t.originator);
        assertEquals(3.5, t.finalAmount, 0);
        assertFalse(t.isPay);
        assertEquals(1700000000000L, t.unixtime);
        assertEquals("Tea", t.note);
        assertEquals("receipt_1.jpg", t.receiptUrl);
        // A given originator is kept, and is_pay may be a number.
        assertTrue(new Transaction(new JSONObject("{\"originator\":\"1002\",\"is_pay\":1}")).originator.equals("1002"));
    }
}
