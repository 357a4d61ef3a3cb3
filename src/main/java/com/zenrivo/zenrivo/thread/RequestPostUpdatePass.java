/*
 * Background task that posts a caller-built JSON object to the update endpoint through
 * makePostRequest, saves the reply to UserData.txt through FileTool, and returns it.
 */
package com.zenrivo.zenrivo.thread;

import android.os.AsyncTask;

import com.zenrivo.zenrivo.tools.FileTool;
import com.zenrivo.zenrivo.tools.Util;

import org.json.JSONObject;

public class RequestPostUpdatePass extends AsyncTask<String, Integer,JSONObject> {
    private JSONObject jsonObject ;
    public RequestPostUpdatePass(JSONObject jsonObject) {
        this.jsonObject=jsonObject;

    }

    protected JSONObject doInBackground(String... strs) {
        JSONObject json = null;
        try {
            String url = "http://staging.example/api/v1/auth/update";
            // A null reply makes toString throw, which the catch turns into a null result with
            // nothing written.
            json=Util.makePostRequest(jsonObject.toString(),url,"");
            FileTool.writeToSDCard(json.toString(),"UserData.txt");
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

}
