/*
 * Shows the current link state as an icon and a message, read once at creation from the private
 * "linkinfo" preferences under the key "link". Nothing here writes that value or refreshes the
 * view later.
 */
package com.zenrivo.zenrivo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivo.zenrivo.R;

public class ActiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        findView();
    }

    private void findView() {
        ImageView iv_state = findViewById(R.id.iv_state);
        TextView tv_state = findViewById(R.id.tv_state);

        SharedPreferences share = getSharedPreferences("linkinfo", Activity.MODE_PRIVATE);
        String linkstate = share.getString("link", "");
        Log.e("linkstate", linkstate);
        // Only these three exact strings are matched. The empty default or any other value leaves
        // the layout's own image and text in place.
        if (linkstate.equals("link_false")) {
            iv_state.setImageResource(R.drawable.connect_failed);
            tv_state.setText("链接失败，请您重新尝试链接。");
        } else if (linkstate.equals("linking")) {
            iv_state.setImageResource(R.drawable.connecting);
            tv_state.setText("正在连接中…");
        } else if (linkstate.equals("link_true")) {
            iv_state.setImageResource(R.drawable.connecting);
            tv_state.setText("连接成功…");

        }

    }
}
