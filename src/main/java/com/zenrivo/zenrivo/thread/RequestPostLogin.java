/*
 * Background task that posts the mobile number and password as JSON to the login endpoint, writes
 * the reply to User.txt through FileTool, and returns it.
 */
package com.zenrivo.zenrivo.thread;

import android.os.AsyncTask;

import com.zenrivo.zenrivo.tools.FileTool;
import com.zenrivo.zenrivo.tools.Util;

import org.json.JSONObject;

public class RequestPostLogin extends AsyncTask<String, Integer,JSONObject> {
    private String password="";
    private String mobile="";
    public RequestPostLogin(String mobile,String password) {
        this.password=password;
        this.mobile=mobile;

    }

    protected JSONObject doInBackground(String... strs) {
        JSONObject json = null;
        try {
            JSONObject mobilejson=new JSONObject();
            mobilejson.put("mobile", mobile);
            mobilejson.put("password", password);
            String url = "http://staging.example/api/v1/auth/login";
            json=Util.makePostRequest(mobilejson.toString(),url,"");
            // If the reply is null, toString throws a NullPointerException that the catch turns
            // into a null result, and nothing is written.
            FileTool.writeToSDCard(json.toString(),"User.txt");

        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

}
