/*
 * Background task that sends a GET to the me endpoint with the token and email, saves any non-null
 * reply to UserData.txt through FileTool, and returns the JSON.
 */
package com.zenrivo.zenrivo.thread;

import android.os.AsyncTask;

import com.zenrivo.zenrivo.tools.FileTool;
import com.zenrivo.zenrivo.tools.Util;

import org.json.JSONObject;

public class RequestGetUser extends AsyncTask<String, Integer,JSONObject> {
    private String token="";
    private String email="";
    public RequestGetUser(String token,String email) {
        this.token=token;
        this.email=email;

    }

    /**
     * The execute arguments are ignored; any exception, including one from the file write, gives a
     * null result.
     */
    protected JSONObject doInBackground(String... strs) {
        JSONObject json = null;
        try {
            String url = "http://staging.example/api/v1/me";
            json=Util.makeGetRequestWithToken(url,token,email);
            if(json != null){
                FileTool.writeToSDCard(json.toString(),"UserData.txt");
            }

        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
