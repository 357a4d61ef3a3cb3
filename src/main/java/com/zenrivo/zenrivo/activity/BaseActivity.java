package com.zenrivo.zenrivo.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Base of the app's plain (non-fragment) screens.
 */
public class BaseActivity extends Activity {
    /**
     * Makes the view close this screen when clicked.
     */
    protected void finishOnClick(int id) {
        // findViewById gives null when the id is not in the layout, so call this only after
        // setContentView with a layout holding the view.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Says failure when the web service refused or couldn't be reached (a null answer), and tells
     * whether it did.
     */
    protected boolean refused(JSONObject answer, String failure) {
        if (answer == null) {
            Toast.makeText(this, failure, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Finishes with RESULT_OK when the web service answered, else says failure and stays.
     */
    protected void finishOkOrSay(JSONObject answer, String failure) {
        // refused has already shown the message, so a failure leaves the screen open for another
        // try.
        if (!refused(answer, failure)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
