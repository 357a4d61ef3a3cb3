/*
 * Base class for the app's Robolectric tests. Before each test it starts a local WebService and
 * points the JVM's HTTP proxy at it, so the app's requests are answered locally. The service's SMS
 * output goes into an in-memory buffer, and lastCode() reads verification codes back from there.
 * The helpers drive screens by view id. registered() creates an account over HTTP without any
 * screen, and home() opens HomeActivity with that account's token and email.
 */
package com.zenrivo.zenrivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.zenrivo.zenrivo.activity.HomeActivity;
import com.zenrivo.zenrivo.tools.Util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.WebService;

/**
 * Runs each test with the web service's stand-in reached through the proxy settings, and the
 * app's AsyncTasks run at once on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Base URL for the direct calls in registered() and in subclasses. Requests to it go through
     * the proxy set in startService().
     */
    protected static final String API = "http://staging.example/api/v1/";
    /**
     * Collects everything the WebService prints, one SMS line at a time.
     */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    protected WebService service;
    protected Application app;

    @Before
    public void startService() throws Exception {
        // The PrintStream autoflushes and writes UTF-8, so lastCode() can decode the buffer the
        // same way.
        service = new WebService(new PrintStream(sms, true, "UTF-8"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is the value start() returns, which is why the service is started before
        // the port is set.
        System.setProperty("http.proxyPort", String.valueOf(service.start()));
        // AsyncTasks then run at once on the calling thread, so their results can be checked right
        // after the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopService() {
        // Stopping the service frees it for the next test. The proxy properties stay set.
        service.stop();
    }

    /** The code of the stand-in's latest SMS line. */
    protected String lastCode() throws Exception {
        // Trimming drops the trailing newline, so the last line's final word is the code.
        String lines = sms.toString("UTF-8").trim();
        // This takes the text after the last space. With no space, lastIndexOf gives -1, so the
        // whole buffer comes back, or "" when nothing has been printed.
        return lines.substring(lines.lastIndexOf(' ') + 1);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and startup
        // work are ready on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper runs whatever the click posted, including AsyncTask results, which
     * run inline here.
     */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric removes the intent from the started-activity queue as it returns it. A second
     * call gives the next one, or null when none is left.
     */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A registered account: the stand-in's checkphone answer (token, user with email and mobile). */
    protected JSONObject registered(String mobile, String password) throws Exception {
        // The checkphone answer holds the token and the user's email, and it also makes the
        // service print a code. That is why checkcode must come after it and read lastCode().
        JSONObject account = Util.makePostRequest(new JSONObject().put("mobile", mobile).toString(),
                API + "auth/checkphone", "");
        String token = account.getString("token");
        String email = account.getJSONObject("user").getString("email");
        Util.makePostRequestwithtoken(new JSONObject().put("mobile", mobile).put("code", lastCode()).toString(),
                API + "auth/checkcode", token, email);
        // Registering with the password has to come after checkcode, under the same token and
        // email.
        Util.makePostRequestwithtoken(new JSONObject().put("password", password).toString(),
                API + "auth/register", token, email);
        return account;
    }

    /**
     * Robolectric backs this adapter with a shadow, so tests can enable it and read its scan
     * callbacks.
     */
    protected BluetoothAdapter bluetooth() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** HomeActivity as the sign-in screen opens it, on a device with Bluetooth LE switched on. */
    protected HomeActivity home(JSONObject account) throws Exception {
        // The LE feature and the enabled adapter are set before the activity is created, because
        // they must already hold when HomeActivity starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(bluetooth()).setEnabled(true);
        Intent intent = new Intent(app, HomeActivity.class)
                .putExtra("token", account.getString("token"))
                .putExtra("email", account.getJSONObject("user").getString("email"));
        return start(HomeActivity.class, intent);
    }
}
