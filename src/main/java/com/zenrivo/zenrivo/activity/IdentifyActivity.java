/*
 * Runs the registration code check. The launching intent's "data" JSON supplies a token, an email
 * and a mobile number. The next-step button posts these, together with the typed code, through
 * RequestPostRegisterIdentify, and an accepted reply opens SetPasswordActivity. When that screen
 * returns RESULT_OK for request 1001, this screen returns RESULT_OK to its own caller and closes,
 * so the whole flow unwinds in one chain.
 */
package com.zenrivo.zenrivo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrivo.zenrivo.R;
import com.zenrivo.zenrivo.thread.RequestPostRegisterIdentify;

import org.json.JSONObject;

public class IdentifyActivity extends BaseActivity {
    /**
     * These fields start as empty strings, so if parsing fails the request still sends empty
     * values rather than null.
     */
    private String datastr = "";
    private String token = "";
    private String phonenumber = "";
    private String email = "";

    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.activity_identify);
        datastr = getIntent().getStringExtra("data");

        // Keys are read in a fixed order and any failure is only printed. Values read before the
        // failure are kept and the rest stay empty; for example, a payload with "token" but no
        // "user" object sends that token with an empty email and mobile.
        try {
            JSONObject datajson = new JSONObject(datastr);
            token = datajson.getString("token");
            email = datajson.getJSONObject("user").getString("email");
            phonenumber = datajson.getJSONObject("user").getString("mobile");
        } catch (Exception e) {
            e.printStackTrace();
        }

        findView();
    }

    private void findView() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentifyActivity.this.finish();
            }
        });

        LinearLayout ll_nextstep = findViewById(R.id.ll_nextstep);
        ll_nextstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is read when the button is clicked, so each tap sends the code as it
                // is typed at that moment.
                EditText et_identify = findViewById(R.id.et_identify);
                new RequestPostRegisterIdentify(phonenumber, et_identify.getText().toString(), token, email) {
                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        super.onPostExecute(jsonObject);
                        // When refused returns true the flow stops here, so the password screen
                        // opens only after an accepted code.
                        if (refused(jsonObject, "验证码错误")) {
                            return;
                        }

                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(IdentifyActivity.this, SetPasswordActivity.class);
                        bundle.putString("token", token);
                        bundle.putString("email", email);
                        intent.putExtras(bundle);
                        // Request code 1001 is the value that onActivityResult checks below.
                        startActivityForResult(intent, 1001);

                    }
                }.execute();


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int  resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // Any other outcome, such as backing out of the password screen, leaves this screen open
        // so the code can be entered again.
        if(requestCode==1001&&resultCode==RESULT_OK){
        	setResult(RESULT_OK);
            finish();
        }
    }
}
