/*
 * Starts password recovery. The entered phone number is posted through RequestPostForgot, and
 * unless refused rejects the response, ResetPasswordActivity opens with that number. When that
 * screen reports success, this one passes RESULT_OK to its own caller and closes.
 */
package com.zenrivo.zenrivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenrivo.zenrivo.R;
import com.zenrivo.zenrivo.thread.RequestPostForgot;

import org.json.JSONObject;

public class ForgotPassActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.activity_forgot);
        findView();
    }

    private void findView() {
        final EditText et_phonenumber = findViewById(R.id.et_phonenumber);
        LinearLayout ll_nextstep = findViewById(R.id.ll_nextstep);
        ll_nextstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new RequestPostForgot(et_phonenumber.getText().toString()) {
                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        super.onPostExecute(jsonObject);
                        // When refused returns true, given this failure message, the reset screen
                        // is not started and the user stays here.
                        if (refused(jsonObject, "获取验证码失败")) {
                            return;
                        }
                        Intent intent = new Intent(ForgotPassActivity.this, ResetPasswordActivity.class);
                        // The field is read again when the response arrives, so edits made while
                        // the request was pending are what the next screen gets.
                        intent.putExtra("phonenumber",et_phonenumber.getText().toString());
                        startActivityForResult(intent, 1001);
                    }
                }.execute();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 matches the reset screen started above. A cancelled reset leaves this screen
        // open.
        if(requestCode==1001&&resultCode== Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
