/*
 * Sends the reset code and new password for the phone number handed over in the "phonenumber"
 * extra. It then closes with RESULT_OK once the service answers, or shows a toast and stays when
 * it doesn't.
 */
package com.zenrivo.zenrivo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenrivo.zenrivo.R;
import com.zenrivo.zenrivo.thread.RequestPostUpdatePass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of the password reset: the code sent to the phone and the new password.
 */
public class ResetPasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);
        // With no such extra this is null, and JSONObject.put with a null value leaves the
        // "mobile" key out of the request.
        final String phonenumber = getIntent().getStringExtra("phonenumber");
        final EditText et_identify = findViewById(R.id.et_identify);
        final EditText et_password = findViewById(R.id.et_password);
        finishOnClick(R.id.iv_back);
        findViewById(R.id.ll_nextstep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject reset = new JSONObject();
                try {
                    reset.put("mobile", phonenumber);
                    reset.put("code", et_identify.getText().toString());
                    reset.put("password", et_password.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new RequestPostUpdatePass(reset) {
                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        super.onPostExecute(jsonObject);
                        finishOkOrSay(jsonObject, "重置密码失败");
                    }
                }.execute();
            }
        });
    }
}
