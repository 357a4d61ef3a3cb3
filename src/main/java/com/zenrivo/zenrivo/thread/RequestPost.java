/*
 * Background task that posts the phone number as the JSON body {"mobile": ...} to the checkphone
 * endpoint and returns the parsed reply.
 */
package com.zenrivo.zenrivo.thread;

import android.os.AsyncTask;

import com.zenrivo.zenrivo.tools.Util;

import org.json.JSONObject;

public class RequestPost extends AsyncTask<String, Integer,JSONObject> {
    private String mobile="";
    public RequestPost(String mobile) {
            this.mobile=mobile;

    }

    /**
     * A null reply becomes an empty JSONObject, so a caller sees null only when an exception was
     * thrown; the execute arguments are ignored.
     */
    protected JSONObject doInBackground(String... strs) {
        JSONObject json = null;
        try {
            JSONObject mobilejson=new JSONObject();
            mobilejson.put("mobile", mobile);
            String url = "http://staging.example/api/v1/auth/checkphone";
            json=Util.makePostRequest(mobilejson.toString(),url,"");
            if(json==null){
                json=new JSONObject();
            }

        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

}
