package com.example.varun.fundswithfriends.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a profile picture off the UI thread and shows it in the given view.
 */
public class LoadProfPic extends AsyncTask<String, String, Bitmap> {
    private final ImageView profPic;

    public LoadProfPic(ImageView profPic) {
        this.profPic = profPic;
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        try {
            return BitmapFactory.decodeStream((InputStream) new URL(args[0]).getContent());
        } catch (Exception e) {
            // A failed download leaves the view as it was.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap picture) {
        if (picture != null)
            profPic.setImageBitmap(picture);
    }
}
