/*
 * Background task that posts {"mobile": ...} to the forgot endpoint and returns the reply.
 */
package com.zenrivo.zenrivo.thread;

import android.os.AsyncTask;

import com.zenrivo.zenrivo.tools.Util;

import org.json.JSONObject;

public class RequestPostForgot extends AsyncTask<String, Integer,JSONObject> {
    private String mobile="";
    public RequestPostForgot(String mobile) {
        this.mobile=mobile;

    }

    /**
     * A null reply is passed through as null, as is the result of any exception; the execute
     * arguments are ignored.
     */
    protected JSONObject doInBackground(String... strs) {
        JSONObject json = null;
        try {
            JSONObject mobilejson=new JSONObject();
            mobilejson.put("mobile", mobile);
            String url = "http://staging.example/api/v1/auth/forgot";
            json=Util.makePostRequest(mobilejson.toString(),url,"");

        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

}
