/*
 * Signs a user in with the phone number and password typed on screen. On success it opens
 * HomeActivity with the returned token and the user's email, then closes itself. Registration
 * first sends the phone number, and when the answer carries a token it hands the whole answer to
 * IdentifyActivity. Password reset opens ForgotPassActivity. Both are started for a result, and
 * onActivityResult tells them apart by request code to show the matching toast.
 */
package com.zenrivo.zenrivo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrivo.zenrivo.R;
import com.zenrivo.zenrivo.thread.RequestPost;
import com.zenrivo.zenrivo.thread.RequestPostLogin;

import org.json.JSONObject;

/**
 * The start: signs in with phone and password, and leads to registration and password reset.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult; they only need to differ from each other so
     * onActivityResult can tell which flow returned.
     */
    private static final int REQUEST_REGISTER = 1001;
    private static final int REQUEST_FORGOT = 1002;
    private EditText et_phonenumber, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findView();
    }

    private void findView() {
        et_phonenumber = findViewById(R.id.et_phonenumber);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.ll_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so each tap sends whatever is typed then; the
                // answer is handled in onPostExecute below.
                new RequestPostLogin(et_phonenumber.getText().toString(), et_password.getText().toString()) {
                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        super.onPostExecute(jsonObject);
                        // A null answer yields a null user, and the || then stops before touching
                        // jsonObject, so a failed request can't throw here. An answer with a user
                        // but a missing or empty token, such as {"user":{}}, also fails.
                        JSONObject user = jsonObject == null ? null : jsonObject.optJSONObject("user");
                        if (user == null || jsonObject.optString("token", "").equals("")) {
                            Toast.makeText(LoginActivity.this, "登录失败，请检查手机号和密码", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // HomeActivity reads both extras in onCreate.
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        intent.putExtra("token", jsonObject.optString("token"));
                        intent.putExtra("email", user.optString("email"));
                        startActivity(intent);
                        // Finishing takes the login screen off the back stack, so back from
                        // HomeActivity doesn't return here.
                        finish();
                    }
                }.execute();
            }
        });
        findViewById(R.id.ll_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RequestPost(et_phonenumber.getText().toString()) {
                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        super.onPostExecute(jsonObject);
                        // A refused phone comes back as an empty object.
                        if (jsonObject == null || !jsonObject.has("token")) {
                            Toast.makeText(LoginActivity.this, "该手机号无法注册", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(LoginActivity.this, IdentifyActivity.class);
                        // The full answer, token included, travels as JSON text, because a
                        // JSONObject can't be put into an Intent extra.
                        intent.putExtra("data", jsonObject.toString());
                        startActivityForResult(intent, REQUEST_REGISTER);
                    }
                }.execute();
            }
        });
        findViewById(R.id.tv_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, ForgotPassActivity.class), REQUEST_FORGOT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back, or any flow that ends without RESULT_OK, gives RESULT_CANCELED, so nothing is
        // shown.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_REGISTER) {
            Toast.makeText(this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_FORGOT) {
            Toast.makeText(this, "密码已重置，请登录", Toast.LENGTH_SHORT).show();
        }
    }
}
