/*
 * Background task that posts the mobile number and code to the checkcode endpoint, passing the
 * token and email through makePostRequestwithtoken, and returns the reply.
 */
package com.zenrivo.zenrivo.thread;

import android.os.AsyncTask;

import com.zenrivo.zenrivo.tools.Util;

import org.json.JSONObject;

public class RequestPostRegisterIdentify extends AsyncTask<String, Integer,JSONObject> {
    private String mobile="";
    private String code="";
    private String token = "";
    private String email = "";
    public RequestPostRegisterIdentify(String mobile,String code,String token,String email) {
        this.mobile=mobile;
        this.code=code;
        this.token=token;
        this.email=email;

    }

    /**
     * The token and email go only to the request call, not into the body; the execute arguments
     * are ignored and any exception gives null.
     */
    protected JSONObject doInBackground(String... strs) {
        JSONObject json = null;
        try {
            JSONObject mobilejson=new JSONObject();
            mobilejson.put("mobile", mobile);
            mobilejson.put("code", code);
            String url = "http://staging.example/api/v1/auth/checkcode";
            json=Util.makePostRequestwithtoken(mobilejson.toString(),url,token,email);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

}
