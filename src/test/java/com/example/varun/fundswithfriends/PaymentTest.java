/*
 * Checks paying and charging friends: the single screen with its amount checks and friend
 * selection, a refusal that stops later payments, cent rounding in Transaction, the receipt photo
 * going from camera to preview, gallery, S3 and the next record, and group payments with each
 * member's own amount behind a confirm dialog. Results are read back from Venmo balances by token
 * and from the app server's transaction records, counted before and after each send.
 */
package com.example.varun.fundswithfriends;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.varun.fundswithfriends.friend.FriendGroup;
import com.example.varun.fundswithfriends.storage.AWSHelper;
import com.example.varun.fundswithfriends.transaction.Transaction;
import com.example.varun.fundswithfriends.transaction.venmo.Venmo;
import com.example.varun.fundswithfriends.util.GetPost;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTest {
    // alice's friends as the list shows them: 0 Bob, 1 Carol, 2 Dave, 3 Erin, 4 Frank

    private static MakeTransactionActivity payScreen() {
        return opened(home("Pay or charge"), MakeTransactionActivity.class);
    }

    private static void amount(Activity screen, String typed) {
        ((EditText) screen.findViewById(R.id.pay_amount)).setText(typed);
    }

    private static double balanceOf(String token) throws Exception {
        // balance() returns Venmo's text; it is parsed so before and after can be compared within
        // 0.001.
        return Double.parseDouble(balance(token));
    }

    @Test
    public void paysEachCheckedFriendAfterTheChecks() throws Exception {
        MakeTransactionActivity screen = payScreen();
        ListView friends = (ListView) screen.findViewById(R.id.transaction_friends);
        click(screen, "Send");
        assertEquals("please enter the amount", ShadowToast.getTextOfLatestToast());
        // 0 and a lone point are both refused as invalid.
        for (String invalid : new String[]{"0", "."}) {
            amount(screen, invalid);
            click(screen, "Send");
            assertEquals("invalid amount", ShadowToast.getTextOfLatestToast());
        }
        amount(screen, "1.2");
        assertEquals("1.2", ((EditText) screen.findViewById(R.id.pay_amount)).getText().toString());
        amount(screen, "1.239");
        // The field keeps at most two decimals: 1.239 is cut to 1.23, not rounded, and 1.2 is left
        // as typed.
        assertEquals("1.23", ((EditText) screen.findViewById(R.id.pay_amount)).getText().toString());
        click(screen, "Send");
        // With a valid amount, the missing friend is the next refusal.
        assertEquals("please select the other parties", ShadowToast.getTextOfLatestToast());

        friends.performItemClick(null, 0, 0);
        friends.performItemClick(null, 2, 2);
        final ImageView picture = (ImageView) screen.findViewById(R.id.profPic);
        // Checking a friend loads a profile picture in the background; the test waits until it is
        // drawn.
        await(() -> picture.getDrawable() != null);
        click(screen, "Pay");
        assertEquals("Pay", ((TextView) screen.findViewById(R.id.amountlable)).getText().toString());
        double bob = balanceOf("token-bob"), dave = balanceOf("token-dave");
        // Balances and the record count are read just before Send, so the asserts measure this
        // send alone.
        int recorded = transactions().length();
        click(screen, "Send");

        // The toast gives the amount each friend got, not the total of 2.46.
        assertEquals("Payment of $1.23 made successfully.", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(screen.isFinishing());
        assertEquals(bob + 1.23, balanceOf("token-bob"), 0.001);
        assertEquals(dave + 1.23, balanceOf("token-dave"), 0.001);
        JSONArray records = transactions();
        assertEquals(recorded + 2, records.length());
        // One record per friend, in checked order: the first new one is Bob's, 1002, with is_pay 1
        // for a payment.
        assertEquals("1002", records.getJSONObject(recorded).getString("receiver"));
        assertEquals("1", records.getJSONObject(recorded).getString("is_pay"));
    }

    @Test
    public void aRefusedPaymentStopsTheRest() throws Exception {
        MakeTransactionActivity screen = payScreen();
        ListView friends = (ListView) screen.findViewById(R.id.transaction_friends);
        friends.performItemClick(null, 1, 1);
        friends.performItemClick(null, 3, 3);
        amount(screen, "100000");
        click(screen, "Pay");
        int recorded = transactions().length();
        click(screen, "Send");
        assertEquals("payment failed", ShadowToast.getTextOfLatestToast());
        // the refused payment is recorded, the second friend is never tried
        assertEquals(recorded + 1, transactions().length());
    }

    @Test
    public void amountsRoundHalfUpToCents() {
        Transaction t = new Transaction();
        t.setAmount(3.14159);
        assertEquals(3.14, t.finalAmount, 0);
        t.setAmount(0.125);
        // 0.125 is exact in binary, so this tests the half itself and shows it rounds up to 0.13.
        assertEquals(0.13, t.finalAmount, 0);
    }

    @Test
    public void receiptPhotoIsPreviewedUploadedAndCarriedByTheNextPayment() throws Exception {
        MakeTransactionActivity pay = payScreen();
        click(pay, "Receipt photo");
        // The request is kept so the pay screen can later be answered through it.
        Intent toReceipt = shadowOf(pay).getNextStartedActivity();
        SaveReceiptActivity noCamera = Robolectric.buildActivity(SaveReceiptActivity.class, toReceipt).setup().get();
        Button take = (Button) noCamera.findViewById(R.id.clickPhoto);
        assertEquals("No Camera", take.getText().toString());
        // With no camera feature, the take button reads No Camera and is disabled.
        assertFalse(take.isEnabled());

        // A camera is now declared, so a screen built after this offers Take photo.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActivityController<SaveReceiptActivity> controller = Robolectric.buildActivity(SaveReceiptActivity.class, toReceipt).setup();
        click(controller.get(), "Take photo");
        // The camera intent is read before the recreate so its result can be sent to the new
        // screen.
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        // the screen is made anew while the camera is open, as after a turn of the phone
        SaveReceiptActivity receipt = controller.recreate().get();
        assertTrue(receipt.findViewById(R.id.uploadPic).isEnabled());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 40x30 JPEG to the output URI named in the camera intent, as a camera app would.
        try (OutputStream out = receipt.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The recreated screen's receiptFile is the file the camera wrote, since setting its EXIF
        // tag is what turns the preview.
        File photo = receipt.receiptFile;
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The camera result carries no data, so the screen must read the file it named in
        // EXTRA_OUTPUT.
        shadowOf(receipt).receiveResult(camera, Activity.RESULT_OK, null);
        // 40x30 is scaled to the view's 300 px max width, then turned a quarter
        Bitmap preview = ((BitmapDrawable) ((ImageView) receipt.findViewById(R.id.receiptView)).getDrawable()).getBitmap();
        // 40x30 scaled by 7.5 is 300x225, and the quarter turn swaps it to 225 wide and 300 high.
        assertEquals(225, preview.getWidth());
        assertEquals(300, preview.getHeight());

        click(receipt, "Add to gallery");
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(photo), scan.getData());
        List<Runnable> background = new ArrayList<Runnable>();
        // AsyncTasks are queued in this list instead of run, so the test controls when the upload
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        click(receipt, "Attach");
        // the upload waits for a background thread, not the screen's
        assertFalse(receipt.isFinishing());
        // Runs the upload, then lets the main thread handle its result, which closes the screen.
        background.get(0).run();
        idle();
        assertTrue(receipt.isFinishing());
        Intent attached = shadowOf(receipt).getResultIntent();
        // The result gives the file name as the url extra, and S3 holds an object of the file's
        // length under that key.
        assertEquals(photo.getName(), attached.getStringExtra("url"));
        assertEquals(photo.length(), AWSHelper.getS3Client(receipt).getObjectMetadata("fwfpicture", photo.getName()).getContentLength());

        // Answers the pay screen's original request with the receipt result.
        shadowOf(pay).receiveResult(toReceipt, Activity.RESULT_OK, attached);
        ((ListView) pay.findViewById(R.id.transaction_friends)).performItemClick(null, 4, 4);
        amount(pay, "2");
        click(pay, "Send");
        JSONArray records = transactions();
        assertEquals(photo.getName(), records.getJSONObject(records.length() - 1).getString("receipt_url"));
        // With Pay never pressed, the send is a charge and is recorded with is_pay 0 and the
        // receipt key.
        assertEquals("0", records.getJSONObject(records.length() - 1).getString("is_pay"));
    }

    @Test
    public void groupMembersArePaidTheirOwnAmountsOnlyAfterConfirming() throws Exception {
        FriendGroup group = new FriendGroup();
        group.setName("Pay group " + System.nanoTime());
        group.setCreator("1001");
        group.addMember(Venmo.getInstance().getFriends().get(3));
        // Added as Erin then Bob; the screen lists Bob first.
        group.addMember(Venmo.getInstance().getFriends().get(0));
        GetPost.post("/editgroup", group.getJSON());
        ManageGroupActivity groups = opened(home("Groups"), ManageGroupActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.friend_groups);
        // The newest group is expected in the last row, as the name check below confirms.
        list.performItemClick(null, list.getCount() - 1, 0);
        click(groups, "Pay or charge group");
        MakeGroupTransactionActivity screen = opened(groups, MakeGroupTransactionActivity.class);
        assertEquals(group.getName(), ((TextView) screen.findViewById(R.id.group_name)).getText().toString());

        ListView members = (ListView) screen.findViewById(R.id.transaction_friends);
        String[][] typed = {{"Bob Brown", "2"}, {"Erin Evans", "0.5"}};
        for (int i = 0; i < typed.length; i++) {
            // getView builds a new row each call whose watcher writes to that friend's amount, so
            // typing into a row not attached to the list still sets it.
            View row = members.getAdapter().getView(i, null, members);
            assertEquals(typed[i][0], ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
            ((EditText) row.findViewById(R.id.friend_amount)).setText(typed[i][1]);
        }
        click(screen, "Pay");
        double bob = balanceOf("token-bob"), erin = balanceOf("token-erin");
        int recorded = transactions().length();
        click(screen, "Send");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog sums the amounts, 2 + 0.5 = 2.5, and lists each member's as a float.
        assertEquals("Total Amount to pay: 2.5\nBob Brown: 2.0\nErin Evans: 0.5\n", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        // Cancel closes the dialog and sends nothing, so the record count is unchanged.
        assertEquals(recorded, transactions().length());

        click(screen, "Send");
        // A second Send shows the dialog again, and confirming pays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Payment of $2.5 made successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(bob + 2, balanceOf("token-bob"), 0.001);
        assertEquals(erin + 0.5, balanceOf("token-erin"), 0.001);
        assertEquals(recorded + 2, transactions().length());
    }
}
