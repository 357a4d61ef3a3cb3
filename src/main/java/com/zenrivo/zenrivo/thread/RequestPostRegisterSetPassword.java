/*
 * Background task that posts a body holding only the password to the register endpoint, with the
 * token and email passed alongside through makePostRequestwithtoken.
 */
package com.zenrivo.zenrivo.thread;

import android.os.AsyncTask;

import com.zenrivo.zenrivo.tools.Util;

import org.json.JSONObject;

public class RequestPostRegisterSetPassword extends AsyncTask<String, Integer,JSONObject> {
    private String password="";
    private String token = "";
    private String email = "";
    public RequestPostRegisterSetPassword(String password,String token,String email) {
        this.password=password;
        this.token=token;
        this.email=email;

    }

    /**
     * Returns the reply unchanged, null included; an exception also gives null, and the execute
     * arguments are ignored.
     */
    protected JSONObject doInBackground(String... strs) {
        JSONObject json = null;
        try {
            JSONObject mobilejson=new JSONObject();
            mobilejson.put("password", password);
            String url = "http://staging.example/api/v1/auth/register";
            json=Util.makePostRequestwithtoken(mobilejson.toString(),url,token,email);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

}
