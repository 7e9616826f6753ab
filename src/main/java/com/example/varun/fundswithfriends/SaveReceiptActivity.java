/*
 * Captures a receipt photo with the camera app and previews it; the photo can then be added to the
 * gallery or uploaded to S3. launchCamera creates a timestamped file in the public Pictures
 * directory and passes it to the camera as EXTRA_OUTPUT. onActivityResult then decodes that file,
 * scales it to the view's maximum size and rotates it by its EXIF orientation. receiptFile is the
 * shared state: it is saved across recreation, scanned by galleryAddPic and uploaded by attachPic,
 * whose result returns the file name to the caller. The gallery and upload buttons stay disabled
 * until a target file exists.
 */
package com.example.varun.fundswithfriends;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.example.varun.fundswithfriends.storage.AWSHelper;
import com.example.varun.fundswithfriends.storage.Constants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveReceiptActivity extends ActionBarActivity {

    ImageView receiptView;
    Button uploadPic;
    String picPath;
    /**
     * True once a camera target file exists; gates the gallery and upload buttons.
     */
    boolean allowSave = false;
    Button galleryPic;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    Bitmap bitmap;
    File receiptFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_receipt);
        Button takePic = (Button) findViewById(R.id.clickPhoto);
        galleryPic = (Button) findViewById(R.id.put_in_gallery);
        uploadPic = (Button) findViewById(R.id.uploadPic);

        receiptView = (ImageView) findViewById(R.id.receiptView);
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            takePic.setEnabled(false);
            takePic.setText("No Camera");
        }
        // The camera's target file outlives a recreation of this screen, e.g. a rotation.
        if (savedInstanceState != null) {
            receiptFile = (File) savedInstanceState.getSerializable("receiptFile");
            allowSave = receiptFile != null;
        }
        if (!allowSave) {
            galleryPic.setEnabled(false);
            uploadPic.setEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("receiptFile", receiptFile);
    }

    /**
     * createTempFile inserts its own random part between the prefix and ".jpg", so two captures in
     * the same second still get distinct names. If creating the file fails, this returns null and
     * launchCamera does nothing.
     */
    private File getImageFile(){
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "receipt_" + timeStamp + "_";
        File image = null;
        try {
            image = File.createTempFile(imageFileName,  ".jpg", storageDir);
            picPath = "file:" + image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * The buttons are enabled as soon as the target file is created, before the camera returns.
     */
    public void launchCamera(View view){
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        receiptFile = getImageFile();
        if(receiptFile != null) {
            Toast.makeText(this, receiptFile.toString(), Toast.LENGTH_LONG).show();
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(receiptFile));
            allowSave = true;
            galleryPic.setEnabled(true);
            uploadPic.setEnabled(true);
            startActivityForResult(photoIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // Takes the smaller of the height and width ratios so the image fits inside both
            // maximums. For example, with a 400x300 maximum and a 2000x1000 photo, the height
            // ratio is 0.3 and the width ratio is 0.2. The width ratio of 0.2 wins, so the preview
            // is 400x200.
            Bitmap direct = BitmapFactory.decodeFile(receiptFile.getAbsolutePath());
            double scale = (double) receiptView.getMaxHeight()/direct.getHeight();
            double widthScale = (double) receiptView.getMaxWidth()/direct.getWidth();
            scale = Math.min(scale,widthScale);
            Bitmap after;
            // When the width ratio is the limiting one, the width is set exactly to the maximum;
            // otherwise the height is.
            if(scale==widthScale){
                after = Bitmap.createScaledBitmap(direct, receiptView.getMaxWidth(),
                        (int) (direct.getHeight() * scale), false);
            }
            else{
                after = Bitmap.createScaledBitmap(direct, (int) (direct.getWidth()*scale),
                        receiptView.getMaxHeight(),false );
            }
            // Rotate the preview according to the EXIF orientation of the photo.
            try {
                ExifInterface ei = new ExifInterface(receiptFile.getAbsolutePath());
                int orientation = ei.getAttributeInt
                        (ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                Matrix matrix = new Matrix();
                // Only the three plain rotations are handled. Any other orientation value,
                // including mirrored ones, leaves the matrix as the identity.
                switch(orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;

                    default:
                }
                // Rotation is applied only to the scaled preview; the file on disk is left as the
                // camera wrote it. If reading EXIF fails, the exception is swallowed and the
                // unrotated preview is shown.
                after = Bitmap.createBitmap(after, 0, 0, after.getWidth(), after.getHeight(), matrix, true);
            } catch(Exception x){
            }
            bitmap = after;
            receiptView.setImageBitmap(after);
        }
    }

    /**
     * Asks the media scanner to index the saved photo so it appears in the gallery; if no photo
     * has been captured, nothing happens.
     */
    private void galleryAddPic() {
        if (receiptFile != null) {
            Uri contentUri = Uri.fromFile(receiptFile);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            this.sendBroadcast(mediaScanIntent);
            Toast.makeText(this, "Successfully added the picture into the gallery", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads off the UI thread; the screen returns the key and finishes once the upload is done.
     */
    public void attachPic(View v){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                AmazonS3Client s3Client = AWSHelper.getS3Client(getApplicationContext());
                // The object key is the local file name, which is also what onPostExecute returns
                // as "url". ShowTransactionActivity later uses that same value as the key when it
                // fetches the receipt.
                PutObjectRequest por = new PutObjectRequest(Constants.BUCKET_NAME, receiptFile.getName(), receiptFile);
                s3Client.putObject(por);
                GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(Constants.BUCKET_NAME,receiptFile.getName());
                // The expiry is 3600000 ms, one hour after the upload.
                urlRequest.setExpiration(new Date(System.currentTimeMillis() + 3600000));
                s3Client.generatePresignedUrl(urlRequest);
                return null;
            }

            @Override
            protected void onPostExecute(Void done) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("url", receiptFile.getName());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }.execute();
    }

    public void addToGallery(View v){
        galleryAddPic();
    }


}
