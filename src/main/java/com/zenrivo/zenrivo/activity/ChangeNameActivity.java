/*
 * Edits a name passed in as the "name" extra and hands it back to the calling screen. Cancel just
 * closes. Save returns RESULT_OK with the text under "name1", but only when the text is non-empty
 * and differs from the original.
 */
package com.zenrivo.zenrivo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrivo.zenrivo.R;

public class ChangeNameActivity extends BaseActivity {
    String oldname;
    EditText et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changename);
        oldname = getIntent().getStringExtra("name");
        findView();
    }

    private void findView() {
        TextView tv_cancle = findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_name = findViewById(R.id.et_name);
        et_name.setText(oldname);
        TextView tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchanged or empty entry finishes without setResult, so the caller sees
                // RESULT_CANCELED with no data. With no "name" extra, oldname is null, so any
                // non-empty text is returned.
                if (et_name.getText().toString().equals(oldname) || et_name.getText().toString().equals("")) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("name1", et_name.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
    }
}
