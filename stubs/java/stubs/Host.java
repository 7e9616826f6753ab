package stubs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Browser;
import android.provider.MediaStore;

import com.example.varun.fundswithfriends.storage.Constants;
import com.example.varun.fundswithfriends.util.Parameters;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone that hosts the app (Robolectric is its host here), shared by the start
 * command and the tests: it points the app's settings at the stand-in servers that stubs/run.sh
 * starts, registers stand-ins for the phone's bookmarks and media providers, gives URL.getContent
 * the phone's behaviour (a stream, for images too) and opens the app at its launcher activity.
 */
public class Host {
    public static void setUp() {
        Parameters.venmoApi = "http://127.0.0.1:8761/v1";
        Parameters.serverUrl = "http://127.0.0.1:8762";
        Constants.S3_ENDPOINT = "http://127.0.0.1:8763";
        Constants.COGNITO_ENDPOINT = "http://127.0.0.1:8764";
        Robolectric.setupContentProvider(BookmarksProvider.class, Browser.BOOKMARKS_URI.getAuthority());
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        try {
            URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySetInThisJvm) {
            // the factory can be set once per JVM
        }
    }

    /**
     * The phone's media provider, which Android asks to scan a file:// camera target before the
     * camera starts: it hands out a content:// Uri for the file and opens the file through it.
     */
    public static class MediaProvider extends ContentProvider {
        private final List<String> files = new ArrayList<String>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            files.add(path);
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1));
            return scanned;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(files.get((int) ContentUris.parseId(uri)));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Opens the activity that the launcher's intent names, as a phone's home screen does. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
