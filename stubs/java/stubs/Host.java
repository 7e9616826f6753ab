package stubs;

import android.app.Activity;
import android.content.Intent;
import android.provider.Browser;

import com.example.varun.fundswithfriends.storage.Constants;
import com.example.varun.fundswithfriends.util.Parameters;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Stand-in for the phone that hosts the app (Robolectric is its host here), shared by the start
 * command and the tests: it points the app's settings at the stand-in servers that stubs/run.sh
 * starts, registers the browser's bookmarks provider stand-in, gives URL.getContent the phone's
 * behaviour (a stream, for images too) and opens the app at its launcher activity.
 */
public class Host {
    public static void setUp() {
        Parameters.venmoApi = "http://127.0.0.1:8761/v1";
        Parameters.serverUrl = "http://127.0.0.1:8762";
        Constants.S3_ENDPOINT = "http://127.0.0.1:8763";
        Constants.COGNITO_ENDPOINT = "http://127.0.0.1:8764";
        Robolectric.setupContentProvider(BookmarksProvider.class, Browser.BOOKMARKS_URI.getAuthority());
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

    /** Opens the activity that the launcher's intent names, as a phone's home screen does. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
