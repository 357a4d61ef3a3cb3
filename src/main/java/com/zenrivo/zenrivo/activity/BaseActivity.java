package com.zenrivo.zenrivo.activity;

import android.app.Activity;

/**
 * Base of the app's plain (non-fragment) screens.
 */
public class BaseActivity extends Activity {
}
