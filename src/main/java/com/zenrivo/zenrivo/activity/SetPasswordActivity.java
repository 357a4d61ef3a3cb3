/*
 * Sends the typed password with the "token" and "email" extras. It closes with RESULT_OK when the
 * service answers and shows a toast otherwise; the back arrow closes without a result.
 */
package com.zenrivo.zenrivo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenrivo.zenrivo.R;
import com.zenrivo.zenrivo.thread.RequestPostRegisterSetPassword;

import org.json.JSONObject;

/**
 * Last step of registration: sets the password of the account that IdentifyActivity checked.
 */
public class SetPasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        // Read once here and captured by the click listener, while the password is read anew on
        // each tap.
        final String token = getIntent().getStringExtra("token");
        final String email = getIntent().getStringExtra("email");
        final EditText et_password = findViewById(R.id.et_password);
        finishOnClick(R.id.iv_back);
        findViewById(R.id.ll_nextstep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RequestPostRegisterSetPassword(et_password.getText().toString(), token, email) {
                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        super.onPostExecute(jsonObject);
                        // A null answer keeps the screen open so the user can try again.
                        finishOkOrSay(jsonObject, "设置密码失败");
                    }
                }.execute();
            }
        });
    }
}
