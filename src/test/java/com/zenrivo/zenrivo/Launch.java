/*
 * Opens the launcher screen from the app manifest under Robolectric and prints what it shows, with
 * a local WebService answering HTTP through the proxy. Before the screen starts, the proxy is set
 * to the port the service returns. The service prints to standard output, so its lines appear next
 * to the screen text.
 */
package com.zenrivo.zenrivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebService;

/**
 * The start (README): opens the manifest's launcher screen under Robolectric, with the web
 * service's stand-in running, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        WebService service = new WebService(System.out);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.start()));
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, and its component names the screen to
        // build.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, main).setup().get();
        System.out.println("Screen " + screen.getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), activity);
        service.stop();
    }

    /**
     * Walks the view tree depth first. Each visible TextView prints one line, and EditText fields
     * are marked.
     */
    private static void print(View view, Activity activity) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId());
            // An empty field shows its hint in parentheses, and "(null)" when there is no hint.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            // The resource entry name is added only for views that have an id.
            System.out.println("  " + (view instanceof EditText ? "[field] " : "") + shown + (id.isEmpty() ? "" : "   #" + id));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
