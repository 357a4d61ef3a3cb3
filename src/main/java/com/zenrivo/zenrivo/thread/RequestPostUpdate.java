/*
 * Background task that posts a caller-built JSON object to the me endpoint with the token and
 * email, saves the reply to UserData.txt through FileTool, and returns it.
 */
package com.zenrivo.zenrivo.thread;

import android.os.AsyncTask;

import com.zenrivo.zenrivo.tools.FileTool;
import com.zenrivo.zenrivo.tools.Util;

import org.json.JSONObject;

public class RequestPostUpdate extends AsyncTask<String, Integer,JSONObject> {
    private JSONObject jsonObject ;
    private String token="";
    private String email="";
    public RequestPostUpdate(JSONObject jsonObject,String token,String email) {
            this.jsonObject=jsonObject;
            this.token=token;
            this.email=email;

    }

    protected JSONObject doInBackground(String... strs) {
        JSONObject json = null;
        try {
            String url = "http://staging.example/api/v1/me";
            // A null jsonObject or a null reply throws inside the try, so the result is null and
            // no write happens.
            json=Util.makePostRequestwithtoken(jsonObject.toString(),url,token,email);
            FileTool.writeToSDCard(json.toString(),"UserData.txt");
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

}
