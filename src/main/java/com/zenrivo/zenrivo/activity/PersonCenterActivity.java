/*
 * Displays the activity_personcenter layout with no behavior of its own beyond BaseActivity.
 */
package com.zenrivo.zenrivo.activity;

import android.os.Bundle;

import com.zenrivo.zenrivo.R;

/**
 * 个人中心
 */
public class PersonCenterActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personcenter);
    }
}
